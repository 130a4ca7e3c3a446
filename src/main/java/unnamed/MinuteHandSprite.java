package unnamed;

/**
 * Minute hand sprite. Renders the minute hand of the watch face.
 * 
 * It takes a position and rotation angle
 * to mimic minute hand behavior of an analog watch.
 * The center point of the hand is displayed in the center of the clock face,
 * no matter where the face is moved/panned or scaled.
 */
public class MinuteHandSprite extends Quad {
	
	/** Shader. */
	private ShaderProgram program = null;
	
	/** Minute-hand texture. */
	public Model texture = null;
	
	/** Handle for the invert toggle-shader-uniform. */
	int invertHandle = -1;
	
	/** Handle for the color-shader-uniform. */
	int colorHandle = -1;
	
	/** Color of the minute-hand. */
	Color color;
	
	/** Creates a new minute-hand sprite with default parameters. */
	public MinuteHandSprite() {
		setDepth( 2.0f );
		// The texture is a strip shared by all hands; scale and offset pick the minute hand's
		// column out of a 1024-wide sheet.
		setTexScaleSparse( AdGate.minuteHandWidth / 1024.0f, 1.0f );
		setTexOffset( AdGate.minuteHandOffset / 1024.0f, 0 );
		// Alpha 0 keeps the shader's tint off; a colour only shows once its alpha is above zero.
		color = new Color( 0, 0, 0, 0 );
	}
	
	/** Resets / initializes the minute-hand. */
	@Override
	public void reset() {
		// Must be called again after the GL context is recreated, because the program and every
		// handle below come from it.
		program = App.effectLoader.getProgram( "arrow" );

		positionLocation = program.addAttribute( "vec3", "a_Position" );
		texCoordLocation = program.addAttribute( "vec2", "a_Texture" );
		// Slot names don't match their uniforms: colorLocation holds the projection-view matrix,
		// mvpLocation the angle, alphaLocation the sampler and samplerLocation the hand's pivot
		// position.
		colorLocation = program.addUniform( "mat4", "u_ProjectionView" );
		mvpLocation = program.addUniform( "float", "u_RotationAngle" );
		alphaLocation = program.addUniform( "sampler2D", "u_TextureDiffuse" );
		samplerLocation = program.addUniform( "vec2", "u_Position" );
		invertHandle = program.addUniform( "float", "u_Invert" );
		colorHandle = program.addUniform( "vec4", "u_Color" );
	}
	
	/**
	 * Prepares the minute-hand for rendering / draw-call.
	 * @param context Drawing context.
	 */
	@Override
	public void prepareDraw( DrawContext context ) {
		
		// Draws nothing until both the shared texture and the program exist.
		if ( texture != null && program != null ) {
			program.use();
			
			texture.bind( alphaLocation, ShaderProgram.TEXTURE_UNIT_0 );
			
			program.getUniform( colorLocation ).setMat4( context.mvpMatrix );
			// originX carries the angle in radians, not a coordinate.
			program.getUniform( mvpLocation ).setFloat( originX );
			program.getUniform( samplerLocation ).setVec2( anchorX, anchorY );
			program.getUniform( invertHandle ).setFloat( PackManager.highlight ? 1.0f : 0.0f );
			program.getUniform( colorHandle ).setVec4( color );
		}
	}
}

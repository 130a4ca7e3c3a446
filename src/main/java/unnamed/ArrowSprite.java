/*
 * Sprite for one clock hand, drawn through the "arrow" program. reset must run before prepareDraw
 * uploads anything, because the program stays null until then. Drawing also needs a texture
 * assigned from outside.
 */
package unnamed;

/** Hour hand sprite, drawn with the "arrow" shader. */
public class ArrowSprite extends Quad {
	
	private ShaderProgram program = null;
	public Model texture = null;
	
	int invertHandle = -1;
	int colorHandle = -1;
	
	Color color;

	public ArrowSprite() {
		setDepth( 3.0f );
		setScaleAndUpdate( AdGate.hourHandWidth / 1024.0f * PackManager.scale, 1.0f * PackManager.scale );
		setTexScaleSparse( AdGate.hourHandWidth / 1024.0f, 1.0f );
		setTexOffset( AdGate.hourHandOffset, 0 );
		// An alpha of zero makes the arrow shader skip its tint branch, so the texture shows as it
		// is or inverted.
		color = new Color( 0, 0, 0, 0 );
	}

	@Override
	public void reset() {
		program = App.effectLoader.getProgram( "arrow" );

		// The inherited location fields hold other uniforms than their names suggest:
		// colorLocation is u_ProjectionView, mvpLocation the rotation angle, alphaLocation the
		// sampler and samplerLocation the position, and prepareDraw uses the same pairing.
		positionLocation = program.addAttribute( "vec3", "a_Position" );
		texCoordLocation = program.addAttribute( "vec2", "a_Texture" );
		colorLocation = program.addUniform( "mat4", "u_ProjectionView" );
		mvpLocation = program.addUniform( "float", "u_RotationAngle" );
		alphaLocation = program.addUniform( "sampler2D", "u_TextureDiffuse" );
		samplerLocation = program.addUniform( "vec2", "u_Position" );
		invertHandle = program.addUniform( "float", "u_Invert" );
		colorHandle = program.addUniform( "vec4", "u_Color" );
	}
	
	@Override
	public void prepareDraw( DrawContext context ) {
		
		if ( texture != null && program != null ) {
			program.use();
			
			texture.bind( alphaLocation, ShaderProgram.TEXTURE_UNIT_0 );
			
			program.getUniform( colorLocation ).setMat4( context.mvpMatrix );
			program.getUniform( mvpLocation ).setFloat( originX );
			program.getUniform( samplerLocation ).setVec2( anchorX, anchorY );
			program.getUniform( invertHandle ).setFloat( PackManager.highlight ? 1.0f : 0.0f );
			program.getUniform( colorHandle ).setVec4( color );
		}
	}
}

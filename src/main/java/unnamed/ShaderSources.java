/*
 * Registers GLSL source strings by name in ShaderManager's vertex and fragment maps, one pair each
 * for the background, clockface, arrow and date programs. The attribute and uniform names inside
 * these strings are the ones the sprites register, as the hand sprites do for arrow, so renaming
 * only one side breaks the pairing.
 */
package unnamed;

public class ShaderSources {
	
	/**
	 * Only stores source strings under keys and makes no GL calls itself. The background vertex
	 * source scales texture coordinates by u_AspectRatio around the middle, cropping both sides
	 * evenly: an aspect of (0.5, 1.0) maps u from 0..1 to 0.25..0.75, the central half.
	 */
	public static void initShaders() {
		
		// Background Shader
		ShaderManager.vertexSources.put( "background",
                                                "precision mediump float;\n" +
                                                "attribute vec3      a_Position;\n" +
                                                "attribute vec2      a_Texture;\n" +
                                                "uniform mat4        u_ProjectionView;\n" +
                                                "uniform vec2        u_AspectRatio;\n" +
                                                "varying vec2        vTextureCoord;\n" +
                                                "void main() {\n" +
                                                "    vTextureCoord = a_Texture * u_AspectRatio + ( 1.0 - u_AspectRatio ) / 2.0;\n" +
                                                "	gl_Position =  u_ProjectionView * vec4( a_Position, 1.0 );\n" +
                                                "}" );
		
		 // Outputs the sample as it is, alpha included, so any transparency has to be in the
		 // background image already.
		 ShaderManager.fragmentSources.put( "background",
                                                    "precision mediump float;\n" +
                                                    "uniform sampler2D u_TextureDiffuse;\n" +
                                                    "varying vec2        vTextureCoord;\n" +
                                                    "void main() {\n" +
                                                    "    vec4 color = texture2D( u_TextureDiffuse, vTextureCoord );\n" +
                                                    "	gl_FragColor = color;\n" +
                                                    "}" );
		
		// Clockface Shader
		 ShaderManager.vertexSources.put( "clockface", "precision mediump float;\n" +
                                                            "uniform mat4        u_ProjectionView;\n" +
                                                            "attribute vec3      a_Position;\n" +
                                                            "attribute vec2      a_Texture;\n" +
                                                            "varying vec2        vTextureCoord;\n" +
                                                            "void main() {\n" +
                                                            "    vTextureCoord = a_Texture;\n" +
                                                            "	gl_Position =  u_ProjectionView * vec4( a_Position, 1.0 );\n" +
                                                            "}" );
		
		// With a mask, alpha comes from the mask's red channel times (1 - u_Transparency): red 0.8
		// with transparency 0.25 gives 0.6, and the color is inverted when u_Invert is positive.
		// Without a mask, texels below 0.025 in all three channels are discarded, and the
		// texture's own alpha is scaled the same way. The clockface vertex source above only
		// passes coordinates through.
		ShaderManager.fragmentSources.put( "clockface", "precision mediump float;\n" +
				"uniform sampler2D u_TextureDiffuse;\n" +
				"uniform sampler2D u_TextureDiffuseMask;\n" +
				"uniform float u_HasMask;\n" +
				"uniform float u_Transparency;\n" +
				"uniform float u_Invert;\n" +
				"varying vec2        vTextureCoord;\n" +
				"void main() {\n" +
	            "    vec4 color = texture2D( u_TextureDiffuse, vTextureCoord );\n" +
	            
	            "    if ( u_HasMask > 0.0 ) {\n" +
	            "        float alpha = texture2D( u_TextureDiffuseMask, vTextureCoord ).r;\n" +
		        
	            "        if ( u_Invert > 0.0 ) {\n" + 
	            "            gl_FragColor = vec4( 1.0 - color.rgb, alpha * ( 1.0 - u_Transparency ) );\n" +
	            "            return;\n" +
		        "        }\n" +
		        
		        "        gl_FragColor = vec4( color.rgb, alpha * ( 1.0 - u_Transparency ) );\n" +
	            "        return;\n" +
	            "    }\n" +
	            
	            "    if ( color.r < 0.025 && color.g < 0.025 && color.b < 0.025 ) {\n" +
	            "        discard;\n" +
	            "        return;\n" +
	            "    }\n" +
	            
	            "    if ( u_Invert > 0.0 ) {\n" +
	            "        gl_FragColor = vec4( 1.0 - color.rgb, color.a * ( 1.0 - u_Transparency ) );\n" +
	            "        return;\n" +
	            "    }\n" +

				"	gl_FragColor = vec4( color.rgb, color.a * ( 1.0 - u_Transparency ) );\n" +
				"}" );
		
		// Rotating Arrow Shader
		 ShaderManager.vertexSources.put( "arrow", "precision mediump float;\n" +
				 							   "uniform mat4        u_ProjectionView;\n" +
				 							   "uniform float       u_RotationAngle;\n" +
				 							   "uniform vec2        u_Position;\n" +
		                                       "attribute vec3      a_Position;\n" +
		                                       "attribute vec2      a_Texture;\n" +
		 									   "//uniform vec3        u_Position;\n" +
		                                       "varying vec2        vTextureCoord;\n" +
		                                       "void main() {\n" +
		                                       "    vTextureCoord = a_Texture;\n" +
		                                       "    vec2 newPos = vec2(\n" +
		                                       "        a_Position.x * cos( u_RotationAngle ) - a_Position.y * sin( u_RotationAngle ),\n" +
		                                       "        a_Position.x * sin( u_RotationAngle ) + a_Position.y * cos( u_RotationAngle )\n" +
		                                       "    );\n" +
		                                       "	gl_Position =  u_ProjectionView * vec4( newPos + u_Position, a_Position.z, 1.0 );\n" +
		                                       "}" );
		
		// The arrow vertex source above rotates each vertex about the quad's origin by
		// u_RotationAngle using the standard counterclockwise matrix, and only then adds
		// u_Position, so the hand pivots at the anchor: at π/2, (0, 1) becomes (-1, 0). In this
		// fragment source, a tint with positive alpha takes precedence over inversion and mixes
		// texture and tint rgb by that alpha while keeping the texture's alpha; a tint alpha of
		// 0.5 gives the midpoint color.
		ShaderManager.fragmentSources.put( "arrow", "precision mediump float;\n" +
				"uniform sampler2D u_TextureDiffuse;\n" +
				"uniform float u_Invert;\n" +
				"uniform vec4 u_Color;\n" +
				"varying vec2        vTextureCoord;\n" +
				"void main() {\n" +
	            "    vec4 color = texture2D( u_TextureDiffuse, vTextureCoord );\n" +
	            "   if ( u_Color.a > 0.0 ) {\n" +
	            "       gl_FragColor = vec4( mix( color.rgb, u_Color.rgb, u_Color.a ), color.a );\n" +
	            "       return;\n" +
	            "   }\n" +
	            "    if ( u_Invert > 0.0 ) {\n" +
	            "        gl_FragColor = vec4( 1.0 - color.rgb, color.a );\n" +
	            "        return;\n" +
	            "    }\n" +
				"	gl_FragColor = color;\n" +
				"}" );
		
		// Date Sprite Shader
		 ShaderManager.vertexSources.put( "date", "precision mediump float;\n\n" +
										   "uniform mat4        u_ProjectionView;\n" +
										   "attribute vec3      a_Position;\n" +
										   "attribute vec2      a_Texture;\n" +
										   "uniform vec2        u_Position;\n" +
										   "varying vec2        vTextureCoord;\n\n" +
										   "void main() {\n" +
										   "vTextureCoord = a_Texture;\n" +
										   "gl_Position =  u_ProjectionView * vec4( a_Position.x + u_Position.x, a_Position.y + u_Position.y, a_Position.z, 1.0 );\n" +
										   "}" );
		
		// The date vertex source above translates by u_Position without rotating. Here the sample
		// is inverted first, so its red channel becomes coverage: a texel with red 0.2 yields 0.8,
		// which is then multiplied by u_Color.a and by (1 - u_Transparency). The output color is
		// always u_Color or its inverse, never the texture's own color.
		ShaderManager.fragmentSources.put( "date", "precision mediump float;\n\n" +
													"uniform sampler2D u_TextureDiffuse;\n" +
													"uniform float u_Transparency;\n" +
													"uniform float u_Invert;\n" +
												    "uniform vec4 u_Color;\n\n" +
												    "varying vec2        vTextureCoord;\n\n" +
												    "void main() {\n" +
	            									"    vec4 color = 1.0 - texture2D( u_TextureDiffuse, vTextureCoord );\n" +
												    "    if ( u_Invert > 0.0 ) {\n" +
												    "        gl_FragColor = vec4( 1.0 - u_Color.rgb, color.r * u_Color.a * ( 1.0 - u_Transparency ) );\n" +
												    "        return;\n" +
													"    }\n" +
												    "	gl_FragColor = vec4( u_Color.rgb, color.r * u_Color.a * ( 1.0 - u_Transparency ) );\n" +
												    "}" );
		
	}
}

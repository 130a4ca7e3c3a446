/*
 * Draws a clock face as a textured quad with the clockface shader, optionally together with a mask
 * texture. reset() must run before prepareDraw so that the attribute and uniform locations are
 * set. prepareDraw binds the face on texture unit 0 and the mask on unit 1 when hasMask is set. It
 * then passes the mask flag, a transparency value and an invert flag as float uniforms.
 */
package unnamed;

public class ClockfaceRenderer extends Quad
{
  
  public static boolean enabled;
  public static boolean hasMask = false;
  public static Model faceSprite;
  public static Model maskSprite;
  
  
  //##############################################################################
  // Rendering
  //##############################################################################
  private ShaderProgram shader = null;
  int projectionViewLocation = -1;
  int textureLocation = -1;
  int maskTextureLocation = -1;
  int hasMaskLocation = -1;
  int transparencyLocation = -1;
  int invertLocation = -1;
  
  public ClockfaceRenderer()
  {
    setDepth(5.0f);
    // Both sprites are static, so each new renderer replaces the Models that all instances share.
    faceSprite = new Model();
    maskSprite = new Model();
  }
  
  @Override
  public void reset()
  {
    shader = App.effectLoader.getProgram("clockface");
    
    // Set the position location
    positionLocation  = shader.addAttribute("vec3", "a_Position");
    // Set the texture coordinate location
    texCoordLocation  = shader.addAttribute("vec2", "a_Texture");
    // Calculate the MVP matrix location
    projectionViewLocation = shader.addUniform("mat4", "u_ProjectionView");
    // Set the texture location
    textureLocation   = shader.addUniform("sampler2D", "u_TextureDiffuse");
    maskTextureLocation   = shader.addUniform("sampler2D", "u_TextureDiffuseMask");
    hasMaskLocation   = shader.addUniform("float", "u_HasMask");
    transparencyLocation   = shader.addUniform("float", "u_Transparency");
    invertLocation  = shader.addUniform("float", "u_Invert");
  }
  
  @Override
  public void prepareDraw(DrawContext context)
  {
    if (faceSprite != null && shader != null)
    {
      // Reset shader state
      shader.use();
      
      // Bind the face sprite to the texture
      faceSprite.bind(textureLocation, ShaderProgram.TEXTURE_UNIT_0);
      
      // Bind the mask sprite
      if (hasMask && maskSprite != null)
      {
        // The mask is bound only when hasMask is set; the u_HasMask uniform below carries the same
        // flag.
        maskSprite.bind(maskTextureLocation, ShaderProgram.TEXTURE_UNIT_1);
      }
      
      // Set the MVP matrix
      shader.getUniform(this.projectionViewLocation).setMat4(context.mvpMatrix);
      
      // The shader takes flags as floats, 1.0 for true and 0.0 for false.
      shader.getUniform(hasMaskLocation).setFloat(hasMask ? 1.0f : 0.0f);
      
      // Transparency and invert are read from PackManager on every draw, so changes show on the
      // next frame.
      shader.getUniform(transparencyLocation).setFloat(PackManager.offset);
      
      shader.getUniform(invertLocation).setFloat(PackManager.highlight ? 1.0f : 0.0f);
    }
  }
}

/*
 * Keeps the background settings as static state (a selection index over a list of names, a type
 * switch and a packed color) and draws the chosen background as a textured quad. Type and color
 * are written to and read back from the app preferences, and the color is also unpacked into
 * BaseRenderer.clearColor. applyBackground loads either a named texture (type 2) or a numbered
 * built-in asset (type 1) into the shared sprite. reset() fills in the shader locations, and
 * prepareDraw binds the sprite and sets an aspect-ratio uniform from the surface size and the
 * sprite rotation.
 */
package unnamed;

public class BackgroundRenderer extends Quad
{
  private static int        backgroundIndex = 0;
  /**
   * Starts at 1 so cycling wraps to index 0 before setBackgroundNames supplies a list.
   */
  private static int        backgroundCount = 1;
  private static String     backgroundName = "";
  private static String[]   backgroundNames;
  private static int        backgroundType = 1;
  /**
   * Packed as 0xAARRGGBB; the default is opaque black.
   */
  private static int        backgroundColor = 0xff000000;
  
  
  public static float     textureScale = 0.25f;
  public static boolean   enabled = false;
  public static float     aspectScale = 1.0f;
  public static Logger    trace = null;
  public static Model     sprite;
  
  // Background
  //##############################################################################  
  
  public static void setBackgroundNames(String[] list)
  {
    backgroundNames = list;
    // The count comes from the list length, so cycleBackground wraps over exactly these entries; a
    // null list throws here.
    backgroundCount = backgroundNames.length;
  }

  
  public static void setBackgroundType(int value)
  {
    backgroundType = value;
    // Stored as an Integer so that loadBackgroundType(true) can read it back with getInt.
    App.getInstance().preferences.put("backgroundType", Integer.valueOf(backgroundType));
  }
  
  public static int getBackgroundType()
  {
    return backgroundType;
  }
  
  public static int loadBackgroundType(boolean fetch)
  {
    // With fetch false the cached value is returned untouched; with true the stored preference
    // replaces it, and the current value is the fallback when the key is absent.
    if (fetch)
      backgroundType = App.getInstance().preferences.getInt("backgroundType", backgroundType);
    
    return backgroundType;
  }
  

  public static final int getBackgroundIndex()
  {
    return backgroundIndex;
  }
  
  public static void cycleBackground(boolean dir)
  {
    if (dir)
    {
      backgroundIndex++;
      // With a count of 3, index 2 becomes 3, which is past the last entry, so it wraps to 0.
      if (backgroundIndex > backgroundCount-1) backgroundIndex = 0;
      
    } else
    {
      backgroundIndex--;
      // Going back from 0 gives -1, which wraps to count-1, for example 2 with three backgrounds.
      if (backgroundIndex < 0) backgroundIndex = backgroundCount-1;
    }
  }
  
  public static void setBackgroundIndex(int value)
  {
    backgroundIndex = value;
  }
  
  public static void setBackgroundName(String value)
  {
    backgroundName = value;
  }
  
  public static int getBackgroundColor()
  {
    return backgroundColor;
  }
  
  public static int loadBackgroundColor(boolean fetch)
  {
    if (fetch)
    {
      backgroundColor = App.getInstance().preferences.getInt("backgroundColor", backgroundColor);
      
      // For 0xff336699 this gives blue 0x99/255 = 0.6, green 0x66/255 = 0.4 and red 0x33/255 =
      // 0.2; the stored alpha byte is ignored and alpha is forced to 1.
      BaseRenderer.clearColor[2] = (backgroundColor & 0xff) / 255.0f;
      BaseRenderer.clearColor[1] = ((backgroundColor >> 8) & 0xff) / 255.0f;
      BaseRenderer.clearColor[0] = ((backgroundColor >> 8*2)  & 0xff) / 255.0f;
      BaseRenderer.clearColor[3] = 1.0f;
    }
    
    return backgroundColor;
  }
  
  
  public static void setBackgroundColor(int value)
  {
    backgroundColor = value;
    App.getInstance().preferences.put("backgroundColor", Integer.valueOf(backgroundColor));
    
    // Same unpacking as loadBackgroundColor, so the clear color follows the new value at once
    // without a reload.
    BaseRenderer.clearColor[2] = (backgroundColor & 0xff) / 255.0f;
    BaseRenderer.clearColor[1] = ((backgroundColor >> 8) & 0xff) / 255.0f;
    BaseRenderer.clearColor[0] = ((backgroundColor >> 8*2)  & 0xff) / 255.0f;
    BaseRenderer.clearColor[3] = 1.0f;
  }
  
  public static final String getBackgroundName()
  {
    return backgroundName;
  }
  
  public void loadTexture(String name)
  {
    sprite.loadTexture(name, textureScale, false);
    
    // The value is read after the load call; prepareDraw uses it to scale the aspect uniform.
    aspectScale = Model.aspectRatio;
    // The frame follows the sprite rotation here, while built-in assets always use frame 0.
    setTexFrame(sprite.rotation);
  }
  
  public void applyBackground()
  {
    
    if (2 == getBackgroundType())
    {
      loadTexture(backgroundName);
      
    // Built-in background
    } else if (1 == getBackgroundType())
    {
      // The index is zero-based but asset names start at 1, so index 0 loads
      // textures/background/background1.jpg.
      sprite.loadAsset(BaseRenderer.context, "textures/background/background"+(backgroundIndex+1)+".jpg", textureScale, false, false);
      setTexFrame(0);
    
    // Color
    } else if (0 == getBackgroundType())
    {
      
    }
  }
  
  public void updateBackground()
  {
    // A load happens only when there is no valid texture id or no source; otherwise the sprite is
    // hidden instead.
    if (sprite.getTextureId() < 0  || sprite.source == null)
    {
      applyBackground();
      
    // Something is loaded
    } else
    {
      hideBackground();
    }
  }
  
  public static void hideBackground()
  {
    sprite.setVisible(Boolean.valueOf(false), false);
  }
  
  
  //##############################################################################
  // Rendering
  //##############################################################################
  private ShaderProgram shader = null;
  int projectionViewLocation = -1;
  int textureLocation = -1;
  int aspectRatioLocation = -1;
  
  public BackgroundRenderer()
  {
    // The logger is static, so each new instance replaces it.
    trace = Logger.forPackage("Background");
    trace.showErrorIf("Background()", false);
    setDepth(10.0f);
    // The sprite is static as well, so a second renderer replaces the Model that every static
    // method uses.
    sprite = new Model();
  }
  
  @Override
  public void reset()
  {
    shader = App.effectLoader.getProgram("background");
    // Without the program the locations are left as they were, and prepareDraw draws nothing
    // because shader stays null.
    if (shader == null) return;
    
    // Set the position location
    positionLocation  = shader.addAttribute("vec3", "a_Position");
    // Set the texture coordinate location
    texCoordLocation  = shader.addAttribute("vec2", "a_Texture");
    // Calculate the MVP matrix location
    projectionViewLocation = shader.addUniform("mat4", "u_ProjectionView");
    // Set the texture location
    textureLocation   = shader.addUniform("sampler2D", "u_TextureDiffuse");
    aspectRatioLocation = shader.addUniform("vec2", "u_AspectRatio");
  }
  
  @Override
  public void prepareDraw(DrawContext context)
  {
    if (sprite != null && shader != null)
    {
      // Reset shader state
      shader.use();
      
      // Set the texture location
      shader.getUniform(textureLocation).setInt(ShaderProgram.TEXTURE_UNIT_0);
      
      // Unit 0 matches the sampler value set just above.
      sprite.bind(sprite.getTextureId(), ShaderProgram.TEXTURE_UNIT_0);
      
      // Set the MVP matrix
      shader.getUniform(this.projectionViewLocation).setMat4(context.mvpMatrix);
      
      float spriteAspectRatio;
      
      // An odd rotation swaps width and height in the ratio.
      if ((sprite.rotation % 2) == 0)
      {
        spriteAspectRatio = (float) App.surfaceWidth / (float) App.surfaceHeight;
      } else
      {
        spriteAspectRatio = (float) App.surfaceHeight / (float) App.surfaceWidth;
      }
      
      // At 1920x1080 with an even rotation the ratio is about 1.78, so the uniform becomes (1,
      // 0.5625 * aspectScale); a ratio at or below 1 scales x instead.
      if (spriteAspectRatio > 1.0f)
      {
        shader.getUniform(aspectRatioLocation).setVec2(1.0f, (1.0f / spriteAspectRatio)*aspectScale);
      } else
      {
        
        shader.getUniform(aspectRatioLocation).setVec2(spriteAspectRatio*1.0f/aspectScale, 1.0f);
      }
    }
  }
}

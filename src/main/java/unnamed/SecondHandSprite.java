/*
 * Draws the second hand as a textured quad using the "arrow" shader. The constructor picks the
 * hand's slice of the texture, reset registers the shader inputs, and prepareDraw sets them each
 * frame. colorTint is static and shared by every instance.
 */
package unnamed;

public class SecondHandSprite extends Quad {
    public static boolean visible;
    public static Color colorTint;
    private ShaderProgram shader = null;
    public Model texture = null;

    int invertFlag = -1;
    int colorHandle = -1;

    public SecondHandSprite() {
        setDepth(1f);
        // 140/1024 ≈ 0.137 of the texture width, starting at 280/1024 ≈ 0.273.
        setTexScaleSparse(AdGate.secondHandWidth / 1024f, 1f);
        setTexOffset(AdGate.secondHandOffset / 1024f, 0f);
        // Each new sprite resets the shared tint to transparent black.
        colorTint = new Color(0, 0, 0, 0);
    }

    @Override
    public void reset() {
        shader = App.effectLoader.getProgram("arrow");
        positionLocation = shader.addAttribute("vec3", "a_Position");
        texCoordLocation = shader.addAttribute("vec2", "a_Texture");
        colorLocation = shader.addUniform("mat4", "u_ProjectionView");
        mvpLocation = shader.addUniform("float", "u_RotationAngle");
        alphaLocation = shader.addUniform("sampler2D", "u_TextureDiffuse");
        samplerLocation = shader.addUniform("vec2", "u_Position");
        invertFlag = shader.addUniform("float", "u_Invert");
        colorHandle = shader.addUniform("vec4", "u_Color");
    }

    @Override
    public void prepareDraw(DrawContext context) {
        // Nothing is bound or set until both a texture and a reset shader exist.
        if (texture != null && shader != null) {
            shader.use();

            texture.bind(alphaLocation, ShaderProgram.TEXTURE_UNIT_0);

            shader.getUniform(colorLocation).setMat4(context.mvpMatrix);
            shader.getUniform(mvpLocation).setFloat(originX);

            shader.getUniform(samplerLocation).setVec2(anchorX, anchorY);

            // u_Invert is 1 while PackManager.highlight is set, otherwise 0.
            shader.getUniform(invertFlag).setFloat(PackManager.highlight?1f:0f);
            shader.getUniform(colorHandle).setVec4(colorTint);
        }
    }

}

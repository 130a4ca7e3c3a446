/*
 * Draws the date as four textured quads (month name, weekday and the two day digits), each cut
 * from one atlas texture whose rows are one seventh of its height. Nearly all state is static and
 * shared: the constructor creates the model, the four quads and the color, so it must run before
 * loadTexture, setRotation or updateLayout. updateLayout sizes and places the quads from
 * PackManager.scale and frameCount, and setTime picks each quad's atlas cell. draw then sends the
 * uniforms and renders the four quads with the program that linkShader prepared, so linkShader
 * must run before draw.
 */
package unnamed;

import com.lansavan.analogclocksbatterysavewallpaper.R;

public class DateFace {
    /**
     * Feeds updateLayout, both through currentScale and directly in the offsets; the default 0.5
     * gives currentScale 1.0.
     */
    public static float scale = 0.5f;
    /**
     * Combined with PackManager.highlight in draw to decide colour inversion; hidden overrides
     * both.
     */
    public static boolean invert;
    public static boolean hidden;
    private ShaderProgram shader = null;

    private boolean invertColors;

    /**
     * Per-instance shift sent as u_Position, so it moves all four quads together.
     */
    protected float offsetX = 0, offsetY = 0;

    public static Logger dateText;
    public static Model model;

    /**
     * Shader handles stay -1 until linkShader fills them.
     */
    int positionAttr = -1, textureAttr = -1;
    int offsetUniform = -1, projectionUniform = -1,
    	samplerUniform = -1,
    	transparencyUniform = -1,
    	invertUniform = -1,
            colorUniform = -1;

    public static Quad monthQuad, weekdayQuad, tensQuad, onesQuad;

    public static Color color;

    public static void loadTexture() {
        model.loadTexture(BaseRenderer.context, R.drawable.date);
    }

    public static void setRotation(float rotation) {
        monthQuad.rotation = rotation;
        weekdayQuad.rotation = rotation;
        tensQuad.rotation = rotation;
        onesQuad.rotation = rotation;
    }
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    private static float baseSize;
    /**
     * Set by updateLayout and never above 1.
     */
    private static float currentScale = 1.0f;

    public DateFace() {
        dateText = Logger.forPackage("Date text");
        dateText.showErrorIf("DateText()", false);

        model = new Model();
        monthQuad = new Quad();
        weekdayQuad = new Quad();
        tensQuad = new Quad();
        onesQuad = new Quad();

        // The constructor starts every quad at row 0 of its atlas column, and setTime moves them
        // later. Widths are fractions of the texture width and heights are one seventh of it.
        monthQuad.setTexScaleSparse(0.2734375f, 0.14285715f);
        monthQuad.setTexOffset(0.15234375f, 0.0f);

        weekdayQuad.setTexScaleSparse(0.20507812f, 0.14285715f);
        weekdayQuad.setTexOffset(0.69921875f, 0.0f);

        tensQuad.setTexScaleSparse(0.076171875f, 0.14285715f);
        tensQuad.setTexOffset(0.0f, 0.0f);

        onesQuad.setTexScaleSparse(0.076171875f, 0.14285715f);
        onesQuad.setTexOffset(0.0f, 0.0f);

        monthQuad.setDepth(4.0f);
        weekdayQuad.setDepth(4.0f);
        tensQuad.setDepth(4.0f);
        onesQuad.setDepth(4.0f);

        color = new Color();
        color.setRgba(0.0f, 0.0f, 0.0f, 1.0f);
    }

    public static void updateLayout() {
        // Example: scale 0.3 gives currentScale 0.6, and any scale of 0.5 or more gives 1.0. Each
        // width follows its atlas cell width and each height is one seventh of PackManager.scale,
        // both times currentScale and 0.6, so the glyphs keep the cell proportions.
        currentScale = Math.min(scale * 2.0f, 1.0f);
        monthQuad.setScale(PackManager.scale * 0.2734375f * currentScale * 0.6f, PackManager.scale / 7.0f * currentScale * 0.6f);
        weekdayQuad.setScale(PackManager.scale * 0.20507812f * currentScale * 0.6f, PackManager.scale / 7.0f * currentScale * 0.6f);
        tensQuad.setScale(PackManager.scale * 0.076171875f * currentScale * 0.6f, PackManager.scale / 7.0f * currentScale * 0.6f);
        onesQuad.setScale(PackManager.scale * 0.076171875f * currentScale * 0.6f, PackManager.scale / 7.0f * currentScale * 0.6f);

        // For 2, the month and the weekday-and-digits line sit at positive vertical offsets. For
        // 1, all four lie close to one horizontal line, spread along x. Any other value mirrors
        // case 2 with negative offsets and the two lines swapped.
        switch (PackManager.frameCount) {
            case 2:
                monthQuad.setOffset(0.0f, PackManager.scale * (scale * 0.92f));
                weekdayQuad.setOffset(PackManager.scale * 0.11f * currentScale, PackManager.scale * scale * 0.45f);
                tensQuad.setOffset(-PackManager.scale * 0.16f * currentScale, PackManager.scale * scale * 0.45f);
                onesQuad.setOffset(-PackManager.scale * 0.06f * currentScale, PackManager.scale * scale * 0.45f);
                break;
            case 1:
                monthQuad.setOffset(-PackManager.scale * (scale * 0.38f + currentScale * 0.15f), PackManager.scale * 0.015f);
                weekdayQuad.setOffset(PackManager.scale * scale * 0.45f, PackManager.scale * 0.01f);
                tensQuad.setOffset(PackManager.scale * (scale * 0.7f + currentScale * 0.06f), -PackManager.scale * 0.003f);

                onesQuad.setOffset(PackManager.scale * (scale * 0.7f + currentScale * 0.157f), -PackManager.scale * 0.003f);
                break;
            default:
                monthQuad.setOffset(0.0f, -PackManager.scale * scale * 0.45f);
                weekdayQuad.setOffset(PackManager.scale * 0.11f * currentScale, -PackManager.scale * (scale * 0.92f));
                tensQuad.setOffset(-PackManager.scale * 0.16f * currentScale, -PackManager.scale * (scale * 0.92f));
                onesQuad.setOffset(-PackManager.scale * 0.06f * currentScale, -PackManager.scale * (scale * 0.92f));
                break;
        }
        // New scales and offsets only take effect once each quad rebuilds its vertices.
        monthQuad.updateVertices();
        weekdayQuad.updateVertices();
        tensQuad.updateVertices();
        onesQuad.updateVertices();
    }

    public void setTime(int month, int day, int date) {
        // month goes from 0 to 11, day goes from 1 to 7
        int row = month % 6;
        int col = month > 5 ? 1 : 0;

        monthQuad.setTexScale(0.2734375f, 0.14285715f);
        monthQuad.setTexOffset(col == 1 ? 0.42578125f : 0.15234375f, row / 7.0f);

        // Day 1 goes to the last row, 6, and days 2-7 go to rows 0-5.
        int dayIndex = day == 1 ? 6 : day - 2;
        weekdayQuad.setTexScale(0.20507812f, 0.14285715f);
        weekdayQuad.setTexOffset(0.69921875f, dayIndex / 7.0f);

        // Digits sit in two columns of five: 0-4 on the left and 5-9 on the right. For date 27,
        // tens 2 takes the left column at y 2*1.01/7, and ones 7 takes the right column at x
        // 0.076171875 and the same y.
        int tens = date / 10;
        int ones = date % 10;

        tensQuad.setTexScale(0.076171875f, 0.14285715f);
        tensQuad.setTexOffset(tens < 5 ? 0.0f : 0.076171875f, (tens < 5 ? tens : tens - 5.0f) * 1.01f / 7.0f);

        onesQuad.setTexScale(0.076171875f, 0.14285715f);
        onesQuad.setTexOffset(ones < 5 ? 0.0f : 0.076171875f, (ones < 5 ? ones : ones - 5.0f) * 1.01f / 7.0f);
    }

    public void linkShader() {
        // Registers every attribute and uniform on the shared "date" program and then gives the
        // attribute handles to each quad, so all four read from the same slots.
        shader = App.effectLoader.getProgram("date");
    	
    	positionAttr = shader.addAttribute("vec3", "a_Position");
    	textureAttr = shader.addAttribute("vec2", "a_Texture");
    	offsetUniform = shader.addUniform("vec2", "u_Position");
    	projectionUniform = shader.addUniform("mat4", "u_ProjectionView");
    	samplerUniform = shader.addUniform("sampler2D", "u_TextureDiffuse");
    	transparencyUniform = shader.addUniform("float", "u_Transparency");
    	invertUniform = shader.addUniform("float", "u_Invert");
    	colorUniform = shader.addUniform("vec4", "u_Color");
    	
    	monthQuad.setPositionLocation(positionAttr);
    	monthQuad.setTexCoordLocation(textureAttr);
    	weekdayQuad.setPositionLocation(positionAttr);
        weekdayQuad.setTexCoordLocation(textureAttr);
    	tensQuad.setPositionLocation(positionAttr);
        tensQuad.setTexCoordLocation(textureAttr);
    	onesQuad.setPositionLocation(positionAttr);
        onesQuad.setTexCoordLocation(textureAttr);
    }

    /**
     * Expects linkShader to have set the attribute locations first.
     */
    public void enableAttribArrays() {
    	monthQuad.enableAttribArrays();
        weekdayQuad.enableAttribArrays();
        tensQuad.enableAttribArrays();
        onesQuad.enableAttribArrays();
    }
    
    public void draw(DrawContext context)
    {
    	if(model != null) {
            shader.use();
            // The sampler is pointed at unit 0, and the atlas is bound to that same unit just
            // after.
            shader.getUniform(samplerUniform).setInt(ShaderProgram.TEXTURE_UNIT_0);

            model.bindTexture(model.getTextureId(), ShaderProgram.TEXTURE_UNIT_0);
            shader.getUniform(projectionUniform).setMat4(context.mvpMatrix);

            shader.getUniform(transparencyUniform).setFloat(0.0f);
            // With hidden off, inversion applies when exactly one of highlight and invert is true;
            // when both are set they cancel.
            invertColors = hidden ? false : PackManager.highlight ^ invert;
            shader.getUniform(invertUniform).setFloat(invertColors ? 1.0f : 0.0f);

            shader.getUniform(colorUniform).setVec4(color);
            shader.getUniform(offsetUniform).setVec2(offsetX, offsetY);

            // Each quad sets its pointers right before its own draw because all four share the
            // same attribute locations.
            monthQuad.setAttribPointers();
            monthQuad.draw(context);

            weekdayQuad.setAttribPointers();
            weekdayQuad.draw(context);

            tensQuad.setAttribPointers();
            tensQuad.draw(context);

            onesQuad.setAttribPointers();
            onesQuad.draw(context);
        }
    }
}

/*
 * Holds the GLSL sources and attribute list for drawing textured geometry with a per-vertex matrix
 * choice and optional rectangular clipping and alpha masking. loadDefault hands the three
 * constants to the base load, so a caller invokes loadDefault before using programId. The vertex
 * stage picks a matrix per vertex and passes the transformed position on for masking. The fragment
 * stage discards pixels outside the enabled rectangles or under the texture alpha threshold, and
 * outputs a flat tint.
 */
package app.shader;

import app.mesh.VertexAttribute;

public class SpriteShaderProgram extends ShaderProgram {

    /**
     * Replaces the base class's null sources with this class's vertex shader, fragment shader and
     * attributes.
     */
    @Override
    public void loadDefault() {
        super.load(VERTEX_SHADER, FRAGMENT_SHADER, ATTRIBUTES);
    }

    /**
     * Each vertex picks its matrix through a float attribute truncated to int, so valid indices
     * run from 0 to 23. For example, a_MVPMatrixIndex 3.0 uses u_MVPMatrix[3]. The position after
     * that matrix, before u_VMatrix and u_PMatrix are applied, becomes o_screenCoord. Both mask
     * rectangles are therefore expressed in that space, not in final clip space.
     */
    public final static String VERTEX_SHADER =
                 "uniform mat4 u_MVPMatrix[24];      \n" +		// A constant representing multiple model/view/projection matrices.
                 "attribute float a_MVPMatrixIndex; \n" +     // An index into the multiple MVP matrices.
			     "attribute vec4 a_Position;     \n" +		// Per-vertex position information we will pass in.
                 "attribute vec2 a_TexCoordinate;\n" +
                 "uniform mat4 u_PMatrix;\n" +
                 "uniform mat4 u_VMatrix;\n" +
                 "varying vec2 v_TexCoordinate;  \n" +
                 "varying vec2 o_screenCoord;\n" +
                 "void main()\n" +		// The entry point for our vertex shader.
                 "{\n" +
                 "   int mvpMatrixIndex = int(a_MVPMatrixIndex); \n" +
                 "   vec4 gp = u_MVPMatrix[mvpMatrixIndex] * a_Position;\n" +
                 "   o_screenCoord = vec2(gp.x, gp.y);\n" +
                 "   v_TexCoordinate = a_TexCoordinate;\n" +
                 "   gl_Position = u_PMatrix * u_VMatrix * gp;\n" +
                 "}\n";

    /**
     * Fragments survive three tests in order: inside the screen rectangle when u_enableScreenMask
     * is 1.0, texture alpha above 0.5, and nonzero mask alpha when u_enableMask is 1.0. Rectangles
     * are (x, y, width, height), so the inclusive range is x to x+z and y to y+w. Only the
     * texture's alpha is read; the output is u_Color with its alpha scaled by the mask intensity.
     * Example: u_maskRect (10, 20, 100, 50) covers x 10..110 and y 20..70, and a fragment at (60,
     * 45) samples u_maskTexture at (0.5, 0.5).
     */
    public final static String FRAGMENT_SHADER =
                        "uniform sampler2D u_Texture;\n" +
                        "precision mediump float;\n" +
                        "uniform vec4 u_Color;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "uniform sampler2D u_maskTexture;\n" +
                        "uniform mediump vec4 u_maskRect;\n" +
                        "uniform lowp float u_enableMask;\n" +
                        "uniform mediump vec4 u_screenRect;\n" +
                        "uniform lowp float u_enableScreenMask;"+
                        "varying vec2 o_screenCoord;\n" +
                        "\n" +
                        "\n" +
                        "float getScreenMask(){\n" +
                        "    float maskIntensity = 1.0;\n" +
                        "\n" +
                        "    float x = o_screenCoord.x;\n" +
                        "    float y = o_screenCoord.y;\n" +
                        "\n" +
                        "    float minX = u_screenRect.x;\n" +
                        "    float maxX = u_screenRect.z + u_screenRect.x;\n" +
                        "\n" +
                        "    float minY = u_screenRect.y;\n" +
                        "    float maxY = u_screenRect.w + u_screenRect.y;\n" +
                        "\n" +
                        "    if(u_enableScreenMask == 1.0){\n" +
                        "        maskIntensity = 0.0;\n" +
                        "        if(x >= minX && x <= maxX){\n" +
                        "            if(y >= minY && y <= maxY){\n" +
                        "                maskIntensity = 1.0;\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "    return maskIntensity;\n" +
                        "}"+
                                 "float getMask(){\n" +
                                 "    float maskIntensity = 1.0;\n" +
                                 "    if(u_enableMask == 1.0){\n" +
                                 "        float x = o_screenCoord.x;\n" +
                                 "        float y = o_screenCoord.y;\n" +
                                 "\n" +
                                 "        float minX = u_maskRect.x;\n" +
                                 "        float maxX = u_maskRect.z + u_maskRect.x;\n" +
                                 "\n" +
                                 "        float minY = u_maskRect.y;\n" +
                                 "        float maxY = u_maskRect.w + u_maskRect.y;\n" +
                                 "\n" +
                                 "        maskIntensity = 0.0;\n" +
                                 "        if(x >= minX && x <= maxX){\n" +
                                 "            if(y >= minY && y <= maxY){\n" +
                                 "                float xp = (x - minX) / (maxX - minX);\n" +
                                 "                float yp = (y - minY) / (maxY - minY);\n" +
                                 "\n" +
                                 "                maskIntensity = texture2D( u_maskTexture, vec2(xp, yp) ).a;\n" +
                                 "            }\n" +
                                 "        }\n" +
                                 "    }\n" +
                                 "    return maskIntensity;\n" +
                                 "}\n" +
                                 "\n" +
                        "void main()\n" +		// The entry point for our fragment shader.
                        "{\n" +
                        " if(getScreenMask() <= 0.0){ discard; }"+
                        "   float a = texture2D(u_Texture, v_TexCoordinate).w;\n" +
                        "   if(a <= 0.5){\n" +
                        "      discard;\n" +
                        "   }\n" +
                        "   float maskIntensity = getMask();\n" +
                        "   if(maskIntensity <= 0.0){ discard; }\n" +
                        "   gl_FragColor = u_Color * vec4(1.0,1.0,1.0, maskIntensity);\n" +
                        "}\n";

    /**
     * Passed with the compiled shaders to linkProgram, listing the three per-vertex inputs the
     * vertex shader declares.
     */
    public final static VertexAttribute[] ATTRIBUTES =
            {
                    VertexAttribute.A_Position
                    , VertexAttribute.A_TexCoordinate
                    ,VertexAttribute.A_MVPMatrixIndex
            };

}

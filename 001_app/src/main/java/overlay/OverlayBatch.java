package overlay;

import JAVARuntime.OGLES;
import JAVARuntime.Shader;

import android.opengl.GLES20;

import app.gl30.GlFacade;

import shader.ShaderProgram;

/**
 * Brackets the UI element pass: binds the program UIImageRenderer sets its uniforms on, with face
 * culling off since a rotated or y-flipped widget may face away, and restores both afterwards.
 */
public class OverlayBatch {

    /**
     * Positions are screen pixels; the layer becomes the depth. v_screen keeps the pixel position
     * for the mask tests.
     */
    public static final String VERTEX_SHADER =
            "attribute vec3 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "uniform mat4 u_MMatrix;\n" +
            "uniform mat4 u_VMatrix;\n" +
            "uniform mat4 u_PMatrix;\n" +
            "uniform float u_layer;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec2 v_screen;\n" +
            "void main() {\n" +
            "    vec4 p = u_MMatrix * vec4(a_position.xy, 0.0, 1.0);\n" +
            "    v_screen = p.xy;\n" +
            "    v_texCoord = a_texCoord;\n" +
            "    gl_Position = u_PMatrix * u_VMatrix * vec4(p.xy, u_layer, 1.0);\n" +
            "}\n";

    /**
     * u_enableMask: 0 none, 1 the mask rect sampled through u_maskTexture's alpha, 2 the same plus
     * the sector between u_circularMaskAngles.x and .y (degrees, counter-clockwise from +x) around
     * u_circularCenter. Rects are (x, y, width, height) in pixels, edges included.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D a_albedoTexture;\n" +
            "uniform vec4 u_diffuseColor;\n" +
            "uniform sampler2D u_maskTexture;\n" +
            "uniform vec4 u_maskRect;\n" +
            "uniform float u_enableMask;\n" +
            "uniform vec3 u_circularMaskAngles;\n" +
            "uniform vec2 u_circularCenter;\n" +
            "uniform vec4 u_screenRect;\n" +
            "uniform float u_enableScreenMask;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec2 v_screen;\n" +
            "bool inRect(vec4 r) {\n" +
            "    return v_screen.x >= r.x && v_screen.x <= r.x + r.z && v_screen.y >= r.y && v_screen.y <= r.y + r.w;\n" +
            "}\n" +
            "void main() {\n" +
            "    if (u_enableScreenMask > 0.5 && !inRect(u_screenRect)) discard;\n" +
            "    float mask = 1.0;\n" +
            "    if (u_enableMask > 0.5) {\n" +
            "        if (!inRect(u_maskRect)) discard;\n" +
            "        mask = texture2D(u_maskTexture, (v_screen - u_maskRect.xy) / u_maskRect.zw).a;\n" +
            "        if (u_enableMask > 1.5) {\n" +
            "            vec2 d = v_screen - u_circularCenter;\n" +
            "            float a = degrees(atan(d.y, d.x));\n" +
            "            if (a < 0.0) a += 360.0;\n" +
            "            if (a < u_circularMaskAngles.x || a > u_circularMaskAngles.y) discard;\n" +
            "        }\n" +
            "    }\n" +
            "    vec4 c = texture2D(a_albedoTexture, v_texCoord) * u_diffuseColor;\n" +
            "    c.a *= mask;\n" +
            "    if (c.a <= 0.0) discard;\n" +
            "    gl_FragColor = c;\n" +
            "}\n";

    public Shader shader;
    /**
     * True between begin and end.
     */
    public boolean active = false;

    /**
     * Builds the program; called once the GL surface exists, so a program of a lost surface is
     * replaced.
     */
    public void init() {
        ShaderProgram.ShaderBuilder builder = new ShaderProgram.ShaderBuilder();
        builder.setVertexCode(VERTEX_SHADER);
        builder.setFragmentCode(FRAGMENT_SHADER);
        builder.createProgram();
        builder.compileVertex();
        builder.compileFragment();
        shader = builder.buildProgram().getShader();
        active = false;
    }

    public void begin(OGLES gl) {
        GlFacade.disable(GLES20.GL_CULL_FACE);
        gl.withShader(shader);
        active = true;
    }

    public void end(OGLES gl) {
        if (active) {
            gl.releaseShader();
            GlFacade.enable(GLES20.GL_CULL_FACE);
            active = false;
        }
    }
}

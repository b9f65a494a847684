package app.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl30.GlFacade;

import host.EngineHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import shader.ShaderProgram;

/**
 * A TrueType font rasterized into one texture: a grid of cells for the character codes 32 to
 * 256, with each character's advance in charWidths. Text is drawn as textured quads between
 * begin and flush, in a y-up pixel space where (x, y) is the top-left corner of the text box.
 */
public class FontAtlas {
    public static final int FIRST_CHAR = 32;
    public static final int CHAR_COUNT = 225;
    public static final int COLUMNS = 16;
    /**
     * Glyphs one draw call can hold with 16-bit indices; a longer batch is drawn in parts.
     */
    public static final int BATCH_GLYPHS = 16383;

    /**
     * Advance of each character (code - 32) in atlas pixels.
     */
    public final float[] charWidths = new float[CHAR_COUNT];
    /**
     * Height of one text line in atlas pixels.
     */
    public float lineHeight;
    /**
     * Extra space between two characters of a line, in atlas pixels.
     */
    public float charSpacing;
    public int cellWidth, cellHeight, textureWidth, textureHeight;
    public int padX, padY;
    /**
     * Ascent of the font (distance from a cell's top to the baseline), in atlas pixels.
     */
    public float ascent;
    /**
     * Descent of the font (distance from the baseline to the bottom of the lowest glyphs), in
     * atlas pixels.
     */
    public float descent;
    /**
     * Held while a measurement sets the scale and reads the metrics, so they stay consistent.
     */
    public final Object lock = new Object();

    public ShaderProgram shader;
    public int textureId;
    /**
     * Kept from load until the first begin uploads it on the GL thread.
     */
    public Bitmap pendingBitmap;

    public float scale = 1.0f;
    public final float[] color = new float[]{1, 1, 1, 1};
    public final float[] viewProjection = new float[16];
    public final float[] modelMatrix = new float[16];
    public final float[] point = new float[4];
    public final float[] transformed = new float[4];

    /** x, y, z, u, v for four corners per glyph; grown when a batch needs more room. */
    public FloatBuffer vertices = newVertexBuffer(64);
    public ShortBuffer indices = newIndexBuffer(64);
    public int glyphCount;

    public static final String VERTEX_SHADER =
            "uniform mat4 u_mvp;\n" +
            "attribute vec3 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec2 v_screen;\n" +
            "void main() {\n" +
            "    v_texCoord = a_texCoord;\n" +
            "    gl_Position = u_mvp * vec4(a_position, 1.0);\n" +
            "    v_screen = a_position.xy;\n" +
            "}\n";

    /**
     * u_maskRect and u_screenRect are left, top, width, height in the same pixel space as the
     * text; the mask texture's alpha is multiplied in where u_enableMask is 1.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform sampler2D u_maskTexture;\n" +
            "uniform vec4 u_color;\n" +
            "uniform float u_enableMask;\n" +
            "uniform vec4 u_maskRect;\n" +
            "uniform float u_enableScreenMask;\n" +
            "uniform vec4 u_screenRect;\n" +
            "varying vec2 v_texCoord;\n" +
            "varying vec2 v_screen;\n" +
            "void main() {\n" +
            "    float alpha = texture2D(u_texture, v_texCoord).a * u_color.a;\n" +
            "    if (u_enableScreenMask > 0.5) {\n" +
            "        if (v_screen.x < u_screenRect.x || v_screen.y < u_screenRect.y ||\n" +
            "            v_screen.x > u_screenRect.x + u_screenRect.z || v_screen.y > u_screenRect.y + u_screenRect.w) discard;\n" +
            "    }\n" +
            "    if (u_enableMask > 0.5) {\n" +
            "        vec2 m = (v_screen - u_maskRect.xy) / u_maskRect.zw;\n" +
            "        if (m.x < 0.0 || m.y < 0.0 || m.x > 1.0 || m.y > 1.0) discard;\n" +
            "        alpha *= texture2D(u_maskTexture, m).a;\n" +
            "    }\n" +
            "    gl_FragColor = vec4(u_color.rgb, alpha);\n" +
            "}\n";

    /**
     * Rasterizes the font at the given pixel size, with padX and padY pixels of empty border
     * around each cell. Returns false when the stream is not a readable font.
     */
    public boolean load(InputStream ttfStream, int size, int padX, int padY) {
        Typeface typeface;
        File tmp = null;
        try {
            // Typeface reads fonts from files only, so the stream is copied to the cache first.
            tmp = File.createTempFile("font", ".ttf", EngineHost.getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = ttfStream.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            typeface = Typeface.createFromFile(tmp);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (tmp != null) tmp.delete();
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        this.padX = padX;
        this.padY = padY;
        this.ascent = (float) Math.ceil(-metrics.ascent);
        this.descent = (float) Math.ceil(metrics.descent);
        this.lineHeight = (float) Math.ceil(metrics.descent - metrics.ascent);

        float maxWidth = 0;
        char[] ch = new char[1];
        float[] w = new float[1];
        for (int i = 0; i < CHAR_COUNT; i++) {
            ch[0] = (char) (i + FIRST_CHAR);
            paint.getTextWidths(ch, 0, 1, w);
            charWidths[i] = w[0];
            if (w[0] > maxWidth) maxWidth = w[0];
        }

        cellWidth = (int) Math.ceil(maxWidth) + padX * 2;
        cellHeight = (int) lineHeight + padY * 2;
        int rows = (CHAR_COUNT + COLUMNS - 1) / COLUMNS;
        textureWidth = nextPowerOfTwo(cellWidth * COLUMNS);
        textureHeight = nextPowerOfTwo(cellHeight * rows);

        Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < CHAR_COUNT; i++) {
            ch[0] = (char) (i + FIRST_CHAR);
            int cx = (i % COLUMNS) * cellWidth + padX;
            int cy = (i / COLUMNS) * cellHeight + padY;
            canvas.drawText(ch, 0, 1, cx, cy + ascent, paint);
        }
        synchronized (this) {
            if (pendingBitmap != null) pendingBitmap.recycle();
            pendingBitmap = bitmap;
        }
        return true;
    }

    public static FloatBuffer newVertexBuffer(int glyphs) {
        return ByteBuffer.allocateDirect(glyphs * 4 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static ShortBuffer newIndexBuffer(int glyphs) {
        return ByteBuffer.allocateDirect(glyphs * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    public static int nextPowerOfTwo(int v) {
        int p = 1;
        while (p < v) p <<= 1;
        return p;
    }

    /**
     * Uploads the rasterized cells and builds the program, once, on the GL thread.
     */
    public void prepareGl() {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = pendingBitmap;
            pendingBitmap = null;
        }
        if (bitmap != null) {
            ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(pixels);
            pixels.position(0);
            if (textureId == 0) {
                int[] ids = new int[1];
                GlFacade.genTextures(1, ids, 0);
                textureId = ids[0];
            }
            GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlFacade.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlFacade.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            bitmap.recycle();
        }
        if (shader == null) {
            int vs = GlFacade.createVertexShader(VERTEX_SHADER);
            int fs = GlFacade.createFragmentShader(FRAGMENT_SHADER);
            int program = GlFacade.createProgram();
            GlFacade.attachShader(program, vs);
            GlFacade.attachShader(program, fs);
            GlFacade.linkProgram(program);
            shader = new ShaderProgram(program, vs, fs);
        }
    }

    /**
     * Starts a batch in the given colour. The final transform is projection × view.
     */
    public void begin(float r, float g, float b, float a, float[] projection, float[] view) {
        prepareGl();
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        glyphCount = 0;
        vertices.clear();
        indices.clear();
        shader.bind();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Width of one line at the current scale, spacing included.
     */
    public float lineWidth(String line) {
        float w = 0;
        for (int i = 0; i < line.length(); i++) w += charWidths[charIndex(line.charAt(i))] * scale;
        if (line.length() > 1) w += (line.length() - 1) * charSpacing * scale;
        return w;
    }

    /**
     * Characters outside the atlas are drawn as the last cell.
     */
    public static int charIndex(char c) {
        int i = c - FIRST_CHAR;
        if (i < 0 || i >= CHAR_COUNT) return CHAR_COUNT - 1;
        return i;
    }

    public void drawTopLeft(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 0, 0);
    }

    public void drawTopCenter(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 1, 0);
    }

    public void drawTopRight(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 2, 0);
    }

    public void drawMiddleLeft(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 0, 1);
    }

    public void drawMiddleCenter(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 1, 1);
    }

    public void drawMiddleRight(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 2, 1);
    }

    public void drawBottomLeft(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 0, 2);
    }

    public void drawBottomCenter(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 1, 2);
    }

    public void drawBottomRight(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height) {
        drawAligned(text, x, y, layer, rx, ry, rz, width, height, 2, 2);
    }

    /**
     * Lays the lines out in the box whose top-left corner is (x, y) and which extends width to the
     * right and height downward. horizontal and vertical are 0 (left/top), 1 (centre) or 2
     * (right/bottom). The box is rotated by rx, ry, rz degrees around its centre.
     */
    public void drawAligned(String text, int x, int y, int layer, float rx, float ry, float rz, int width, int height,
                            int horizontal, int vertical) {
        String[] lines = text.split("\n");
        float line = lineHeight * scale;
        float blockHeight = lines.length * line;
        float top;
        if (vertical == 0) top = y;
        else if (vertical == 1) top = y - (height - blockHeight) / 2f;
        else top = y - height + blockHeight;

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x + width / 2f, y - height / 2f, layer);
        if (rx != 0) Matrix.rotateM(modelMatrix, 0, rx, 1, 0, 0);
        if (ry != 0) Matrix.rotateM(modelMatrix, 0, ry, 0, 1, 0);
        if (rz != 0) Matrix.rotateM(modelMatrix, 0, rz, 0, 0, 1);
        Matrix.translateM(modelMatrix, 0, -(x + width / 2f), -(y - height / 2f), 0);

        for (int l = 0; l < lines.length; l++) {
            String s = lines[l];
            float lw = lineWidth(s);
            float penX;
            if (horizontal == 0) penX = x;
            else if (horizontal == 1) penX = x + (width - lw) / 2f;
            else penX = x + width - lw;
            float lineTop = top - l * line;
            for (int i = 0; i < s.length(); i++) {
                int index = charIndex(s.charAt(i));
                addGlyph(index, penX, lineTop);
                penX += (charWidths[index] + charSpacing) * scale;
            }
        }
    }

    /**
     * Queues one cell with its top-left corner at (left, top); the layer depth comes from the
     * model matrix. Draws a full batch first.
     */
    public void addGlyph(int index, float left, float top) {
        if (glyphCount >= BATCH_GLYPHS) {
            drawBatch();
        }
        if (vertices.remaining() < 4 * 5) {
            int glyphs = vertices.capacity() / 20 * 2;
            FloatBuffer v = newVertexBuffer(glyphs);
            ShortBuffer i = newIndexBuffer(glyphs);
            vertices.flip();
            indices.flip();
            v.put(vertices);
            i.put(indices);
            vertices = v;
            indices = i;
        }
        float cellW = cellWidth * scale;
        float cellH = cellHeight * scale;
        float x0 = left - padX * scale;
        float y0 = top + padY * scale;
        float u0 = (float) ((index % COLUMNS) * cellWidth) / textureWidth;
        float v0 = (float) ((index / COLUMNS) * cellHeight) / textureHeight;
        float u1 = u0 + (float) cellWidth / textureWidth;
        float v1 = v0 + (float) cellHeight / textureHeight;
        putVertex(x0, y0, u0, v0);
        putVertex(x0 + cellW, y0, u1, v0);
        putVertex(x0 + cellW, y0 - cellH, u1, v1);
        putVertex(x0, y0 - cellH, u0, v1);
        short base = (short) (glyphCount * 4);
        indices.put(base).put((short) (base + 1)).put((short) (base + 2));
        indices.put(base).put((short) (base + 2)).put((short) (base + 3));
        glyphCount++;
    }

    public void putVertex(float x, float y, float u, float v) {
        point[0] = x;
        point[1] = y;
        point[2] = 0;
        point[3] = 1;
        Matrix.multiplyMV(transformed, 0, modelMatrix, 0, point, 0);
        vertices.put(transformed[0]).put(transformed[1]).put(transformed[2]).put(u).put(v);
    }

    /**
     * Queues the text with its first line's top-left corner at the origin of the given model
     * matrix, placed in the world by it.
     */
    public void drawText(String text, float[] model) {
        System.arraycopy(model, 0, modelMatrix, 0, 16);
        String[] lines = text.split("\n");
        for (int l = 0; l < lines.length; l++) {
            float penX = 0;
            for (int i = 0; i < lines[l].length(); i++) {
                int index = charIndex(lines[l].charAt(i));
                addGlyph(index, penX, -l * lineHeight * scale);
                penX += (charWidths[index] + charSpacing) * scale;
            }
        }
    }

    /**
     * Ends the batch begun by begin: what is still queued is drawn.
     */
    public void end() {
        drawBatch();
    }

    /**
     * Draws the queued glyphs with the uniforms set since begin, and empties the batch.
     */
    public void flush() {
        drawBatch();
    }

    public void drawBatch() {
        if (glyphCount == 0) return;
        int program = shader.program;
        GlFacade.uniformMatrix4fv(GlFacade.getUniformLocation(program, "u_mvp"), 1, false, viewProjection, 0);
        GlFacade.uniform4f(GlFacade.getUniformLocation(program, "u_color"), color[0], color[1], color[2], color[3]);
        GlFacade.uniform1i(GlFacade.getUniformLocation(program, "u_texture"), 0);
        GlFacade.activeTexture(GLES20.GL_TEXTURE0);
        GlFacade.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

        int aPos = GlFacade.getAttribLocation(program, "a_position");
        int aTex = GlFacade.getAttribLocation(program, "a_texCoord");
        vertices.position(0);
        GlFacade.enableVertexAttribArray(aPos);
        GlFacade.vertexAttribPointer(aPos, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        vertices.position(3);
        GlFacade.enableVertexAttribArray(aTex);
        GlFacade.vertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        indices.position(0);
        GlFacade.drawElementsBuffer(GLES20.GL_TRIANGLES, glyphCount * 6, GLES20.GL_UNSIGNED_SHORT, indices);
        GlFacade.disableVertexAttribArray(aPos);
        GlFacade.disableVertexAttribArray(aTex);

        glyphCount = 0;
        vertices.clear();
        indices.clear();
    }

    /**
     * A handle that frees this atlas's GL texture when the font it belongs to is dropped.
     */
    public FontHandle createHandle() {
        return new FontHandle(this);
    }

    /**
     * Deletes the texture; must run on the GL thread.
     */
    public void releaseGl() {
        if (textureId != 0) {
            GlFacade.deleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (shader != null) {
            shader.dispose();
            shader = null;
        }
    }
}

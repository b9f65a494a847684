/*
 * The pixel store of the NativeTexture* classes, built once per class: FORMAT names the pixel
 * format and CLASS the Java class whose native methods it gives (libnative-texture-rgb4, -rgba4,
 * -rgb5a1, -r16f). A handle is the address of a Texture. Every format keeps 16 bits a pixel,
 * row by row from y = 0: RGB4 and RGBA4 four bits a channel (RGB4 with alpha all ones), RGB5A1
 * five bits a colour channel and one alpha bit, R16F one half float. Channels cross JNI as
 * 0..255, R16F's value as a float. apply and bind go through the system's GLES library: on the
 * device they work on the current context; with no current context the calls do nothing.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <GLES3/gl3.h>
#include <stb/stb_image.h>

#define RGB4 0
#define RGBA4 1
#define RGB5A1 2
#define R16F 3

typedef struct {
    int format, width, height;
    jboolean modifiable, mipmaps;
    /* filter: 0 nearest, 1 bilinear, 2 trilinear; wrap: 0 clamp, 1 repeat, 2 mirrored repeat */
    int filter, wrap;
    uint16_t *pixels;
    GLuint texture;
} Texture;

#define JNI_NAME2(cls, name) Java_com_evnerio_granny7_Engines_Engine_Texture_Data_##cls##_##name
#define JNI_NAME(cls, name) JNI_NAME2(cls, name)
#define JNI(type, name, ...) JNIEXPORT type JNICALL JNI_NAME(CLASS, name)(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define TEX(handle) ((Texture *) (intptr_t) (handle))

static uint16_t bits(float v, int max) {
    return (uint16_t) lroundf((v < 0 ? 0 : v > 1 ? 1 : v) * max);
}

/* A pixel of the format as red, green, blue, alpha in 0..1 (R16F: its value as red, alpha 1). */
static void unpack(int format, uint16_t p, float c[4]) {
    if (format == R16F) {
        _Float16 h;
        memcpy(&h, &p, sizeof h);
        c[0] = h;
        c[1] = c[2] = 0;
        c[3] = 1;
    } else if (format == RGB5A1) {
        c[0] = (p >> 11) / 31.f;
        c[1] = (p >> 6 & 31) / 31.f;
        c[2] = (p >> 1 & 31) / 31.f;
        c[3] = p & 1;
    } else {
        c[0] = (p >> 12) / 15.f;
        c[1] = (p >> 8 & 15) / 15.f;
        c[2] = (p >> 4 & 15) / 15.f;
        c[3] = (p & 15) / 15.f;
    }
}

/* The nearest pixel of the format; channels are clamped to 0..1, R16F keeps its value. */
static uint16_t pack(int format, const float c[4]) {
    if (format == R16F) {
        _Float16 h = c[0];
        uint16_t p;
        memcpy(&p, &h, sizeof p);
        return p;
    }
    if (format == RGB5A1) return bits(c[0], 31) << 11 | bits(c[1], 31) << 6 | bits(c[2], 31) << 1 | (c[3] >= .5f);
    return bits(c[0], 15) << 12 | bits(c[1], 15) << 8 | bits(c[2], 15) << 4 | (format == RGB4 ? 15 : bits(c[3], 15));
}

static uint16_t *pixel(jlong handle, jint x, jint y) {
    Texture *t = TEX(handle);
    return &t->pixels[y * t->width + x];
}

static float channel(jlong handle, jint x, jint y, int index) {
    float c[4];
    unpack(TEX(handle)->format, *pixel(handle, x, y), c);
    return c[index];
}

JNI(jlong, nativeTryCreate) {
    Texture *t = calloc(1, sizeof(Texture));
    if (t) t->format = FORMAT;
    return (jlong) (intptr_t) t;
}

/* Gives the texture width x height pixels, all channels 0 (RGB4's alpha all ones). */
JNI(jlong, nativeAllocBuffer, jlong handle, jint width, jint height, jboolean modifiable, jboolean mipmaps, jint filter, jint wrap) {
    Texture *t = TEX(handle);
    float zero[4] = {0, 0, 0, 0};
    uint16_t p = pack(t->format, zero);
    free(t->pixels);
    t->pixels = malloc((size_t) width * height * sizeof(uint16_t));
    t->width = t->pixels ? width : 0;
    t->height = t->pixels ? height : 0;
    for (int i = 0; i < t->width * t->height; i++) t->pixels[i] = p;
    t->modifiable = modifiable;
    t->mipmaps = mipmaps;
    t->filter = filter;
    t->wrap = wrap;
    return handle;
}

JNI(void, nativeDeleteBuffer, jlong handle) {
    Texture *t = TEX(handle);
    if (t->texture) glDeleteTextures(1, &t->texture);
    free(t->pixels);
    free(t);
}

JNI(jint, nativeGetWidth, jlong handle) {
    return TEX(handle)->width;
}

JNI(jint, nativeGetHeight, jlong handle) {
    return TEX(handle)->height;
}

/* Sends the pixels to the texture's GL texture, made on the first call; its name, or -1 without pixels. */
JNI(jint, nativeApply, jlong handle) {
    static const GLint wraps[] = {GL_CLAMP_TO_EDGE, GL_REPEAT, GL_MIRRORED_REPEAT};
    Texture *t = TEX(handle);
    if (!t->pixels) return -1;
    if (!t->texture) glGenTextures(1, &t->texture);
    glBindTexture(GL_TEXTURE_2D, t->texture);
    GLint mag = t->filter ? GL_LINEAR : GL_NEAREST;
    GLint min = !t->mipmaps ? mag : t->filter == 2 ? GL_LINEAR_MIPMAP_LINEAR : t->filter == 1 ? GL_LINEAR_MIPMAP_NEAREST : GL_NEAREST_MIPMAP_NEAREST;
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, min);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, mag);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wraps[t->wrap % 3]);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wraps[t->wrap % 3]);
    glPixelStorei(GL_UNPACK_ALIGNMENT, 2);
    if (t->format == R16F) {
        glTexImage2D(GL_TEXTURE_2D, 0, GL_R16F, t->width, t->height, 0, GL_RED, GL_HALF_FLOAT, t->pixels);
    } else {
        GLenum type = t->format == RGB5A1 ? GL_UNSIGNED_SHORT_5_5_5_1 : GL_UNSIGNED_SHORT_4_4_4_4;
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, t->width, t->height, 0, GL_RGBA, type, t->pixels);
    }
    if (t->mipmaps) glGenerateMipmap(GL_TEXTURE_2D);
    return (jint) t->texture;
}

/* glBindTexture reports nothing itself; a bad name shows as a GL error of the draw. */
JNI(jboolean, nativeBind, jlong handle) {
    glBindTexture(GL_TEXTURE_2D, TEX(handle)->texture);
    return JNI_TRUE;
}

/* The GL texture went with the lost context: the next apply makes a new one. */
JNI(jfloat, nativeLostOGLContext, jlong handle) {
    TEX(handle)->texture = 0;
    return 0;
}

#if FORMAT == R16F
JNI(jfloat, nativeGetPixelR, jlong handle, jint x, jint y) {
    return channel(handle, x, y, 0);
}

JNI(void, nativeSetPixelR, jlong handle, jint x, jint y, jfloat value) {
    float c[4] = {value, 0, 0, 1};
    *pixel(handle, x, y) = pack(R16F, c);
}
#else
/* Writes count channels from first on (0 red .. 3 alpha), given as 0..255; the others stay. */
static void set_channels(jlong handle, jint x, jint y, int first, int count, const jchar *values) {
    uint16_t *p = pixel(handle, x, y);
    float c[4];
    unpack(TEX(handle)->format, *p, c);
    for (int i = 0; i < count; i++) c[first + i] = values[i] / 255.f;
    *p = pack(TEX(handle)->format, c);
}

JNI(jchar, nativeGetPixelR, jlong handle, jint x, jint y) {
    return (jchar) lroundf(channel(handle, x, y, 0) * 255);
}

JNI(jchar, nativeGetPixelG, jlong handle, jint x, jint y) {
    return (jchar) lroundf(channel(handle, x, y, 1) * 255);
}

JNI(jchar, nativeGetPixelB, jlong handle, jint x, jint y) {
    return (jchar) lroundf(channel(handle, x, y, 2) * 255);
}

JNI(void, nativeSetPixelR, jlong handle, jint x, jint y, jchar r) {
    set_channels(handle, x, y, 0, 1, &r);
}

JNI(void, nativeSetPixelG, jlong handle, jint x, jint y, jchar g) {
    set_channels(handle, x, y, 1, 1, &g);
}

JNI(void, nativeSetPixelB, jlong handle, jint x, jint y, jchar b) {
    set_channels(handle, x, y, 2, 1, &b);
}

JNI(void, nativeSetPixelRGB, jlong handle, jint x, jint y, jchar r, jchar g, jchar b) {
    jchar values[] = {r, g, b};
    set_channels(handle, x, y, 0, 3, values);
}

/* Reads the image file at path (PNG, JPEG...) into a new pixel store of the texture. */
JNI(jboolean, nativeLoadExternalFile, jlong handle, jboolean modifiable, jboolean mipmaps, jint filter, jint wrap, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int width, height, n;
    unsigned char *rgba = stbi_load(file, &width, &height, &n, 4);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (!rgba) return JNI_FALSE;
    Texture *t = TEX(handle);
    JNI_NAME(CLASS, nativeAllocBuffer)(env, cls, handle, width, height, modifiable, mipmaps, filter, wrap);
    for (int i = 0; i < t->width * t->height; i++) {
        float c[4] = {rgba[i * 4] / 255.f, rgba[i * 4 + 1] / 255.f, rgba[i * 4 + 2] / 255.f, rgba[i * 4 + 3] / 255.f};
        t->pixels[i] = pack(t->format, c);
    }
    stbi_image_free(rgba);
    return t->pixels != NULL;
}
#endif

#if FORMAT == RGBA4 || FORMAT == RGB5A1
JNI(jchar, nativeGetPixelA, jlong handle, jint x, jint y) {
    return (jchar) lroundf(channel(handle, x, y, 3) * 255);
}

JNI(void, nativeSetPixelA, jlong handle, jint x, jint y, jchar a) {
    set_channels(handle, x, y, 3, 1, &a);
}

JNI(void, nativeSetPixelRGBA, jlong handle, jint x, jint y, jchar r, jchar g, jchar b, jchar a) {
    jchar values[] = {r, g, b, a};
    set_channels(handle, x, y, 0, 4, values);
}
#endif

#if FORMAT != RGB4
/*
 * Paints the other texture (any of the four formats), scaled to the nearest pixel, onto the
 * rectangle (startX, startY, width, height) of this one; false when a store is missing or the
 * rectangle leaves this texture.
 */
JNI(jboolean, nativePaint, jlong handle, jlong other, jint startX, jint startY, jint width, jint height) {
    Texture *t = TEX(handle), *o = TEX(other);
    if (!t->pixels || !o->pixels || startX < 0 || startY < 0 || startX + width > t->width || startY + height > t->height) return JNI_FALSE;
    float c[4];
    for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
            int ox = width > 1 ? (int) ((float) x / (width - 1) * (o->width - 1)) : 0;
            int oy = height > 1 ? (int) ((float) y / (height - 1) * (o->height - 1)) : 0;
            unpack(o->format, o->pixels[oy * o->width + ox], c);
            t->pixels[(startY + y) * t->width + startX + x] = pack(t->format, c);
        }
    }
    return JNI_TRUE;
}
#endif

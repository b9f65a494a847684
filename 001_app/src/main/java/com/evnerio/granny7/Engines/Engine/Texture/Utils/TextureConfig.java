package com.evnerio.granny7.Engines.Engine.Texture.Utils;

/**
 * How a texture is stored and sampled: pixel format, filtering, wrapping, mipmaps and whether its
 * pixels may still be written after creation.
 */
public class TextureConfig {
    public enum TextureFormat { RGBA8, RGBA4, R16F, R32F }
    public enum FilterMode { Nearest, BiLinear, TriLinear }
    public enum WrapMode { Clamp, Repeat, MirrorRepeat }

    public TextureFormat format = TextureFormat.RGBA8;
    public FilterMode filter = FilterMode.BiLinear;
    public WrapMode wrap = WrapMode.Repeat;
    public boolean genMipmaps = false;
    public boolean allowModifications = false;
}

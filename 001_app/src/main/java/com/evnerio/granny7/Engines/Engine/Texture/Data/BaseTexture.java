package com.evnerio.granny7.Engines.Engine.Texture.Data;

import texture.Texture2;

/**
 * Root of the engine textures whose pixel store is managed by the texture itself (native
 * pixel formats, GL render targets); drawn like any other Texture2.
 */
public abstract class BaseTexture extends Texture2 {
}

package app.cache;

/**
 * A resource a cache keeps, which a WeakHandle refers to without keeping it alive.
 */
public interface CachedResource
{
}

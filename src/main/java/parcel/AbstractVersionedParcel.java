package parcel;

import collection.CacheMap;

/**
 * A parcel read and written field by field; children share the parent's caches.
 */
public abstract class AbstractVersionedParcel {
    public final CacheMap readCache;
    public final CacheMap writeCache;
    public final CacheMap parcelizerCache;

    public AbstractVersionedParcel(CacheMap readCache, CacheMap writeCache, CacheMap parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    /** A reader of the nested range that starts at the current position. */
    public abstract AbstractVersionedParcel createChild();

    /** Moves to the field with this id; false when it is not there. */
    public abstract boolean seekField(int fieldId);

    /** Opens a field with this id, closing the one before. */
    public abstract void startField(int fieldId);
}

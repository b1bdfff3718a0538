/*
 * Holds the three lookup caches that a parcel and every child it creates point to, and declares
 * the navigation that subclasses supply. A writer opens fields in turn with startField while
 * values go straight to the underlying storage. A reader finds those fields again with seekField,
 * and createChild scopes reading to a nested range.
 */
package parcel;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A parcel read and written field by field; children share the parent's caches.
 */
public abstract class AbstractVersionedParcel {
    /**
     * The constructor assigns the given map references rather than building new maps, so a child
     * given these same maps sees every entry the parent adds.
     */
    public final ArrayMap<String, Method> readCache;
    public final ArrayMap<String, Method> writeCache;
    public final ArrayMap<String, Class> parcelizerCache;

    public AbstractVersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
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

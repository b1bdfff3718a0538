package collection;

import java.util.HashMap;

/**
 * Cache shared by a versioned parcel and its children.
 */
public final class CacheMap extends HashMap<String, Object> {
}

/*
 * Memoizes load paths by their data, resource and transcode class triple. get borrows one pooled
 * MultiClassKey from keyHolder and returns it afterwards, while put always stores a fresh key, so
 * keys held in the map are never changed. A null path is stored as the shared marker. This lets
 * callers tell a triple known to have no path (isEmptyPath) from one not cached yet (get returns
 * null).
 */
package app.cache;

import com.bumptech.glide.util.MultiClassKey;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import androidx.collection.SimpleArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    // Marker stored for class triples that have no load path
    private static final LoadPath emptyLoadPath = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(
            new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);

    private final SimpleArrayMap cache = new SimpleArrayMap();
    private final AtomicReference keyHolder = new AtomicReference();

    // Reuses a pooled key so lookups do not allocate
    private MultiClassKey getKey(Class cls, Class cls2, Class cls3) {
        // getAndSet(null) gives the pooled key to one thread at a time; a concurrent caller finds
        // null and allocates its own key.
        MultiClassKey multiClassKey = (MultiClassKey) this.keyHolder.getAndSet(null);
        if (multiClassKey == null) {
            multiClassKey = new MultiClassKey();
        }
        multiClassKey.set(cls, cls2, cls3);
        return multiClassKey;
    }

    public LoadPath get(Class dataClass, Class resourceClass, Class transcodeClass) {
        MultiClassKey multiClassKey = getKey(dataClass, resourceClass, transcodeClass);
        LoadPath loadPath;
        synchronized (this.cache) {
            loadPath = (LoadPath) this.cache.get(multiClassKey);
        }
        // The key goes back to the pool only after the map read, so no other thread can reset it
        // while it is still in use.
        this.keyHolder.set(multiClassKey);
        return loadPath;
    }

    public boolean isEmptyPath(LoadPath loadPath) {
        // Compares against the single marker instance that put substitutes for null paths.
        return emptyLoadPath.equals(loadPath);
    }

    public void put(Class cls, Class cls2, Class cls3, LoadPath loadPath) {
        LoadPath path = loadPath;
        if (path == null) {
            path = emptyLoadPath;
        }
        synchronized (this.cache) {
            // A new key is needed because the pooled key is later reset through set, which would
            // alter the stored map entry.
            this.cache.put(new MultiClassKey(cls, cls2, cls3), path);
        }
    }
}

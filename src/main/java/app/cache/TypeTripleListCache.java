/*
 * Caches lists keyed by a triple of classes using a pooled key. get borrows the key from
 * keyHolder, fills it in, reads under the map lock and then returns it to the pool. put stores a
 * freshly built key so stored keys are never reset. A miss returns null.
 */
package app.cache;

import com.bumptech.glide.util.MultiClassKey;
import androidx.collection.SimpleArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TypeTripleListCache {
    private final AtomicReference keyHolder = new AtomicReference();
    private final SimpleArrayMap cache = new SimpleArrayMap();

    public List get(Class cls, Class cls2, Class cls3) {
        List list;
        MultiClassKey multiClassKey = (MultiClassKey) this.keyHolder.getAndSet(null);
        if (multiClassKey == null) {
            multiClassKey = new MultiClassKey(cls, cls2, cls3);
        } else {
            multiClassKey.set(cls, cls2, cls3);
        }
        synchronized (this.cache) {
            list = (List) this.cache.get(multiClassKey);
        }
        this.keyHolder.set(multiClassKey);
        return list;
    }

    public void put(Class cls, Class cls2, Class cls3, List list) {
        synchronized (this.cache) {
            this.cache.put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }
}

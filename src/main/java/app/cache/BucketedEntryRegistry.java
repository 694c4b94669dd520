/*
 * Keeps decoders grouped into named buckets and answers which of them fit a given model class and
 * data class. add2 files each entry under a bucket name, creating the bucket and appending its
 * name to the order list on first use. Lookups walk buckets in that order and entries in insertion
 * order, so results come out in priority order. setBucketOrder changes the priority without
 * dropping any bucket. Every public method is synchronized on the registry, so the order list and
 * the map change together.
 */
package app.cache;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BucketedEntryRegistry {
    /**
     * Bucket names in lookup priority order; each name appears once because getBucketEntries
     * checks contains before adding.
     */
    private final List bucketOrder = new ArrayList();
    private final Map buckets = new HashMap();

    /**
     * Returns the live list for a bucket, appending a new name to the end of the order first, so
     * callers add entries to it directly.
     */
    private synchronized List getBucketEntries(String str) {
        if (!this.bucketOrder.contains(str)) {
            this.bucketOrder.add(str);
        }
        List list = (List) this.buckets.get(str);
        if (list != null) {
            return list;
        }
        list = new ArrayList();
        this.buckets.put(str, list);
        return list;
    }

    public synchronized void add2(String str, ResourceDecoder factory, Class cls, Class cls2) {
        getBucketEntries(str).add(new Entry2(cls, cls2, factory));
    }

    public synchronized List getFactories(Class modelClass, Class dataClass) {
        List list;
        list = new ArrayList();
        Iterator it = this.bucketOrder.iterator();
        while (it.hasNext()) {
            List list2 = (List) this.buckets.get((String) it.next());
            if (list2 != null) {
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    Entry2 entry2 = (Entry2) it2.next();
                    if (entry2.matches(modelClass, dataClass)) {
                        list.add(entry2.factory);
                    }
                }
            }
        }
        return list;
    }

    public synchronized List getDataClasses(Class modelClass, Class dataClass) {
        List list;
        list = new ArrayList();
        for (String str : (List<String>) this.bucketOrder) {
            List list2 = (List) this.buckets.get(str);
            if (list2 != null) {
                for (Entry2 entry2 : (List<Entry2>) list2) {
                    // Deduplicates by class and keeps the position of the first match; for
                    // example, two matching entries whose dataClass is String produce a single
                    // String.
                    if (entry2.matches(modelClass, dataClass) && !list.contains(entry2.dataClass)) {
                        list.add(entry2.dataClass);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Names in the argument come first in the given order, and every earlier name missing from it
     * follows in its old relative order. A name that has no bucket yet is still listed, and
     * lookups skip it because buckets.get returns null for it.
     */
    public synchronized void setBucketOrder(List list) {
        List arrayList = new ArrayList(this.bucketOrder);
        this.bucketOrder.clear();
        for (String str : (List<String>) list) {
            this.bucketOrder.add(str);
        }
        for (String str2 : (List<String>) arrayList) {
            if (!list.contains(str2)) {
                this.bucketOrder.add(str2);
            }
        }
    }

    private static class Entry2 {
        private final Class modelClass;
        final Class dataClass;
        final ResourceDecoder factory;

        public Entry2(Class modelClass, Class dataClass, ResourceDecoder factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }

        public boolean matches(Class cls, Class cls2) {
            // Accepts a queried model class that is a subclass of the stored one, and a stored
            // data class that is a subtype of the queried one; for example, a stored pair (Object,
            // String) matches a query for (Integer, CharSequence).
            return this.modelClass.isAssignableFrom(cls) && cls2.isAssignableFrom(this.dataClass);
        }
    }
}

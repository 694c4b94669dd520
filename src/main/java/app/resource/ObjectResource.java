/*
 * An abstract Glide Resource that holds one non-null object, reports a size of 1 and the object's
 * runtime class, and has nothing to release on recycle.
 */
package app.resource;

import com.bumptech.glide.util.Preconditions;

public abstract  class ObjectResource implements com.bumptech.glide.load.engine.Resource {
    protected final Object data;

    public ObjectResource(Object object) {
        // checkNotNull throws on null, so data is never null.
        this.data = Preconditions.checkNotNull(object);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class getResourceClass() {
        return this.data.getClass();
    }

    @Override
    public final Object get() {
        return this.data;
    }

    @Override
    public void recycle() {

    }
}

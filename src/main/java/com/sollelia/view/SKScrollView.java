/*
 * Extends ScrollView to report each scroll-position change to one optional listener, passing the
 * new and previous x and y offsets.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SKScrollView extends ScrollView {
    private ScrollViewListener listener = null;

    public SKScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SKScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener runs after the superclass update; with none set, scrolling behaves like a
        // plain ScrollView.
        if (listener != null)
            listener.onScrolled(this, l, t, oldl, oldt);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.listener = listener;
    }

    public interface ScrollViewListener {
        void onScrolled(SKScrollView scrollView, int x, int y, int oldx, int oldy);
    }

}

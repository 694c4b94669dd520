/*
 * RelativeLayout that reports each of its size changes, with the new and old width and height, to
 * an optional listener after the normal handling. Only the attribute constructor exists, so it can
 * be created from XML but not from a Context alone.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutPlusResize extends RelativeLayout {
    /**
     * 组件大小改监听
     */
    public interface OnResizeListener {
        /**
         * 大小变更
         * @param w 新的宽度
         * @param h 新的高度
         * @param oldw 旧的宽度
         * @param oldh 旧的高度
         */
        void onResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener;

    public RelativeLayoutPlusResize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, size changes are simply not reported.
        if(resizeListener!=null)
            resizeListener.onResize(w, h, oldw, oldh);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.resizeListener = onResizeListener;
    }
}

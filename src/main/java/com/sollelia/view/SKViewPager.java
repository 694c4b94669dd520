/*
 * A ViewPager that, when it has more than one page, decides for each gesture whether a drag is
 * horizontal and only then claims it from its parent. A gesture whose deciding move is mostly
 * vertical is refused, which leaves it for an enclosing scroller. With one page or fewer, every
 * event goes straight to ViewPager.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SKViewPager extends ViewPager {

    private float startX, lastX, startY, lastY;
    private boolean isSwiping = false;

    public SKViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SKViewPager(Context context){
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (getAdapter().getCount() > 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                startX = event.getRawX();
                startY = event.getRawY();
                isSwiping = false;

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                lastX = event.getRawX();
                lastY = event.getRawY();

                if (isSwiping) {

                    // horizontal touch
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return super.dispatchTouchEvent(event);

                } else if (Math.abs(lastY - startY) < Math.abs(lastX - startX)) {

                    isSwiping = true;

                } else {

                    // Returning false leaves this move unconsumed by the pager.
                    return false;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                isSwiping = false;
            }
        }

        return super.dispatchTouchEvent(event);
    }
}

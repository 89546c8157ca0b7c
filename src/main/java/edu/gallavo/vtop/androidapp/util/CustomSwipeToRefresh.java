/*
 * Pull-to-refresh layout that stops claiming a gesture once the finger has slid sideways past the
 * system touch slop. Horizontally scrolling children keep such gestures, while vertical pulls
 * still reach the refresh logic.
 */
package edu.gallavo.vtop.androidapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

public final class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private float lastTouchX;
    /**
     * System touch slop in pixels, already scaled for screen density.
     */
    private final int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        Intrinsics.checkExpressionValueIsNotNull(viewConfig, "ViewConfiguration.get(context)");
        touchSlop = viewConfig.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            // a horizontal move beyond the touch slop is left to the children
            if (action != MotionEvent.ACTION_MOVE || Math.abs(event.getX() - lastTouchX) <= touchSlop) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        }
        // Only the press position is recorded, so drift is measured from where the gesture began;
        // with a 16 px slop, a 20 px sideways move returns false.
        lastTouchX = event.getX();
        return super.onInterceptTouchEvent(event);
    }
}

/*
 * Dot-row loading indicator that works like ToolDotProgress but is painted in the white colour
 * resource rather than a colour chosen in preferences. It reads dot count and step duration from
 * the ToolDotProgress styleable and scales sizes by density in the constructor. From attach, it
 * runs an endless animation whose frames redraw the view and whose repeats move the enlarged dot.
 */
package edu.gallavo.vtop.androidapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

import edu.gallavo.vtop.androidapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToolDotProgressWhite extends View {
    private int dotSpacing = 20;
    private int smallRadius = 5;
    private int largeRadius = 8;
    private int dotCount = 10;
    private int currentDot;
    private int duration = 500;
    /**
     * Overwritten with white in readAttributes during construction, so this initial value never
     * reaches onDraw.
     */
    private int colorRes = R.color.colorPrimary;

    public ToolDotProgressWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        initDimensions();
        readAttributes(context, attrs);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ToolDotProgress,
                0, 0
        );
        try {

            colorRes = R.color.white;
            final int count = attributes.getInteger(R.styleable.ToolDotProgress_dotCount, dotCount);
            // Limits the count to 1..100; a value of -3 becomes 1.
            dotCount = Math.min(Math.max(count, 1), 100);
            final int dur = attributes.getInteger(R.styleable.ToolDotProgress_dotDuration, duration);
            // Limits each step to 100..3000 ms; 5000 becomes 3000.
            duration = Math.min(Math.max(dur, 100), 3000);
        } finally {
            attributes.recycle();
        }
    }


    private void drawDots(Canvas canvas, Paint paint) {
        for (int i = 0; i < dotCount; i++) {
            final int radius = (i == currentDot) ? largeRadius : smallRadius;
            // Slot centres: at density 2 the spacing is 40 px, so dots sit at 20, 60, 100 px and
            // so on.
            final int cx = dotSpacing * i + dotSpacing / 2;
            canvas.drawCircle(cx, largeRadius, radius, paint);
        }
    }

    private void initDimensions() {
        Resources res = getResources();
        Intrinsics.checkExpressionValueIsNotNull(res, "resources");
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        float density = displayMetrics.density;
        dotSpacing *= density;
        smallRadius *= density;
        // Compound multiplication casts back to int and drops fractions: density 2.625 turns small
        // radius 5 into 13 and large radius 8 into 21.
        largeRadius *= density;
    }

    private void startDotAnimation() {
        Animation animation = new InvalidatingAnimation();
        animation.setDuration(duration);
        // Repeats forever, and each repeat moves the highlight once, so one full pass takes
        // dotCount × duration ms.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Intrinsics.checkParameterIsNotNull(animation, "animation");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Intrinsics.checkParameterIsNotNull(animation, "animation");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Intrinsics.checkParameterIsNotNull(animation, "animation");
                // move the highlight to the next dot, wrapping around
                currentDot += 1;
                if (currentDot >= dotCount) {
                    currentDot = 0;
                }
            }
        });
        startAnimation(animation);
    }

    private final class InvalidatingAnimation extends Animation {
        public InvalidatingAnimation() {
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Intrinsics.checkParameterIsNotNull(t, "t");
            super.applyTransformation(interpolatedTime, t);
            // Redraws the view on every frame, which is how onDraw picks up changes to currentDot.
            ToolDotProgressWhite.this.invalidate();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here means the loop runs again whenever the view is re-attached.
        startDotAnimation();
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);
        // Skips drawing unless the view and all its ancestors are visible.
        if (isShown()) {
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(getContext(), colorRes));
            drawDots(canvas, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes from dot count and radius alone, ignoring measure specs: 5 dots at 40 px
        // spacing with a 16 px enlarged radius measure 200 × 32 px.
        int w = dotSpacing * dotCount;
        int h = largeRadius * 2;
        setMeasuredDimension(w, h);
    }


}

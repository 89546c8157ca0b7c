/*
 * Loading indicator that draws a row of dots and enlarges one at a time, moving the enlarged dot
 * left to right in a loop. The constructor scales sizes by screen density, then reads dot count
 * and step duration from XML and the colour from the stored choice in preferences. Attaching to a
 * window starts an endless animation. Each frame invalidates the view, each repeat advances
 * currentDot, and onDraw paints from that index.
 */
package edu.gallavo.vtop.androidapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

public final class ToolDotProgress extends View {
    /**
     * Sizes start in dp and become pixels once initDimensions has run.
     */
    private int dotSpacing = 20;
    private int smallRadius = 5;
    private int largeRadius = 8;
    private int dotCount = 10;
    private int duration = 500;
    /**
     * Index of the enlarged dot, kept between 0 and dotCount minus 1 by the repeat listener.
     */
    private int currentDot;
    private int colorRes = R.color.colorPrimary;
    private SharedPreferences preferences;

    public ToolDotProgress(Context context, AttributeSet attrs) {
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

            preferences = context.getSharedPreferences("VITianAnd", Context.MODE_PRIVATE);
            // Stored values 1 to 5 choose a colour resource; a missing preference or any other
            // value falls back to colorPrimary.
            switch (preferences.getInt("color", 1)) {
                case 1:
                    colorRes = R.color.colorPrimary;
                    break;
                case 2:
                    colorRes = R.color.textColor2;
                    break;
                case 3:
                    colorRes = R.color.colorPrimary3;
                    break;
                case 4:
                    colorRes = R.color.colorPrimary4;
                    break;
                case 5:
                    colorRes = R.color.white;
                    break;
                default:
                    colorRes = R.color.colorPrimary;
                    break;
            }
            final int count = attributes.getInteger(R.styleable.ToolDotProgress_dotCount, dotCount);
            // Clamped to 1..100, so an XML value of 0 gives one dot and 250 gives 100.
            dotCount = Math.min(Math.max(count, 1), 100);
            final int dur = attributes.getInteger(R.styleable.ToolDotProgress_dotDuration, duration);
            // Clamped to 100..3000 ms per step; 50 becomes 100.
            duration = Math.min(Math.max(dur, 100), 3000);
        } finally {
            attributes.recycle();
        }
    }


    private void drawDots(Canvas canvas, Paint paint) {
        for (int i = 0; i < dotCount; i++) {
            final int radius = (i == currentDot) ? largeRadius : smallRadius;
            // Each dot is centred in its own slot: with 40 px spacing, dot 3 sits at 40 × 3 + 20 =
            // 140 px.
            final int cx = dotSpacing * i + dotSpacing / 2;
            // Centre y equals largeRadius, so the largest dot touches the top and bottom of the
            // measured height.
            canvas.drawCircle(cx, largeRadius, radius, paint);
        }
    }

    private void initDimensions() {
        Resources res = getResources();
        Intrinsics.checkExpressionValueIsNotNull(res, "resources");
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        float density = displayMetrics.density;
        // Compound assignment truncates the float product back to int: at density 1.5, spacing 20
        // becomes 30, small radius 5 becomes 7 and large radius 8 becomes 12.
        dotSpacing *= density;
        smallRadius *= density;
        largeRadius *= density;
    }

    private void startDotAnimation() {
        Animation animation = new InvalidatingAnimation();
        animation.setDuration(duration);
        // Each repeat advances one dot, so a full sweep of 10 dots at 500 ms takes 5 seconds.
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
            // Calling invalidate on every animation frame is what makes onDraw run repeatedly; the
            // transformation itself is not used.
            ToolDotProgress.this.invalidate();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animation starts on every attach; startAnimation replaces any earlier one on this
        // view.
        startDotAnimation();
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        super.onDraw(canvas);
        // Nothing is drawn while the view or an ancestor is hidden.
        if (isShown()) {
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(getContext(), colorRes));
            drawDots(canvas, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored: 10 dots at 40 px spacing measure 400 px wide by
        // 2 × 16 = 32 px high.
        int w = dotSpacing * dotCount;
        int h = largeRadius * 2;
        setMeasuredDimension(w, h);
    }


}

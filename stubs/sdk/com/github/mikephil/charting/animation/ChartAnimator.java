// Stand-in for the chart library's ChartAnimator (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.view.View;

/** The y phase (0..1) the renderers multiply values by while a chart grows in. */
public class ChartAnimator {
    private final View mChart;
    private ValueAnimator mAnimatorY;
    protected float mPhaseY = 1f;

    public ChartAnimator(View chart) {
        mChart = chart;
    }

    /** Grows the values from 0 over the duration; 0 shows them at once. */
    public void animateY(int durationMillis) {
        if (mAnimatorY != null) {
            mAnimatorY.cancel();
            mAnimatorY = null;
        }
        if (durationMillis <= 0) {
            mPhaseY = 1f;
            mChart.invalidate();
            return;
        }
        mAnimatorY = ValueAnimator.ofFloat(0f, 1f);
        mAnimatorY.setDuration(durationMillis);
        mAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                mChart.invalidate();
            }
        });
        mAnimatorY.start();
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}

package com.tv.onweb.tvonlinew;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds the view away like a television switching off: first to a bright line, then to a dot.
 */
public class TVOffAnimation extends Animation {
    private float mHalfWidth;
    private float mHalfHeight;

    public TVOffAnimation() {
        setDuration(200);
        setFillAfter(true);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mHalfWidth = width / 2f;
        mHalfHeight = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 0.8f) {
            float scaleY = 1f - interpolatedTime / 0.8f + 0.01f;
            t.getMatrix().preScale(1f + 0.25f * interpolatedTime / 0.8f, scaleY, mHalfWidth, mHalfHeight);
        } else {
            float scaleX = 1.25f * (1f - (interpolatedTime - 0.8f) / 0.2f);
            t.getMatrix().preScale(scaleX, 0.01f, mHalfWidth, mHalfHeight);
            t.setAlpha(1f - (interpolatedTime - 0.8f) / 0.2f);
        }
    }
}

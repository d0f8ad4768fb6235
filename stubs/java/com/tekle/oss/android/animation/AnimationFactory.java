/*
 * Stand-in for the flip animation library, which no registry serves: it squeezes the current child
 * of a ViewFlipper away and opens the next one in its place.
 */
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT
    }

    private static final long HALF_FLIP_MILLIS = 200;

    /**
     * Flips the flipper over to its next child.
     */
    public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
        Animation out = halfFlip(1f, 0f);
        Animation in = halfFlip(0f, 1f);
        in.setStartOffset(HALF_FLIP_MILLIS);
        viewFlipper.setOutAnimation(out);
        viewFlipper.setInAnimation(in);
        viewFlipper.showNext();
    }

    private static Animation halfFlip(float fromWidth, float toWidth) {
        Animation animation = new ScaleAnimation(fromWidth, toWidth, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(HALF_FLIP_MILLIS);
        return animation;
    }
}

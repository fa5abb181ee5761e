/*
 * Two static helpers run property animations on a view: one rotates an indicator and the other
 * scales a view vertically, setting its visibility when the animation ends.
 */
package com.lorretec.mobile.adapters;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.lorretec.mobile.util.AnimationEndListener;

public class ViewAnimations
{
    public static void rotateIndicator(View view, boolean expanded)
    {
        // Rotation is absolute: collapsed goes to 90 degrees and expanded goes back to 0, so
        // repeated calls with the same flag leave it in place.
        view.animate()
                .rotation(expanded ? 0 : 90)
                .start();
    }

    public static void animateVisibility(View view, boolean show)
    {
        ViewPropertyAnimator animator;
        AnimationEndListener animationEndListener;

        // Showing scales Y to 1 and hiding scales it to 0. Visibility changes only when the
        // listener's runOnEnd fires, after the scale.
        if (show)
        {
            animator = view.animate().scaleY(1);
            animationEndListener = new AnimationEndListener()
            {
                @Override
                public void runOnEnd()
                {
                    view.setVisibility(View.VISIBLE);
                }
            };
        }
        else
        {
            animator = view.animate().scaleY(0);
            animationEndListener = new AnimationEndListener()
            {
                @Override
                public void runOnEnd()
                {
                    view.setVisibility(View.GONE);
                }
            };
        }

        // The listener is set on the view's property animator just before start.
        animator.setListener(animationEndListener).start();
    }
}

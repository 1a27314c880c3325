/*
 * Static helper that starts an endlessly repeating bounce animation, loaded from resources, on a
 * view.
 */
package com.ixlenor.webrtc.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixlenor.webrtc.R;

public class Animation {

    private Animation()
    {

    }

    public static void animateBounce(Context context, View view)
    {
        android.view.animation.Animation bounce = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.bounce_animation);
        // INFINITE with RESTART replays from the beginning until the view's animation is cleared.
        bounce.setRepeatCount(android.view.animation.Animation.INFINITE);
        bounce.setRepeatMode(android.view.animation.Animation.RESTART);
        view.startAnimation(bounce);
    }

}

/*
 * Fades a view toward a target visibility and alpha, and can block touches on the whole activity
 * window while the view is shown.
 */
package it.zalberel.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class Utils  {

    public static void animateView(View view, int toVisibility, float toAlpha, int duration, Activity activity) {
        // Only VISIBLE counts as showing. INVISIBLE and GONE both fade to alpha 0.
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            // Starts a fade-in from fully transparent.
            view.setAlpha(0);
        }
        view.bringToFront();
        // The view stays visible while it fades out. The target visibility is applied only in
        // onAnimationEnd.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });

        // Touch blocking follows the call, not the animation end. Touches stay blocked after a
        // show until a later hide call, or an enableTouchView call, clears the flag.
        if (activity != null) {
            if (show) {
                disableTouchView(activity);
            } else {
                enableTouchView(activity);
            }
        }
    }

    public static void disableTouchView(Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    public static void enableTouchView(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}

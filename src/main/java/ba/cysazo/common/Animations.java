/*
 * Animates the fullscreen player's width between a given width and the full width of its parent.
 * open and close each get a 300 ms ValueAnimator from resize, whose updates write every frame's
 * width into the view's layout params through setWidth. Each then adds its own end action before
 * starting the animator.
 */
package ba.cysazo.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import radio.big.bitlab.bigradio.R;

public class Animations {

    /**
     * Opens and closes the fullscreen player (layout_player_full) by growing it from the radio
     * bar's width to its parent's width and back.
     */
    public static class PlayerTransition {

        private static final long DURATION_MS = 300;

        public static void open(Activity activity, int width) {
            View player = activity.findViewById(R.id.layout_player_full);
            // The parent's width is read before the player becomes visible and is the end value;
            // with width 200 and a 1080 pixel parent, the frames step from 200 to 1080.
            int fullWidth = ((View) player.getParent()).getWidth();
            player.setVisibility(View.VISIBLE);
            ValueAnimator animator = resize(player, width, fullWidth);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Swapped for MATCH_PARENT at the end, so the player keeps filling its parent
                    // if the parent's size changes later.
                    setWidth(player, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            });
            animator.start();
        }

        public static void close(Activity activity, int width) {
            View player = activity.findViewById(R.id.layout_player_full);
            // Starts from the laid-out pixel width, since after open the layout param holds
            // MATCH_PARENT rather than a number.
            ValueAnimator animator = resize(player, player.getWidth(), width);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    player.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        private static ValueAnimator resize(View view, int from, int to) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(DURATION_MS);
            animator.addUpdateListener(animation -> setWidth(view, (Integer) animation.getAnimatedValue()));
            return animator;
        }

        private static void setWidth(View view, int width) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The params object is changed in place and set back, because setLayoutParams is what
            // makes the view lay out again.
            params.width = width;
            view.setLayoutParams(params);
        }
    }
}

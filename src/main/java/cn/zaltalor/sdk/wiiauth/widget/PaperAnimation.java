/*
 * Builds a fixed animation that tilts a view and then drops it downward while a paper sound plays.
 * Both parts run as children of one set, and each keeps its own interpolator. The tilt lasts 150
 * ms from the start, and the drop starts at 200 ms and ends at 500 ms. The drop's callbacks manage
 * the media player: its start creates and plays it, and its end releases it and then notifies the
 * finish listener.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.media.MediaPlayer;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.widget.AnimationFinishListener;

public class PaperAnimation extends AnimationSet {

    MediaPlayer player;

    public PaperAnimation() {
        super(false);
        initAnimations();
    }

    AnimationFinishListener listener;

    private void initAnimations() {
        // Turns the view 20 degrees, from 360 to 380, about its top-left corner.
        RotateAnimation rotate = new RotateAnimation(360, 380, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rotate.setDuration(150);
        addAnimation(rotate);

        // After a 200ms delay, move down by 1500px over 300ms
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.ABSOLUTE,
                1500f);

        translateAnimation.setStartOffset(200);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playPaperSound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (player != null) {
                    player.release();
                }

                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addAnimation(translateAnimation);
    }

    void playPaperSound() {
        // A new player is created on each run, and the drop's end callback releases it.
        player = MediaPlayer.create(WaApplication.getAppContext(), R.raw.paper);
        player.start();

    }

    public void setListener(AnimationFinishListener listener) {
        this.listener = listener;
    }
}

package com.melvevia.android.driving.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melvevia.android.driving.coach.R;

/**
 * When the fade animation ends, it swaps the error view for the spinning loading view.
 */
final class BaseLoadingAnimationListener
        implements android.view.animation.Animation.AnimationListener {

    final BaseActivity activity;

    BaseLoadingAnimationListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The spinner is skipped if the load finished during the animation, because the state has
        // dropped to zero.
        if (activity.loadingView != null && activity.state > 0) {

            // This swap happens only after the fade ends, so the error view stays until then.
            activity.errorView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.VISIBLE);
            ((ImageView)
                    activity.loadingView.findViewById(R.id.iv_loading))
                    .startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.rotate360));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}

/*
 * Reacts to the end of the error icon's move_car animation, which StudentListFragment.loadStudents
 * starts when a reload begins from the error panel. If a load is still pending when the animation
 * ends, the error panel is swapped for the loading panel and its icon starts the rotate360 spin.
 */
package com.melvevia.android.driving.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melvevia.android.driving.coach.R;

final class LoadingAnimationListener implements Animation.AnimationListener {
	final StudentListFragment fragment;

	LoadingAnimationListener(StudentListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// finishLoading sets loadState to 0, so a request that completed during the animation
		// leaves the panels as they are.
		if (fragment.loadingLayout != null && fragment.loadState > 0) {
			fragment.errorLayout.setVisibility(View.GONE);
			fragment.loadingLayout.setVisibility(View.VISIBLE);
			ImageView icon = (ImageView) fragment.loadingLayout.findViewById(R.id.iv_loading);
			Animation rotateAnimation = AnimationUtils.loadAnimation(fragment.activity, R.anim.rotate360);
			icon.startAnimation(rotateAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

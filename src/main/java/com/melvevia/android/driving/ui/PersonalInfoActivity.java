/*
 * Shows the signed-in coach's profile on two swipeable pages: basic details and an editable
 * self-introduction. onCreate wires the tab labels, the two-page ViewPager and a sliding indicator
 * under the tabs. The adapter inflates each page once and fills it from the cached coach or starts
 * a load. Tab taps and swipes both end in onPageSelected, which recolours the tabs and slides the
 * indicator. The edited flag controls whether leaving the screen asks about unsent introduction
 * changes and whether the confirm icon appears on the teaching tab.
 */
package com.melvevia.android.driving.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.ActionDialog;

import java.util.ArrayList;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	/** 基本信息界面视图 */
	TextView usernameText, sexText, juniorText, cardIdText, carNoText, carTypeText, carBrandText, trainPlaceText, schoolText;
	/** 教学信息界面视图 */
	TextView teachInfoTab, countText;
	/**
	 * These views belong to page 1 and stay null until it is inflated; focusEdit is given focus so
	 * the introduction box does not start focused.
	 */
	EditText selfDescEdit, focusEdit;

	/** 导航条视图 */
	private TextView basicInfoTab;
	private ViewPager viewPager;
	/** 选中指示条视图 */
	private ImageView indicatorView;
	/** 选中指示条宽度 */
	private float indicatorWidth;
	/** 选中指示条偏移量 */
	private float indicatorOffset;
	/** 当前选中项 */
	private int currentIndex;

	private InputMethodManager inputMethodManager;

	/** 教练信息 */
	Coach coach;

	/**
	 * True once the introduction counts as changed; it decides the back-key prompt and the
	 * teaching tab's confirm icon.
	 */
	boolean edited = false;
	TextWatcher introduceWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personal_info);
		setToolbar(R.drawable.ic_arrow_left, new PersonalInfoBackClickListener(this), 0, null, R.string.personal_info);

		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		basicInfoTab = (TextView) this.findViewById(R.id.tv_basic_info);
		basicInfoTab.setOnClickListener(this);
		teachInfoTab = (TextView) this.findViewById(R.id.tv_teach_info);
		teachInfoTab.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.vp_info);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(new PageAdapter());

		indicatorView = (ImageView) this.findViewById(R.id.iv_indicator);
		indicatorWidth = this.getResources().getDimension(R.dimen.tab_indicator_width);
		int screenWidth = DisplayUtils.getScreenWidth(this);
		// Example: a 1080 px screen and a 100 px indicator give (540 - 100) / 2 = 220 px on each
		// side.
		indicatorOffset = (screenWidth / 2.0f - indicatorWidth) / 2.0f;

		// currentIndex is still 0, so this animates from 220 to 220, only placing the indicator
		// under the first tab and keeping it there through fillAfter.
		moveIndicator(0);
		updateTabColors(0);

		setLoadingErrorViews(null, new PersonalInfoSubmitClickListener(this));
	}

	/**
	 * 返回监听方法
	 */
	@Override
	public void onBackPressed() {
		// Only a trimmed introduction that differs from the loaded coach's triggers the dialog;
		// with no coach loaded the screen just closes.
		if (edited) {
			String intro = selfDescEdit.getText().toString().trim();
			if (coach != null && !intro.contentEquals(coach.introduce)) {
				new ActionDialog.Builder(this).setMessage(R.string.tips_introduce_changed).setCancelable(false)
						.setNegativeButton("放弃", new PersonalInfoCloseClickListener(this))
						.setPositiveButton("去提交", new PersonalInfoAvatarClickListener(this)).show();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onClick(View view) {
		if (R.id.tv_basic_info == view.getId()) {
			// setCurrentItem fires onPageSelected when the page changes, which slides the
			// indicator, so only colours and the toolbar are set here.
			viewPager.setCurrentItem(0);
			updateTabColors(0);
			getToolbar().setRightBtnIcon(null);
			if (selfDescEdit != null)
				inputMethodManager.hideSoftInputFromWindow(selfDescEdit.getWindowToken(), 0);
			// Focus moves to the hidden focusEdit, so the unchanged introduction box no longer
			// holds focus after leaving its tab.
			if (!edited && selfDescEdit.hasFocus()) {
				focusEdit.requestFocus();
			}
		} else if (R.id.tv_teach_info == view.getId()) {
			viewPager.setCurrentItem(1);
			updateTabColors(1);
			// The confirm button is offered only when there is an edited introduction to submit.
			if (edited)
				getToolbar().setRightBtnIcon(R.drawable.ic_confirm);
		}
	}

	/**
	 * 加载教练信息
	 */
	void loadCoachInfo() {
		// The loading state appears only on a first load; a refresh with a cached coach keeps the
		// current content visible.
		if (coach == null) {
			showLoadingState();
		}
		// A missing user id is sent as -1.
		int userId = prefs.getInt("user_id", -1);
		serviceHelper.loadCoach(userId, new CoachInfoCallback(this));
	}

	/**
	 * 显示教练信息
	 */
	void showCoachInfo(Coach coach) {
		usernameText.setText(coach.name);
		sexText.setText(coach.sex);
		juniorText.setText(coach.junior + "年");
		cardIdText.setText(coach.coachCardId);
		carNoText.setText(coach.carNo);
		carTypeText.setText(coach.carType);
		carBrandText.setText(coach.carBrand);
		trainPlaceText.setText(coach.trainPlace);
		schoolText.setText(coach.schoolBelong);
		// An empty introduction from the server leaves the user's current text in place.
		if(selfDescEdit != null && !TextUtils.isEmpty(coach.introduce)){
			// The watcher is detached while the text is set, so filling in the server's value is
			// not seen by introduceWatcher as a user edit.
			selfDescEdit.removeTextChangedListener(introduceWatcher);
			selfDescEdit.setText(coach.introduce);
			selfDescEdit.addTextChangedListener(introduceWatcher);
		}
	}

	/**
	 * Animates the indicator from the current tab's x to the target tab's x in absolute pixels.
	 * Each tab spans width + 2 * offset. With the numbers above, tab 1 starts at 100 + 440 + 220 =
	 * 760.
	 */
	private void moveIndicator(int postion) {
		float curPos = 0;
		curPos += currentIndex * indicatorWidth + (currentIndex * 2 * indicatorOffset);
		curPos += indicatorOffset;
		float nextPos = 0;
		nextPos += postion * indicatorWidth + (postion * 2 * indicatorOffset);
		nextPos += indicatorOffset;
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, curPos, Animation.ABSOLUTE, nextPos,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		// currentIndex is updated before the animation, so the next call starts from this target.
		currentIndex = postion;
		animation.setDuration(300);
		animation.setFillAfter(true);
		indicatorView.startAnimation(animation);
	}

	/**
	 * Positions other than 0 and 1 leave the colours unchanged.
	 */
	private void updateTabColors(int postion) {
		if (postion == 0) {
			basicInfoTab.setTextColor(this.getResources().getColor(R.color.base_color_theme));
			teachInfoTab.setTextColor(this.getResources().getColor(R.color.base_color_gray_dark));
		} else if (postion == 1) {
			basicInfoTab.setTextColor(this.getResources().getColor(R.color.base_color_gray_dark));
			teachInfoTab.setTextColor(this.getResources().getColor(R.color.base_color_theme));
		}
	}

	final class PageAdapter extends android.support.v4.view.PagerAdapter {
		final PersonalInfoActivity activity = PersonalInfoActivity.this;
		/**
		 * Views are cached by position so each page is inflated and bound only once.
		 */
		private final ArrayList<View> pageViews = new ArrayList<View>(2);

		@Override
		public final int getCount() {
			return 2;
		}

		/**
		 * Empty on purpose, so pages stay attached to the pager and instantiateItem can reuse them
		 * from pageViews.
		 */
		@Override
		public final void destroyItem(ViewGroup pager, int position, Object object) {
		}

		@Override
		public final Object instantiateItem(ViewGroup pager, int position) {
			View view = null;
			if (position < pageViews.size() && pageViews.get(position) != null) {
				view = pageViews.get(position);
			} else {
				// Inflating page 0 either shows the cached coach or starts loadCoachInfo, whose
				// results land in the views found here.
				if (position == 0) {
					view = LayoutInflater.from(PersonalInfoActivity.this)
							.inflate(R.layout.page_basic_info, null);
					usernameText = (TextView) view.findViewById(R.id.tv_username);
					sexText = (TextView) view.findViewById(R.id.tv_sex);
					juniorText = (TextView) view.findViewById(R.id.tv_junior);
					cardIdText = (TextView) view.findViewById(R.id.tv_cardId);
					carNoText = (TextView) view.findViewById(R.id.tv_carNo);
					carTypeText = (TextView) view.findViewById(R.id.tv_carType);
					carBrandText = (TextView) view.findViewById(R.id.tv_carBrand);
					trainPlaceText = (TextView) view.findViewById(R.id.tv_trainPlace);
					schoolText = (TextView) view.findViewById(R.id.tv_schoolBelong);

					// 设置默认数据
					if (coach != null) {
						showCoachInfo(coach);
					} else {
						loadCoachInfo();
					}

					pageViews.add(position, view);
					pager.addView(view);
				} else if (position == 1) {
					view = LayoutInflater.from(PersonalInfoActivity.this)
							.inflate(R.layout.page_teach_info, null);

					selfDescEdit = (EditText) view.findViewById(R.id.et_self_desc);
					focusEdit = (EditText) view.findViewById(R.id.et_focus);
					focusEdit.requestFocus();
					countText = (TextView) view.findViewById(R.id.tv_count);
					selfDescEdit.setOnFocusChangeListener(new IntroFocusChangeListener(this));
					// The text is set before the watcher is attached, so the initial value does
					// not count as an edit.
					if (coach != null && !TextUtils.isEmpty(coach.introduce)) {
						selfDescEdit.setText(coach.introduce);
					}
					introduceWatcher = new IntroTextWatcher(this);
					selfDescEdit.addTextChangedListener(introduceWatcher);

					pageViews.add(position, view);
					pager.addView(view);
				}
			}

			return view;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
	}

	private final class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageSelected(int position) {
			// Runs for swipes and for setCurrentItem from tab clicks alike, keeping the tab
			// colours and the indicator in step.
			updateTabColors(position);
			moveIndicator(position);
		}
	}
}

/*
 * Coach screen that lists students in two swipeable tabs, ongoing (index 0) and finished (index
 * 1), each a pull-to-refresh list inside a ViewPager. onResume requests both tabs through
 * loadStudents. StudentListCallback then fills the package-visible list, count and page fields and
 * refreshes the tab's adapter. TabRefreshListener moves the page counters on pull-down and
 * pull-up. Tab 0 alone drives the shared loading and error panels through loadState and
 * finishLoading. onPause writes both lists and counts to the local database and preferences, and
 * the callback reads them back when a request fails on an empty tab.
 */
package com.melvevia.android.driving.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.database.DbHelper;
import com.melvevia.android.driving.entity.Student;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.util.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class StudentListFragment extends Fragment implements View.OnClickListener {
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ViewPager viewPager;
	/**
	 * Rows requested per page, computed in onCreate from the screen and item heights; the callback
	 * also divides cached row counts by it to rebuild page counters.
	 */
	int pageSize;
	private ImageView indicator;
	private float indicatorWidth;
	private float indicatorOffset;
	/**
	 * Tab the indicator currently rests on; slideIndicator animates from it and then updates it.
	 */
	private int currentIndex;
	private ServerService studentService;
	SharedPreferences prefs;
	private Handler handler;
	/**
	 * Empty-state views per tab, indexed like the tabs; StudentPagerAdapter.instantiateItem fills
	 * the list and StudentListAdapter.getView shows or hides the views.
	 */
	private ArrayList<View> emptyViews;
	BaseActivity activity;
	// data
	List<Student> ongoingStudents;
	/**
	 * Like ongoingStudents, the adapter picks this list up only when its notifyDataSetChanged
	 * runs, because that is where it copies the reference.
	 */
	List<Student> finishedStudents;
	private RelativeLayout ongoingLayout;
	private RelativeLayout finishedLayout;
	TextView ongoingTab;
	TextView finishedTab;
	StudentListAdapter ongoingAdapter;
	StudentListAdapter finishedAdapter;
	int ongoingCount = 0;
	int finishedCount = 0;
	/**
	 * Zero-based index of the last page requested for each tab; pull-up increments it before the
	 * request, and the callback decrements it on an empty page or an error.
	 */
	int ongoingPage = 0;
	int finishedPage = 0;
	/**
	 * Any value above 0 counts as still loading, which lets LoadingAnimationListener bring up the
	 * loading panel.
	 */
	int loadState = 1;// 0 when loading finished, 2 while the loading view is shown
	private boolean autoLoadEnabled = true;
	private boolean refreshEnabled = true;
	/**
	 * Set by TabRefreshListener so a pull gesture, which has its own refresh header, does not also
	 * show the full loading panel; loadStudents clears it after one use.
	 */
	boolean skipLoadingAnim = false;

	/**
	 * Index 0 holds the ongoing list and index 1 the finished list; both are built in onCreateView
	 * and shared with the pager and the callbacks.
	 */
	ArrayList<PullToRefreshListView> listViews;
	DbHelper dbHelper;
	LinearLayout loadingLayout;
	LinearLayout errorLayout;
	private ImageView errorIcon;

	public static StudentListFragment newInstance() {
		StudentListFragment fragment = new StudentListFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a shared singleton; avatars are loaded with disk caching enabled.
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);
		displayOptions = builder.build();
		studentService = ServerService.create(activity, ServerService.TYPE_REMOTE);
		prefs = activity.getSharedPreferences(AppConfig.appPackage, Context.MODE_PRIVATE);
		dbHelper = new DbHelper(activity, "xueche.db");
		// 加载个数根据ListView的高度和每项的高度来判定
		int listHeight = DisplayUtils.getScreenHeight(activity) - getResources().getDimensionPixelSize(R.dimen.tab_bar_height)
				- getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
		int itemHeight;
		View itemView = LayoutInflater.from(activity).inflate(R.layout.student_item_layout, null);
		// A measure spec of 0 means unspecified with size 0, so the row reports its natural height
		// without a parent.
		itemView.measure(0, 0);
		itemHeight = itemView.getMeasuredHeight();
		// A page holds three screens of rows, rounded up: a 1000 px list with 120 px rows gives
		// ceil(8.33) = 9, times 3 = 27.
		pageSize = (int) Math.ceil(listHeight * 1.0f / itemHeight) * 3;
		ongoingPage = 0;
		finishedPage = 0;
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_student, container, false);
		ongoingLayout = (RelativeLayout) rootView.findViewById(R.id.ryt_ongoing);
		ongoingTab = (TextView) rootView.findViewById(R.id.tv_ongoing);
		ongoingLayout.setOnClickListener(this);
		finishedLayout = (RelativeLayout) rootView.findViewById(R.id.ryt_finished);
		finishedTab = (TextView) rootView.findViewById(R.id.tv_finished);
		finishedLayout.setOnClickListener(this);

		// init pull list views
		listViews = new ArrayList<PullToRefreshListView>(2);

		// Builds both tab lists the same way; i is also the tab index passed to each listener and
		// adapter.
		for (int i = 0; i < 2; i++) {
			PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(activity).inflate(
					R.layout.pull_refresh_listview, null);
			ListView realListView = listView.getRefreshableView();
			realListView.setDivider(null);
			listView.setMode(Mode.BOTH);
			listView.setShowIndicator(false);
			listView.setOnRefreshListener(new TabRefreshListener(this, i));
			listView.setOnItemClickListener(new TabItemClickListener(this, i));
			if (i == 0) {
				ongoingAdapter = new StudentListAdapter(0);
				listView.setAdapter(ongoingAdapter);
			} else {
				finishedAdapter = new StudentListAdapter(1);
				listView.setAdapter(finishedAdapter);
			}
			listViews.add(i, listView);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_student_list);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(new StudentPagerAdapter());
		indicator = (ImageView) rootView.findViewById(R.id.iv_indicator);
		indicatorWidth = activity.getResources().getDimension(R.dimen.tab_indicator_width);
		// width of one tab
		float tabWidth = DisplayUtils.getScreenWidth(activity) / 2.0f;
		// Centres the indicator under a tab: a 1080 px screen gives 540 px tabs, and a 100 px
		// indicator leaves (540 - 100) / 2 = 220 px on each side.
		indicatorOffset = (tabWidth - indicatorWidth) / 2;

		// currentIndex is still 0 here, so the first slide runs in place and only fixes the
		// indicator under tab 0.
		slideIndicator(0);
		updateTabColors(0);

		ErrorRetryListener retryListener = new ErrorRetryListener(this);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.lyt_loading);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.lyt_error);
		errorLayout.setOnClickListener(retryListener);
		errorIcon = (ImageView) errorLayout.findViewById(R.id.iv_error);

		loadingLayout.setOnClickListener(new LoadingClickListener(this));
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重新加载已加载的内容
		int ongoingSize = pageSize;
		int finishedSize = pageSize;
		// Reloads from page 0 with at least one page, or with every row already shown, so a list
		// that grew through pull-up keeps its length: 70 rows with pageSize 27 request 70 rows.
		if (ongoingStudents != null && ongoingStudents.size() > ongoingSize) {
			ongoingSize = ongoingStudents.size();
		}
		if (finishedStudents != null && finishedStudents.size() > finishedSize) {
			finishedSize = finishedStudents.size();
		}
		loadStudents(0, ongoingSize, 0);
		loadStudents(0, finishedSize, 1);

	}

	void loadStudents(int page, int size, int tabIndex) {
		// The full loading panel appears only for tab 0, and only when that tab has no rows or the
		// error panel is up; a pull gesture skips it.
		if (!skipLoadingAnim && tabIndex == 0
				&& (ongoingStudents == null || ongoingStudents.isEmpty() || errorLayout.isShown())) {
			loadState = 2;
			// show loading
			if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.move_car);
				animation.setAnimationListener(new LoadingAnimationListener(this));
				errorIcon.startAnimation(animation);
			} else if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
				ImageView icon = (ImageView) loadingLayout.findViewById(R.id.iv_loading);
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate360);
				icon.startAnimation(animation);
			}
		}
		skipLoadingAnim = false;
		// With no stored user id (-1), no request is sent and the panels are cleared as on
		// success.
		int userId = prefs.getInt("user_id", -1);
		if (userId == -1) {
			finishLoading(true);
			return;
		}

		studentService.loadStudents(userId, tabIndex, size, page, new StudentListCallback(this, tabIndex, page, userId));
	}

	/**
	 * Ends loading: hides the spinner panel, sets loadState to 0 so a pending move_car animation
	 * does not reopen it, and shows the error panel only on failure.
	 */
	void finishLoading(boolean success) {
		loadingLayout.setVisibility(View.GONE);
		loadState = 0;
		if (success) {
			errorLayout.setVisibility(View.GONE);
		} else {
			errorLayout.setVisibility(View.VISIBLE);// show error layout to retry
		}
	}

	@Override
	public void onClick(View v) {
		// A tab header tap switches the pager, and onPageSelected then recolours the tabs again
		// and slides the indicator.
		if (R.id.ryt_ongoing == v.getId()) {
			viewPager.setCurrentItem(0);
			updateTabColors(0);
		} else if (R.id.ryt_finished == v.getId()) {
			viewPager.setCurrentItem(1);
			updateTabColors(1);
		}
	}

	/**
	 * change indicator pos
	 * 
	 * @param viewIndex
	 */
	private void slideIndicator(int viewIndex) {
		// Both positions are the indicator's left edge under a tab, index * (2 * offset + width) +
		// offset: with the numbers above, tab 0 gives 220 and tab 1 gives 540 + 220 = 760.
		float curPos = currentIndex * indicatorWidth + 2 * currentIndex * indicatorOffset + indicatorOffset;
		float nextPos = viewIndex * (2 * indicatorOffset + indicatorWidth) + indicatorOffset;
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, curPos, Animation.ABSOLUTE, nextPos,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		// currentIndex changes only after curPos is read, so the next slide starts from this
		// target.
		currentIndex = viewIndex;
		animation.setDuration(300);
		// setFillAfter keeps the indicator at its end position, because the animation does not
		// move the view itself.
		animation.setFillAfter(true);
		indicator.startAnimation(animation);
	}

	/**
	 * update tab text colors
	 * 
	 * @param index
	 */
	private void updateTabColors(int index) {
		// Highlights the selected tab in the theme colour and greys the other; indices other than
		// 0 and 1 leave both unchanged.
		if (index == 0) {
			ongoingTab.setTextColor(activity.getResources().getColor(R.color.base_color_theme));
			finishedTab.setTextColor(Color.parseColor("#999999"));
		} else if (index == 1) {
			ongoingTab.setTextColor(Color.parseColor("#999999"));
			finishedTab.setTextColor(activity.getResources().getColor(R.color.base_color_theme));
		}
	}

	@Override
	public void onPause() {
		// 更新数据库
		int userId = prefs.getInt("user_id", -1);
		// Saves rows and counts per user, keyed with the user id; StudentListCallback.onError
		// restores them when a request fails on an empty tab.
		if (userId != -1) {
			if (ongoingStudents != null) {
				dbHelper.saveStudents(ongoingStudents, 0, userId);
			}
			if (finishedStudents != null) {
				dbHelper.saveStudents(finishedStudents, 1, userId);
			}
			prefs.edit().putInt("ongoing_count" + userId, ongoingCount).putInt("finish_count" + userId, finishedCount)
					.apply();
		}
		super.onPause();
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			updateTabColors(position);
			slideIndicator(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Serves the two tab pages; each page is built once and kept in cachedPages for reuse.
	 */
	private final class StudentPagerAdapter extends PagerAdapter {

		private final ArrayList<View> cachedPages = new ArrayList<View>(2);

		public StudentPagerAdapter() {
			// emptyViews belongs to the fragment but is reset here, so it is rebuilt with each new
			// pager adapter.
			emptyViews = new ArrayList<View>(2);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// reuse loaded views
			if (position < cachedPages.size() && cachedPages.get(position) != null) {
				view = cachedPages.get(position);
			} else {
				FrameLayout fragmentView = new FrameLayout(activity);
				// A page stacks the tab's list and an empty-state view in a FrameLayout; the empty
				// view is added second, so it draws above the list whenever getView makes it
				// visible.
				fragmentView.addView(listViews.get(position), new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				LinearLayout empty = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.empty_student_layout,
						null);
				TextView tipsText = (TextView) empty.findViewById(R.id.tv_empty_tips);
				tipsText.setText(R.string.empty_finish_tips);
				fragmentView.addView(empty);
				container.addView(fragmentView);
				// Inserted at the page index so that cachedPages and emptyViews line up with the
				// tab indexes.
				cachedPages.add(position, fragmentView);
				emptyViews.add(position, empty);
				view = fragmentView;
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

	}

	/**
	 * Adapter for one tab. It reads the tab's list from the fragment only in notifyDataSetChanged.
	 * When there are no rows it reports one placeholder row, so getView can switch the empty-state
	 * view.
	 */
	final class StudentListAdapter extends BaseAdapter {

		/**
		 * 1 when the last getCount found no rows, 0 otherwise; getView relies on getCount having
		 * run first.
		 */
		public int showingEmpty = 0;
		private int pageIndex = 0;
		private final int tabIndex;
		private List<Student> students;

		public StudentListAdapter(int pagerIndex) {
			tabIndex = pagerIndex;
		}

		StudentListFragment getFragment() {
			return StudentListFragment.this;
		}

		@Override
		public int getCount() {
			if (students == null || students.isEmpty()) {
				showingEmpty = 1;
				return 1;
			} else {
				showingEmpty = 0;
				return students.size();
			}
		}

		private Student getStudent(int pos) {
			return students == null || students.isEmpty() ? null : students.get(pos);
		}

		@Override
		public Object getItem(int pos) {
			return getStudent(pos);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// The placeholder row is a bare TextView; TabItemClickListener and the recycling check
			// below use that type to tell it from a student row.
			if (showingEmpty == 1) {
				view = new TextView(activity);
				emptyViews.get(tabIndex).setVisibility(View.VISIBLE);
			} else {
				emptyViews.get(tabIndex).setVisibility(View.GONE);
				if (view == null || view instanceof TextView) {
					view = View.inflate(activity, R.layout.student_item_layout, null);
				}
				Student student = getStudent(pos);
				ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				String url = URLDecoder.decode(student.avatarPath);
				imageLoader.displayImage(url, avatar, displayOptions);
				TextView name = (TextView) view.findViewById(R.id.tv_name);
				name.setText(student.name + "  " + student.subject);
				TextView content = (TextView) view.findViewById(R.id.tv_package);
				content.setText(student.packageName);
				ImageView phone = (ImageView) view.findViewById(R.id.iv_phone);
				// A new DialClickListener on each bind ties the phone icon to the row's current
				// student, even when the row view is recycled.
				phone.setOnClickListener(new DialClickListener(this, student));
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			// Picks up the fragment's current list, because the callback may replace the list
			// object and not just its contents.
			students = tabIndex == 0 ? ongoingStudents : finishedStudents;
			super.notifyDataSetChanged();
		}

	}
}

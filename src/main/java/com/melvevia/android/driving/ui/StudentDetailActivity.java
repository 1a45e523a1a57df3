/*
 * Shows one student's details to the coach. onCreate binds the avatar, name, phone, package and
 * subject views and reads student_id from the intent, then loadStudent asks the service helper for
 * that student with a callback. showStudent fills the views: the first and last payment stages go
 * into fixed slots, middle stages are inflated between them, and subject progress is copied into
 * progressList, which ProgressAdapter renders. Each subject row gets a PassConfirmListener on its
 * confirm button, and confirmPass submits a pass behind a progress dialog. The avatar opens an
 * image viewer, the phone icon the dialer and the package its detail screen.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.LearningProgressInfo;
import com.melvevia.android.driving.entity.PayInfo;
import com.melvevia.android.driving.entity.PhotoPath;
import com.melvevia.android.driving.entity.Student;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLDecoder;
import java.util.ArrayList;

public class StudentDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * -1 when the intent carries no student_id; it is still sent to loadStudent.
	 */
	private int studentId;
	/**
	 * loadStudent and onClick treat null as not loaded yet.
	 */
	Student student; // 学员
	ImageView avatarView; // 头像
	TextView nameView; // 姓名
	private ImageView phoneView;
	LinearLayout packageLayout; // 订购的套餐
	ImageView firstStatusIcon; // 首期缴费 状态图标
	TextView firstStatusText; // 首期缴费 状态文字
	ImageView lastStatusIcon; // 末期缴费 状态图标
	TextView lastStatusText; // 末期缴费 状态文字
	TextView packageNameView; // 订购套餐

	// 科目的item列表
	ListView progressListView;
	// 学习进度列表
	ArrayList<LearningProgressInfo> progressList;
	// 科目item的宽度 = (屏幕宽度 - paddings) / 4
	private float itemWidth;

	// 提交确认通过
	static void confirmPass(StudentDetailActivity activity, int id) {
		// A modal progress dialog covers the page while the pass is submitted;
		// SubjectProgressCallback receives the answer.
		activity.showLoading("正在提交数据");
		activity.serviceHelper.passSubject(id, new SubjectProgressCallback(activity));
	}

	// 显示学员信息、缴费状态和学习进度
	static void showStudent(StudentDetailActivity activity, Student student) {
		// The avatar path is passed through URLDecoder before display, and the image is cached on
		// disk.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);
		DisplayImageOptions options = builder.build();
		imageLoader.displayImage(URLDecoder.decode(student.avatarPath), activity.avatarView, options);
		activity.nameView.setText(student.name + "  " + student.sex);
		activity.packageNameView.setText(student.packageName);
		// Payments need at least two stages: index 0 fills the first slot and index size-1 the
		// last, so with four stages, stage 0 goes first, stage 3 last, and stages 1 and 2 between
		// them. With fewer than two stages the payment area is left unchanged.
		if (student.payInfos != null && student.payInfos.size() >= 2) {
			int size = student.payInfos.size();
			PayInfo firstPay = student.payInfos.get(0);
			activity.firstStatusText.setEnabled(firstPay.isPayed);
			activity.firstStatusText.setText(firstPay.payedFee + "(" + firstPay.stageName + ")");
			if (firstPay.isPayed) {
				activity.firstStatusIcon.setImageResource(R.drawable.ic_checked2);
			} else {
				activity.firstStatusIcon.setImageResource(R.drawable.ic_uncheck2);
			}
			PayInfo lastPay = student.payInfos.get(size - 1);
			activity.lastStatusText.setEnabled(lastPay.isPayed);
			activity.lastStatusText.setText(lastPay.payedFee + "(" + lastPay.stageName + ")");
			if (lastPay.isPayed) {
				activity.lastStatusIcon.setImageResource(R.drawable.ic_checked2);
			} else {
				activity.lastStatusIcon.setImageResource(R.drawable.ic_uncheck2);
			}
			// 中间的缴费阶段插入到首末之间, in place of those of an earlier load
			activity.packageLayout.removeViews(1, activity.packageLayout.getChildCount() - 2);
			// removeViews keeps only the fixed first and last children (for example, after an
			// earlier 5-stage load the layout has 5 children, 3 are removed, 2 remain). Inserting
			// stage i at index i then keeps stage order, pushing the last slot right each time.
			for (int i = 1; i < size - 1; i++) {
				PayInfo middlePay = student.payInfos.get(i);
				View view = LayoutInflater.from(activity).inflate(R.layout.pay_status_middle_layout, null);
				TextView statusText = (TextView) view.findViewById(R.id.tv_status_middle);
				ImageView statusIcon = (ImageView) view.findViewById(R.id.iv_status_middle);
				statusText.setEnabled(middlePay.isPayed);
				statusText.setText(middlePay.payedFee + "(" + middlePay.stageName + ")");
				if (middlePay.isPayed) {
					statusIcon.setImageResource(R.drawable.ic_checked2);
				} else {
					statusIcon.setImageResource(R.drawable.ic_uncheck2);
				}
				// Width 0 with weight 1 splits the row evenly among all stages.
				activity.packageLayout.addView(view, i,
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			}
		}
		// A null or empty subject list leaves the previous rows and adapter as they were.
		if (student.subjectProgress != null && student.subjectProgress.size() > 0) {
			int size = student.subjectProgress.size();
			// A later load replaces the subjects of an earlier one.
			activity.progressList.clear();
			// Rows are added in server order, so position 0 is the first subject.
			for (int i = 0; i < size; i++) {
				activity.progressList.add(i, student.subjectProgress.get(i));
			}
			((BaseAdapter) activity.progressListView.getAdapter()).notifyDataSetChanged();
			// Height is recomputed from the rows after every change, as it was in onCreate for the
			// empty list.
			DisplayUtils.setListViewHeightBasedOnChildren(activity.progressListView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_detail);

		// Icon 0 on the right gives a toolbar with only the back button.
		setToolbar(R.drawable.ic_arrow_left, new StudentDetailBackListener(this), 0, null, R.string.student_detail);
		// Must exist before the adapter is set, since getCount and getView read it.
		progressList = new ArrayList<LearningProgressInfo>();
		itemWidth = (DisplayUtils.getScreenWidth(this) - getResources().getDimension(R.dimen.margin_large) * 2) / 4.0f;
		// 学员头像、姓名
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		avatarView.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		phoneView = (ImageView) findViewById(R.id.iv_phone);
		phoneView.setOnClickListener(this);

		// 套餐
		packageLayout = (LinearLayout) findViewById(R.id.lyt_package);
		packageLayout.setOnClickListener(this);
		firstStatusIcon = (ImageView) findViewById(R.id.iv_status_first);
		firstStatusText = (TextView) findViewById(R.id.tv_status_first);
		lastStatusIcon = (ImageView) findViewById(R.id.iv_status_last);
		lastStatusText = (TextView) findViewById(R.id.tv_status_last);
		packageNameView = (TextView) findViewById(R.id.tv_package_name);

		// 科目
		setLoadingErrorViews(null, new RefreshClickListener(this));
		progressListView = (ListView) findViewById(R.id.lst_learing_progress);
		progressListView.setDivider(null);
		progressListView.setAdapter(new ProgressAdapter());
		DisplayUtils.setListViewHeightBasedOnChildren(progressListView);

		studentId = getIntent().getIntExtra("student_id", -1);

		// The first load runs with student still null, so the in-page loading view shows.
		loadStudent();
	}

	// 加载数据
	final void loadStudent() {
		// Only the first load shows the loading view; a reload with a student on screen refreshes
		// without it.
		if (student == null) {
			showLoadingState();
		}
		serviceHelper.loadStudent(studentId, new StudentDetailCallback(this));
	}

	@Override
	public void onClick(View v) {
		// The avatar and the package open nothing until a student is loaded.
		if (R.id.iv_avatar == v.getId() && student != null) {
			Intent intent = new Intent(StudentDetailActivity.this,
					BrowseImageActivity.class);
			ArrayList<PhotoPath> photoList = new ArrayList<PhotoPath>(1);
			PhotoPath photoPath = new PhotoPath();
			// The same decoded URL serves as both the full image and the thumbnail of a one-item
			// list.
			photoPath.path = photoPath.thumbneilPath = URLDecoder
					.decode(student.avatarPath);
			photoList.add(photoPath);
			intent.putExtra("photo_list", photoList);
			startActivity(intent);
		} else if(R.id.iv_phone == v.getId()) {
			// Unlike the avatar and package, the phone icon reacts without a loaded student,
			// showing a toast when there is no student or no number.
			if(student == null || TextUtils.isEmpty(student.mobile)) {
				CustomToast.makeText(StudentDetailActivity.this,
						"学员不存在或学员电话为空");
				return;
			}
            // ACTION_DIAL only fills in the number in the dialer, so no call permission is
            // involved.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:"+student.mobile));
            startActivity(intent);
		}else if(R.id.lyt_package == v.getId() && student != null) {
			Intent intent = new Intent(this, PackageDetailActivity.class);
			intent.putExtra("package_id",  student.packageId);
			startActivity(intent);
		}
	}

	// 科目列表的Adapter
	final class ProgressAdapter extends BaseAdapter {
		final StudentDetailActivity activity = StudentDetailActivity.this;

		@Override
		public final Object getItem(int position) {
			return getProgress(position);
		}

		@Override
		public final int getCount() {
			return (progressList == null || progressList.isEmpty()) ? 0
					: progressList.size();
		}

		private LearningProgressInfo getProgress(int position) {
			return progressList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(StudentDetailActivity.this).inflate(
						R.layout.learning_pregress_item, null);
			}

			LearningProgressInfo info = getProgress(position);
			TextView subjectView = (TextView) view
					.findViewById(R.id.tv_subject);
			TextView statusView = (TextView) view.findViewById(R.id.tv_status);
			TextView passView = (TextView) view.findViewById(R.id.tv_pass);
			Button btnConfirmPass = (Button) view
					.findViewById(R.id.btn_confirm_pass);
			View bottomLine = view.findViewById(R.id.v_underline);

			// The last row hides its underline.
			if (position == getCount() - 1) {
				bottomLine.setVisibility(View.GONE);
			} else {
				bottomLine.setVisibility(View.VISIBLE);
			}

			// Names containing 报名 show just 报名; names containing 科目 show the subject id above the
			// word 科目, so id 2 gives "2\n科目"; other names stay as they are.
			String subject = info.subjectName;
			if(info.subjectName.contains("报名")) {
				subject = "报名";
			}else if (info.subjectName.contains("科目")){
				subject = info.subjectId + "\n" +"科目"; 
			}
			SpannableString ss = new SpannableString(subject);
			// Other rows enlarge only the first character to 18 dp, which is the id's first digit
			// in the 科目 case; registration rows set all their text to 14 dp.
			if (!info.subjectName.contains("报名")) {
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
				ss.setSpan(sizeSpan, 0, 1,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}else {
				
				AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
				ss.setSpan(sizeSpan, 0, ss.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// 设置状态颜色
			if (3 == info.statusCode) {
				// statusCode 3 is drawn as passed: white subject text, green status, pass time
				// shown, no confirm button and a themed background by position. Code 1 shows the
				// confirm button only when buttonText is non-empty, and any other code is grayed
				// out.
				ForegroundColorSpan fcsWhite = new ForegroundColorSpan(
						getResources().getColor(android.R.color.white));
				ss.setSpan(fcsWhite, 0, ss.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				statusView.setTextColor(getResources().getColor(
						R.color.base_color_green));
				passView.setVisibility(View.VISIBLE);
				passView.setText(info.subjectPassTimeStr);
				btnConfirmPass.setVisibility(View.GONE);
				if (position == 0) {
					subjectView
							.setBackgroundResource(R.drawable.bg_subject_first_theme);
				} else if (position == getCount() - 1) {
					subjectView
							.setBackgroundResource(R.drawable.bg_subject_last_theme);
				} else {
					subjectView
							.setBackgroundResource(R.drawable.bg_subject_middle_theme);
				}
			} else if (1 == info.statusCode) {
				statusView.setTextColor(getResources().getColor(
						R.color.base_color_theme));
				passView.setVisibility(View.GONE);
				btnConfirmPass.setVisibility(TextUtils.isEmpty(info.buttonText) ? View.GONE : View.VISIBLE);
				// A fresh listener is set on every bind, because a recycled row may have held
				// another subject.
				btnConfirmPass.setOnClickListener(new PassConfirmListener(this, info, position));
			} else {
				ForegroundColorSpan fcsGray = new ForegroundColorSpan(
						getResources()
								.getColor(R.color.base_color_gray));
				ss.setSpan(fcsGray, 0, ss.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				statusView.setTextColor(getResources().getColor(
						R.color.base_color_gray));
				passView.setVisibility(View.GONE);
				btnConfirmPass.setVisibility(View.GONE);
			}
			subjectView.setText(ss);
			statusView.setText(info.subjectStatus);

			// Every row not in state 3 gets a gray background; first, last and middle positions
			// use different shapes, and a single row counts as first because position 0 is tested
			// first.
			if (3 != info.statusCode) {
				if (position == 0) {
					subjectView
							.setBackgroundResource(R.drawable.bg_subject_first_gray);
				} else if (position == getCount() - 1) {
					subjectView
							.setBackgroundResource(R.drawable.bg_subject_last_gray);
				} else {
					subjectView
							.setBackgroundResource(R.drawable.bg_subject_middle_gray);
				}
			}

			return view;
		}
	}

}

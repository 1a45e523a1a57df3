/*
 * Coach profile screen: it shows the signed-in coach's details, opens sub-screens from its rows
 * and runs the avatar change flow. onAttach keeps the host BaseActivity, onCreate builds the
 * server client, preferences and database helper, and onCreateView binds the views, so loadCoach
 * in onResume can rely on all of them. Coach data arrives through CoachLoadCallback, is drawn by
 * showCoach and is written to the local coach table in onPause for offline use. The avatar flow
 * goes from camera or gallery to CropImageActivity, then to an upload whose AvatarUploadCallback
 * updates the image and the stored path.
 */
package com.melvevia.android.driving.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.database.DbHelper;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.util.DataFormatUtils;
import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.CustomMenuDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public final class UserInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * These fields are package-private; AvatarUploadCallback sets ivAvatar directly, and showCoach
     * writes the text views.
     */
    TextView tvName;
    TextView tvJunior;
    TextView tvSchool;
    TextView tvStar;
    TextView tvCommentCount;
    ImageView ivAvatar;

    private LinearLayout lytUserInfo;
    private LinearLayout lytComment;
    private LinearLayout lytPhotos;
    private LinearLayout lytPackage;
    private LinearLayout lytService;
    private LinearLayout lytSettings;
    /**
     * The host activity is cast to BaseActivity in onAttach; attaching to any other activity type
     * throws a ClassCastException.
     */
    BaseActivity activity;
    DbHelper dbHelper;
    /**
     * The latest coach shown, set by CoachLoadCallback. It is null until a load or cache read
     * succeeds, and it decides whether loadCoach shows the loading state.
     */
    Coach coach;
    SharedPreferences preferences;
    private ServerService apiService;

    /**
     * Fills the text views from the coach and loads its avatar from LEGACY_BASE_URL plus
     * avatarPath, with disk caching. A null coach leaves the views untouched. It is static and is
     * called from CoachLoadCallback with the fragment passed in.
     */
    static void showCoach(UserInfoFragment fragment, Coach coach) {
        if (coach != null) {
            fragment.tvName.setText(coach.name);
            fragment.tvJunior.setText((new StringBuilder()).append(coach.junior).append("年教龄").toString());
            fragment.tvSchool.setText(coach.schoolBelong);
            fragment.tvStar.setText((new StringBuilder()).append(coach.sumScores).toString());
            fragment.tvCommentCount.setText((new StringBuilder())
                    .append("共有").append(coach.comemtAmount).append("条评价").toString());
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(fragment.activity));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheOnDisk(true);
            DisplayImageOptions displayOptions = builder.build();
            imageLoader.displayImage((new StringBuilder()).append(AppConfig.Api.LEGACY_BASE_URL)
                    .append(coach.avatarPath).toString(), fragment.ivAvatar, displayOptions);
        }
    }

    public static UserInfoFragment newInstance() {return new UserInfoFragment();}

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ServerService is created in TYPE_REMOTE mode; its calls report back through the Callback
        // classes in this package.
        apiService = ServerService.create(this.activity, ServerService.TYPE_REMOTE);
        preferences = activity.getSharedPreferences(AppConfig.appPackage, BaseActivity.MODE_PRIVATE);
        // The helper opens xueche.db, which holds the coach table read by CoachLoadCallback and
        // written by onPause.
        dbHelper = new DbHelper(this.activity, "xueche.db");
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container,false);
        lytUserInfo = (LinearLayout) view.findViewById(R.id.lyt_user_info);
        lytUserInfo.setOnClickListener(this);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvJunior = (TextView) view.findViewById(R.id.tv_junior);
        tvSchool = (TextView) view.findViewById(R.id.tv_school);
        lytComment = (LinearLayout) view.findViewById(R.id.lyt_comment);
        lytComment.setOnClickListener(this);
        tvStar = (TextView) view.findViewById(R.id.tv_star);
        tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
        lytPhotos = (LinearLayout) view.findViewById(R.id.lyt_photoes);
        lytPhotos.setOnClickListener(this);
        lytPackage = (LinearLayout) view.findViewById(R.id.lyt_package);
        lytPackage.setOnClickListener(this);
        lytService = (LinearLayout) view.findViewById(R.id.lyt_service);
        lytService.setOnClickListener(this);
        lytSettings = (LinearLayout) view.findViewById(R.id.lyt_settings);
        lytSettings.setOnClickListener(this);

        // Registers this view with the activity's loading and error views; the refresh listener
        // retries by calling loadCoach.
        activity.setLoadingErrorViews(view, new UserInfoRefreshClickListener(this));
        return view;
    }
    @Override
    public final void onResume() {
        super.onResume();
        //init user info
        loadCoach();
    }


    @Override
    public final void onClick(View v) {
        if (R.id.lyt_user_info == v.getId()) {
            Intent intent = new Intent(activity, PersonalInfoActivity.class);
            // The current coach, possibly null, is passed as the "coach_info" extra.
            intent.putExtra("coach_info", coach);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (R.id.lyt_comment == v.getId()) {
            Intent intent = new Intent(activity, MyCommentsActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (R.id.lyt_photoes == v.getId()) {
            Intent intent = new Intent(activity, MyPhotosActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (R.id.lyt_package == v.getId()) {
            Intent intent = new Intent(activity, MyPackageActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (R.id.lyt_service == v.getId()) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The number dialled is the coach's serviceTel, or a fixed default when there is no
            // coach or the field is empty.
            intent.setData(Uri.parse("tel:"+(coach == null || TextUtils.isEmpty(coach.serviceTel)? "075500000000": coach.serviceTel)));
            // Started from the fragment with NEW_TASK, unlike the other rows, which start through
            // the activity with a transition.
            startActivity(intent);
        } else if (R.id.lyt_settings == v.getId()) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (R.id.iv_avatar == v.getId()) {
            CustomMenuDialog dialog = new CustomMenuDialog(activity);
            // The option listeners are set after show(); each one dismisses the dialog before
            // starting its intent.
            dialog.show();
            CameraOptionListener cameraListener = new CameraOptionListener(this, dialog);
            dialog.takeShotView.setOnClickListener(cameraListener);
            GalleryOptionListener galleryListener = new GalleryOptionListener(this, dialog);
            dialog.selectFromAlbumView.setOnClickListener(galleryListener);
        }
    }



    // request codes: 1 = picked from gallery, 2 = cropped, 3 = taken with the camera
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any non-OK result other than request 2 is ignored, so a cancelled camera or gallery pick
        // does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Gallery results without a data URI are dropped.
                if (data != null && data.getData() != null) {
                    Uri photoUri = data.getData();
                    startCrop(photoUri);
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    // The crop screen returns a file path in "avatar_bitmap". The decoded bitmap
                    // is Base64-encoded and uploaded for the stored user id, which is -1 when none
                    // is stored, and AvatarUploadCallback keeps the bitmap for display.
                    Bitmap avatarBitMap = BitmapFactory.decodeFile(data.getStringExtra("avatar_bitmap"));
                    String base64 = DataFormatUtils.bitmapToBase64(avatarBitMap);
                    int userId = preferences.getInt("user_id", -1);
                    activity.showLoading("正在上传");
                    apiService.uploadAvatar(userId, base64, new AvatarUploadCallback(this, avatarBitMap));
                }
            } else if (requestCode == 3) {
                // The camera result is not read from data; the photo comes from the same cache
                // file that CameraOptionListener gave as EXTRA_OUTPUT.
                Uri cameraAvatarUri = Uri.fromFile(new File(StorageUtils.getCacheDirectory(activity), "/cameraAvatar"));
                new StringBuilder("request take shot response=>").append(cameraAvatarUri.getPath());
                startCrop(cameraAvatarUri);
            }
        } else if (requestCode == 2) {
            // cropping was cancelled, let the user pick another picture
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Opens CropImageActivity on the image with request code 2, so every avatar, from camera or
     * gallery, passes through cropping before upload.
     */
    private void startCrop(final Uri uri) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("image_uri", uri);
        startActivityForResult(intent, 2);
    }

    final void loadCoach() {
        // The loading state is shown only on a first load; when a coach is already shown, the
        // refresh happens behind the current data.
        if (coach == null)
            activity.showLoadingState();
        int id = preferences.getInt("user_id", -1);
        // When no user id is stored, the value is -1: the loading state is hidden and no request
        // is made.
        if (id == -1)
            activity.hideLoading(true);
        else {
            apiService.loadCoach(id, new CoachLoadCallback(this, id));
        }
    }

    // keeps a local copy of the coach for when the server can't be reached
    @Override
    public final void onPause() {
        // Each pause with a loaded coach calls insert on the coach table with the same nine
        // columns that CoachLoadCallback reads back.
        if (coach != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(4);
            values.put("id", coach.id);
            values.put("name", coach.name);
            values.put("avatar", coach.avatarPath);
            values.put("junior", coach.junior);
            values.put("school", coach.schoolBelong);
            values.put("skill_scores", coach.skillScores);
            values.put("service_scores", coach.serviceScores);
            values.put("sum_scores", coach.sumScores);
            values.put("comment_amount", coach.comemtAmount);
            database.insert("coach", null, values);
        }
        super.onPause();
    }
}

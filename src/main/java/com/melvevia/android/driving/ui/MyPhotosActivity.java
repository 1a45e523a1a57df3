/*
 * Shows a coach's photos in a grid of at most nine cells, lets the user pick more images and
 * upload them, and handles the edit states (modes 0 and 2). onCreate sets up the image loader, the
 * views and the listeners, then fetchPhotos asks serviceHelper for the coach's list, with
 * PhotoListCallback as the callback. Picked images return through onActivityResult, pass a network
 * and WiFi check in addPhotos, and are appended by queuePhotos with a to-upload status.
 * PhotoAdapter's view holder starts the upload when it binds such a cell. The activity, the
 * adapter and the listener classes share the photos list, the mode field and loadingCount, and
 * onDestroy writes the list to the local database.
 */
package com.melvevia.android.driving.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.database.DbHelper;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.entity.PhotoPath;
import com.melvevia.android.driving.service.UploadTask;
import com.melvevia.android.driving.util.DataFormatUtils;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.util.HashUtils;
import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.ActionDialog;
import com.melvevia.android.driving.view.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MyPhotosActivity extends BaseActivity implements View.OnClickListener {
    CardView actionCard;
    Button deleteButton;
    private Button cancelButton;

    GridView photoGrid;
    List<PhotoInfo> photos;
    HashSet<Integer> selectedIds;

    ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    /**
     * Side length in pixels of one grid cell, computed in onCreate from the screen width. The cell
     * holders add 4dp to it for the cell view.
     */
    private float itemSize;

    /**
     * Stays -1 until onCreate reads the user id from prefs. It is sent with uploads and mixed into
     * photo hashes.
     */
    int coachId = -1;
    /**
     * The back key and the cancel button set this back to 1. At 0 or 2 the back key leaves the
     * edit state instead of the page, and at 2 it also slides the action card away.
     */
    int mode = 1;
    /**
     * bind compares this with maxUploads to decide whether a to-upload cell starts its task or
     * waits. While it is above zero, the toolbar delete icon stays hidden.
     */
    int loadingCount = 0;
    /**
     * Limit on concurrent uploads. When loadingCount is 4 or more, a newly bound to-upload cell
     * shows a waiting label instead of starting a task.
     */
    private final int maxUploads = 4;

    DbHelper dbHelper;

    /**
     * Copies each photo's thumbnail path and full path into a PhotoPath, so firstIndex is a
     * position in the same order as the photos list.
     */
    void browsePhotos(int firstIndex) {
        Intent intent = new Intent(this, BrowseImageActivity.class);
        ArrayList<PhotoPath> list = new ArrayList<>();
        for (PhotoInfo info : photos) {
            PhotoPath path = new PhotoPath();
            path.thumbneilPath = info.thumbneilPath;
            path.path = info.path;
            list.add(path);
        }
        intent.putExtra("photo_list", list);
        intent.putExtra("first_index", firstIndex);
        startActivity(intent);
    }

    // Leaves the page without the pending-upload check of onBackPressed
    void leaveWithoutCheck() {
        super.onBackPressed();
    }

    // The result comes back to onActivityResult with request code 1
    void pickPhotos() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // Limits the picker to the free slots out of nine. With 6 photos it allows 3, and with a
        // null list it allows all 9.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, photos != null ? 9 - photos.size() : 9);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);

        // The left arrow goes back through MyPhotosBackListener. The right delete icon is handled
        // by PhotosEditClickListener.
        setToolbar(R.drawable.ic_arrow_left, new MyPhotosBackListener(this), R.drawable.ic_delete, new PhotosEditClickListener(this), R.string.title_photoes);
        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader singleton must be initialised before any cell calls loadImage in
        // bind.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Default decode options for stored photos: RGB_565 uses 2 bytes per pixel instead of
        // ARGB_8888's 4, and there is no downsampling. bind builds its own options with a computed
        // sample size for local files waiting to upload.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        options.inPurgeable = true;
        options.inInputShareable = true;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        DisplayImageOptions.Builder configBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
        configBuilder.decodingOptions(options);
        imageOptions = configBuilder.build();

        // Capacity nine matches the grid's limit of nine photos.
        photos = new ArrayList<>(9);
        selectedIds = new HashSet<>(9);

        actionCard = (CardView) findViewById(R.id.lyt_action);
        cancelButton = (Button) actionCard.findViewById(R.id.btn_cancel);
        deleteButton = (Button) actionCard.findViewById(R.id.btn_delete);

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        photoGrid = (GridView) findViewById(R.id.gv_photos);
        photoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
        photoGrid.setOnItemLongClickListener(new PhotoItemLongClickListener(this));
        setLoadingErrorViews(null, new PhotosRetryClickListener(this));

        // Three columns share the screen width minus 38dp. For example, on a 1080px screen where
        // 38dp is 114px, (1080 - 114) / 3 = 322px per cell.
        itemSize = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dipToPx(this, 38.0F)) / 3.0F;

        // Falls back to -1 when no user id is stored. That value is still passed to the photo
        // request.
        coachId = prefs.getInt("user_id", -1);
        dbHelper = new DbHelper(this, "xueche.db");

        fetchPhotos(coachId);
    }

    @Override
    public void onBackPressed() {
        // Outside modes 0 and 2, the back key leaves the page. If any photo is still uploading, it
        // asks for confirmation first; photos that are waiting or failed do not trigger the
        // dialog.
        if (mode != 0 && mode != 2) {
            int uploadingCount = 0;
            for (PhotoInfo photo : photos) {
                if (photo.status == PhotoInfo.STATUS_UPLOADING)
                    uploadingCount++;
            }
            if (uploadingCount == 0) {
                super.onBackPressed();
                // Back transition: the previous page slides in from the left while this one slides
                // out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                final ActionDialog.AlertDialogBuilder dialogBuilder = new ActionDialog.AlertDialogBuilder(this);
                // Confirming runs PhotosCancelClickListener. The negative button has no listener.
                dialogBuilder.setMessage(R.string.tips_cancel_uploading)
                        .setNegativeButton("再想想", null)
                        .setPositiveButton("确定", new PhotosCancelClickListener(this)).show();
            }
        } else {
            // In modes 0 and 2, the back key only leaves the edit state. Every photo that is not
            // uploading, waiting or failed is reset to downloaded, so bind hides its check box and
            // delete icon on the next refresh.
            for (PhotoInfo photoInfo : photos) {
                if (photoInfo.status != PhotoInfo.STATUS_UPLOADING &&
                        photoInfo.status != PhotoInfo.STATUS_TO_UPLOAD &&
                        photoInfo.status != PhotoInfo.STATUS_UPLOAD_FAILED) {
                    photoInfo.status = PhotoInfo.STATUS_DOWNLOADED;
                }
            }
            ((BaseAdapter) photoGrid.getAdapter()).notifyDataSetChanged();
            if (mode == 2) {
                // Moves the card down by its own height over 150ms. fillAfter keeps it at the end
                // position, because its visibility is never changed.
                TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 0, actionCard.getHeight());
                outAnimation.setDuration(150);
                outAnimation.setFillAfter(true);
                actionCard.startAnimation(outAnimation);
                // The toolbar delete icon returns only if at least one photo exists; otherwise 0
                // clears it.
                if (photos != null && !photos.isEmpty()) {
                    getToolbar().setRightBtnIcon(R.drawable.ic_delete);
                } else
                    getToolbar().setRightBtnIcon(0);
            }
            mode = 1;
        }
    }

    /**
     * Shows the loading state, then requests the list. PhotoListCallback receives both the
     * activity and the same coach id.
     */
    void fetchPhotos(int coachId) {
        showLoadingState();
        serviceHelper.loadPhotos(coachId, new PhotoListCallback(this, coachId));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // 获取返回的图片列表
                List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                addPhotos(paths);
            }
        }
    }

    /**
     * Rejects the picked photos when no network is connected, asks first when the active network
     * is not WiFi, and otherwise queues them at once.
     */
    private void addPhotos(List<String> paths) {
        // Check network
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (manager != null) {
            // Any connected interface counts here, not only the active one.
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        isNetworkAvailable = true;
                        break;
                    }
                }
            }
        }
        if (!isNetworkAvailable) {
            CustomToast.makeTextWithIconAndGravity(this, R.string.network_unavailabel, R.drawable.ic_alert, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        // Ask before uploading when not on WiFi
        boolean isWifiEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network also counts as not WiFi, so the dialog is shown.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
            isWifiEnabled = true;
        if (!isWifiEnabled) {
            // The paths are carried in AddPhotosClickListener so that the positive button can
            // queue them later. The negative button has no listener.
            final ActionDialog.AlertDialogBuilder dialogBuilder = new ActionDialog.AlertDialogBuilder(this);
            dialogBuilder.setMessage(R.string.tips_network_wifi)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("继续", new AddPhotosClickListener(this, paths)).show();
            return;
        }
        queuePhotos(paths);
    }

    /**
     * Appends one placeholder per path, with id -1 and to-upload status, then refreshes the grid.
     * The upload itself starts when the adapter binds each new cell.
     */
    void queuePhotos(List<String> paths) {
        if (photos == null)
            photos = new ArrayList<>(9);
        for (String path : paths) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.id = -1;
            photoInfo.thumbneilPath = path;
            // This hash is sent as the upload's HashCode. Including the current time makes the
            // same path picked at different times produce different values.
            photoInfo.hashCode = HashUtils.hash(photoInfo.thumbneilPath + coachId + System.currentTimeMillis());
            photoInfo.status = PhotoInfo.STATUS_TO_UPLOAD;
            photos.add(photoInfo);
        }
        new StringBuilder("photo size =>").append(photos.size());
        ((BaseAdapter) photoGrid.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Cancel does the same reset as the back key in the edit states. Checkable and deletable
        // photos return to downloaded, the card slides away, the toolbar icon is restored and mode
        // goes back to 1.
        if (v.getId() == R.id.btn_cancel) {
            for (PhotoInfo photoInfo : photos) {
                if (photoInfo.status != PhotoInfo.STATUS_UPLOADING &&
                        photoInfo.status != PhotoInfo.STATUS_TO_UPLOAD &&
                        photoInfo.status != PhotoInfo.STATUS_UPLOAD_FAILED) {
                    photoInfo.status = PhotoInfo.STATUS_DOWNLOADED;
                }
            }
            TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 0, actionCard.getHeight());
            outAnimation.setDuration(150);
            outAnimation.setFillAfter(true);
            actionCard.startAnimation(outAnimation);
            if (photos != null && !photos.isEmpty()) {
                getToolbar().setRightBtnIcon(R.drawable.ic_delete);
            } else
                getToolbar().setRightBtnIcon(0);
            mode = 1;
            ((BaseAdapter) photoGrid.getAdapter()).notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_delete) {
            // Delete only opens a confirmation. DeletePhotosClickListener runs when the user
            // confirms.
            final ActionDialog.AlertDialogBuilder dialogBuilder = new ActionDialog.AlertDialogBuilder(this);
            dialogBuilder.setMessage(R.string.tips_delete_photo).setPositiveButton("确定", new DeletePhotosClickListener(this)).setNegativeButton("取消", null).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Saves the in-memory list for this coach on every destroy, including destroys caused by
        // configuration changes such as rotation.
        dbHelper.savePhotos(coachId, photos);
        super.onDestroy();
    }

    /**
     * Grid adapter that adds an "add photo" cell after the photos while fewer than nine exist.
     * With nine photos, every cell is a photo.
     */
    final class PhotoAdapter extends BaseAdapter {
        final MyPhotosActivity activity = MyPhotosActivity.this;

        @Override
        public final Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        // 1: the "add photo" cell, 2: a photo cell
        @Override
        public final int getItemViewType(int position) {
            if (photos == null || photos.isEmpty()) {
                return 1;
            } else {
                // With 3 photos, getCount is 4, so position 3 is the add cell and positions 0 to 2
                // are photos.
                if (photos.size() < 9) {
                    if (position == getCount() - 1) {
                        return 1;
                    } else
                        return 2;
                } else
                    return 2;
            }
        }

        @Override
        public final int getCount() {
            // A null or empty list gives a single add cell.
            if (photos == null || photos.isEmpty()) {
                return 1;
            } else {
                if (photos.size() < 9) {
                    return photos.size() + 1;
                } else
                    return photos.size();

            }
        }

        private PhotoInfo getPhoto(int position) {
            // Returns null for the add cell, so callers that read photo fields must pass photo
            // positions only.
            if (getItemViewType(position) == 1) {
                return null;
            } else
                return photos.get(position);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            new StringBuilder("count=>").append(getCount());
            PhotoViewHolder holder;
            int type = getItemViewType(position);
            if (type == 1) {
                // The two cell layouts are told apart by the holder class stored in the tag, since
                // a recycled view may come from either layout.
                if (convertView == null || !(convertView.getTag() instanceof AddViewHolder)) {
                    convertView = View.inflate(MyPhotosActivity.this, R.layout.add_photo_item_layout, null);
                    AddViewHolder viewHolder = new AddViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
            } else if (type == 2) {
                if (convertView == null || !(convertView.getTag() instanceof PhotoViewHolder)) {
                    convertView = View.inflate(MyPhotosActivity.this, R.layout.photo_item_layout, null);
                    PhotoInfo photo = getPhoto(position);
                    // When a new photo view is inflated for position 0 while its photo is
                    // uploading, any unfinished task is cancelled and the status is set back to
                    // to-upload. The bind call below then starts a new upload for it.
                    if (position == 0 && photo.status == PhotoInfo.STATUS_UPLOADING) {
                        if (photo.uploadingTask != null && photo.uploadingTask.getStatus() != AsyncTask.Status.FINISHED) {
                            photo.uploadingTask.cancel(true);
                        }
                        photo.status = PhotoInfo.STATUS_TO_UPLOAD;
                    }
                    holder = new PhotoViewHolder(convertView);
                    convertView.setTag(holder);
                } else
                    holder = (PhotoViewHolder) convertView.getTag();
                // bind runs on every getView call for a photo cell, whether the view is new or
                // recycled.
                holder.bind(getPhoto(position), position);
            }
            return convertView;
        }

        /**
         * Holds one photo cell's views plus the photo and position last bound to it. The listener
         * classes receive the holder, so they act on whatever photo it currently shows.
         */
        final class PhotoViewHolder {
            final PhotoAdapter adapter = PhotoAdapter.this;
            PhotoInfo photo;
            int position;
            ImageView thumbView = null;
            ImageView deleteIcon = null;
            LinearLayout checkLayout = null;
            CheckBox checkBox = null;
            LinearLayout progressLayout = null;
            TextView percentView = null;
            TextView sizeView = null;
            ProgressBar progressBar = null;

            public PhotoViewHolder(View convertView) {
                AbsListView.LayoutParams params;
                try {
                    // A view inflated with a null parent normally has no layout params, so the
                    // null branch below creates grid params.
                    params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    params = null;
                }
                // The cell is itemSize plus 4dp in each direction, for example 322px + 12px =
                // 334px where 4dp is 12px.
                int w = ((int) itemSize + DisplayUtils.dipToPx(MyPhotosActivity.this, 4.0F));
                int h = ((int) itemSize + DisplayUtils.dipToPx(MyPhotosActivity.this, 4.0F));
                if (params == null) {
                    params = new AbsListView.LayoutParams(w, h);
                } else {
                    params.width = w;
                    params.height = h;
                }

                convertView.setLayoutParams(params);
                thumbView = (ImageView) convertView.findViewById(R.id.iv_photo);
                deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
                deleteIcon.setOnClickListener(new PhotoDeleteClickListener(this));

                checkLayout = (LinearLayout) convertView.findViewById(R.id.lyt_check);
                checkBox = (CheckBox) checkLayout.findViewById(R.id.ckb_check);
                checkLayout.setOnClickListener(new PhotoCheckClickListener(this));
                checkBox.setOnCheckedChangeListener(new PhotoCheckChangeListener(this));

                progressLayout = (LinearLayout) convertView.findViewById(R.id.lyt_progress);
                progressLayout.setOnClickListener(new PhotoRetryClickListener(this));
                percentView = (TextView) progressLayout.findViewById(R.id.tv_prg_upload_percent);
                sizeView = (TextView) progressLayout.findViewById(R.id.tv_prg_upload_size);
                progressBar = (ProgressBar) convertView.findViewById(R.id.prg_upload);
            }

            /**
             * Holders are recycled, so bind first hides the delete icon and the progress overlay,
             * then shows what the status asks for.
             */
            public final void bind(PhotoInfo photoInfo, int position) {
                photo = photoInfo;
                this.position = position;
                deleteIcon.setVisibility(View.GONE);
                if (photo.status == PhotoInfo.STATUS_CHECKABLE) {
                    checkLayout.setVisibility(View.VISIBLE);
                } else {
                    checkLayout.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }

                progressLayout.setVisibility(View.GONE);
                progressBar.setProgress(photo.percent);
                // Status 1 starts an upload here, unless too many are already running
                if (photo.status == PhotoInfo.STATUS_TO_UPLOAD) {
                    progressLayout.setVisibility(View.VISIBLE);
                    new StringBuilder("sub file path=>").append(photoInfo.thumbneilPath.substring(6));
                    File imgFile = new File(photo.thumbneilPath);
                    // The formatted size is stored on the photo, so the failed state can later
                    // show uploaded/total without reading the file again.
                    photo.photoSize = DataFormatUtils.formatFileSize(imgFile.length());
                    new StringBuilder("IS FILE EXIST=>").append(imgFile.exists());
                    new StringBuilder("file length =>").append(imgFile.length());
                    sizeView.setText(photo.uploadedSize + "/" + photo.photoSize);
                    if (loadingCount >= maxUploads) {
                        percentView.setText("等待上传...");
                    } else {
                        percentView.setText("正在上传0%");

                        String extension = null;
                        // The extension is the text after the last dot in the path, so "IMG_1.jpg"
                        // gives "jpg". With no dot, or a dot only at index 0, "png" is used.
                        if (imgFile.getPath().lastIndexOf(".") > 0) {
                            extension = imgFile.getPath().substring(imgFile.getPath().lastIndexOf(".") + 1);
                        } else
                            extension = "png";
                        // Form fields for the upload: the coach id, this photo's hash and the
                        // extension.
                        HashMap<String, String> params = new HashMap<>(3);
                        params.put("CoachId", "" + coachId);
                        params.put("HashCode", photo.hashCode);
                        params.put("Extension", extension);

                        // PhotoUploadCallback receives this holder, the bound position and the
                        // file.
                        UploadTask task = new UploadTask(serviceHelper, AppConfig.RestApi.UPLOAD_URL, imgFile.getPath(), params, new PhotoUploadCallback(this, position, imgFile));
                        // From Honeycomb on, execute() runs AsyncTasks one at a time, so the
                        // thread pool executor lets several uploads run in parallel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            task.executeOnExecutor(UploadTask.THREAD_POOL_EXECUTOR, new String[0]);
                        else
                            task.execute(new String[0]);
                        // Keeping the task lets getView cancel it later.
                        photo.uploadingTask = task;
                    }
                } else if (photo.status == PhotoInfo.STATUS_DELETABLE) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else if (photo.status == PhotoInfo.STATUS_UPLOADING) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else if (photo.status == PhotoInfo.STATUS_UPLOAD_FAILED) {
                    progressLayout.setVisibility(View.VISIBLE);
                    percentView.setText("上传失败，重试");
                    sizeView.setText(photo.uploadedSize + "/" + photo.photoSize);
                    deleteIcon.setVisibility(View.VISIBLE);
                }

                // Shows the toolbar delete icon only when loadingCount is zero or less, mode is
                // neither 0 nor 2, and the list is non-empty. Otherwise 0 clears it.
                if (loadingCount <= 0 && mode != 2 && mode != 0) {
                    if (photos != null && !photos.isEmpty()) {
                        getToolbar().setRightBtnIcon(R.drawable.ic_delete);
                    } else
                        getToolbar().setRightBtnIcon(0);
                } else {
                    getToolbar().setRightBtnIcon(0);
                }

                DisplayImageOptions options;
                // Local images waiting to upload are decoded with a sample size computed for the
                // cell width, which keeps large camera files small in memory. Other photos use the
                // shared options from onCreate.
                if (photo.status == PhotoInfo.STATUS_TO_UPLOAD) {
                    int sampleSize = StorageUtils.computeInSampleSize(MyPhotosActivity.this, photo.thumbneilPath, (int) itemSize);
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    decodeOptions.inSampleSize = sampleSize;
                    decodeOptions.inPurgeable = true;
                    decodeOptions.inInputShareable = true;
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheOnDisk(true);
                    DisplayImageOptions.Builder configBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
                    configBuilder.decodingOptions(decodeOptions);
                    options = configBuilder.build();
                } else
                    options = imageOptions;
                String url;
                if (photo.thumbneilPath.contains(":"))
                    url = photo.thumbneilPath;
                else
                    url = "file://" + photo.thumbneilPath;
                // The decoded URL goes to the loader, while PhotoImageLoadListener receives the
                // undecoded url.
                imageLoader.loadImage(URLDecoder.decode(url), new ImageSize((int) itemSize, (int) itemSize), options, new PhotoImageLoadListener(this, url));
            }
        }

        /**
         * Only sizes the add cell to match the photo cells. It holds no views; its class in the
         * tag marks the view as an add cell.
         */
        private final class AddViewHolder {
            public AddViewHolder(View convertView) {
                AbsListView.LayoutParams params;
                try {
                    params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    params = null;
                }
                int w = ((int) itemSize + DisplayUtils.dipToPx(MyPhotosActivity.this, 4.0F));
                int h = ((int) itemSize + DisplayUtils.dipToPx(MyPhotosActivity.this, 4.0F));
                if (params == null) {
                    params = new AbsListView.LayoutParams(w, h);
                } else {
                    params.width = w;
                    params.height = h;
                }
                convertView.setLayoutParams(params);
            }
        }
    }
}

/*
 * Robolectric tests of the coach's photo grid. They cover loading from the stub server, saving the
 * list locally on close, picking images, uploading them with progress, resuming a failed upload,
 * checking the network type, leaving during an upload, and deleting photos. Tests drive the
 * activity through real clicks, dialog buttons and the picker's onActivityResult. They then wait
 * for background work with waitUntil and compare the activity's photos list with
 * StubServer.snapshot(). The helpers control timing. ShadowPausedAsyncTask.overrideExecutor holds
 * uploads back, layOut binds cells without draining the main looper, and serverUpload locks the
 * stub server's record of one upload so that a percent shown mid-transfer can be caught.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.DataFormatUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MyPhotosActivityTest extends AppTestCase {

	@Test
	public void gridShowsServerPhotosAndSavesThemOnClose() throws Exception {
		signIn();
		// Opens the grid the way a user does, through the mine tab's photos row, and builds the
		// activity from the intent that row started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lyt_tab_mine).performClick();
		waitUntil(() -> main.findViewById(R.id.lyt_photoes) != null);
		main.findViewById(R.id.lyt_photoes).performClick();
		ActivityController<MyPhotosActivity> controller = Robolectric.buildActivity(MyPhotosActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MyPhotosActivity activity = controller.get();
		GridView grid = activity.photoGrid;
		// Waits for four cells (three server photos plus the add cell) and for the third thumbnail
		// to actually be drawn, since images arrive asynchronously.
		waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(2).findViewById(R.id.iv_photo)).getDrawable() != null);
		assertEquals(3, grid.getNumColumns());
		// Photo cells report view type 2 and the trailing add cell reports type 1.
		assertEquals(2, grid.getAdapter().getItemViewType(2));
		assertEquals(1, grid.getAdapter().getItemViewType(3));
		// Each cell's layout params make it square.
		assertEquals(grid.getChildAt(0).getLayoutParams().width, grid.getChildAt(0).getLayoutParams().height);
		assertTrue(activity.photos.get(0).thumbneilPath.endsWith("/files/photo-301-thumb.jpg"));
		// Closing through pause, stop and destroy is what writes the three photos to dbHelper
		// under the signed-in coachId.
		controller.pause().stop().destroy();
		assertEquals(3, activity.dbHelper.loadPhotos(activity.coachId).size());
	}

	/** Without an answer: the error view and its retry, then the list saved at the last close, its uploads failed. */
	@Test
	public void failedLoadShowsRetryOrTheSavedList() throws Exception {
		signIn();
		// Only the first load fails; the retry tap below gets a normal answer.
		StubServer.failNext(500);
		ActivityController<MyPhotosActivity> first = open(true);
		View error = first.get().findViewById(R.id.lyt_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		waitUntil(() -> first.get().photos.size() == 3);
		assertEquals(View.GONE, error.getVisibility());
		// A local photo with status 4 is added before closing, so the saved list holds four photos
		// and one of them is mid-upload.
		PhotoInfo uploading = new PhotoInfo();
		uploading.status = 4;
		uploading.thumbneilPath = image("left.jpg", 0).getPath();
		first.get().photos.add(uploading);
		first.pause().stop().destroy();

		StubServer.failNext(500);
		MyPhotosActivity activity = open(true).get();
		// The second load fails, so the saved list is shown: four photos plus the add cell make 5
		// cells. The photo saved with status 4 comes back as 7, and no error view shows.
		assertEquals(5, activity.photoGrid.getAdapter().getCount());
		assertEquals(7, activity.photos.get(3).status);
		assertEquals(View.GONE, activity.findViewById(R.id.lyt_error).getVisibility());
	}

	@Test
	public void pickedPhotosUploadFourAtOnceAndRegister() throws Exception {
		MyPhotosActivity activity = signInAndOpen(true);
		GridView grid = activity.photoGrid;
		// Position 3 is the add cell, because three photos come first; tapping it starts the
		// picker for a result.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is asked for at most six images.
		assertEquals(6, pick.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
		List<File> files = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// Six 1 MB files, so the uploads take long enough to observe their state.
			files.add(image("pick" + i + ".jpg", 1 << 20));
		}
		pickResult(activity, files);
		// Binds the new cells at once, before any progress an upload posts back is processed.
		layOut(grid);
		for (int i = 3; i < 9; i++) {
			// Of the six picks (positions 3 to 8), the first four get status 4 and the last two
			// status 1, matching four uploads at a time.
			assertEquals(i < 7 ? 4 : 1, activity.photos.get(i).status);
		}
		// Position 8 has not started yet and shows the waiting text.
		assertEquals("等待上传...", text(grid, 8, R.id.tv_prg_upload_percent));
		waitUntil(() -> activity.photos.stream().allMatch(p -> p.id > 0));
		assertEquals(9, grid.getAdapter().getCount());
		JSONArray server = StubServer.snapshot().getJSONArray("photos");
		assertEquals(9, server.length());
		// Every server entry must match one local photo by id and by the ending of its thumbnail
		// path, so each upload was registered under the right photo.
		for (int i = 0; i < 9; i++) {
			JSONObject entry = server.getJSONObject(i);
			assertTrue(activity.photos.stream().anyMatch(p -> p.id == entry.optInt("ImageId")
					&& p.thumbneilPath.endsWith(entry.optString("ThumbnailPath"))));
		}
		// The last cell shows the full percent and its file size on both sides of the slash, and
		// the progress overlay is gone.
		String size = DataFormatUtils.formatFileSize(files.get(5).length());
		assertEquals("正在上传100%", text(grid, 8, R.id.tv_prg_upload_percent));
		assertEquals(size + "/" + size, text(grid, 8, R.id.tv_prg_upload_size));
		assertEquals(View.GONE, grid.getChildAt(8).findViewById(R.id.lyt_progress).getVisibility());
		// Uploading leaves the picked file in place.
		assertTrue(files.get(5).exists());
	}

	@Test
	public void noNetworkAddsNothingAndMobileDataAsksFirst() throws Exception {
		MyPhotosActivity activity = signInAndOpen(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network a pick adds nothing and only toasts.
		shadowOf(cm).setDefaultNetworkActive(false);
		shadowOf(cm).setActiveNetworkInfo(null);
		pickResult(activity, List.of(image("none.jpg", 0)));
		assertEquals(3, activity.photos.size());
		assertEquals(app.getString(R.string.network_unavailabel), toastText());

		shadowOf(cm).setDefaultNetworkActive(true);
		// A connected mobile network makes the pick ask first. Cancel adds nothing; continue adds
		// and uploads the photo.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		pickResult(activity, List.of(image("mobile.jpg", 0)));
		clickDialog(app.getString(R.string.tips_network_wifi), "取消");
		assertEquals(3, activity.photos.size());
		pickResult(activity, List.of(image("mobile.jpg", 0)));
		clickDialog(app.getString(R.string.tips_network_wifi), "继续");
		waitUntil(() -> activity.photos.size() == 4 && activity.photos.get(3).id > 0);
		assertEquals(4, StubServer.snapshot().getJSONArray("photos").length());
	}

	/** Cut off at 24 of 60 MB (past 21 MB, where offset * 100 leaves int): the retry sends only the rest, from 40%. */
	@Test
	public void failedUploadRetriesOnTapAndResumesFromServerOffset() throws Exception {
		MyPhotosActivity activity = signInAndOpen(true);
		GridView grid = activity.photoGrid;
		// 60 << 20 is 62,914,560 bytes. Its 24 MB prefix, 25,165,824 bytes, is 40%, and 25,165,824
		// * 100 does not fit in an int.
		File big = image("big.jpg", 60 << 20);
		// The server is down while the pick starts, so the upload ends with status 7. The finally
		// block restarts the server even if the wait throws.
		StubServer.stop();
		try {
			pickResult(activity, List.of(big));
			waitUntil(() -> activity.photos.size() == 4 && activity.photos.get(3).status == 7);
		} finally {
			StubServer.start();
		}
		PhotoInfo photo = activity.photos.get(3);
		assertEquals("上传失败，重试", text(grid, 3, R.id.tv_prg_upload_percent));
		// The failed upload no longer counts as loading.
		assertEquals(0, activity.loadingCount);

		// the first 24 MB reached the server before the connection dropped
		byte[] bytes = Files.readAllBytes(big.toPath());
		// Writes a header line with the photo's hashCode, size and extension, then only the first
		// 24 MB. shutdownOutput ends the request, and the read loop waits for the server to close
		// the connection.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), StubServer.UPLOAD_PORT)) {
			OutputStream out = s.getOutputStream();
			out.write(("HashCode:" + photo.hashCode + ";FileSize:" + bytes.length + ";Extension:jpg\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(bytes, 0, 24 << 20);
			s.shutdownOutput();
			InputStream in = s.getInputStream();
			while (in.read() != -1) {
				// until the server has taken it all and closed
			}
		}
		// Records every text the percent view takes, because it can change faster than a polling
		// assertion would notice.
		List<String> shown = new ArrayList<>();
		((TextView) grid.getChildAt(3).findViewById(R.id.tv_prg_upload_percent)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Tapping the failed cell's progress overlay retries the upload.
		grid.getChildAt(3).findViewById(R.id.lyt_progress).performClick();
		// the offset's percent stands only until the rest is sent: the server is held from reading it
		Object held = serverUpload(photo.hashCode);
		// For up to 15 s, the lock on the server's upload record is held in 50 ms slices while the
		// main looper runs, so the 40% text is shown before the rest is read. The loop stops once
		// 40% has been seen or the photo has an id.
		long end = System.currentTimeMillis() + 15000;
		while (!shown.contains("正在上传40%") && photo.id <= 0 && System.currentTimeMillis() < end) {
			synchronized (held) {
				for (long hold = System.currentTimeMillis() + 50; System.currentTimeMillis() < hold && !shown.contains("正在上传40%");) {
					ShadowLooper.idleMainLooper();
				}
			}
			// Gives the server thread a chance to take the lock between slices.
			Thread.sleep(1);
		}
		waitUntil(() -> photo.id > 0);
		assertTrue(shown.toString(), shown.contains("正在上传40%"));
		// No text may contain a minus sign, which would mean a negative percent had been shown.
		assertFalse(shown.toString(), shown.stream().anyMatch(t -> t.contains("-")));
		// The file served at photo.path must equal the whole local file, so the 24 MB prefix and
		// the resumed rest were joined correctly.
		try (InputStream in = new URL(photo.path).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void backWhileUploadingAsksAndLeavingCancels() throws Exception {
		MyPhotosActivity activity = signInAndOpen(true);
		// the upload waits for a thread, as it does behind busy ones: it is left before it has run
		ShadowPausedAsyncTask.overrideExecutor(queued -> { });
		pickResult(activity, List.of(image("leave.jpg", 0)));
		layOut(activity.photoGrid);
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(4, activity.photos.get(3).status);
		// The left title icon acts like back. The first dialog's stay button keeps the activity,
		// and the second dialog's confirm button finishes it.
		activity.findViewById(R.id.ib_left_icon).performClick();
		clickDialog(app.getString(R.string.tips_cancel_uploading), "再想想");
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		clickDialog(app.getString(R.string.tips_cancel_uploading), "确定");
		assertTrue(activity.isFinishing());
		// Leaving cancels the pending upload task. Once it finishes, nothing is loading and the
		// server still holds only three photos.
		AsyncTask task = activity.photos.get(3).uploadingTask;
		assertTrue(task.isCancelled());
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, activity.loadingCount);
		assertEquals(3, StubServer.snapshot().getJSONArray("photos").length());
	}

	@Test
	public void selectedPhotosAreDeletedAfterConfirmation() throws Exception {
		MyPhotosActivity activity = signInAndOpen(true);
		GridView grid = activity.photoGrid;
		// The right title icon enters selection mode. Idling the looper lets the check overlays
		// appear before they are tapped.
		activity.findViewById(R.id.ib_right_icon).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.lyt_check).getVisibility());
		grid.getChildAt(0).findViewById(R.id.lyt_check).performClick();
		grid.getChildAt(2).findViewById(R.id.lyt_check).performClick();
		// The delete button's label carries the count of selected photos.
		assertEquals("删除(2)", activity.deleteButton.getText().toString());
		activity.deleteButton.performClick();
		clickDialog(app.getString(R.string.tips_delete_photo), "确定");
		waitUntil(() -> activity.photos.size() == 1);
		// Photos 0 and 2 are gone on both sides, leaving only id 302.
		assertEquals(302, activity.photos.get(0).id);
		assertEquals(302, StubServer.snapshot().getJSONArray("photos").getJSONObject(0).getInt("ImageId"));
		assertEquals(2, grid.getAdapter().getCount());
		// After the delete the screen is back in mode 1, where the check overlays are hidden.
		assertEquals(1, activity.mode);
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lyt_check).getVisibility());

		// one photo: a long press shows its own delete icon
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		clickDialog(app.getString(R.string.tips_delete_photo), "确定");
		waitUntil(() -> activity.photos.isEmpty());
		assertEquals(0, StubServer.snapshot().getJSONArray("photos").length());
		assertEquals(1, grid.getAdapter().getCount());

		// an empty list is no failure: only the add cell, no delete icon
		MyPhotosActivity reopened = open(true).get();
		assertEquals(1, reopened.photoGrid.getAdapter().getCount());
		assertEquals(View.GONE, reopened.findViewById(R.id.ib_right_icon).getVisibility());
		// a photo added now is the first cell, whose upload a fresh inflation restarts: it still ends registered once
		pickResult(reopened, List.of(image("first.jpg", 3 << 20)));
		waitUntil(() -> reopened.photos.get(0).id > 0 && reopened.loadingCount == 0);
		assertEquals(1, StubServer.snapshot().getJSONArray("photos").length());
	}

	/** A photo deleted while another uploads: the finished upload fills its own entry, not the one at its old position. */
	@Test
	public void uploadEndingAfterADeleteFillsItsOwnCell() throws Exception {
		MyPhotosActivity activity = signInAndOpen(true);
		GridView grid = activity.photoGrid;
		// The upload's runnable is queued instead of run, so a delete can happen before the upload
		// starts.
		List<Runnable> queued = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		pickResult(activity, List.of(image("late.jpg", 0)));
		layOut(grid);
		ShadowPausedAsyncTask.overrideExecutor(null);
		PhotoInfo uploading = activity.photos.get(3);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		grid.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		clickDialog(app.getString(R.string.tips_delete_photo), "确定");
		waitUntil(() -> activity.photos.size() == 3);
		// The queued upload now runs on a plain thread, after the delete has moved its photo from
		// index 3 to index 2.
		new Thread(queued.get(0)).start();
		waitUntil(() -> uploading.id > 0 && activity.loadingCount == 0);
		assertEquals(0, uploading.status);
		// The finished upload updated its own PhotoInfo, now at index 2, and left photo 302 at
		// index 0 unchanged.
		assertEquals(uploading, activity.photos.get(2));
		assertEquals(302, activity.photos.get(0).id);
		layOut(grid);
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.lyt_progress).getVisibility());
		assertEquals(3, StubServer.snapshot().getJSONArray("photos").length());
	}

	@Test
	public void cancelAndBackLeaveSelectionAndFailedDeleteKeepsPhotos() throws Exception {
		MyPhotosActivity activity = signInAndOpen(true);
		GridView grid = activity.photoGrid;
		View edit = activity.findViewById(R.id.ib_right_icon);
		edit.performClick();
		((CheckBox) grid.getChildAt(1).findViewById(R.id.ckb_check)).setChecked(true);
		activity.findViewById(R.id.btn_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, activity.mode);
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.lyt_check).getVisibility());
		assertEquals(View.VISIBLE, edit.getVisibility());

		edit.performClick();
		// Back while selecting only leaves selection mode. The activity stays open and the photo
		// keeps status 0.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(1, activity.mode);
		assertEquals(0, activity.photos.get(1).status);

		edit.performClick();
		ShadowLooper.idleMainLooper();
		grid.getChildAt(1).findViewById(R.id.lyt_check).performClick();
		// The delete request fails. The toast reports one failed photo, and all three photos
		// remain locally and on the server.
		StubServer.failNext(500);
		activity.deleteButton.performClick();
		clickDialog(app.getString(R.string.tips_delete_photo), "确定");
		waitUntil(() -> toastText() != null && toastText().contains("删除失败"));
		assertEquals("1张图片删除失败", toastText());
		assertEquals(3, activity.photos.size());
		assertEquals(3, StubServer.snapshot().getJSONArray("photos").length());
	}

	// --- helpers ---

	private MyPhotosActivity signInAndOpen(boolean wifi) {
		signIn();
		return open(wifi).get();
	}

	private ActivityController<MyPhotosActivity> open(boolean wifi) {
		// Only when wifi is true is the active network set to a connected Wi-Fi network; otherwise
		// the shadow's current network is left as it is.
		if (wifi) {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		ActivityController<MyPhotosActivity> controller = Robolectric.buildActivity(MyPhotosActivity.class).setup();
		MyPhotosActivity activity = controller.get();
		// Waits until the adapter exists and every item has a child view, which means the whole
		// grid is laid out.
		waitUntil(() -> activity.photoGrid.getAdapter() != null
				&& activity.photoGrid.getChildCount() == activity.photoGrid.getAdapter().getCount());
		return controller;
	}

	/** The grid's next layout pass, run now: nothing an upload posts back is let in before the test looks. */
	private static void layOut(GridView grid) {
		// Measures with the grid's current size as exact specs and lays it out at its current
		// bounds, without running anything else queued on the looper.
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
	}

	/** A real JPEG in the pictures folder the picker lists, padded with zeros to the size given. */
	static File image(String name, int size) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name);
		// A 640x480 RGB image with one red pixel, written as a JPEG.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		img.setRGB(10, 10, 0xff0000);
		ImageIO.write(img, "jpg", file);
		// The file is padded only when the requested size is larger than the encoded image, so
		// size 0 keeps the JPEG as written.
		if (size > file.length()) {
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.setLength(size);
			}
		}
		return file;
	}

	/** The server's record of the bytes it holds for one upload: while it is locked the server reads no more. */
	private static Object serverUpload(String hash) throws Exception {
		// Reads StubServer's private static state by reflection, then its uploads map keyed by
		// hash. The map is read under state's lock.
		Field field = StubServer.class.getDeclaredField("state");
		field.setAccessible(true);
		Object state = field.get(null);
		field = state.getClass().getDeclaredField("uploads");
		field.setAccessible(true);
		synchronized (state) {
			return ((Map<?, ?>) field.get(state)).get(hash);
		}
	}

	/** The picker's answer, as Android hands it back. */
	private static void pickResult(MyPhotosActivity activity, List<File> files) {
		ArrayList<String> paths = new ArrayList<>();
		for (File f : files) {
			paths.add(f.getPath());
		}
		// Request code 1 and RESULT_OK, with the file paths under the picker's EXTRA_RESULT key.
		activity.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
	}

	private static void clickDialog(String message, String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The newest dialog must contain the message; after the named button is clicked it must be
		// closed.
		assertTrue(findText(dialog.getWindow().getDecorView(), message) != null);
		clickDialogButton(button);
		assertFalse(dialog.isShowing());
	}

	private static String text(GridView grid, int position, int id) {
		return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
	}
}

/*
 * Robolectric tests of the mine tab of the main screen. They cover the coach profile it loads from
 * the stub server, the rows that open other screens, the copy kept for when the server can't be
 * reached, and the avatar flow through camera or album, the crop screen and an upload. The static
 * helpers start the main screen and wait for its student loads to end, then tap the mine tab and
 * wait for the coach load. openTab arms a failure for the coach request in between. The avatar
 * tests play each started screen's result back to the main screen with receiveResult, in the order
 * the app starts the pick, camera and crop screens.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class UserInfoFragmentTest extends AppTestCase {

	@Before
	public void forget() {
		forgetToasts();
	}

	/**
	 * Set by openTab and read by opened() and avatarMenu to see what the main screen started; null
	 * until openTab runs.
	 */
	private ActivityController<MainActivity> controller;

	/** The main screen as it starts once signed in, the loads of its first tab ended. */
	static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		StudentListFragment s = (StudentListFragment) main.get().getSupportFragmentManager()
				.findFragmentByTag("StudentFragment");
		// Both student lists must be set and loadState back to 0, so the student tab's requests
		// have ended before the mine tab makes its own.
		waitUntil(() -> s.ongoingStudents != null && s.finishedStudents != null && s.loadState == 0);
		return main;
	}

	/** A tap on the mine tab, then its load ended. */
	static UserInfoFragment showMine(MainActivity main) {
		main.findViewById(R.id.lyt_tab_mine).performClick();
		// The tap adds the fragment and main.state returns to 0 when the coach load ends, so the
		// helper waits for both.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("UserInfoFragment") != null && main.state == 0);
		return (UserInfoFragment) main.getSupportFragmentManager().findFragmentByTag("UserInfoFragment");
	}

	/** A tap on this row of the mine tab: the screen it opens. */
	static Intent mineRow(int row) {
		// Each call starts a new main screen, so rows from different calls do not share a
		// started-activity queue.
		MainActivity main = startMain().get();
		showMine(main).getView().findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The mine tab, its coach request answered with this HTTP status (0: as the server answers). */
	private UserInfoFragment openTab(int failWith) {
		controller = startMain();
		// Armed after startMain, when the student loads are over, so the next request it applies
		// to is the coach request.
		StubServer.failNext(failWith);
		return showMine(controller.get());
	}

	private UserInfoFragment openTab() {
		return openTab(0);
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private Intent opened() {
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void tabShowsTheCoachAndItsRowsOpenTheirScreens() {
		signIn();
		UserInfoFragment f = openTab();
		assertEquals("王建国", text(f.tvName));
		assertEquals("8年教龄", text(f.tvJunior));
		assertEquals("城东驾校", text(f.tvSchool));
		assertEquals("4.1", text(f.tvStar));
		assertEquals("共有7条评价", text(f.tvCommentCount));
		// The service score is not shown as text here, so it is checked on the loaded Coach
		// itself.
		assertEquals(4.0f, f.coach.serviceScores, 0f);
		// the server's 120 px avatar replaces the placeholder icon
		waitUntil(() -> ((BitmapDrawable) f.ivAvatar.getDrawable()).getBitmap().getWidth() == 120);

		View view = f.getView();
		// the coach handed to the profile keeps its account through a parcel
		view.findViewById(R.id.lyt_user_info).performClick();
		// Writing the extras to a Parcel and reading them back makes the Coach pass through
		// serialization instead of staying the same object in memory. The class loader lets the
		// Serializable be resolved.
		Parcel parcel = Parcel.obtain();
		opened().getExtras().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle handed = Bundle.CREATOR.createFromParcel(parcel);
		handed.setClassLoader(Coach.class.getClassLoader());
		assertEquals(PHONE, ((Coach) handed.getSerializable("coach_info")).account);
		// Parallel arrays: tapping rows[i] must open screens[i].
		Class<?>[] screens = { PersonalInfoActivity.class, MyCommentsActivity.class, MyPhotosActivity.class,
				MyPackageActivity.class, SettingsActivity.class };
		int[] rows = { R.id.lyt_user_info, R.id.lyt_comment, R.id.lyt_photoes, R.id.lyt_package, R.id.lyt_settings };
		for (int i = 0; i < rows.length; i++) {
			view.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), opened().getComponent().getClassName());
		}
		// The service row dials the fixed hotline instead of opening a screen.
		view.findViewById(R.id.lyt_service).performClick();
		Intent dial = opened();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008123456", dial.getDataString());
	}

	/** Leaving the tab keeps a copy; a later start that can't reach the server shows it. */
	@Test
	public void unreachableServerShowsTheCopyKeptOnLeaving() {
		signIn();
		openTab();
		// Pausing is what keeps the copy; stopping the server afterwards makes the second
		// openTab's coach load fail.
		controller.pause();
		StubServer.stop();
		// The new tab shows the kept copy: every field matches the online values, the error view
		// stays hidden, and the network error is still toasted.
		UserInfoFragment f = openTab();
		assertEquals("王建国", text(f.tvName));
		assertEquals("8年教龄", text(f.tvJunior));
		assertEquals("城东驾校", text(f.tvSchool));
		assertEquals("4.1", text(f.tvStar));
		assertEquals("共有7条评价", text(f.tvCommentCount));
		assertEquals(View.GONE, f.getView().findViewById(R.id.lyt_error).getVisibility());
		assertEquals(app.getString(R.string.network_error), toastText());
	}

	@Test
	public void errorViewRetriesWhenThereIsNoCopy() {
		signIn();
		// A 500 on the coach request with no kept copy leaves the name empty and shows the error
		// view along with the server's message.
		UserInfoFragment f = openTab(500);
		View error = f.getView().findViewById(R.id.lyt_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("", text(f.tvName));
		assertEquals("服务器繁忙，请稍后重试", toastText());
		error.performClick();
		// The retry answers later; a set coach and state 0 together mean it has ended.
		waitUntil(() -> f.coach != null && f.activity.state == 0);
		assertEquals("王建国", text(f.tvName));
		assertEquals(View.GONE, error.getVisibility());
	}

	/** The avatar's menu, shown, and the option with this id tapped; the menu closes. */
	private Intent avatarMenu(UserInfoFragment f, int option) {
		f.ivAvatar.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// Both menu options must be visible before the chosen one is tapped.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_take_shot).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_select_from_album).getVisibility());
		menu.findViewById(option).performClick();
		assertFalse(menu.isShowing());
		// Each option starts its screen for a result, so the intent is taken from the for-result
		// queue, not the plain one.
		return shadowOf(controller.get()).getNextStartedActivityForResult().intent;
	}

	private static void writePicture(File file) throws Exception {
		// A 600 x 400 picture, wider than tall; the saved avatar is later checked to be 300 px
		// square.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** The crop screen the intent opens, drawn (it works out its crop box then) and shown. */
	private static CropImageActivity cropper(Intent crop) {
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		View view = cropper.cropView;
		// A throwaway bitmap of the view's own size serves as the canvas; nothing reads the pixels
		// drawn into it.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return cropper;
	}

	/** A picture from the album, cropped and saved, becomes the coach's avatar on the server and the tab. */
	@Test
	public void albumPictureCroppedAndSavedBecomesTheAvatar() throws Exception {
		signIn();
		UserInfoFragment f = openTab();
		Intent pick = avatarMenu(f, R.id.tv_select_from_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album request asks for images in external storage.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		File picture = new File(app.getCacheDir(), "picked.png");
		writePicture(picture);
		ShadowActivity main = shadowOf(controller.get());
		// Plays the album's answer back to the main screen, which starts the crop screen with the
		// picked file's uri as image_uri.
		main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = main.getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picture), crop.getParcelableExtra("image_uri"));

		CropImageActivity cropper = cropper(crop);
		// The right icon saves: the crop screen finishes with RESULT_OK and an intent holding the
		// cropped image.
		cropper.findViewById(R.id.btn_right_icon).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// The crop's result goes back to the main screen, which uploads it. The avatar path the
		// server stores then becomes user_avatar, and the tab shows the 300 px image.
		main.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		waitUntil(() -> prefs.getString("user_avatar", "").startsWith("/files/avatar-"));
		String avatar = StubServer.snapshot().getJSONObject("coach").getString("Avatar");
		assertEquals(avatar, prefs.getString("user_avatar", null));
		assertEquals(app.getString(R.string.upload_success), toastText());
		assertEquals(300, ((BitmapDrawable) f.ivAvatar.getDrawable()).getBitmap().getWidth());
		// The stub server serves stored files at localhost plus the path, so the uploaded image
		// itself is read back and measured.
		BufferedImage stored = ImageIO.read(new URL("http://localhost" + avatar));
		assertEquals(300, stored.getWidth());
		assertEquals(300, stored.getHeight());
	}

	/**
	 * The host's media store, which Android asks to scan the file:// output a camera request
	 * carries (the app targets API 22); it answers with the file's own address.
	 */
	public static final class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only call() is used in these tests; the other operations return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A camera shot goes to the crop screen; a cancelled crop opens the album again; a failed upload keeps the avatar; an unwritable crop gives no result. */
	@Test
	public void cameraShotCancelledCropAndFailedUpload() throws Exception {
		signIn();
		// MediaScan is registered under the media store authority before the camera option is
		// tapped, since the camera request asks that provider.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		UserInfoFragment f = openTab();
		Intent shot = avatarMenu(f, R.id.tv_take_shot);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(output.getPath());
		// The output file named by the camera request already exists when the camera would open;
		// the test writes the shot into it.
		assertTrue(file.exists());
		writePicture(file);
		ShadowActivity main = shadowOf(controller.get());
		// A camera result carries no data. The picture is read from the output file, whose uri
		// becomes the crop's image_uri.
		main.receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = main.getNextStartedActivityForResult().intent;
		assertEquals(output, crop.getParcelableExtra("image_uri"));
		CropImageActivity cropper = cropper(crop);
		// The left icon cancels the crop, and the main screen reacts by opening the album.
		cropper.findViewById(R.id.ib_left_icon).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		main.receiveResult(crop, Activity.RESULT_CANCELED, null);
		Intent pick = main.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// a cancelled pick does nothing
		main.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(main.getNextStartedActivityForResult());

		// The same file is then picked from the album, which opens a new crop screen on it.
		main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(output));
		crop = main.getNextStartedActivityForResult().intent;
		cropper = cropper(crop);
		cropper.findViewById(R.id.btn_right_icon).performClick();
		// The server is stopped before the cropped result arrives, so the upload fails and
		// user_avatar keeps the coach's earlier path.
		StubServer.stop();
		main.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		waitUntil(() -> app.getString(R.string.network_error).equals(toastText()));
		assertEquals("/files/coach-1.png", prefs.getString("user_avatar", null));

		// a crop that can't be written ends with no result
		new File(StorageUtils.getCacheDirectory(app), "avatar").delete();
		// A directory named avatar now sits in the cache directory, where the crop is saved, so
		// writing the cropped image fails.
		new File(StorageUtils.getCacheDirectory(app), "avatar").mkdirs();
		// The same crop intent opens a new crop screen; saving it ends with RESULT_CANCELED.
		CropImageActivity unwritable = cropper(crop);
		unwritable.findViewById(R.id.btn_right_icon).performClick();
		assertTrue(unwritable.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());
	}
}

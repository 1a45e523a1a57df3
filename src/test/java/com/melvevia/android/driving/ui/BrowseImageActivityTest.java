/*
 * Checks the full-size photo viewer. It is opened from the photo grid at the tapped position, its
 * radio-button indicator follows the pager, a double tap toggles the scale and a single tap closes
 * it, and it copes with one photo or none. The helpers feed it an intent and synthetic touch
 * events. swipe drains the main looper so the pager has settled before an assertion reads its
 * current item.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class BrowseImageActivityTest extends AppTestCase {

	@Test
	public void tapOnPhotoOpensItFullSizeAndSwipes() {
		signIn();
		MyPhotosActivity photos = Robolectric.buildActivity(MyPhotosActivity.class).setup().get();
		GridView grid = photos.photoGrid;
		// The grid fills asynchronously, so the test waits for four laid-out cells before clicking
		// the second one.
		waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(photos).getNextStartedActivity();
		assertEquals(BrowseImageActivity.class.getName(), intent.getComponent().getClassName());

		// The grid shows four cells, but the intent it builds gives the viewer three pages and
		// three indicator buttons, starting at index 1.
		BrowseImageActivity activity = Robolectric.buildActivity(BrowseImageActivity.class, intent).setup().get();
		assertEquals(1, activity.viewPager.getCurrentItem());
		RadioGroup indicator = activity.findViewById(R.id.rgp_photo);
		assertEquals(3, indicator.getChildCount());
		assertTrue(((RadioButton) indicator.getChildAt(1)).isChecked());
		View page = activity.itemViews.get(1);
		waitUntil(() -> page.findViewById(R.id.iv_progress).getVisibility() == View.GONE);
		// the photo (800x600 on the server), not its square thumbnail
		Drawable shown = ((ImageView) page.findViewById(R.id.iv_photo)).getDrawable();
		// For 800x600 both sides equal 2400 (4*600 and 3*800), while a square thumbnail would give
		// 4h against 3h and fail.
		assertEquals(4 * shown.getIntrinsicHeight(), 3 * shown.getIntrinsicWidth());

		// Direction -1 drags leftwards and brings page 2, whose indicator button becomes checked.
		swipe(activity, -1);
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertTrue(((RadioButton) indicator.getChildAt(2)).isChecked());
	}

	@Test
	public void doubleTapTogglesScaleUntilSwipedAwayAndSingleTapCloses() {
		BrowseImageActivity activity = open(photo(301), photo(302));
		ImageView image = activity.itemViews.get(0).findViewById(R.id.iv_photo);
		// Scaling is checked only once the image has loaded and sits at CENTER_INSIDE.
		waitUntil(() -> image.getScaleType() == ImageView.ScaleType.CENTER_INSIDE
				&& activity.itemViews.get(0).findViewById(R.id.iv_progress).getVisibility() == View.GONE);
		// Two taps 100 ms apart form a double tap, and each pair flips the scale type. Three pairs
		// therefore go CENTER_INSIDE, FIT_CENTER, CENTER_INSIDE, FIT_CENTER.
		tap(activity, 0);
		tap(activity, 100);
		waitUntil(() -> image.getScaleType() == ImageView.ScaleType.FIT_CENTER);
		tap(activity, 0);
		tap(activity, 100);
		waitUntil(() -> image.getScaleType() == ImageView.ScaleType.CENTER_INSIDE);
		tap(activity, 0);
		tap(activity, 100);
		waitUntil(() -> image.getScaleType() == ImageView.ScaleType.FIT_CENTER);

		// Swiping away and back resets the zoomed first image to CENTER_INSIDE.
		swipe(activity, -1);
		swipe(activity, 1);
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, image.getScaleType());

		// The single tap's close is checked only after 400 ms of looper time, not at once.
		tap(activity, 0);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(activity.isFinishing());
	}

	/** Swiped past the pages kept beside the current one and back, every page stays in the pager. */
	@Test
	public void fourPhotosSwipeToTheLastAndBack() {
		// Three swipes each way reach index 3 and return to 0. The first page's view must still
		// have the pager as parent, even after it went further off screen than the pages kept
		// beside the current one.
		BrowseImageActivity activity = open(photo(301), photo(302), photo(303), photo(304));
		for (int i = 0; i < 3; i++) {
			swipe(activity, -1);
		}
		assertEquals(3, activity.viewPager.getCurrentItem());
		for (int i = 0; i < 3; i++) {
			swipe(activity, 1);
		}
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertSame(activity.viewPager, activity.itemViews.get(0).getParent());
	}

	@Test
	public void onePhotoHasNoIndicatorAndNoneCloses() {
		// With one photo no indicator buttons are made and the indicators field stays null. With
		// no photos the viewer finishes straight away.
		BrowseImageActivity one = open(photo(303));
		assertEquals(0, ((RadioGroup) one.findViewById(R.id.rgp_photo)).getChildCount());
		assertNull(one.indicators);
		assertEquals(1, one.viewPager.getAdapter().getCount());
		assertTrue(open().isFinishing());
	}

	/**
	 * Signs in, then passes the photos as an ArrayList extra under photo_list.
	 */
	private BrowseImageActivity open(PhotoPath... paths) {
		signIn();
		ArrayList<PhotoPath> list = new ArrayList<>(Arrays.asList(paths));
		Intent intent = new Intent(app, BrowseImageActivity.class).putExtra("photo_list", list);
		return Robolectric.buildActivity(BrowseImageActivity.class, intent).setup().get();
	}

	private static PhotoPath photo(int id) {
		PhotoPath path = new PhotoPath();
		path.path = "http://localhost/files/photo-" + id + ".jpg";
		path.thumbneilPath = "http://localhost/files/photo-" + id + "-thumb.jpg";
		return path;
	}

	/** A tap in the middle of the pager, at the given milliseconds after the last. */
	private static void tap(BrowseImageActivity activity, long after) {
		// Down and up lie 10 ms apart at the shifted time. Calling with after = 100 puts the
		// second tap 100 ms after the first, inside the gesture detector's double-tap window.
		long time = SystemClock.uptimeMillis() + after;
		float x = activity.viewPager.getWidth() / 2f, y = activity.viewPager.getHeight() / 2f;
		activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drawn across most of the pager: -1 leftwards (next photo), 1 rightwards. */
	private static void swipe(BrowseImageActivity activity, int direction) {
		long time = SystemClock.uptimeMillis();
		int width = activity.viewPager.getWidth();
		// The finger starts 0.4 width off centre, against the direction. For width 1000 and
		// direction -1 it starts at 900, moves 100 px every 10 ms over eight steps to 100, and
		// lifts there at 90 ms.
		float y = activity.viewPager.getHeight() / 2f, from = width / 2f - direction * width * 0.4f;
		activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
					from + direction * width * 0.1f * i, y, 0));
		}
		activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP,
				from + direction * width * 0.8f, y, 0));
		// One second of looper time lets the pager's settling scroll finish, so getCurrentItem
		// shows the new page.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}

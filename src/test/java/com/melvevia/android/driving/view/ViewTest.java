/*
 * Exercises three custom views under Robolectric: the crop view inside the crop activity, the
 * wrapping row layout, and the custom toast. The crop test opens a 600x400 picture through the
 * activity's image_uri extra on a 320x400 dp screen. It checks that a tap does not move the box.
 * The row test measures chips with no size limit, and the toast test passes null text.
 */
package com.melvevia.android.driving.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.ui.CropImageActivity;
import com.melvevia.android.driving.util.DisplayUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ViewTest extends AppTestCase {

	/** On a short screen the crop box starts above the view's offset below the toolbar; a tap leaves it there. */
	@Test
	@Config(qualifiers = "w320dp-h400dp")
	public void aTapLeavesTheCropBoxWhereItIs() throws Exception {
		File picture = new File(app.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", picture);
		Intent crop = new Intent(app, CropImageActivity.class).putExtra("image_uri", Uri.fromFile(picture));
		CropImageView view = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get().findViewById(R.id.civ_avatar);
		// A draw onto an off-screen bitmap the size of the view comes before the box is read. The
		// box is copied so that any later change to cropRect shows in the comparison.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Rect box = new Rect(view.cropRect);
		assertTrue(view.getTop() > box.top);
		// A down and an up at the same point, 10 ms apart with no move between them, make a plain
		// tap at the box centre.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
		assertEquals(box, view.cropRect);
	}

	/** Three chips of 60% of a row take three rows, and the row is measured that tall. */
	@Test
	public void chipsAreMeasuredOnTheRowsTheyAreLaidOutOn() {
		ExLinearLayout row = new ExLinearLayout(app);
		// The row width is the screen less 30 dp. A chip at 60% of it leaves room for only 40%, so
		// no two chips can share a row.
		int rowWidth = DisplayUtils.getScreenWidth(app) - DisplayUtils.dipToPx(app, 30);
		for (int i = 0; i < 3; i++) {
			View chip = new View(app);
			chip.setMinimumWidth(rowWidth * 6 / 10);
			chip.setMinimumHeight(20);
			row.addView(chip);
		}
		row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		// Three rows of 20 px put the third chip's bottom at 60, and the layout's own measured
		// height must agree.
		assertEquals(60, row.getChildAt(2).getBottom());
		assertEquals(60, row.getMeasuredHeight());
	}

	@Test
	public void aToastWithNoTextIsShown() {
		// The cast picks the CharSequence overload of makeText, so null reaches the text path.
		CustomToast.makeText(app, (CharSequence) null);
		assertNotNull(ShadowToast.getLatestToast());
	}
}

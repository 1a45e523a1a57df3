/*
 * Checks computeInSampleSize against greyscale PNGs written to the app's files folder, including a
 * path with a file: prefix and a path with no file.
 */
package com.melvevia.android.driving.util;

import static org.junit.Assert.assertEquals;

import com.melvevia.android.driving.AppTestCase;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class StorageUtilsTest extends AppTestCase {

	/** The largest power of two that still leaves the shorter side above the size asked. */
	@Test
	public void sampleSizeKeepsTheShorterSideAboveTheCell() throws Exception {
		// The shorter side is 3000. Sample 4 leaves 750, which is above 500, while 8 would leave
		// 375.
		assertEquals(4, StorageUtils.computeInSampleSize(app, image(4000, 3000).getPath(), 500));
		// The shorter side is 1000. Sample 2 leaves exactly 500, which is not above 500, so the
		// answer is 1, and the prefix is accepted.
		assertEquals(1, StorageUtils.computeInSampleSize(app, "file://" + image(1000, 1200).getPath(), 500));
		assertEquals(1, StorageUtils.computeInSampleSize(app, new File(app.getFilesDir(), "gone.jpg").getPath(), 500));
	}

	private File image(int width, int height) throws Exception {
		File file = new File(app.getFilesDir(), width + "x" + height + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY), "png", file);
		return file;
	}
}

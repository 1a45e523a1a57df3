package com.melvevia.android.driving.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.melvevia.android.driving.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Storage helpers that choose between external and internal locations based on whether external
 * storage is mounted at call time.
 */
public final class StorageUtils {

	/**Returns <tt>true</tt> if external storage is available (mounted)*/
	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * Get a usable cache directory (external if available, internal otherwise).
	 * @param context The context to use
	 * @return The cache dir
	 */
	public static File getCacheDirectory(Context context) {
		// The mount state is read on every call, so callers may get different directories across
		// calls if storage is mounted or unmounted in between.
		return (isExternalStorageMounted()) ? context.getExternalCacheDir() : context.getCacheDir();
	}

	/**
	 * Get the app directory (on external storage if mounted, the app's data directory otherwise).
	 * @return The app dir
	 */
	public static File getAppDirectory() {
		// When storage is not mounted, the path is built from AppConfig.appPackage rather than
		// asked from the context, so it depends on that value matching the installed package.
		return (isExternalStorageMounted())
				? new File(Environment.getExternalStorageDirectory() + "/melvevia/") 
				: new File("/data/data/"+ AppConfig.appPackage);
	}
	/**
	 * 从资源中获取压缩过的图片
	 * @param context
	 * @param resId
	 * @param inSampleSize
	 * @return 解码后的图片
     */
	public static Bitmap decodeSampledBitmap(Context context,
                                             int resId, int inSampleSize) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, halving memory for images that need no
		// alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = inSampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;

		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	public static int computeInSampleSize(Context context,String filePath, int size){

		int roundedSize;

		// a plain path (what the picker returns) is read as a file; the resolver opens no scheme-less uri
		Uri uri = filePath.contains(":") ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));

		BitmapFactory.Options options = new BitmapFactory.Options();

		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// allocated.
		options.inJustDecodeBounds = true;

		ContentResolver cr = context.getContentResolver();
		try {
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int w  = options.outWidth;
			int h = options.outHeight;
			// Sizing uses the shorter side. For a 4000x3000 image and size 500, the loop gives 4
			// (3000/4=750>500, 3000/8=375 stops).
			int initialSize = Math.min(w, h);
			roundedSize = 1;
			// doubles the sample size while the shorter side, sampled at the doubled size, is still
			// larger than the target size
			for(int i=2;initialSize/i>size;i*=2){
				roundedSize*=2;
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A missing file falls back to 1, meaning no downsampling.
			roundedSize=1;
			new StringBuilder("exception=>").append(e.getMessage());
		}

		return roundedSize;

	}
}

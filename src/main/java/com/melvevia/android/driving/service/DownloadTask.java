/*
 * Downloads one file over HTTP into the app directory on a background thread, resuming from a
 * given byte offset. It reports start, progress, success and cancellation to an optional
 * UploadListener on the UI thread. doInBackground first probes the total length, then requests the
 * rest with a Range header and writes it into a RandomAccessFile sized to the full length. Its
 * result string "<path>#<bytes>$<flag>" carries the outcome either to onPostExecute, which keeps
 * the path, or to onCancelled(String), which decodes the bytes and the flag. Any exception cancels
 * the task, so failures also end in onCancelled(String).
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;
import android.util.Log;

import com.melvevia.android.driving.entity.DownUploadInfo;
import com.melvevia.android.driving.util.DataFormatUtils;
import com.melvevia.android.driving.util.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask extends AsyncTask<String, DownUploadInfo, String> {
	final RestfulService service;
	/**
	 * Byte position to resume from; a negative value makes doInBackground throw, which cancels the
	 * task.
	 */
	final long offset;
	/**
	 * When true, progress is reported every 100 ms instead of every 500 ms.
	 */
	final boolean forceUpdate;
	final ServerService.UploadListener listener;

	DownloadTask(RestfulService service, long offset, boolean forceUpdate,
			ServerService.UploadListener listener) {
		this.service = service;
		this.offset = offset;
		this.forceUpdate = forceUpdate;
		this.listener = listener;
	}

	@Override
	protected void onProgressUpdate(DownUploadInfo... values) {
		// Only the first value is read; a single DownUploadInfo is published each time.
		DownUploadInfo info = values[0];
		if (listener != null)
			listener.onUpdate(info);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStart();
	}

	@Override
	protected void onPostExecute(String result) {
		// Strips the "#<bytes>$<flag>" suffix, e.g. "/dir/a.apk#2048$0" gives "/dir/a.apk".
		String path = result.substring(0, result.lastIndexOf("#"));
		if (listener != null)
			listener.onSuccess(path);
	}

	@Override
	protected void onCancelled() {
		if (listener != null)
			listener.onFinish(-10, "task cancelled", 0, false);
	}

	@Override
	protected void onCancelled(String result) {
		// result format: "<path>#<downloaded bytes>$<1 if cancelled, else 0>"
		long cur = Long.parseLong(result.substring(result.lastIndexOf("#") + 1,
				result.lastIndexOf("$")));
		// The flag is 1 only when the read loop itself saw cancellation. An exception, or a cancel
		// before the loop, leaves it 0, and cur is then the number of bytes reached.
		boolean cancelled = Integer.parseInt(result
				.substring(result.lastIndexOf("$") + 1)) == 1;
		if (listener != null)
			listener.onFinish(-10, "task cancelled", cur, cancelled);
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		// The file name is the last URL path segment, e.g. ".../files/a.apk" gives "a.apk".
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File dst = StorageUtils.getAppDirectory();
		if (!dst.exists())
			dst.mkdir();

		InputStream is = null;
		RandomAccessFile raf = null;
		HttpURLConnection tcon = null;
		HttpURLConnection conn = null;
		long cur = 0;
		boolean cancelled = false;
		try {
			URL fileUrl = new URL(url);
			// This first connection only reads the total length, so the target file can be sized
			// and the range bounded; it is closed before the real request is made.
			tcon = (HttpURLConnection) fileUrl.openConnection();
			tcon.setConnectTimeout(2000);
			tcon.setReadTimeout(40000);
			long tsize = tcon.getContentLength();
			tcon.disconnect();

			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(40000);
			// Asks only for the bytes from offset onward; a 206 reply is then written starting at
			// offset.
			conn.setRequestProperty("Range", "bytes=" + offset + "-" + tsize);
			raf = new RandomAccessFile(dst.getPath() + "/" + fileName, "rwd");
			// Presizing to the full length lets a resumed download write into the middle of an
			// existing file. An unknown length (-1) or a zero length aborts through the catch.
			if (tsize > 0)
				raf.setLength(tsize);
			else
				throw new IllegalArgumentException(
						"total size should be lager than zero");

			if (offset >= 0)
				raf.seek(offset);
			else
				throw new IllegalArgumentException(
						"total size should not less than zero");
			cur = offset;
			long last = cur;

			// Reading the response code sends the request; a 404 aborts through the catch.
			int resp = conn.getResponseCode();
			if (resp == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail! resp code =>" + resp);
			}
			// A server that ignores the range answers 200 with the whole file, written from byte 0.
			if (resp == HttpURLConnection.HTTP_OK) {
				// Rewinding keeps a whole-file body from being written at offset, which would
				// shift the file's contents.
				raf.seek(0);
				cur = last = 0;
			}
			is = conn.getInputStream();
			byte[] buffer = new byte[2048];
			int count = 0;
			// minimum interval in ms between progress reports
			int progressInterval = forceUpdate ? 100 : 500;
			DownUploadInfo info = new DownUploadInfo();
			info.fileName = fileName;
			info.totalSize = DataFormatUtils.formatFileSize(tsize);
			info.speed = "0B/s";
			// Starting percent, e.g. an offset of 512 in a 2048-byte file gives 25.
			info.percent = (int) (cur * 100 / tsize);
			// send the init info
			long t = System.currentTimeMillis(); 
			publishProgress(info);
			long tcur = t;
			while ((count = is.read(buffer)) != -1) { // downloading....
				// Cancellation is checked before writing, so a chunk already read is dropped and
				// cancelled marks that the loop stopped early.
				if(this.isCancelled()){
					cancelled = true;
					break;
			    }
				tcur = System.currentTimeMillis();
				raf.write(buffer, 0, count);
				cur += count;
				// Progress is sent at most once per interval. Speed is the bytes written since the
				// last report, per elapsed ms, scaled to seconds, e.g. 51200 bytes in 512 ms gives
				// 100000 per second.
				if (tcur - t > progressInterval) {
					info.percent = (int) (cur * 100 / tsize);
					info.speed = DataFormatUtils.formatFileSize((cur - last)
							* 1000 / (tcur - t))
							+ "/s";
					publishProgress(info);
					// Resetting the window makes the next speed cover only the bytes written since
					// this report.
					t = tcur;
					last = cur;

				}
			}
			// A cancelled run skips the final 100% report.
			if(!this.isCancelled()){
				info.percent = 100;
				// at least 1 ms, the last chunk may have been reported just now
				info.speed = DataFormatUtils.formatFileSize((cur - last)
						* 1000 / Math.max(1L, tcur - t))
						+ "/s";
				publishProgress(info);
			}
		} catch (Exception e) {
			Log.e("RestfulService", "EXCEPTION =>" + e.getMessage());
			e.printStackTrace();
			// Cancelling routes the result to onCancelled(String) instead of onPostExecute, so the
			// listener gets onFinish rather than onSuccess.
			this.cancel(true);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Close errors are swallowed so the result string is still returned.
			try {
				if (is != null) {
					is.close();
					is = null;
				}
				if (raf != null) {
					raf.close();
					raf = null;
				}
			} catch (Exception e) {
			}
		}
		return dst.getPath() + "/" + fileName + "#" + cur + "$"
				+ (cancelled ? 1 : 0);
	}

}

/*
 * Uploads a local file over a plain socket on port 7878 as an AsyncTask, resuming from the offset
 * the server reports, and on success registers the file through ServerService.uploadImage.
 * doUpload runs in the background: it sends a header line, reads the offset, streams the rest of
 * the file with throttled progress and reads a final reply. Its result string ends in "#1" for a
 * user cancel or "#0" otherwise, and a failure it detects cancels the task, so onCancelled(Object)
 * reports it instead of onPostExecute.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.DownUploadInfo;
import com.melvevia.android.driving.util.DataFormatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;

public final class UploadTask extends AsyncTask {

	final ServerService service;
	final ServerService.UploadListener listener;
	final String host;
	final String filePath;
	/**
	 * Must hold CoachId, HashCode and Extension as strings; they form the header and the name
	 * passed to uploadImage.
	 */
	final Map params;

	public UploadTask(ServerService service, String host, String filePath,
			Map params, ServerService.UploadListener listener) {
		this.service = service;
		this.host = host;
		this.filePath = filePath;
		this.params = params;
		this.listener = listener;

	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs only when the task was not cancelled; the file is registered as hash.extension, so
		// HashCode abc with Extension jpg gives abc.jpg.
		int coachId = Integer.parseInt((String) params.get("CoachId"));
		String hashFile = (String) params.get("HashCode");
		String suffix = (String) params.get("Extension");
		service.uploadImage(coachId, hashFile + "." + suffix, listener);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The AsyncTask arguments are ignored; doUpload reads the params field.
		return doUpload();
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		DownUploadInfo[] infos = (DownUploadInfo[]) values;
		if (listener != null) {
			listener.onUpdate(infos[0]);
		}
	}

	@Override
	protected final void onCancelled(Object result) {
		// Strips the "#0"/"#1" suffix flag. A task cancelled before it ran has no result: it counts
		// as cancelled by the user.
		String msg = result == null ? "#1" : (String) result;
		boolean isCancel = msg.substring(msg.length() - 1, msg.length())
				.contentEquals("1");
		// Drops the two-character flag, so "reply text#0" leaves "reply text" as the error
		// message.
		msg = msg.substring(0, msg.length() - 2);
		if (isCancel) {
			listener.onFinish(-58, "您终止了一张图片的上传", 0, true);
		} else {
			listener.onError(-54, msg);
		}
	}

	@Override
	protected final void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected final void onCancelled() {
		if (listener != null) {
			listener.onError(-10, "task error");
		}
	}

	private String doUpload() {
		boolean isCancel = false;
		String result = "";
		Socket socket = null;
		BufferedReader reader = null;
		InputStream in = null;
		OutputStream out = null;
		RandomAccessFile accessFile = null;
		InetSocketAddress address;
		try {
			// A host starting with http is swapped for the base URL minus its first seven
			// characters; a 5 second connect timeout and a 40 second read timeout bound each wait.
			String ip = host.startsWith("http") ? AppConfig.RestApi.baseUrl
					.substring(7) : host;
			address = new InetSocketAddress(ip, 7878);
			socket = new Socket();
			socket.setKeepAlive(true);
			socket.setSoTimeout(40000);
			socket.connect(address, 5000);
			out = socket.getOutputStream();
			in = socket.getInputStream();
			accessFile = new RandomAccessFile(filePath, "rwd");
			long fileSize = accessFile.length();
			// An empty file fails at once with flag 0, before any header is sent.
			if (fileSize <= 0) {
				cancel(false);
				result = "图片大小为0#0";
				return result;
			}
			DownUploadInfo info = new DownUploadInfo();
			info.fileName = new File(filePath).getName();
			info.curSize = "0B";
			info.percent = 0;
			info.speed = "0B/s";
			info.totalSize = DataFormatUtils.formatFileSize(fileSize);
			publishProgress(new DownUploadInfo[] { info });
			// Header example: HashCode:abc;FileSize:2048;Extension:jpg followed by CRLF.
			byte[] data = ("HashCode:" + params.get("HashCode")
					+ ";"
					+ "FileSize"
					+ ":"
					+ fileSize
					+ ";"
					+ "Extension:"
					+ params.get("Extension") + "\r\n")
					.getBytes("UTF-8");
			out.write(data);
			out.flush();
			String offset = null;
			long curLen = 0;
			reader = new BufferedReader(new InputStreamReader(in));
			// Without an Offset: reply the upload starts at 0; the seven characters of "Offset:"
			// are skipped before parsing.
			if ((offset = reader.readLine()) != null) {
				if (offset.startsWith("Offset:")) {
					curLen = Integer.parseInt(offset.substring(7));
				}
			}
			info.curSize = DataFormatUtils.formatFileSize(curLen);
			// Example: 512 bytes already on the server out of 2048 gives 25 percent.
			info.percent = (int) (curLen * 100 / fileSize);
			publishProgress(new DownUploadInfo[] { info });
			byte[] buffer = new byte[1024];
			int length = buffer.length;
			int count = 0;
			long sent = curLen;
			long lastPublishTime = System.currentTimeMillis();
			accessFile.seek(curLen);
			while ((count = accessFile.read(buffer, 0, length)) != -1) {
				if (isCancelled()) {
					result = "您终止了一张图片的上传";
					isCancel = true;
					break;
				}
				out.write(buffer, 0, count);
				out.flush();
				sent = count + sent;
				long curTime = System.currentTimeMillis();
				// Progress is published at most once per 500 ms, so a fast stream does not flood
				// the main thread with updates.
				if (curTime - lastPublishTime > 500) {
					info.percent = (int) (sent * 100 / fileSize);
					info.curSize = DataFormatUtils.formatFileSize(sent);
					publishProgress(new DownUploadInfo[] { info });
					lastPublishTime = curTime;
				}
			}
			if (!isCancelled()) {
				info.percent = 100;
				info.curSize = DataFormatUtils.formatFileSize(fileSize);
				publishProgress(new DownUploadInfo[] { info });
				String reply = reader.readLine();
				// A reply other than "Success" fails the upload, so the image is not registered.
				if (reply != null && !reply.contains("Success")) {
					cancel(false);
					result = reply;
				}
			}
		} catch (UnknownHostException e) {
			cancel(false);
			result = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {

			result = e.getMessage();
			// An IOException after a cancel request counts as a user cancel; otherwise the task
			// cancels itself so the error is reported.
			if (isCancelled()) {
				isCancel = true;
			} else {
				cancel(false);
			}
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (socket != null) {
					socket.close();
				}
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Appends the flag that onCancelled(Object) reads back.
		result += "#" + (isCancel ? 1 : 0);
		return result;
	}

}

/*
 * Runs UploadTask against a raw socket on StubServer.UPLOAD_PORT. The socket reads the request
 * line, answers with an offset of 0, takes the 3000 file bytes and then replies with an error
 * line. The task must end in onError with code -54 and that line as the message. StubServer is
 * stopped first so the test's socket can bind the port.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.assertEquals;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.stub.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class UploadTaskTest extends AppTestCase {

	/** An upload port that takes the file, then answers with a failure line. */
	@Test
	public void aFailureReplyAfterTheDataFailsTheUpload() throws Exception {
		// Stopping StubServer frees UPLOAD_PORT for the socket below.
		StubServer.stop();
		File file = new File(app.getCacheDir(), "photo.jpg");
		Files.write(file.toPath(), new byte[3000]);
		try (ServerSocket port = new ServerSocket(StubServer.UPLOAD_PORT, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = port.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// The client's first line is read and ignored.
					in.readLine();
					OutputStream out = s.getOutputStream();
					// An offset of 0 tells the client to send the file from its first byte.
					out.write("Offset:0\r\n".getBytes());
					// 3000 matches the size of the file written above.
					in.skip(3000);
					// The failure line comes only after the data, so the task must read a reply
					// once sending is done.
					out.write("Error:disk full\r\n".getBytes());
				} catch (Exception e) {
					// the test fails on its own answer
				}
			}).start();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("CoachId", "1");
			params.put("HashCode", "h1");
			params.put("Extension", "jpg");
			// Whichever callback fires writes a distinct text here, so the assertion shows which
			// path the task took.
			String[] answer = new String[1];
			new UploadTask(ServerService.create(app, ServerService.TYPE_REMOTE), AppConfig.RestApi.UPLOAD_URL,
					file.getPath(), params, new ServerService.UploadListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onUpdate(Object info) {
						}

						@Override
						public void onFinish(int result, String name, long size, boolean isCancel) {
							answer[0] = "finish " + name;
						}

						@Override
						public void onSuccess(Object data) {
							answer[0] = "success";
						}

						@Override
						public void onError(int code, String message) {
							answer[0] = code + " " + message;
						}
					}).execute();
			waitUntil(() -> answer[0] != null);
			// The error code is -54 and the message is the server's line as sent. onSuccess or
			// onFinish would leave different text.
			assertEquals("-54 Error:disk full", answer[0]);
		}
	}
}

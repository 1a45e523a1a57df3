/*
 * Tests DownloadService by starting it with a VersionResult extra, as the update dialog does, and
 * letting it fetch an APK from StubServer or from a local HttpServer. Each test then checks the
 * download notification, the stored preferences, the file on disk and the installer intent. Setup
 * mounts external storage and gives the installed package the signature OURS. After a download,
 * that signature is compared with the one apk() registers for the archive, and the result decides
 * whether the file is installed or deleted. The download runs off the test thread, so tests poll
 * the "download_complete" preference before asserting.
 */
package com.melvevia.android.driving.service;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.StorageUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class DownloadServiceTest extends AppTestCase {

	/**
	 * Two different signatures: the installed app always gets OURS, so an archive registered with
	 * THEIRS does not match it.
	 */
	private static final Signature OURS = new Signature("30820122"), THEIRS = new Signature("30820133");
	private String url;

	@Before
	public void mountStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Replaces the app's own package signatures, so the installed app reads as signed by OURS
		// alone.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { OURS };
		// The download URL comes from StubServer's version record, the same one the update check
		// returns.
		url = StubServer.snapshot().getJSONObject("version").getString("DownloadUrl");
	}

	/** Starts the service as the update dialog does, for this URL. */
	private DownloadService start(String url, boolean forceUpdate) {
		VersionResult v = new VersionResult();
		v.versionCode = 2;
		v.downloadUrl = url;
		v.forceUpdate = forceUpdate;
		Intent intent = new Intent(app, DownloadService.class).putExtra("version_info", v);
		// create() and startCommand(0, 1) run onCreate and then onStartCommand with start id 1.
		// get() returns the live service, so a test can send it further commands and read the
		// activities it starts.
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
	}

	/** Where the download of this URL lands; the package manager reads it as signed by signer. */
	private File apk(String url, Signature signer) {
		// The file name is everything after the last slash, e.g. ".../files/driving-coach-1.1.apk"
		// gives "driving-coach-1.1.apk" in the app directory. This must be the path the service
		// writes to, or the archive info registered below is never looked up.
		File apk = new File(StorageUtils.getAppDirectory(), url.substring(url.lastIndexOf('/') + 1));
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signer };
		Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		return apk;
	}

	/** The download notification's view as the status bar shows it, or null. */
	private View shown() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification under the layout's resource id, so that id is the
		// lookup key.
		android.app.Notification n = Shadows.shadowOf(nm).getNotification(R.layout.notification_download_layout);
		// Applying the RemoteViews to a throwaway FrameLayout inflates real views, whose text and
		// visibility can then be read.
		return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
	}

	private String shownText(int id) {
		// Throws NullPointerException once the notification is gone, so call it only while a
		// download is shown.
		return ((TextView) shown().findViewById(id)).getText().toString();
	}

	/** What the notification's pause or play button sends to the service (both are request 0). */
	private Intent button() {
		// With FLAG_NO_CREATE this returns the existing request-0 PendingIntent. Its saved intent
		// carries the control_action of whichever button the service set up last.
		return Shadows.shadowOf(PendingIntent.getService(app, 0, new Intent(app, DownloadService.class),
				PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
	}

	@Test
	public void aFinishedDownloadOpensTheInstallerWithTheApk() throws Exception {
		File apk = apk(url, OURS);
		DownloadService service = start(url, false);
		assertEquals("0%", shownText(R.id.tv_percent));
		// Completion is reported only through this preference, so the installer intent is read
		// after it turns true.
		waitUntil(() -> prefs.getBoolean("download_complete", false));
		Intent install = Shadows.shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream served = new URL(url).openStream()) {
			// The file on disk must equal, byte for byte, what the server serves for the same URL.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// A finished download removes its notification.
		assertNull(shown());
	}

	@Test
	public void theNotificationPausesTheDownloadAndResumesItFromTheBytesWritten() throws Exception {
		// A fixed seed gives the same 200000 bytes on every run.
		byte[] data = new byte[200000];
		new Random(7).nextBytes(data);
		CountDownLatch gate = new CountDownLatch(1);
		// The server's handler thread writes the last Range header here for the test to read.
		String[] lastRange = new String[1];
		HttpServer server = slowServer(data, gate, lastRange);
		try {
			String slow = "http://localhost:" + server.getAddress().getPort() + "/slow.apk";
			File apk = apk(slow, OURS);
			DownloadService service = start(slow, false);
			// Leaving 0% means the service has reported the 1 KB sent after the server's 600 ms
			// pause, while the rest of the file is still held back.
			waitUntil(() -> !"0%".equals(shownText(R.id.tv_percent)));
			// While the download runs, the button carries action 1.
			assertEquals(1, button().getIntExtra("control_action", -1));
			// Delivers the button's intent as start id 2, as a tap on it would.
			service.onStartCommand(button(), 0, 2);
			// Opening the gate lets the held answer continue. The file must still be partial
			// afterwards, so the service has to stop reading when paused.
			gate.countDown();
			waitUntil(() -> "暂停".equals(shownText(R.id.tv_speed)));
			// The number of bytes written is kept under this key and must lie strictly between 0
			// and the whole length.
			long written = prefs.getLong("last_dwon_size", 0);
			assertTrue(written + " of " + data.length, written > 0 && written < data.length);
			assertEquals(View.VISIBLE, shown().findViewById(R.id.iv_play).getVisibility());

			// Once paused, the button carries action 2 and the play icon is visible.
			assertEquals(2, button().getIntExtra("control_action", -1));
			service.onStartCommand(button(), 0, 3);
			waitUntil(() -> prefs.getBoolean("download_complete", false));
			// The resume asks for the rest, starting at the bytes already written. For example, a
			// pause after 101024 bytes gives "bytes=101024-200000".
			assertEquals("bytes=" + written + "-" + data.length, lastRange[0]);
			assertArrayEquals(data, Files.readAllBytes(apk.toPath()));
			assertEquals(Uri.fromFile(apk), Shadows.shadowOf(service).getNextStartedActivity().getData());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aForcedUpdatesDialogClosesWhenItsDownloadEnds() {
		apk(url, OURS);
		// A forced update also shows a progress dialog that the test can watch close.
		start(url, true);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitUntil(() -> prefs.getBoolean("download_complete", false));
		assertFalse(progress.isShowing());
	}

	/** A server that ignores the range of a resume answers with the whole file, written from its start. */
	@Test
	public void aResumeAnsweredWithTheWholeFileKeepsItWhole() throws Exception {
		byte[] data = new byte[50000];
		new Random(3).nextBytes(data);
		// Port 0 on the loopback address picks a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			// Always answers 200 with the whole body and ignores any Range header.
			ex.sendResponseHeaders(200, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
		try {
			String whole = "http://localhost:" + server.getAddress().getPort() + "/whole.apk";
			File apk = apk(whole, OURS);
			// Records 1000 bytes as already written, so the service resumes with a ranged request.
			// Because the answer is the whole file, the file must be written from offset 0 to come
			// out equal to data.
			prefs.edit().putLong("last_dwon_size", 1000).commit();
			start(whole, false);
			waitUntil(() -> prefs.getBoolean("download_complete", false));
			assertArrayEquals(data, Files.readAllBytes(apk.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anApkSignedByAnotherIsDeletedAndNotInstalled() {
		// The archive reads as signed by THEIRS, which differs from the installed OURS.
		File apk = apk(url, THEIRS);
		DownloadService service = start(url, false);
		waitUntil(() -> prefs.getBoolean("download_complete", false));
		// A mismatched signature deletes the download and starts no installer.
		assertFalse(apk.exists());
		assertNull(Shadows.shadowOf(service).getNextStartedActivity());
	}

	/**
	 * Serves data as the stand-in serves files (Range: bytes=N-), but the first ranged answer stops
	 * at half the bytes, sends 1 KB more 600 ms later (a progress report), then waits for the gate.
	 */
	private static HttpServer slowServer(byte[] data, CountDownLatch gate, String[] lastRange) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// For "bytes=N-", the substring between index 6 and the '-' is N, e.g. "bytes=101024-"
			// gives 101024. A missing header starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
			// A request without a Range header leaves the last recorded range in place.
			lastRange[0] = range == null ? lastRange[0] : range;
			// A ranged request gets 206 with the remaining length as the body size.
			ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				// An unranged request, or any request made after the gate opens, gets everything.
				// The first ranged request stops at half, 100000 of 200000 bytes.
				int held = range == null || gate.getCount() == 0 ? data.length : data.length / 2;
				out.write(data, from, held - from);
				if (held < data.length) {
					out.flush();
					Thread.sleep(600);
					// After 600 ms, one more KB arrives, which lets the client report progress
					// beyond 0%.
					out.write(data, held, 1024);
					out.flush();
					// Blocks this request until the test opens the gate after pausing.
					gate.await();
					// Sends the rest. If the client has already dropped the connection, the write
					// throws and the catch below ends the handler.
					out.write(data, held + 1024, data.length - held - 1024);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		});
		server.start();
		return server;
	}
}

/*
 * Checks DownLoadFile against a real local HTTP server. A served zip must end up unpacked into
 * APP_FOLDER + "data/", with its sub-folder kept and the zip itself removed, followed by a restart
 * prompt whose OK button relaunches ActivityMaster in a fresh task. An address with no server must
 * end instead in the download error message.
 */
package com.quatalia.envidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quatalia.envidict.utilities.DownLoadFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadTest extends AppTest {

	/**
	 * Waits until the latest dialog is no longer a progress dialog, meaning the task has shown its
	 * final alert.
	 */
	static AlertDialog download(Activity activity, String url) throws Exception {
		DownLoadFile task = new DownLoadFile();
		task.setContext(activity);
		task.execute(url, "data/", "pack.zip");
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void zipIsDownloadedUnpackedAndTheAppRestarted() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("words.txt"));
		zip.write("hello\n".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("sounds/hello.txt"));
		zip.write("h@'l@U\n".getBytes("UTF-8"));
		zip.close();
		// Port 0 lets the system pick a free port, which is read back from getAddress() when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pack.zip", exchange -> {
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		server.start();
		Activity activity = Robolectric.setupActivity(Activity.class);
		AlertDialog dialog = download(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip");
		server.stop(0);
		assertEquals(activity.getString(R.string.msg_restartApp), shadowOf(dialog).getMessage().toString());
		// Six bytes: "hello" plus its newline.
		assertEquals(6, new File(Constant.APP_FOLDER + "data/words.txt").length());
		assertTrue(new File(Constant.APP_FOLDER + "data/sounds/hello.txt").exists());
		assertFalse(new File(Constant.APP_FOLDER + "data/pack.zip").exists());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent restart = nextActivity();
		assertEquals(ActivityMaster.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
	}

	@Test
	public void unansweredUrlShowsTheError() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Nothing is expected to listen on port 1 of the loopback address, so the connection
		// fails.
		AlertDialog dialog = download(activity, "http://127.0.0.1:1/pack.zip");
		assertEquals(activity.getString(R.string.msg_errorDownloadx), shadowOf(dialog).getMessage().toString());
	}
}

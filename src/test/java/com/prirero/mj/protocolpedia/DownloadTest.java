/*
 * Two download tests. One clicks DownloadProtocolsActivity and waits for its single notification,
 * then checks the row counts the SOAP download leaves in the local tables, the category images
 * written to the app's data directory, and the download status saved in the myData preferences.
 * The other points the protocolpedia.content property at a local socket that breaks off a chunked
 * reply and expects DownloadHelper.downloadDatabase to leave no database file.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.query;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prirero.mj.protocolpedia.util.DownloadHelper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download Protocols refills every table over SOAP, notifies, and fetches the category images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	@Test
	public void downloadFillsEveryTableOverSoapNotifiesAndFetchesImages() throws Exception {
		// The test starts from TestSupport's seeded database; the counts below are what the
		// download leaves in it.
		TestSupport.seedDatabase();
		DownloadProtocolsActivity download = start(DownloadProtocolsActivity.class, new Intent());
		// Calls the click handler directly with a null view instead of finding and clicking a
		// button.
		download.onClick(null);
		NotificationManager notifications = (NotificationManager) download.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waiting for exactly one notification waits for the end of the background download.
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("All data has been downloaded.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		assertEquals("[13]", query("select count(*) from categories").toString());
		assertEquals("[5]", query("select count(*) from protocols").toString());
		assertEquals("[5]", query("select count(*) from categoryrelations").toString());
		assertEquals("[3]", query("select count(*) from protocolreviews").toString());
		assertEquals("[3]", query("select count(*) from videos").toString());
		assertEquals("[Alice Carter]", query("select FullName from contributors where UserName = 'alice'").toString());
		assertEquals("[Primer dimers everywhere]", query("select Subject from discussions where ThreadId = 306").toString());

		// Image files arrive after the tables, so the test waits for one of them before checking
		// the other file and the saved status.
		waitFor(() -> new File(download.getApplicationInfo().dataDir, "Vid2.png").exists());
		assertEquals(true, new File(download.getApplicationInfo().dataDir, "Cat3.jpg").exists());
		assertEquals("download complete", download.getSharedPreferences("myData", Context.MODE_PRIVATE)
				.getString("download status", null));
	}

	@Test
	public void databaseDownloadCutOffHalfwayLeavesNoFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The original value is kept so that finally can put it back for later tests.
		String content = System.getProperty("protocolpedia.content");
		// Port 0 picks a free port; the socket listens only on loopback with a backlog of one.
		try (ServerSocket cutting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = cutting.accept()) {
					// Reads the request once, up to 4096 bytes, before answering.
					client.getInputStream().read(new byte[4096]);
					OutputStream out = client.getOutputStream();
					// Sends a 200 with chunked encoding, one chunk header and its bytes, then a
					// second header with only 100 bytes after it. No terminating zero-length chunk
					// follows, so the body ends incomplete when the socket closes.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4e20\r\n".getBytes());
					out.write(new byte[20000]);
					out.write("\r\n4e20\r\n".getBytes());
					out.write(new byte[100]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			System.setProperty("protocolpedia.content", "http://127.0.0.1:" + cutting.getLocalPort());
			new DownloadHelper(context).downloadDatabase();
		} finally {
			System.setProperty("protocolpedia.content", content);
		}
		// An interrupted database download must not leave a partial file where the app would open
		// it.
		assertFalse(context.getDatabasePath("protocolpedia.db").exists());
	}
}

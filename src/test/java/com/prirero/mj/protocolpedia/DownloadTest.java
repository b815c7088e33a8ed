package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.query;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: Download Protocols refills every table over SOAP, notifies, and fetches the category images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	@Test
	public void downloadFillsEveryTableOverSoapNotifiesAndFetchesImages() throws Exception {
		TestSupport.seedDatabase();
		DownloadProtocolsActivity download = start(DownloadProtocolsActivity.class, new Intent());
		download.onClick(null);
		NotificationManager notifications = (NotificationManager) download.getSystemService(Context.NOTIFICATION_SERVICE);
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

		waitFor(() -> new File(download.getApplicationInfo().dataDir, "Vid2.png").exists());
		assertEquals(true, new File(download.getApplicationInfo().dataDir, "Cat3.jpg").exists());
		assertEquals("download complete", download.getSharedPreferences("myData", Context.MODE_PRIVATE)
				.getString("download status", null));
	}
}

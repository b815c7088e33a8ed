package com.prirero.mj.protocolpedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.BackendServer;

/**
 * Starts the stand-in backend once, on the port that the build reserved and the app's settings
 * name, and waits for the app's background work under Robolectric's paused main looper.
 */
public class TestSupport {

	private static BackendServer server;

	public static synchronized BackendServer server() throws Exception {
		if (server == null)
			server = new BackendServer(Integer.getInteger("stub.port"), "stubs/server/protocolpedia-data.json");
		return server;
	}

	/** After a test stopped the stand-in to see the app without a network. */
	public static synchronized void restartServer() throws Exception {
		server = null;
		server();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the background task that an action starts on a screen while its list is shown, and checks
	 * before and after the task's result reaches the UI thread that the list shows what its adapter
	 * holds: a ListView fails on a change that it was not told of.
	 */
	public static <T extends Activity> T loadWhileShown(Supplier<T> action) {
		java.util.List<Runnable> held = new java.util.ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T screen;
		try {
			screen = action.get();
		} finally {
			ShadowPausedAsyncTask.reset();
		}
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (Runnable task : held)
			task.run();
		assertEquals("rows changed off the UI thread", list.getAdapter().getCount(), list.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("rows changed unannounced", list.getAdapter().getCount(), list.getCount());
		return screen;
	}

	/** The text of a TextView in a list row or screen. */
	public static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity that a screen started last, started in its turn. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(screen.getName()))
			fail("expected " + screen.getSimpleName() + " to start, got " + next);
		return start(screen, next);
	}

	/** The app's own first start: the seed database copied from the assets. */
	public static void seedDatabase() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	public static void login(String user, String password) throws Exception {
		RemoteServiceImpl.getInstance().login(user, password);
	}

	public static void logout() {
		RemoteServiceImpl.getInstance().setSessionId(null);
	}

	/** The first column of each row that a query of the local database answers. */
	public static java.util.List<String> query(String sql) {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("protocolpedia.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		java.util.List<String> rows = new java.util.ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext())
			rows.add(cursor.getString(0));
		db.close();
		return rows;
	}
}

/*
 * Drives Start under Robolectric against the local ProviderServer and checks how launch, download,
 * Go, Update, the banner and the options menu change its views, the saved birth date and the
 * cached localjson.php. Every test launches Start through the package's launcher intent. Each
 * AsyncTask it starts waits in a paused executor until download() runs it and idles the main
 * looper, so a test can inspect the screen mid-download. Birth dates go in through shared
 * preferences or the DatePicker, both with zero-based months, and expected text is matched against
 * the cached JSON.
 */
package com.gallaria.cishoroscopesun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Exact text Go shows when no horoscope has been cached.
	 */
	private static final String CONNECT = "សូមភ្ជាប់អ៊ីនធឺណេត រួចចុចទាញយកថ្មីៗ!!!";
	/**
	 * Holds queued AsyncTask work until runAll, so nothing downloads on its own.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		// start() returns early when already running, so the restart in
		// failedDownloadOnlyHidesProgress needs no extra guard.
		ProviderServer.start();
	}

	@Before
	public void holdDownloads() {
		// Runs before every test so the download Start begins at launch stays queued until
		// download().
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	// Start as the launcher starts it; its downloads wait for download()
	private Start launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Proves the launcher intent resolves to Start, not another activity.
		assertEquals(Start.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Start.class, launcher).setup().get();
	}

	private void download() {
		background.runAll();
		// runAll does the background half; idling then delivers the main-thread half that updates
		// the views.
		shadowOf(getMainLooper()).idle();
	}

	private void saveBirthDate(int year, int month, int day) {
		// Writes the keys Start restores the picker from. Month is stored zero-based, like
		// getMonth(), so 4 means May. commit() writes synchronously, so the next launch sees the
		// values.
		context.getSharedPreferences("dailyhoroscope", Context.MODE_PRIVATE).edit()
				.putInt("day", day).putInt("month", month).putInt("year", year).commit();
	}

	private static void pick(Start start, int year, int month, int day) {
		((DatePicker) start.findViewById(R.id.datePicker)).updateDate(year, month, day);
	}

	private static void assertPicked(Activity start, int year, int month, int day) {
		DatePicker picker = start.findViewById(R.id.datePicker);
		// Compares one joined string so a failure shows both whole dates.
		assertEquals(year + "/" + month + "/" + day, picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
	}

	private static String result(Activity start) {
		return ((TextView) start.findViewById(R.id.tvResult1)).getText().toString();
	}

	private static int shown(Activity start, int id) {
		return start.findViewById(id).getVisibility();
	}

	private JSONObject cached() throws Exception {
		// Throws if the file is absent, so callers only use it after a successful download.
		String json = new String(Files.readAllBytes(new File(context.getFilesDir(), "localjson.php").toPath()), StandardCharsets.UTF_8);
		return new JSONObject(json).getJSONObject("dailyhoroscope");
	}

	@Test
	public void launchRestoresBirthDateAndCachedHoroscope() throws Exception {
		saveBirthDate(1990, 4, 3);
		try (FileOutputStream out = context.openFileOutput("localjson.php", Context.MODE_PRIVATE)) {
			// Entry "1" is what birth date 3 May falls under, the sign starting 20 April in
			// ResultTest.
			out.write("{\"dailyhoroscope\": {\"day\": 1, \"month\": 2, \"year\": 2020, \"1\": \"cached entry\"}}".getBytes(StandardCharsets.UTF_8));
		}
		Start start = launch();
		// With the download held, the progress bar shows and the result views stay hidden.
		assertEquals(View.VISIBLE, shown(start, R.id.progressBarupdate));
		assertEquals(View.GONE, shown(start, R.id.scview));
		assertEquals(View.GONE, shown(start, R.id.tvResult1));
		assertEquals(View.GONE, shown(start, R.id.wvBanner));
		assertPicked(start, 1990, 4, 3);

		start.findViewById(R.id.btnGo).performClick();
		assertTrue(result(start), result(start).contains("ថ្ងៃ 1 ខែ 2 ឆ្នាំ 2020 cached entry"));
	}

	@Test
	public void downloadCachesHoroscopeAndShowsResult() throws Exception {
		saveBirthDate(1990, 4, 3);
		Start start = launch();
		download();
		JSONObject horoscope = cached();
		assertEquals(View.GONE, shown(start, R.id.progressBarupdate));
		assertEquals(View.VISIBLE, shown(start, R.id.scview));
		assertTrue(result(start).contains("ថ្ងៃ " + horoscope.getString("day") + " ខែ " + horoscope.getString("month")
				+ " ឆ្នាំ " + horoscope.getString("year") + " " + horoscope.getString("1")));
	}

	@Test
	public void failedDownloadOnlyHidesProgress() throws Exception {
		// With the server down, the download fails; finally restarts it because stop() cleared the
		// field.
		ProviderServer.stop();
		try {
			Start start = launch();
			download();
			assertEquals(View.GONE, shown(start, R.id.progressBarupdate));
			assertEquals(View.GONE, shown(start, R.id.tvResult1));
			// A failed download leaves no cache behind.
			assertFalse(new File(context.getFilesDir(), "localjson.php").exists());
		} finally {
			server();
		}
	}

	@Test
	public void goShowsEntryForBirthDateAndSavesIt() throws Exception {
		Start start = launch();
		download();
		// Month 4 is May, so 3 May picks entry "1" as in the launch test.
		pick(start, 1985, 4, 3);
		start.findViewById(R.id.btnGo).performClick();
		assertTrue(result(start).endsWith(" " + cached().getString("1") + " ។ ចង់បានថ្ងៃថ្មីជាងគេ សូមភ្ជាប់អ៊ីនធឺណេត រួចចុចទាញយកថ្មីៗ!៕\n"));

		// A fresh launch shows the picked date, so pressing Go saved it.
		assertPicked(launch(), 1985, 4, 3);
	}

	@Test
	public void goWithoutHoroscopeAsksToConnect() {
		Start start = launch();
		// No download() and no cache file, so there is nothing to show but the connect text.
		start.findViewById(R.id.btnGo).performClick();
		assertEquals(CONNECT, result(start));
		assertEquals(View.VISIBLE, shown(start, R.id.tvResult1));
	}

	@Test
	public void updateDownloadsAgainAndRefreshesResult() throws Exception {
		Start start = launch();
		download();
		// Deleting the cache makes the later cached() call prove that Update downloaded again.
		assertTrue(new File(context.getFilesDir(), "localjson.php").delete());
		// Month 6 is July, and 30 July is past the 23 July boundary, so the result holds entry
		// "4".
		pick(start, 1985, 6, 30);
		start.findViewById(R.id.btnUpdate).performClick();
		assertEquals(View.VISIBLE, shown(start, R.id.progressBarupdate));
		download();
		assertEquals(View.GONE, shown(start, R.id.progressBarupdate));
		assertTrue(result(start).contains(" " + cached().getString("4") + " ។"));
	}

	@Test
	public void onlineBannerLoadsAdImageAndOpensClickUrl() {
		Start start = launch();
		download();
		start.findViewById(R.id.btnGo).performClick();
		WebView banner = start.findViewById(R.id.wvBanner);
		// The ad line's image URL is loaded but the banner stays hidden until later.
		assertEquals(ProviderServer.BANNER, shadowOf(banner).getLastLoadedUrl());
		assertEquals(View.GONE, banner.getVisibility());

		// A touch opens the ad line's click URL as a browsable VIEW intent.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent browser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ProviderServer.CLICK, browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void adLineWithoutClickUrlLoadsImageAndOpensNothing() {
		// adLine is static and read by the server, so it is restored in finally for later tests.
		String adLine = ProviderServer.adLine;
		ProviderServer.adLine = ProviderServer.BANNER;
		try {
			Start start = launch();
			download();
			start.findViewById(R.id.btnGo).performClick();
			WebView banner = start.findViewById(R.id.wvBanner);
			assertEquals(ProviderServer.BANNER, shadowOf(banner).getLastLoadedUrl());
			banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertNull(shadowOf(start).getNextStartedActivity());
		} finally {
			ProviderServer.adLine = adLine;
		}
	}

	@Test
	public void offlineBannerShowsAssetAfterOneSecond() throws Exception {
		// A null active network makes Start treat the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Start start = launch();
		start.findViewById(R.id.btnGo).performClick();
		WebView banner = start.findViewById(R.id.wvBanner);
		// Offline, the bundled banner asset loads instead of the ad image.
		assertEquals("file:///android_asset/banner/Banner.jpg", shadowOf(banner).getLastLoadedUrl());
		assertEquals(View.GONE, banner.getVisibility());
		// Sleeping past the one-second delay and then idling lets the delayed reveal run.
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void menuOpensAboutScreenAndExits() {
		Start start = launch();
		// RoboMenu lets onCreateOptionsMenu inflate the menu without a visible UI.
		Menu menu = new RoboMenu(start);
		assertTrue(start.onCreateOptionsMenu(menu));
		// Selects items as the options panel would deliver them.
		start.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.aboutDP));
		Intent about = shadowOf(start).getNextStartedActivity();
		// Resolving the intent checks the manifest routes it to Aboutdp.
		assertEquals(Aboutdp.class.getName(), context.getPackageManager().resolveActivity(about, 0).activityInfo.name);
		Activity screen = Robolectric.buildActivity(Aboutdp.class, about).setup().get();
		assertEquals(context.getString(R.string.app_name), ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// Opening About leaves Start running; only the exit item finishes it.
		assertFalse(start.isFinishing());

		start.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.exit));
		assertTrue(start.isFinishing());
	}
}

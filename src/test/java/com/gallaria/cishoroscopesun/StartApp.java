/*
 * Runs as a Robolectric test but asserts nothing. It waits out Start's first download, sets the
 * picker, presses Go and prints the date, result text and banner URL so a person can read the
 * outcome.
 */
package com.gallaria.cishoroscopesun;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.ProviderServer;

/**
 * The README's start: Start launched in Robolectric as the launcher starts it, against the stand-in server,
 * then Go pressed for the birth date given as -Dbirth=YYYY-MM-DD (else the one the picker shows).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		ProviderServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Start start = Robolectric.buildActivity(Start.class, launcher).setup().get();
		// Waits up to 100 rounds of 100 ms, about ten seconds, while the progress bar shows; each
		// idle of the main looper lets finished download work reach the views.
		for (int i = 0; i < 100 && start.findViewById(R.id.progressBarupdate).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		DatePicker picker = start.findViewById(R.id.datePicker);
		String birth = System.getProperty("birth", "");
		if (!birth.isEmpty()) {
			// Expects YYYY-MM-DD; any other shape makes the split or parse throw and fails the
			// run.
			String[] ymd = birth.split("-");
			// DatePicker months are zero-based, so 1990-04-03 becomes updateDate(1990, 3, 3).
			picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		}
		start.findViewById(R.id.btnGo).performClick();
		// Adds the one back so the printed date reads like the property.
		System.out.println("Birth date: " + picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
		System.out.println("Result: " + ((TextView) start.findViewById(R.id.tvResult1)).getText());
		System.out.println("Banner: " + shadowOf((WebView) start.findViewById(R.id.wvBanner)).getLastLoadedUrl());
	}
}

package com.dorbevan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;

/**
 * This Class The App Starts With - The Launcher Class Checks Preference Data -
 * If the user is logged in, then we jump direct to Main Screen otherwise we
 * jump to Login & Sign Up Page
 */
public class LauncherActivity extends Activity {
	/* The amount of time we want to show the splash screen */
	private static final int SPLASH_DISPLAY_TIME = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The splash screen is only shown the first time the app is started.
		if (DorbevanApp.appStarted == true) {
			routeToActivity();
		} else {
			showSplashScreen();
			DorbevanApp.appStarted = true;
		}
	}

	private void showSplashScreen() {
		setContentView(R.layout.splash_view);
		
		// Routing waits SPLASH_DISPLAY_TIME, 1500 ms, on the main thread so the splash stays
		// visible.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				routeToActivity();
			}
		}, SPLASH_DISPLAY_TIME);
	}

	private void routeToActivity() {
		Intent i;
		if (DorbevanApp.getAppData().loggedIn) {
			i = new Intent(getApplicationContext(), MainTabActivity.class);
		} else {
			i = new Intent(getApplicationContext(), LoginSignUpActivity.class);
		}
		startActivity(i);
		// A fade replaces the default transition into the next screen.
		overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}
}

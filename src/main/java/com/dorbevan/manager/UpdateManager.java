/*
 * Reads the installed app's version from the package manager, then on checkForAppUpdate fetches a
 * JSON app-info document with an APIRequestTask. The listener stores the parsed info and compares
 * it with the local version code. A higher remote code with update notifications enabled shows a
 * short toast at the top of the screen, and request errors and cancellation are ignored.
 */
package com.dorbevan.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import com.dorbevan.api.APIRequestTask;
import com.dorbevan.api.APIRequestTaskListener;
import com.dorbevan.model.AndroidAppInfo;

public class UpdateManager {

	private int versionCode;
	private String versionName;
	private PackageInfo packageInfo;
	private Context context;
	private AndroidAppInfo remoteAppInfo;
	
	final static public String REMOTE_INFO_REQUEST_PATH = "http://8tr.s3.amazonaws.com/downloads/android/app_info.json";
	
	public UpdateManager(Context ctx) throws PackageManager.NameNotFoundException {

		context = ctx;
		// Throws NameNotFoundException to the caller if the package cannot be looked up; flags of
		// 0 ask for no extra info.
		packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		
		versionCode = packageInfo.versionCode;
		versionName = packageInfo.versionName;
	}
	
	public int getVersionCode() {
		return this.versionCode;
	}
	
	public String getVersionName() {
		return this.versionName;
	}

	public void checkForAppUpdate() {
		// make the http request for app info
		APIRequestTask<AndroidAppInfo> remoteInfoRequest = new APIRequestTask<AndroidAppInfo>(
					REMOTE_INFO_REQUEST_PATH,
					remoteRequestListener,
					AndroidAppInfo.class
				);
		
		// Runs asynchronously; the comparison happens later, on the UI thread, in the listener.
		remoteInfoRequest.execute();	
	}
	
	APIRequestTaskListener<AndroidAppInfo> remoteRequestListener = new APIRequestTaskListener<AndroidAppInfo>() {

		@Override
		public void onRequestStart() {

		}

		@Override
		public void onRequestComplete(int statusCode, AndroidAppInfo result) {

			remoteAppInfo = result;

			checkRemoteVsCurrentVersion();
		}

		@Override
		public void onRequestCancel() {
		}

		@Override
		public void onRequestError(int statusCode) {
		}
		
	};
	
	private void checkRemoteVsCurrentVersion() {
		// nothing to compare if the remote info could not be read
		if (remoteAppInfo == null) {
			return;
		}
		
		boolean updateAvailable = false;
		
		// Only the integer version code decides: remote 12 against installed 11 is an update, and
		// the version name serves only in the toast text.
		if (remoteAppInfo.version_code > versionCode) {
			updateAvailable = true;
		}
		
		if (updateAvailable && remoteAppInfo.send_update_notifications) {
			notifyOfAvailableUpdate();
		}
	}
	
	private void notifyOfAvailableUpdate() {
		String notification = "Update available (" + remoteAppInfo.version_name + ")";
		
		Toast toast = Toast.makeText(context, notification, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 5);
		toast.show();
	}
	
}

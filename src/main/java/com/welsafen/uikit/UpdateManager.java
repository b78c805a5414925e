/*
 * Downloads an APK on a background thread and then opens the system package installer on it.
 * installNewAPK shows a toast, runs download off the main thread, and posts either the installer
 * Intent or a failure toast back through a main-looper Handler, since toasts need a looper thread.
 * appIsInstalled is a separate package check.
 */
package com.welsafen.uikit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK and hands it to the system installer.
 */
public class UpdateManager {
	private Context context;
	/**
	 * Bound to the main looper so that posts from the download thread run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * checkUpdate is true from the home screen (SlideUIActivity) and false from the app list. No
	 * version-check endpoint exists in this app's server API, so it changes nothing here.
	 */
	public UpdateManager(Context context, boolean checkUpdate) {
		this.context = context;
	}

	public static boolean appIsInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Downloads url on a worker thread to appName.apk in the external (else internal) cache, then starts the install. */
	public void installNewAPK(final String url, final String appName) {
		Toast.makeText(context, "正在下载" + appName, Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				try {
					final File apk = download(url, appName + ".apk");
					handler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Needed because context need not be an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, appName + "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private File download(String url, String fileName) throws IOException {
		File dir = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, fileName);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 answer becomes an IOException, so it ends in the failure toast like a
				// network error.
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			// An earlier file of the same name is truncated and overwritten.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		// the installer runs as another app and must be able to read it
		file.setReadable(true, false);
		return file;
	}
}

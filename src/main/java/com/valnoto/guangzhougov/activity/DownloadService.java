/*
 * Downloads the APK named by the apkUrl extra into the public Downloads folder through
 * DownloadManager, and opens the package installer when it finishes. onStartCommand registers a
 * completion receiver, then stops, warns about a repeat, or deletes any old file of that name and
 * enqueues the request. startDownload stores each download id with its file name in downloadNames,
 * and the receiver uses that map to find the finished file.
 */
package com.valnoto.guangzhougov.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

@SuppressLint("InlinedApi")
public class DownloadService extends Service {
	private long downloadId;
	private BroadcastReceiver receiver;
	/**
	 * Maps DownloadManager ids to file names; a completed id missing from it is not one of ours,
	 * so no installer is launched.
	 */
	HashMap<Long, String> downloadNames = new HashMap<>();
	private String apkUrl="";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				long reference = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (downloadNames.containsKey(reference)) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
							downloadNames.get(reference))),
							"application/vnd.android.package-archive");
					startActivity(install);
					downloadNames.remove(reference);
				}
				// Runs on every completion broadcast, whether or not the id matched.
				stopSelf();
			}
		};
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// A sticky service restarted by the system can get a null intent; it then just stops.
		if (intent == null) {
			stopSelf();
		} else {
			String downUrl = intent.getStringExtra("apkUrl");
			if (downUrl == null || "".equals(downUrl)) {
				stopSelf();
			} else if (downUrl.equals(apkUrl)) {

				// Same URL as the current download: only a toast with the file name is shown and
				// nothing is enqueued again.
				Toast.makeText(this, getFileName() + "正在下载中",
						Toast.LENGTH_SHORT).show();
			} else {
				this.apkUrl = downUrl;
				deleteOldFile();
				startDownload();

			}
		}
		return START_STICKY;
	}

	private void startDownload() {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request req = new DownloadManager.Request(
				Uri.parse(encodeUrl(apkUrl)));
		req.setMimeType("application/vnd.android.package-archive");

		req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				getFileName());
		downloadId = downloadManager.enqueue(req);
		downloadNames.put(downloadId, getFileName());
	}

	private String getFileName() {
		// Takes the text after the last '/', e.g. .../d/app.apk gives app.apk; with no slash,
		// lastIndexOf gives -1 and the whole URL is returned.
		return this.apkUrl.substring(apkUrl.lastIndexOf("/") + 1,
				apkUrl.length());
	}

	private void deleteOldFile() {
		File oldAPKFile = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), getFileName());
		if (oldAPKFile.exists()) {
			Log.i("down", "----delete file");
			oldAPKFile.delete();
		} else
			Log.i("down", "----no file");
		
	}

	// Encodes every path segment after the host in GB2312 and writes spaces as %20; the query stays as given.
	public String encodeUrl(String url) {

		String query = url.contains("?") ? url.substring(url.indexOf("?")) : "";

		String[] parts = url.substring(0, url.length() - query.length()).split("/");

		for (int j = 1; j < parts.length; j++) {
			try {
				if (j > 2)
					parts[j] = URLEncoder.encode(parts[j], "GB2312");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			parts[0] = parts[0] + "/" + parts[j];
		}

		return parts[0].replaceAll("\\+", "%20") + query;

	}

	private DownloadManager downloadManager;

}

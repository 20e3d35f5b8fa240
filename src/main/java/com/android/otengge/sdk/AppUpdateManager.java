/*
 * Control runs from the notice dialog's OK to showDownloadDialog, which resets the cancel flag,
 * shows the progress dialog and starts a worker thread that runs download. The worker copies the
 * response to the file in 8192-byte chunks and posts each progress step, plus one final step, to
 * the Handler. As a result the dialog is changed only on the thread that built this manager. The
 * cancel flag is the state both threads share: the cancel listener sets it and the worker reads
 * it.
 */
package com.android.otengge.sdk;

import android.content.Context;
import android.content.Intent;
import android.exsdk.bitmap.CacheHelper;
import android.net.Uri;
import android.os.Handler;

import com.android.otengge.activity.dialog.CustomDialog;
import com.android.otengge.activity.dialog.DialogDownLoad;
import com.android.otengge.activity.dialog.DialogVersionAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version; OK downloads its APK off the UI thread with the progress shown, and a
 * finished download is handed to Android's installer. Cancel in either dialog stops.
 */
public class AppUpdateManager {
	private Context mContext;
	private DialogDownLoad mDownLoadDialog;
	/**
	 * Volatile so the worker sees a cancel set on the UI thread. The loop checks it before each
	 * read, so after a cancel at most the chunk already in hand is written.
	 */
	private volatile boolean mCancelled = false;
	// Built on the UI thread, so the dialog is only touched there.
	private Handler mHandler = new Handler();

	public AppUpdateManager(Context context) {
		mContext = context;
	}

	public void showNoticeDialog(final String version, final String href) {
		DialogVersionAlert dialog = new DialogVersionAlert(mContext);
		dialog.setSelectOkListener(new CustomDialog.SelectOkListener() {
			@Override
			public void onSelectOK(CustomDialog dialog) {
				showDownloadDialog(version, href);
			}
		});
		dialog.show();
	}

	private void showDownloadDialog(String version, final String href) {
		mCancelled = false;
		mDownLoadDialog = new DialogDownLoad(mContext);
		mDownLoadDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {
			@Override
			public void onSelectCancel(CustomDialog dialog) {
				mCancelled = true;
			}
		});
		mDownLoadDialog.show();
		// Version "2.1" gives zhefou_2.1.apk in the external cache path. A second download of the
		// same version truncates that file and writes it again.
		final File file = new File(CacheHelper.CACHE_EXTERNAL_PATH + "zhefou_" + version + ".apk");
		new Thread() {
			@Override
			public void run() {
				download(href, file);
			}
		}.start();
	}

	private void download(String href, final File file) {
		boolean finished = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(href).openConnection();
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int count;
				while (!mCancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					final long current = done;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownLoadDialog.update(total, current);
						}
					});
				}
				// True only when the loop reached end of stream with no cancel. An IOException
				// skips this line and leaves it false, so the final step deletes the file.
				finished = !mCancelled;
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		final boolean install = finished;
		// Handler posts run in order, so this step comes after every progress update already
		// posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownLoadDialog.dismiss();
				// A cancel that came after the last byte still stops the install.
				if (install && !mCancelled) {
					installApk(file);
				} else {
					file.delete();
				}
			}
		});
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

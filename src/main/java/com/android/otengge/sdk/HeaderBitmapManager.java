/*
 * Loads product thumbnails for ImageViews in three tiers: an in-memory soft-reference cache, then
 * a file in the external thumbnail folder named after the image URL, then a download.
 * getPhotoThumb answers from memory at once; otherwise it queues a PhotoLoadThread on a
 * single-thread executor, so loads run one after another. The worker decodes or downloads off the
 * calling thread and saves new downloads to disk on a further thread. It then posts back through
 * mHandler to add the bitmap to the memory cache and call the BitmapLoadCallBack. After dispose(),
 * cache misses are no longer loaded.
 */
package com.android.otengge.sdk;

import android.content.Context;
import android.exsdk.ExLog;
import android.exsdk.bitmap.BitmapFunction;
import android.exsdk.bitmap.CacheHelper;
import android.exsdk.bitmap.cache.BitmapCacheManager;
import android.exsdk.utils.SystemUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.otengge.ConfigInit;
import com.android.otengge.MainApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理空间中多个资源的数据处理和显示
 * 
 */
public class HeaderBitmapManager {
	private static final String TAG = "ExecutorMnanager";

	//缩略图压缩大小
	public static final int PHOTO_THUMB_MAXWIDTH = 1280;
	public static final int PHOTO_THUMB_MAXHEIGHT = 800;
	
	private Context mContext;
	private ExecutorService mExecutorService;
	private BitmapCacheManager mBitmapCacheManager;

	private volatile int mNowMediaPosition = -1;

	/**
	 * Created with no looper argument, the handler binds to the looper of the constructing thread.
	 * The manager must therefore be built on a thread with a looper, usually the main one. The
	 * handler only serves post() calls.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public HeaderBitmapManager(Context cxt) {
		mContext = cxt;
		mExecutorService = Executors.newSingleThreadExecutor();
		// Soft references let the garbage collector drop cached bitmaps under memory pressure, so
		// a later lookup can miss.
		mBitmapCacheManager = new BitmapCacheManager(8, BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);
	}

	public void dispose() {
		try {
			if (mExecutorService != null) {
				// shutdown lets queued loads finish but accepts no new ones. Nulling the field
				// makes getPhotoThumb skip loading on later misses.
				mExecutorService.shutdown();
				mExecutorService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getPhotoThumb(ImageView iv, ProductInfo info, int position, BitmapLoadCallBack callBack) {
		mNowMediaPosition = position;

		Bitmap bitmap = getBitmapFromCache(info.imgUrl);
		// A recycled bitmap cannot be drawn, so it is treated as a miss and reloaded.
		if (bitmap != null && !bitmap.isRecycled()) {
			iv.setImageBitmap(bitmap);
		} else {
			if (mExecutorService != null) {
				mExecutorService.submit(new PhotoLoadThread(iv, info, position, callBack));
			}
		}
	}
	
	public interface BitmapLoadCallBack{
		void onBitmapCreate(ImageView iv, Bitmap bitmap, String key, int position);
	}
	
	public void clearCache(){
		ExLog.d(TAG, "clearCache");
		
		if (mBitmapCacheManager != null) {
			mBitmapCacheManager.clearCache();
		}
	}

	private Bitmap getBitmapFromCache(String key) {
		Bitmap bitmap = null;

		if (mBitmapCacheManager != null) {
			bitmap = mBitmapCacheManager.getBitmap(key);
		}

		return bitmap;
	}
	
	/**
	 * Only run() is used: the executor calls it as a Runnable on the executor's own worker thread.
	 */
	public class PhotoLoadThread extends Thread {

		private ProductInfo info;
		private ImageView imageView;
		private int position;
		private BitmapLoadCallBack mExecutorCallBack;

		public PhotoLoadThread(ImageView iv, ProductInfo info, int position, BitmapLoadCallBack callBack) {
			imageView = iv;
			this.info = info;
			this.position = position;
			mExecutorCallBack = callBack;
		}

		@Override
		public void run() {
			super.run();

			Bitmap bitmap = null;
			String fileName = info.imgUrl.replace("/", "_").replace(":", "_");

			String folderPath = CacheHelper.CACHE_EXTERNAL_PATH + CacheHelper.FOLDER_THUMB;
			String fullPath = folderPath + fileName;
			File file = new File(fullPath);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(fullPath);
			}

			if (bitmap == null) {
				{//根据操作是否仅wifi下进行
					// When the wifi-only setting is on and the mobile-network check passes, no
					// download happens. The bitmap stays null, and the cache add and the callback
					// still run with null.
					if (ConfigInit.isWifiSettingEnabled() && SystemUtils.checkMobileNetworkAvailable(MainApp.getContext())) {
						ExLog.d(TAG, "OPREATION_LOAD_PHOTO false");
					}else{
						bitmap = BitmapFunction.getThumbBitmapFromUrl(info.imgUrl);
						
						final Bitmap thumbBitmap = bitmap;
						// Writing the file on a separate thread lets this worker hand the bitmap
						// back without waiting for the disk write.
						new Thread() {
							@Override
							public void run() {
								CacheHelper.saveBitmapToFile(folderPath, thumbBitmap, fileName, Bitmap.CompressFormat.JPEG);
							}
						}.start();
					}
				}
			}

			final Bitmap bm = bitmap;
			if (mHandler != null) {
				// The cache update and the callback run on mHandler's thread, so the callback may
				// touch the ImageView. It also receives the URL key and list position along with
				// the view.
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						if (mBitmapCacheManager != null) {
							mBitmapCacheManager.addToCache(info.imgUrl, bm);
						}

						if (mExecutorCallBack != null) {
							mExecutorCallBack.onBitmapCreate(imageView, bm, info.imgUrl, position);
						}
					}
				});
			}
		}

	}
}

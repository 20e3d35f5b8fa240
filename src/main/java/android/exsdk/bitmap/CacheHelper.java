/*
 * Crops or halves a bitmap on one background thread, writes it as a JPEG into a cache folder on
 * external storage or, failing that, the app's data directory, and reports the saved path to one
 * listener through a Handler. Each request writes the shared volatile mTimeStamp. The worker
 * checks its own stamp before and after the crop, and the Handler checks it again, so only a
 * result whose stamp still matches reaches the listener. dispose clears the listener and the stamp
 * and shuts the executor down. Static helpers also turn a View into a bitmap and delete cached
 * thumbnails on a separate thread.
 */
package android.exsdk.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.otengge.MLog;
import com.android.otengge.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheHelper {

    private static final String TAG = "OfficeToPicture";

	private static final int MESSAGE_FILE_SAVE_COMPLETE = 0;
	private CacheListener mCacheListener;
	/**
	 * Zero means no request is live, so after dispose every posted result fails the Handler's
	 * match until a new request starts; volatile because the worker thread reads what the caller's
	 * thread writes.
	 */
	private volatile long mTimeStamp = 0;

    public static final String CACHE_EXTERNAL_PATH = Environment.getExternalStorageDirectory() + "/.otengge/";
    public static final String FOLDER_THUMB = ".thumb/";
    
    /**
     * Built when the class loads, so MainApp must already have a context by then.
     */
    public static final String CACHE_INTERNAL_PATH = "/data/data/" + MainApp.getContext().getPackageName() + "/.otengge/";

    static {
        // Creates the external root and its thumb subfolder once at class load; a failed mkdirs is
        // ignored here because saveToCache calls mkdirs again before each save.
        File cacheFolder = new File(CACHE_EXTERNAL_PATH);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        cacheFolder = new File(CACHE_EXTERNAL_PATH + FOLDER_THUMB);
        if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
    }
    
	/**
	 * A single thread, so save tasks run one at a time in submission order; dispose sets this to
	 * null.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Created with no looper argument, so it delivers on the looper of the thread that constructs
     * CacheHelper, and the listener runs there.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MESSAGE_FILE_SAVE_COMPLETE:
    			{
					Result result = (Result)msg.obj;
					// 同步
	    			if (result != null && result.timeStamp == mTimeStamp && mCacheListener != null) {
						mCacheListener.onFileSaveComplete(result.fileSavePath);
					}
    			}
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    /**
     * The task may recycle the passed bitmap, either after cropping it or after saving it, so the
     * caller must not draw it afterwards.
     */
    public void startSaveBimtapTask(Bitmap bitmap, String folder, Rect rect, boolean isScale) {
    	// This stamp marks the latest request, and queued or running tasks holding an older stamp
    	// drop their work. Nanoseconds keep two requests in one millisecond apart. After dispose
    	// the stamp is still set, but no task runs.
    	mTimeStamp = System.nanoTime();
    	if (mExecutorService != null) {
    		mExecutorService.execute(new SaveBitmapRunnable(bitmap, folder, rect, isScale, mTimeStamp));
    	}
    }
    
    public void setCacheListener(CacheListener cacheListener) {
    	mCacheListener = cacheListener;
    }
    
    /**
     * The stamp is cleared before shutdown because shutdown still runs queued tasks; with a zero
     * stamp they return at their first check, and a task already past its second check writes its
     * file but its result is dropped.
     */
    public void dispose() {
    	mCacheListener = null;
    	mTimeStamp = 0;
    	if (mExecutorService != null) {
    		mExecutorService.shutdown();
    		mExecutorService = null;
    	}
    }
    
    public interface CacheListener {
    	void onFileSaveComplete(String filePath);
    }
    
    /**
     * As an inner class it reads the outer mTimeStamp and posts to the outer mHandler, so it only
     * works while its CacheHelper exists.
     */
    public class SaveBitmapRunnable implements Runnable {
    	private Bitmap bitmap = null;
    	private String folder = null;
    	private long timeStamp = 0;
    	private Rect mRect = null;
    	private boolean mNeedScale = false;
    	
    	public SaveBitmapRunnable(Bitmap bitmap, String folder, Rect rect, boolean isScale, long timeStamp) {
    		this.bitmap = bitmap;
    		this.folder = folder;
    		mRect = rect;
    		mNeedScale = isScale;
    		this.timeStamp = timeStamp;
    	}
    	
    	@Override
    	public void run() {
    		// 异步
    		if (timeStamp != mTimeStamp) {
    			MLog.d(TAG, "this.timeStamp != mTimeStamp first");
    			return;
    		}
    		Bitmap drawBitmap = null;
    		MLog.d(TAG, "getDrawBitmap convertViewToBitmap end");
    		Rect rect = mRect;
    		try {
    			if (rect != null) {
    				// A rect at least as large as the bitmap in both dimensions passes the bitmap
    				// through; otherwise the region is copied out, for example a 200x100 rect on a
    				// 400x300 bitmap gives 200x100, or 100x50 with the 0.5 scale.
    				if ((rect.right - rect.left >= bitmap.getWidth()) && (rect.bottom - rect.top >= bitmap
							.getHeight())) {
    					drawBitmap = bitmap;
    					bitmap = null;
					} else {
						if (!mNeedScale) {
							drawBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top,
																 rect.right - rect.left,
																 rect.bottom - rect.top);
						} else {
							Matrix matrix = new Matrix();
							matrix.reset(); // 重置matrix到单位矩阵。
							matrix.postScale(0.5f, 0.5f);
							drawBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top,
																		 rect.right - rect.left,
																		 rect.bottom - rect.top,
																		 matrix, false);
							MLog.d(TAG, "getDrawBitmap bitmap = " +
									bitmap.getWidth() + ", height = " + bitmap.getHeight());
						}
						
						// 自然回收原来的bitmap
						if (bitmap != null) {
							// The crop is a new bitmap, so the source can go; the pass-through
							// branches null the field instead so the same bitmap is not recycled
							// again on save.
							bitmap.recycle();
							bitmap = null;
						}
					}
				} else {
    				drawBitmap = bitmap;
    				bitmap = null;
				}
			} catch (Exception e) {
				// When the crop throws, for example on a rect outside the bitmap, drawBitmap stays
				// null, so the save below returns null and that null path is still posted.
				e.printStackTrace();
				MLog.e(TAG, "getDrawBitmap error rect" + rect);
    		}

    		// Second check after the crop; in the pass-through branches drawBitmap is the caller's
    		// own bitmap, which is recycled here.
    		if (timeStamp != mTimeStamp) {
    			MLog.d(TAG, "this.timeStamp != mTimeStamp second");
    			// 自然回收
    			if (drawBitmap != null) {
    				drawBitmap.recycle();
    			}
    			return;
			}
    		
			String fileSavePath = convertBitmapToFile(drawBitmap, folder); // 会自然释放bitmap
			// The result carries this request's stamp so the Handler can reject it if another
			// request started while the file was written.
			Result result = new Result();
			result.fileSavePath = fileSavePath;
			result.timeStamp = timeStamp;
			
			Message msg = new Message();
			msg.what = MESSAGE_FILE_SAVE_COMPLETE;
			msg.obj = result;
			mHandler.sendMessage(msg);
    	}
    	
    };
    
    private class Result {
    	public String fileSavePath;
    	public long timeStamp;
    }

    /**
     * Destroying the cache first makes buildDrawingCache redraw the view's current content; a null
     * view gives a null bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
		MLog.d(TAG, "TimeDectect convertViewToBitmap");
        Bitmap bitmap = null;
        if (view != null) {
            view.destroyDrawingCache();
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
        }
		MLog.d(TAG, "TimeDectect convertViewToBitmap 2");
        return bitmap;
    }

    /**
     * Returns null for a null bitmap; a non-null bitmap is recycled after the save attempt,
     * whether the save succeeded or not.
     */
    public static String convertBitmapToFile(Bitmap bitmap, String folder) {
		MLog.d(TAG, "TimeDectect convertBitmapToFile");
        String filepath = null;
        if (bitmap != null) {
            filepath = saveBitmapToFile(folder, bitmap, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
        }
        return filepath;

    }

    /**
     * Synchronized on the class, so saves through this overload run one at a time across all
     * instances; for folder ".thumb/" the file lands at CACHE_EXTERNAL_PATH + ".thumb/" + millis +
     * ".jpg".
     */
    public static synchronized String saveBitmapToFile(String folder, Bitmap drawingBitmap, Bitmap.CompressFormat picType) {
		MLog.d(TAG, "TimeDectect saveBitmapToFile");
    	String filepath;
    	// 优先存放sdcard下
        filepath = saveToCache(CACHE_EXTERNAL_PATH + folder, drawingBitmap, picType);
        if (filepath == null) {
        	// sdcard上失败，存放在data存储
            filepath = saveToCache(CACHE_INTERNAL_PATH + folder, drawingBitmap, picType);
        }
        return filepath;
    }

	/**
	 * Any exception, such as an unwritable folder, is logged and turned into null so
	 * saveBitmapToFile can fall back to the internal path.
	 */
	private static String saveToCache(String cachePath, Bitmap drawingBitmap,
									  Bitmap.CompressFormat picType) {
		File folderFile = new File(cachePath);
		if (!folderFile.exists()) {
			boolean mkdirs = folderFile.mkdirs();
			MLog.d(TAG, "saveBitmapToFile mkdirs = " + mkdirs);
		}

		String filepath = cachePath + createCacheFileName();
		File file = new File(filepath);
		boolean isSavedSuc = false;
		try {
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// compress returns false without throwing when encoding fails, and that flag alone
				// decides success.
				isSavedSuc = drawingBitmap.compress(picType, 100, fos);
				fos.flush();
			}
			MLog.d(TAG, "TimeDectect saveBitmapToFile saved = " + isSavedSuc);
		} catch (Exception e) {
			MLog.d(TAG, "TimeDectect saveBitmapToFile Exception = " + e.getMessage());
		}

		// 如果保存不成功，返回null
		if (!isSavedSuc) {
			filepath = null;
		}
		return filepath;
	}

	/**
	 * Same write as saveToCache but into a caller-given folder and name, with no fallback and no
	 * class lock; the folder must end with a separator because the name is appended directly.
	 */
	public static String saveBitmapToFile(String folder, Bitmap drawingBitmap, String fileName, Bitmap.CompressFormat picType) {
		File folderFile = new File(folder);
		if (!folderFile.exists()) {
			boolean mkdirs = folderFile.mkdirs();
			MLog.d(TAG, "saveBitmapToFile mkdirs = " + mkdirs);
		}

		String filepath = folder + fileName;
		File file = new File(filepath);
		boolean isSavedSuc = false;
		try {
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				isSavedSuc = drawingBitmap.compress(picType, 100, fos);
				fos.flush();
			}
			MLog.d(TAG, "TimeDectect saveBitmapToFile saved = " + isSavedSuc);
		} catch (Exception e) {
			MLog.d(TAG, "TimeDectect saveBitmapToFile Exception = " + e.getMessage());
		}

		// 如果保存不成功，返回null
		if (!isSavedSuc) {
			filepath = null;
		}
		return filepath;
	}

	/**
	 * Two saves into one folder within the same millisecond get the same name, and the later write
	 * replaces the earlier file.
	 */
	private static String createCacheFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * Starts a new thread on every call and returns before the deletion finishes.
     */
    public static void doDeleteCacheFile() {
        new Thread() {
            @Override
            public void run() {
                deleteExternalCache(FOLDER_THUMB);
                deleteInternalCache(FOLDER_THUMB);
            };
        }.start();
    }

	private static void deleteExternalCache(String folder) {
		File file = new File(CACHE_EXTERNAL_PATH + folder);
		if (!file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		if (files != null) {
			// Only direct children go; a non-empty subfolder stays because File.delete returns
			// false for it rather than throwing.
			for (File child : files) {
				try {
					// 只删除已经转换的图片
					child.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Same steps as deleteExternalCache, applied to the internal path.
     */
    private static void deleteInternalCache(String folder) {
		File file = new File(CACHE_INTERNAL_PATH + folder);
    	if (!file.exists()) {
    		return;
    	}
    	File[] files = file.listFiles();
    	if (files != null) {
    		for (File child : files) {
    			try {
    				// 只删除已经转换的图片
					child.delete();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
		}
    }
}

/*
 * Loads thumbnails for list rows on one background thread and hands each result to the thread that
 * built the manager. A request method first looks in the in-memory cache, which is keyed by file
 * path. On a miss, it shows a placeholder and queues a task keyed by row position. The loader
 * thread takes queued tasks only for rows inside the window that setVisibleRows gives, and it
 * sleeps when it has nothing left to do. Each finished task goes through mHandler, which caches
 * the bitmap and calls the BitmapCallback.
 */
package android.exsdk.bitmap;

import android.content.Context;
import android.exsdk.ExApplication;
import android.exsdk.ExLog;
import android.exsdk.bitmap.cache.BitmapCacheManager;
import android.exsdk.utils.SystemUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.otengge.ConfigInit;
import com.android.otengge.MainApp;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapManager {
	public static final int OPREATION_LOAD_PHOTO = 0;
	public static final int OPREATION_LOAD_PHOTO_ROUND = 1;
	public static final int OPREATION_LOAD_PHOTO_FOLDER = 2;
	public static final int OPREATION_LOAD_VIDEO = 5;
	public static final int OPREATION_LOAD_MUSIC = 6;
	public static final int OPREATION_LOAD_OFFICE_BITMAP = 10;
	/**
	 * Passed to BitmapFunction.toRoundCorner whenever mNeedRoundCorner is set, for round photos
	 * and for videos.
	 */
	private static final int VIDEO_ROUND_CORNER = 28;
	/**
	 * Width and height passed to toShapeBitmap. Videos and music artwork are reshaped only when
	 * either side is larger than this.
	 */
	private static final int VIDEO_THUMBNAIL_WIDTH = 150;

	private static final String TAG = "BitmapManager";

	/**
	 * Used only for office tasks, and it is called on the loader thread with the task's position
	 * and view.
	 */
	private LoadTaskHelper mLoadTaskHelper;

	/**
	 * Holds one pending task per row position. A newer request for the same position replaces the
	 * older one before it is loaded.
	 */
	private ConcurrentHashMap<Integer, LoadTask> mLoadBitmapQueue = null;
	private LoadBitmapThread mLoadBitmapThread = null;
	/**
	 * The next row the loader checks. It moves from mStartRow up to mEndRow, inclusive, and then
	 * wraps back to mStartRow.
	 */
	private int mProcessRow = 0;
	private int mStartRow = 0;
	private int mEndRow = 0;
	/**
	 * Set after one full sweep of the window finds nothing to load. A second empty sweep then
	 * parks the thread, and only setVisibleRows clears it.
	 */
	private boolean mLoadCycle = false;
	private boolean mInit = false;
	private boolean mScroll = false;
	private boolean mNeedRoundCorner = false;

	private BitmapCacheManager mBitmapCacheManager = new BitmapCacheManager(32,
			BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);
	private BitmapCallback mBitmapCallback;
	/**
	 * Handler() with no arguments binds to the Looper of the constructing thread, so results
	 * arrive on that thread and the manager must be built on a thread that has a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final LoadTask task = (LoadTask) msg.obj;
			// A null result is not cached, but the callback still receives it, with the original
			// view and position.
			if (null != mBitmapCacheManager && null != task.obj) {
				mBitmapCacheManager.addToCache(task.path, task.obj);
			}
			if (mBitmapCallback != null) {
				mBitmapCallback.bitmapLoaded(task.obj, task.view, task.path,
						task.position);
			}
		}
	};

	/**
	 * The loader thread starts at once and waits until a task is queued and setVisibleRows has
	 * been called.
	 */
	public BitmapManager() {
		mLoadBitmapQueue = new ConcurrentHashMap<Integer, BitmapManager.LoadTask>();
		mLoadBitmapThread = new LoadBitmapThread();
		mLoadBitmapThread.start();
	}

	public void setNeedRoundCorner(boolean need) {
		mNeedRoundCorner = need;
	}

	public void setDecodeHelper() {

	}

	public void clearCache() {
		ExLog.d(TAG, "clearCache");
		if (mBitmapCacheManager != null) {
			mBitmapCacheManager.clearCache();
		}
	}

	/**
	 * onStop only sets the flag, so loadNotify is needed to wake a waiting thread and let its loop
	 * end. Because the handler is cleared, work still in progress is dropped rather than
	 * delivered.
	 */
	public void release() {
		ExLog.d(TAG, "release");
		if (mLoadBitmapThread != null) {
			mLoadBitmapThread.onStop();
			loadNotify();
		}
		mLoadBitmapThread = null;
		mBitmapCallback = null;
		mBitmapCacheManager = null;
		mHandler = null;
	}

	public interface BitmapCallback {
		public void bitmapLoaded(Bitmap obj, ImageView view, String path,
				int position);
	}

	public void setBitmapCallback(BitmapCallback callback) {
		mBitmapCallback = callback;
	}

	public interface LoadTaskHelper {
		public Bitmap onDealLoadTask(int position, ImageView view);
	}

	public void setLoadTaskHelper(LoadTaskHelper loadTaskHelper) {
		this.mLoadTaskHelper = loadTaskHelper;
	}

	/**
	 * Each request method follows the same pattern: a cache hit is shown at once; otherwise the
	 * resId placeholder is shown and a task is queued for the loader thread. Null view or path
	 * requests are ignored.
	 */
	public void requestPhotoThumbnail(int position, ImageView view,
			String filePath, long mediaId, int resId) {
		if (view == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
			addLoadBitmapTask(position, view, filePath,
					OPREATION_LOAD_PHOTO, mediaId,
					MediaStore.Images.Thumbnails.MICRO_KIND);
		}
	}

	public void requestPhotoThumbnailRound(int position, ImageView view,
			String filePath, long mediaId, int resId) {
		if (view == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
			addLoadBitmapTask(position, view, filePath,
					OPREATION_LOAD_PHOTO_ROUND, mediaId,
					MediaStore.Images.Thumbnails.MICRO_KIND);
		}
	}

	public void requestPhotoFolderThumbnail(int position, ImageView view,
			String filePath, long mediaId, int resId) {
		if (view == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
			addLoadBitmapTask(position, view, filePath,
					OPREATION_LOAD_PHOTO_FOLDER, mediaId,
					MediaStore.Images.Thumbnails.MINI_KIND);
		}
	}

	public void requestVideoThumbnail(int position, ImageView view,
			String filePath, long mediaId, int resId) {
		if (view == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
			addLoadBitmapTask(position, view, filePath,
					OPREATION_LOAD_VIDEO, mediaId,
					MediaStore.Images.Thumbnails.MINI_KIND);
		}
	}

	/**
	 * The cache lookup uses filePath, but the loader finds the artwork by songId and albumId, not
	 * by the path.
	 */
	public void requestMusicThumbnail(int position, ImageView view,
			String filePath, int songId, int albumId, int resId) {
		if (view == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
			addLoadMusicBitmapTask(position, view, filePath,
					OPREATION_LOAD_MUSIC, songId, albumId);
		}
	}

	/**
	 * Office tasks carry mediaId 0, and the bitmap comes from the LoadTaskHelper set by
	 * setLoadTaskHelper.
	 */
	public void requestOfficeThumbnail(int position, ImageView view,
			String filePath, int resId) {
		if (view == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(resId);
			addLoadBitmapTask(position, view, filePath,
					OPREATION_LOAD_OFFICE_BITMAP, 0,
					MediaStore.Images.Thumbnails.MICRO_KIND);
		}
	}

	/**
	 * Calling again with the same rows does nothing after the first time. New rows restart the
	 * scan at startRow and clear mLoadCycle, so rows in the new window are checked again.
	 */
	public void setVisibleRows(int startRow, int endRow) {
		ExLog.d(TAG, "setVisibleRows startRow = " + startRow + ", endRow = "
				+ endRow);

		if (startRow != mStartRow || endRow != mEndRow || !mInit) {
			mStartRow = startRow;
			mProcessRow = mStartRow;
			mEndRow = endRow;
			mLoadCycle = false;
			if (mInit == false) {
				mInit = true;
			}
			this.loadNotify();
		}
	}

	public void setScrollState(boolean scroll) {
		mScroll = scroll;
	}

	/**
	 * One queued request. The loader fills in obj, and the whole task is sent back as Message.obj.
	 */
	private class LoadTask {
		public int operation;
		public int position;
		public String path;
		public long mediaId;
		public long duration;
		public int songId;
		public int albumId;
		public ImageView view;
		public Bitmap obj;
		public int kind;
	}

	private Bitmap getBitmapFromCache(String path) {
		Bitmap bitmap = null;
		if (mBitmapCacheManager != null) {
			bitmap = mBitmapCacheManager.getBitmap(path);
		}
		return bitmap;
	}

	/**
	 * put replaces any task already queued for this position, so only the latest view and path for
	 * a row are loaded.
	 */
	private void addLoadBitmapTask(int position, ImageView view, String path,
			int operation, long mediaId, int kind) {
		LoadTask task = new LoadTask();
		task.operation = operation;
		task.position = position;
		task.path = path;
		task.view = view;
		task.kind = kind;

		if (operation == OPREATION_LOAD_VIDEO) {
			task.mediaId = mediaId;
		} else {
			task.mediaId = mediaId;
		}
		if (mLoadBitmapQueue != null) {
			ExLog.d(TAG, "addLoadBitmapTask position = " + position + ", "
					+ path);
			mLoadBitmapQueue.put(position, task);
			loadNotify();
		}
	}

	private void addLoadMusicBitmapTask(int position, ImageView view,
			String path, int operation, int songId, int albumId) {
		LoadTask task = new LoadTask();
		task.operation = operation;
		task.position = position;
		task.path = path;
		task.view = view;
		task.songId = songId;
		task.albumId = albumId;

		if (mLoadBitmapQueue != null) {
			mLoadBitmapQueue.put(position, task);
			loadNotify();
		}
	}

	/**
	 * mNotified is set under the lock, so goToWait skips its wait when a notify arrives while the
	 * loader is busy. Without it, a task queued during a decode could wait until the next notify.
	 */
	private void loadNotify() {
		try {
			if (mLoadBitmapThread != null) {
				synchronized (mLoadBitmapThread.obj) {
					if (mLoadBitmapThread.holdsLock(mLoadBitmapThread.obj)) {
						mLoadBitmapThread.mNotified = true;
						mLoadBitmapThread.obj.notify();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ExLog.e(TAG, "loadNotify Exception");
		}
	}

	private class LoadBitmapThread extends Thread {
		private boolean mbStop = false;
		/** Set under obj by loadNotify, so a notify that comes while the loader is busy is kept. */
		private boolean mNotified = false;
		public Object obj = new Object();

		public void run() {
			// The background priority keeps decoding below the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// mbStop is checked only once per pass, so a stop takes effect after the current task
			// has finished.
			while (mbStop == false) {
				if (mLoadBitmapQueue.isEmpty()) {
					goToWait();
					continue;
				}
				// Nothing loads until setVisibleRows supplies the rows.
				if (!mInit) {
					goToWait();
					continue;
				}

				// With rows 0 to 5, if row 5 has no task, the row moves to 6, which is past 5, so
				// it wraps to 0. On the first wrap, mLoadCycle becomes true. On a later wrap with
				// nothing loaded, the thread waits. Tasks for rows outside the window stay queued.
				if (!mLoadBitmapQueue.containsKey(mProcessRow)) {
					mProcessRow++;
					if (mProcessRow > mEndRow) {
						mProcessRow = mStartRow;
						if (!mLoadCycle) {
							mLoadCycle = true;
						} else {
							if (mInit) {
								goToWait();
							}
						}
					}
					continue;
				}

				// The task is removed before it is decoded, so a request for this row made during
				// the decode queues a fresh task.
				LoadTask task = mLoadBitmapQueue.remove(mProcessRow);
				mProcessRow++;
				if (mProcessRow > mEndRow) {
					mProcessRow = mStartRow;
				}

				// Read once, so a release meanwhile can't null it between the check and the send.
				Handler handler = mHandler;
				if (task != null) {
					switch (task.operation) {
					case OPREATION_LOAD_PHOTO:
					case OPREATION_LOAD_PHOTO_ROUND:
					case OPREATION_LOAD_PHOTO_FOLDER:
						ExLog.d(TAG, "OPREATION_LOAD_PHOTO postion = "
								+ task.position + ", mediaId = " + task.mediaId
								+ ", path = " + task.path);
						String uniqueKey = task.path.replace("/", "_").replace(
								":", "_");
						String filePath = CacheHelper.CACHE_EXTERNAL_PATH
								+ CacheHelper.FOLDER_THUMB + uniqueKey;
						if (new File(filePath).exists()) {
							task.obj = BitmapFactory.decodeFile(filePath);
						}

						ExLog.d(TAG, "OPREATION_LOAD_PHOTO postion = "
								+ task.position + ", task.obj = " + task.obj);
						if (task.obj == null) {
							// When the wifi setting is on and a mobile network is available,
							// nothing is downloaded. obj stays null, and the callback gets null.
							if (ConfigInit.isWifiSettingEnabled()
									&& SystemUtils
											.checkMobileNetworkAvailable(MainApp
													.getContext())) {
								ExLog.d(TAG, "OPREATION_LOAD_PHOTO false");
							} else {
								task.obj = BitmapFunction.getThumbBitmapFromUrl(task.path);
								if (task.obj != null) {
									final String folderPath = CacheHelper.CACHE_EXTERNAL_PATH
											+ CacheHelper.FOLDER_THUMB;
									// A round photo's download is recycled below, so the save
									// thread gets its own copy.
									final Bitmap thumbBitmap = OPREATION_LOAD_PHOTO_ROUND == task.operation
											? task.obj.copy(task.obj.getConfig(), false) : task.obj;
									// The JPEG is written on its own thread, so file writing does
									// not hold up the next row.
									new Thread() {
										@Override
										public void run() {
											CacheHelper.saveBitmapToFile(folderPath, thumbBitmap, uniqueKey,
													Bitmap.CompressFormat.JPEG);
										}
									}.start();
								}
							}
						}
						// Round photos are reshaped to 150 by 150 and, if asked, given round
						// corners. Each step recycles the bitmap it came from, so only the final
						// bitmap is delivered.
						if (OPREATION_LOAD_PHOTO_ROUND == task.operation) {
							Bitmap photo = null;
							if (task.obj != null) {
								photo = BitmapFunction.toShapeBitmap(task.obj,
										VIDEO_THUMBNAIL_WIDTH,
										VIDEO_THUMBNAIL_WIDTH, false);
								task.obj.recycle();
								task.obj = null;
							}
							if (mNeedRoundCorner) {
								if (photo != null) {
									task.obj = BitmapFunction.toRoundCorner(
											photo, VIDEO_ROUND_CORNER);
									photo.recycle();
								}
							} else {
								task.obj = photo;
							}
						}
						ExLog.d(TAG,
								"OPREATION_LOAD_PHOTO return bitmap = "
										+ task.obj);
						Message msg = new Message();
						msg.obj = task;
						if (handler != null) {
							handler.sendMessage(msg);
						}
						break;
					case OPREATION_LOAD_VIDEO:
						ExLog.d(TAG,
								"LoadBitmapThread OPREATION_LOAD_VIDEO task.path = "
										+ task.path);
						if (task.obj == null) {
							task.obj = getVideoThumbnail(
									ExApplication.getContext(), task.path,
									task.mediaId);
						}
						if (task.obj != null) {
							// For example, a 320 by 240 frame is reshaped to 150 by 150, and the
							// larger source is recycled.
							if (task.obj.getWidth() > VIDEO_THUMBNAIL_WIDTH
									|| task.obj.getHeight() > VIDEO_THUMBNAIL_WIDTH) {
								Bitmap v_photo = null;
								v_photo = BitmapFunction.toShapeBitmap(task.obj,
										VIDEO_THUMBNAIL_WIDTH,
										VIDEO_THUMBNAIL_WIDTH, false);
								if (!task.obj.isRecycled()) {
									task.obj.recycle();
								}
								task.obj = v_photo;
							}
						}

						if (mNeedRoundCorner && task.obj != null) {
							task.obj = BitmapFunction.toRoundCorner(task.obj,
									VIDEO_ROUND_CORNER);
							// On models whose name ends in F-01D, the rounding is applied a second
							// time.
							if (Build.MODEL != null
									&& Build.MODEL.endsWith("F-01D")) {
								if (task.obj != null) {
									task.obj = BitmapFunction.toRoundCorner(
											task.obj, VIDEO_ROUND_CORNER);
								}
							}
						}
						ExLog.d(TAG,
								"LoadBitmapThread OPREATION_LOAD_VIDEO finish task.obj = "
										+ task.obj);
						Message msgVideo = new Message();
						msgVideo.obj = task;
						if (handler != null) {
							handler.sendMessage(msgVideo);
						}
						break;
					case OPREATION_LOAD_MUSIC:
						// Artwork larger than 150 on either side is reshaped in the same way as
						// video thumbnails.
						task.obj = BitmapFunction.getArtwork(
								ExApplication.getContext(), task.songId,
								task.albumId);
						if (task.obj != null) {
							if (task.obj.getWidth() > VIDEO_THUMBNAIL_WIDTH
									|| task.obj.getHeight() > VIDEO_THUMBNAIL_WIDTH) {
								Bitmap v_photo = null;
								v_photo = BitmapFunction.toShapeBitmap(task.obj,
										VIDEO_THUMBNAIL_WIDTH,
										VIDEO_THUMBNAIL_WIDTH, false);
								if (!task.obj.isRecycled()) {
									task.obj.recycle();
								}
								task.obj = v_photo;
							}
						}
						Message msgMusic = new Message();
						msgMusic.obj = task;
						if (handler != null) {
							handler.sendMessage(msgMusic);
						}
						break;
					case OPREATION_LOAD_OFFICE_BITMAP:
						
						try {
							// The loader pauses for 100 ms before each office task. This sleep
							// happens on the loader thread.
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if (mLoadTaskHelper != null) {
							task.obj = mLoadTaskHelper.onDealLoadTask(
									task.position, task.view);
						}
						Message msgLoader = new Message();
						msgLoader.obj = task;
						if (handler != null) {
							handler.sendMessage(msgLoader);
						}
						break;
					}
				}
			}
			ExLog.d(TAG, "LoadBitmapThread THREAD quit" + hashCode());
			// Clears the outer reference once the loop ends, so loadNotify stops locking on this
			// thread.
			mLoadBitmapThread = null;
		}

		/**
		 * mNotified is cleared after the wait, so one notify releases one wait.
		 */
		public void goToWait() {
			synchronized (obj) {
				try {
					ExLog.d(TAG, "LoadBitmapThread THREAD Wait" + hashCode());
					// The stop flag and the notified flag are checked under the lock, so a stop or a
					// notify that came before the wait does not leave the thread blocked.
					if (!mbStop && !mNotified) {
						obj.wait();
					}
					mNotified = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				ExLog.d(TAG, "LoadBitmapThread THREAD Restart" + hashCode());
			}
		}

		/**
		 * The thread is not woken here; a waiting loader also needs loadNotify to return from
		 * obj.wait.
		 */
		public void onStop() {
			mbStop = true;
		}
	}

	/**
	 * The frame comes from BitmapFunction.createVideoThumbnail by path and mediaId. The full frame
	 * is recycled once it has been reshaped to 150 by 150, so null means no frame was found.
	 */
	private Bitmap getVideoThumbnail(Context context, String path, long mediaId) {
		Bitmap bitmap = BitmapFunction.createVideoThumbnail(context, path,
				mediaId);

		if (null != bitmap) {
			Bitmap tmp = bitmap;
			bitmap = BitmapFunction.toShapeBitmap(tmp, VIDEO_THUMBNAIL_WIDTH,
					VIDEO_THUMBNAIL_WIDTH, false);
			tmp.recycle();
			tmp = null;
		}
		return bitmap;
	}

	// Tries the first frame, then sync frames around the middle, skipping
	// frames that are all black or white.
	private Bitmap createVideoThumbnail(Context context, String path,
			long duration) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;
		Bitmap tmpBitmap = null;
		boolean isBlackBitmap = false;
		try {
			// MediaMetadataRetriever is public from API level 10, so earlier systems return null.
			if (Build.VERSION.SDK_INT >= 10) {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(path);
				// getFrameAtTime with no time gives a frame the retriever picks near the start.
				tmpBitmap = retriever.getFrameAtTime();
				if (null != tmpBitmap) {
					if (bitmap == null) {
						bitmap = BitmapFunction.toShapeBitmap(tmpBitmap,
								VIDEO_THUMBNAIL_WIDTH, VIDEO_THUMBNAIL_WIDTH,
								false);
						if (null != bitmap) {
							isBlackBitmap = BitmapFunction
									.isBlackOrWhiteBitmap(bitmap);
							if (isBlackBitmap) {
								tmpBitmap.recycle();
								bitmap.recycle();
								bitmap = null;
								// duration is in microseconds as getFrameAtTime expects, so a
								// 10,000,000 µs video asks for the sync frame at or after
								// 5,000,000 µs.
								tmpBitmap = retriever.getFrameAtTime(
										duration / 2,
										MediaMetadataRetriever.OPTION_NEXT_SYNC);
								if (null != tmpBitmap) {
									if (bitmap == null) {
										bitmap = BitmapFunction
												.toShapeBitmap(tmpBitmap,
														VIDEO_THUMBNAIL_WIDTH,
														VIDEO_THUMBNAIL_WIDTH,
														false);
										if (null != bitmap) {
											isBlackBitmap = BitmapFunction
													.isBlackOrWhiteBitmap(bitmap);
											if (isBlackBitmap) {
												tmpBitmap.recycle();
												bitmap.recycle();
												bitmap = null;
												// If the later frame is also black or white, the
												// sync frame at or before the midpoint is tried.
												// When that one fails too, null is returned.
												tmpBitmap = retriever
														.getFrameAtTime(
																duration / 2,
																MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
												bitmap = BitmapFunction
														.toShapeBitmap(
																tmpBitmap,
																VIDEO_THUMBNAIL_WIDTH,
																VIDEO_THUMBNAIL_WIDTH,
																false);
												if (null != bitmap) {
													isBlackBitmap = BitmapFunction
															.isBlackOrWhiteBitmap(bitmap);
													if (isBlackBitmap) {
														tmpBitmap.recycle();
														bitmap.recycle();
														bitmap = null;
														ExLog.d(TAG,
																"isBlackBitmap = "
																		+ isBlackBitmap);
														return bitmap;
													}
												}
												ExLog.d(TAG,
														"isBlackBitmap = "
																+ isBlackBitmap);
											}
										}
									}
									return bitmap;
								}
							}
						}
					}
					return bitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The full-size frame is always recycled here. Only the reshaped copy in bitmap
			// survives.
			if (null != tmpBitmap) {
				tmpBitmap.recycle();
			}
		}
		return bitmap;
	}
}

/*
 * Wraps the broadcast and content-observer registrations for storage mount and media-scanner
 * events, alarm alerts, a mode-switch broadcast, Wi-Fi and hotspot connectivity, and media library
 * changes, and forwards each to a small listener interface. Each register method stores its
 * listener in a field and then registers a receiver or observer on the context given to the
 * constructor. unRegisterReceiver clears every listener and undoes each registration still held.
 * Receivers call their listeners directly, while the media observers go through mHandler, which
 * debounces bursts into one callback per media type. Because mHandler uses the no-argument Handler
 * constructor, the helper must be built on a thread that has a Looper.
 */
package android.exsdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.exsdk.utils.SystemUtils;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * 一些广播的帮助类
 * 
 * 扫描的广播 媒体变化的广播等等
 * 
 */

public class ExReceiverHelper {
	private static final String TAG = "MainReceiverHelper";
	/** 模式改变的广播Action */
	public static final String ANTEC_ANDIA_SWITCHSTATUS_ACTION = "com.antec.andia.SWITCHSTATUS";
	
	/**
	 * Every register and unregister call goes through this same context, so receivers are removed
	 * from the context they were added to.
	 */
	private Context mContext;
	private WifiBroadcastReceiver mWifiReceiver;
	private WifiStateListener mWifiStateListener;
	private ScanListener mScanLisener;
	private BroadcastReceiver mSDcardReceiver;
	/**
	 * The observer fields stay null until registerMediaChangeReceiver reaches them, and
	 * mFileObserver also stays null when MediaStore.Files is absent; unRegisterReceiver relies on
	 * these nulls to skip unregistering.
	 */
	private MediaContentObserver mPhotoObserver;
	private MediaContentObserver mAudioObserver;
	private MediaContentObserver mVideoObserver;
	private MediaContentObserver mFileObserver;
	private MediaChangeListener mMediaChangeListener;
	private AlarmListener mAlarmListener;
	private AlarmReceiver mAlarmReceiver;
	private AntecListener mAntecListener;
	private AntecReceiver mAntecReceiver;
	
	public ExReceiverHelper(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * 注册扫描媒体库的广播事件
	 */
	public void registerScanReceiver(ScanListener lisenter) {
		mScanLisener = lisenter;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);// 存储卡未卸载就被移除
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED); // 插入U盘
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED); // 完全移除
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); // 拔出U盘
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT); // 请求弹出外部存储
		// Mount and scanner intents carry a file: URI for the volume, and an IntentFilter with
		// actions but no data scheme does not match intents that carry data, so without this line
		// none of these actions would arrive.
		intentFilter.addDataScheme("file");
		mSDcardReceiver = new SDcardReceiver();
		mContext.registerReceiver(mSDcardReceiver, intentFilter);
		
	}
	
	/**
	 * 注册媒体库变化的监听
	 */
	@SuppressLint("NewApi")
	public void registerMediaChangeReceiver(MediaChangeListener listener) {
		this.mMediaChangeListener = listener;
		try {
			// All observers post to mHandler, which turns them into listener callbacks.
			mPhotoObserver = new MediaContentObserver(mHandler, MediaContentObserver.OBSERVER_PHOTO);
			mVideoObserver = new MediaContentObserver(mHandler, MediaContentObserver.OBSERVER_VIDEO);
			mAudioObserver = new MediaContentObserver(mHandler, MediaContentObserver.OBSERVER_AUDIO);
			
			ContentResolver contentResolver = mContext.getContentResolver();
			// Passing false means only changes to the image table URI itself are reported, unlike
			// the files observer below, which also watches descendant URIs.
			contentResolver.registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
					mPhotoObserver);
			contentResolver.registerContentObserver(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
					mVideoObserver);
			contentResolver.registerContentObserver(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
					mAudioObserver);
			
			// 系统没有 MediaStore.Files 时抛出异常，不监听文件变化
			Class.forName("android.provider.MediaStore$Files");
			mFileObserver = new MediaContentObserver(mHandler, MediaContentObserver.OBSERVER_FILE);
			Uri EXTERNAL_CONTENT_URI = MediaStore.Files
					.getContentUri("external");
			// True registers for descendant URIs too, so a change to any single row under the
			// external files table triggers this observer.
			contentResolver.registerContentObserver(EXTERNAL_CONTENT_URI, true,
					mFileObserver);
			ExLog.d(TAG, "EXTERNAL_CONTENT_URI = " + EXTERNAL_CONTENT_URI);
		} catch (Exception e) {
			// When the MediaStore.Files check or any earlier step throws, the observers registered
			// before that point stay registered, later ones stay null, and the exception is only
			// logged.
			e.printStackTrace();
			ExLog.e(TAG, "registerContentObserver Exception");
		}
	}
	
	/**
	 * 注册闹钟广播
	 */
	public void registerAlarmReceiver(AlarmListener listener) {
		mAlarmListener = listener;
		IntentFilter intentFilter = new IntentFilter();
		// The filter and AlarmReceiver accept the same two action strings; an alarm broadcast
		// under any other action is never reported.
		intentFilter.addAction("com.android.alarmclock.ALARM_ALERT");
		intentFilter.addAction("com.android.deskclock.ALARM_ALERT");
		mAlarmReceiver = new AlarmReceiver();
		mContext.registerReceiver(mAlarmReceiver, intentFilter);
	}
	
	/**
	 * 注册中控切换模式的广播
	 */
	public void registerAntecReceiver(AntecListener listener) {
		mAntecListener = listener;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ANTEC_ANDIA_SWITCHSTATUS_ACTION);
		mAntecReceiver = new AntecReceiver();
		mContext.registerReceiver(mAntecReceiver, intentFilter);
	}
	
	/**
	 * 注册wifi 的广播
	 */
	public void registerWifiReceiver(WifiStateListener listener) {
		mWifiStateListener = listener;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The hotspot action is the string constant defined near the end of this class, not a
		// WifiManager field, and carries its own state extra handled in WifiBroadcastReceiver.
		intentFilter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
		mWifiReceiver = new WifiBroadcastReceiver();
		mContext.registerReceiver(mWifiReceiver, intentFilter);
		
	}
	
	/**
	 * 取消广播
	 */
	public void unRegisterReceiver() {
		// Listeners are cleared first so that media messages still queued in mHandler, which are
		// not removed here, find a null listener and are dropped instead of reaching a listener
		// the caller has released.
		mScanLisener = null;
		mAlarmListener = null;
		mMediaChangeListener = null;
		mWifiStateListener = null;
		mAntecListener = null;
		
		// Each registration is undone only when its field is non-null, and the field is then
		// nulled, so this may be called when some or none of the register methods ran, and a
		// second call does nothing more.
		ContentResolver contentResolver = mContext.getContentResolver();
		if (mPhotoObserver != null) {
			contentResolver.unregisterContentObserver(mPhotoObserver);
			mPhotoObserver = null;
		}
		
		if (mVideoObserver != null) {
			contentResolver.unregisterContentObserver(mVideoObserver);
			mVideoObserver = null;
		}
		
		if (mAudioObserver != null) {
			contentResolver.unregisterContentObserver(mAudioObserver);
			mAudioObserver = null;
		}
		
		if (mFileObserver != null) {
			contentResolver.unregisterContentObserver(mFileObserver);
			mFileObserver = null;
		}
		
		if (mSDcardReceiver != null) {
			mContext.unregisterReceiver(mSDcardReceiver);
			mSDcardReceiver = null;
		}
		
		if (mAlarmReceiver != null) {
			mContext.unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
		
		if (mWifiReceiver != null) {
			mContext.unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
		
		if (mAntecReceiver != null) {
			mContext.unregisterReceiver(mAntecReceiver);
			mAntecReceiver = null;
		}
		
	}
	
	/**
	 * 外存挂载变化的回调接口
	 * <p>
	 * 在回调中处理相关事情
	 * 
	 */
	public interface ScanListener {
		/**
		 * 当媒体库扫描完成后的回调
		 */
		public void onSystemMediaScaned();
		
		/**
		 * 当SD卡被手动扫描完成后的回调
		 */
		public void onLocalMediaScaned();
		
		/**
		 * 当SD卡被卸出时调用
		 */
		public void onSdcardUnMounted();
	}
	
	/**
	 * wifi广播回调接口
	 * 
	 * 当现在wifi改变的回调
	 * <p>
	 * 可在回调结束之后 取消注册广播
	 * 
	 */
	public interface WifiStateListener {
		/**
		 * wifi state 发生改变
		 * 
		 * @param isConnected
		 *            是否连接
		 */
		public void onWifiStateChanged(boolean isConnected);
	}
	
	private class WifiBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Last connectivity value reported through onWifiStateChanged(Context). It starts false,
		 * so the first check that finds Wi-Fi or hotspot up reports true, while a first check that
		 * finds both down reports nothing.
		 */
		private boolean mConnected = false;
		
		public WifiBroadcastReceiver() {
			super();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ExLog.d(TAG, "action = " + action);
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// 若WIFI连接成功，返回型值为WifiManager.WIFI_STATE_ENABLED
				int nowState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				ExLog.d(TAG, "action nowState = " + nowState);
				// Only the disabled state is acted on, and it reports false directly without
				// touching mConnected, so a later recheck that finds no link may report false
				// again; enabling and enabled states are ignored here.
				if (nowState == WifiManager.WIFI_STATE_DISABLED) {
					if (mWifiStateListener != null) {
						mWifiStateListener.onWifiStateChanged(false);
					}
				}
				
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// 如果是wifi状态发生改变
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// A missing network-info extra makes this broadcast a no-op.
				if (null != parcelableExtra) {
					// 获取联网状态的NetWorkInfo对象
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					// 获取的State对象则代表着连接成功与否等状态
					NetworkInfo.State state = networkInfo.getState();
					// 判断网络是否已经连接
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					ExLog.d(TAG, "action isConnected = " + isConnected);
					if (isConnected) {
						// 连接上网络
						onWifiStateChanged(context);
						
					} else {
						// The detailed state is compared by its enum name, so in
						// VERIFYING_POOR_LINK nothing is rechecked and the last reported value
						// stands.
						String stateStr = networkInfo.getDetailedState()
								.toString();
						// 处于VERIFYING_POOR_LINK时不处理
						if (stateStr.equals("VERIFYING_POOR_LINK")) {
						} else {
							// 当连接不上
							onWifiStateChanged(context);
						}
						
					}
					
				}
				
			} else if (action.equals(WIFI_AP_STATE_CHANGED_ACTION)) {
				// 热点
				int nowState = intent.getIntExtra(EXTRA_WIFI_AP_STATE,
						1);
				ExLog.d(TAG, "action nowState = " + nowState);
				// Both branches recheck the same way, so the AP state only matters for logging and
				// the outcome comes from SystemUtils. WIFI_AP_STATE_ENABLED is
				// WifiManager.WIFI_STATE_ENABLED plus 10, that is 3 + 10 = 13.
				if (nowState == WIFI_AP_STATE_ENABLED) {
					onWifiStateChanged(context);
				} else {
					// 热点的其它状态
					onWifiStateChanged(context);
				}
			}
			
		}
		
		/**
		 * Rechecks real connectivity through SystemUtils instead of trusting the broadcast, counts
		 * either client Wi-Fi or hotspot as connected, and calls the listener only when mConnected
		 * flips, so repeated broadcasts with the same outcome give a single callback.
		 */
		private void onWifiStateChanged(Context context) {
			boolean wifiIsOk = SystemUtils.judgeWifiIsOK(context);
			boolean wifiApIsOk = SystemUtils.judgeWifiApIsOK(context);
			if (wifiIsOk || wifiApIsOk) {
				if (!mConnected) {
					mConnected = true;
					if (mWifiStateListener != null) {
						mWifiStateListener.onWifiStateChanged(true);
					}
					
				}
				
			} else {
				if (mConnected) {
					mConnected = false;
					if (mWifiStateListener != null) {
						mWifiStateListener.onWifiStateChanged(false);
					}
					
				}
			}
			
		}
	}
	
	/**
	 * Each instance watches one media URI and reports through mHandler messages instead of calling
	 * the listener, so several change notifications within one second collapse into a single
	 * callback.
	 */
	public class MediaContentObserver extends ContentObserver {
		/** 图片 */
		public static final int OBSERVER_PHOTO = 0;
		/** 录影 */
		public static final int OBSERVER_VIDEO = 1;
		/** 音频 */
		public static final int OBSERVER_AUDIO = 2;
		/** 其它文件 */
		public static final int OBSERVER_FILE = 3;
		
		/**
		 * Set from the constructor; a type outside the four constants makes onChange post nothing.
		 */
		private int observerType = -1;
		
		public MediaContentObserver(Handler handler, int type) {
			super(handler);
			observerType = type;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ExLog.d(TAG, "onChange observerType = " + observerType);
			if (observerType == OBSERVER_PHOTO) {
				// Removing the pending message before posting it again restarts the one-second
				// delay: changes at 0 ms, 400 ms and 900 ms give one onPhotoChanged at about 1900
				// ms. The other three branches do the same with their own message code.
				mHandler.removeMessages(MESSAGE_MEDIA_PHOTO_CHANGE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_PHOTO_CHANGE,
						1000);
			} else if (observerType == OBSERVER_VIDEO) {
				mHandler.removeMessages(MESSAGE_MEDIA_VIDEO_CHANGE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_VIDEO_CHANGE,
						1000);
			} else if (observerType == OBSERVER_AUDIO) {
				mHandler.removeMessages(MESSAGE_MEDIA_AUDIO_CHANGE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_AUDIO_CHANGE,
						1000);
			} else if (observerType == OBSERVER_FILE) {
				mHandler.removeMessages(MESSAGE_MEDIA_FILE_CHANGE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_FILE_CHANGE,
						1000);
			}
		}
	}
	
	/**
	 * Maps storage and scanner actions to ScanListener calls; ACTION_MEDIA_MOUNTED passes the
	 * filter but matches no branch, so a mount produces no callback.
	 */
	private class SDcardReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ExLog.d(TAG, "action =" + action);
			if (action != null) {
				// Scanner start and finish both report onSystemMediaScaned, so a scan that sends
				// both broadcasts reaches the listener twice.
				if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
						|| action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
					if (mScanLisener != null) {
						mScanLisener.onSystemMediaScaned();
					}
					
				} else if (action.equals(Intent.ACTION_MEDIA_REMOVED)
						|| action.equals(Intent.ACTION_MEDIA_EJECT)
						|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
						|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
					// Any of the four removal-type actions reports onSdcardUnMounted, so a removal
					// that sends several of them, such as eject then unmounted then removed, calls
					// it once per broadcast.
					if (mScanLisener != null) {
						mScanLisener.onSdcardUnMounted();
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * 媒体变更发生的回调
	 * 
	 * 可根据变更的种类做自己的相关事情
	 * 
	 */
	public interface MediaChangeListener {
		
		/** 图片发生变化 */
		public void onPhotoChanged();
		
		/** 视频发生变化 */
		public void onVideoChanged();
		
		/** 音频发生变化 */
		public void onAudioChanged();
		
		/** 文件发生变化 */
		public void onFileChanged();
		
	}
	
	/** 媒体库变化的消息，延时1秒后回调 */
	private static final int MESSAGE_MEDIA_PHOTO_CHANGE = 0;
	/**
	 * The codes 0 to 3 must stay distinct, because MediaContentObserver cancels pending messages
	 * by code and a shared code would let one media type's change cancel another's.
	 */
	private static final int MESSAGE_MEDIA_VIDEO_CHANGE = 1;
	private static final int MESSAGE_MEDIA_AUDIO_CHANGE = 2;
	private static final int MESSAGE_MEDIA_FILE_CHANGE = 3;
	
	/**
	 * Created during field initialization with no Looper argument, so it binds to the constructing
	 * thread's Looper and delivers the debounced media callbacks on that thread. Each branch
	 * checks the listener again because unRegisterReceiver may have cleared it while a message was
	 * pending.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_MEDIA_PHOTO_CHANGE) {
				if (mMediaChangeListener != null) {
					mMediaChangeListener.onPhotoChanged();
				}
				
			} else if (msg.what == MESSAGE_MEDIA_VIDEO_CHANGE) {
				if (mMediaChangeListener != null) {
					mMediaChangeListener.onVideoChanged();
				}
				
			} else if (msg.what == MESSAGE_MEDIA_AUDIO_CHANGE) {
				if (mMediaChangeListener != null) {
					mMediaChangeListener.onAudioChanged();
				}
				
			} else if (msg.what == MESSAGE_MEDIA_FILE_CHANGE) {
				if (mMediaChangeListener != null) {
					mMediaChangeListener.onFileChanged();
				}
				
			}
			
		}
	};
	
	/**
	 * 闹钟提醒的回调
	 * 
	 * 可在回调结束之后 取消注册广播
	 * 
	 */
	public interface AlarmListener {
		/**
		 * 闹钟响起的提醒
		 */
		public void onAlarmAlert();
	}
	
	private class AlarmReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action returns before the string comparisons; either alarm action then calls
			// onAlarmAlert if a listener is set.
			String action = intent.getAction();
			ExLog.d(TAG, "action =" + action);
			if (action == null) {
				return;
			}
			if (action.equals("com.android.alarmclock.ALARM_ALERT")
					|| action.equals("com.android.deskclock.ALARM_ALERT")) {
				if (mAlarmListener != null) {
					mAlarmListener.onAlarmAlert();
				}
				
			}
		}
		
	}
	
	/**
	 * wifi热点的改变和wifi的改变是两道广播
	 */
	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	/**
	 * Extra int indicating the Wi-Fi AP state. Possible values:
	 * {@link #WIFI_AP_STATE_DISABLED}, {@link #WIFI_AP_STATE_ENABLED},
	 * {@link #WIFI_AP_STATE_ENABLING}, {@link #WIFI_AP_STATE_FAILED}
	 * 
	 */
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
	/**
	 * Wi-Fi AP is disabled.
	 * 
	 * @see #WIFI_AP_STATE_CHANGED_ACTION
	 * 
	 */
	public static final int WIFI_AP_STATE_DISABLED = WifiManager.WIFI_STATE_DISABLED + 10;
	/**
	 * Wi-Fi AP is currently being enabled. The state will change to
	 * {@link #WIFI_AP_STATE_ENABLED} if it finishes successfully.
	 * 
	 * @see #WIFI_AP_STATE_CHANGED_ACTION
	 * 
	 */
	public static final int WIFI_AP_STATE_ENABLING = WifiManager.WIFI_STATE_ENABLING + 10;
	/**
	 * Wi-Fi AP is enabled.
	 * 
	 * @see #WIFI_AP_STATE_CHANGED_ACTION
	 * 
	 */
	public static final int WIFI_AP_STATE_ENABLED = WifiManager.WIFI_STATE_ENABLED + 10;
	/**
	 * Wi-Fi AP is in a failed state. This state will occur when an error occurs
	 * during enabling or disabling
	 * 
	 * @see #WIFI_AP_STATE_CHANGED_ACTION
	 * 
	 */
	public static final int WIFI_AP_STATE_FAILED = WifiManager.WIFI_STATE_UNKNOWN + 10;
	
	/**
	 * 中控的切换模式的监听事件回调
	 */
	public interface AntecListener {
		/**
		 * 中控切换模式时的回调
		 */
		public void onStatusSwicth();
	}
	
	/**
	 * 注册模式切换回调广播
	 */
	private class AntecReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(ANTEC_ANDIA_SWITCHSTATUS_ACTION)) {
				// A missing state extra defaults to -1, which passes the state < 10 test, so the
				// listener is called; 9 and 15 also call it, while 10 to 14 and anything above 15
				// do not.
				int state = intent.getIntExtra("state", -1);
				// 只有 state < 10 或 state == 15 时回调
				if (state < 10 || state == 15) {
					if (mAntecListener != null) {
						mAntecListener.onStatusSwicth();
					}
				}
			}
		}
	}
	
}

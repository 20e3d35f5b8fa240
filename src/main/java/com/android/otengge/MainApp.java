package com.android.otengge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.exsdk.ExApplication;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.otengge.activity.DetailActivity;
import com.android.otengge.activity.MainShowActivity;
import com.android.otengge.activity.SplashActivity;
import com.android.otengge.activity.WebActivity;
import com.android.otengge.sdk.ProductInfo;

import java.util.Scanner;

public class MainApp extends ExApplication {
	private static final String KEY_SHORTCUT = "shortcut";
	private static final String CATALOG_URL = "http://catalog.example/index.php?m=index&a=cate&cid=";

	/**
	 * One catalog page per drawer entry, in DrawerListAdapter.NAVIGATION_TEXT's order.
	 */
	public static final String NAVIGATION_URL[] = {CATALOG_URL + "0", CATALOG_URL + "1",
		CATALOG_URL + "2", CATALOG_URL + "3", CATALOG_URL + "4", CATALOG_URL + "5",
		CATALOG_URL + "6", CATALOG_URL + "7", CATALOG_URL + "8"};

	/**
	 * One per tab, in MainTabActivity's order. The home page uses NAVIGATION_URL, and the mine
	 * page has no list.
	 */
	public static final String TAB_URL[] = {CATALOG_URL + "20", CATALOG_URL + "21",
		NAVIGATION_URL[0], CATALOG_URL + "47", null};

	public static boolean isAddShortCut() {
		return ConfigInit.getPreferences().getBoolean(KEY_SHORTCUT, false);
	}

	/**
	 * Asks the launcher for a home-screen shortcut to the splash screen and remembers that it did.
	 */
	public static void addShortCut() {
		Context context = getContext();
		Intent launch = new Intent(context, SplashActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
		ConfigInit.getPreferences().edit().putBoolean(KEY_SHORTCUT, true).commit();
	}

	/**
	 * The manifest's versionName, or "" when it can't be read.
	 */
	public static String getLocalVersion() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, so "2.10" is newer than "2.9". A missing or
	 * empty part counts as 0.
	 */
	public static int compareVersion(String version, String other) {
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			int diff = Integer.compare(versionPart(parts, i), versionPart(otherParts, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
	}

	/**
	 * The ad-sweep script of res/raw/adsweep as a javascript: URL.
	 */
	public static String getAdSweepString(Context context) {
		Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.adsweep), "UTF-8");
		try {
			return "javascript:" + scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}

	public static void startDetailActivity(Activity activity, ProductInfo info) {
		Intent intent = new Intent(activity, DetailActivity.class);
		intent.putExtra("EXTRA_PRODUCT", info);
		activity.startActivity(intent);
	}

	public static void startWebActivity(Activity activity, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("EXTRA_URL", url);
		activity.startActivity(intent);
	}

	/**
	 * type 0 opens the topic page, 1 the brand sale page.
	 */
	public static void startActiveTopicActivity(Activity activity, int type, ProductInfo info) {
		Intent intent = new Intent(activity, MainShowActivity.class);
		intent.putExtra("EXTRA_TYPE", type);
		intent.putExtra("EXTRA_PRODUCT", info);
		activity.startActivity(intent);
	}

	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}
}

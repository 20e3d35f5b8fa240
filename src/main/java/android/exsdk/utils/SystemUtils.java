/*
 * Static device and network helpers: tablet detection from the screen diagonal, the Wi-Fi MAC as
 * bytes, and checks of Wi-Fi, hotspot, mobile and active network state. They also run a command
 * through su and send a single ping. Every helper except isTablet reads system services from the
 * Context given; isTablet uses MainApp's context and caches its answer.
 */
package android.exsdk.utils;

import android.content.Context;
import android.exsdk.ExLog;
import android.exsdk.ExReceiverHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.otengge.MainApp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class SystemUtils
{
	private static final String TAG = "SystemUtils";
	
	private static boolean isTablet = false;
	/**
	 * Once set, the display is never measured again, and the cached isTablet value is returned.
	 */
	private static boolean init = false;
	public static boolean isTablet(){
		if(init){
			return isTablet;
		}
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) MainApp.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // density is the ratio to 160 dpi, so this is the diagonal in inches. 1280×800 at density
        // 1.0 gives about 1509.4/160 ≈ 9.43, which is over 6, so tablet. 1920×1080 at density 3
        // gives about 2202.9/480 ≈ 4.59, so not a tablet.
        if((Math.sqrt(Math.pow(dm.widthPixels, 2) 
        		+ Math.pow(dm.heightPixels, 2)) / (160*dm.density))> 6){
        	isTablet = true;
        	init = true;
        	return true;
        }else
        {
        	isTablet = false;
        	init = true;
        	return false;
        }
	}
	
	public static byte[] getLocalMacAddress(Context context) {  
        WifiManager wifi = (WifiManager) context  
                .getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        
        byte[] macAddress = null;
        if(info != null)
        {
        	
            String macAddr = info.getMacAddress();  
            // Allocated before the null check, so a null address string yields six zero bytes.
            macAddress = new byte[6];
            if(macAddr != null)
            {
                // Expects six colon-separated hex fields. "0a" gives 10, and "ff" wraps to the
                // byte -1. Fewer than six fields throw ArrayIndexOutOfBoundsException.
                String[] str = macAddr.split(":");
            	for(int i= 0; i<6; i++) 
            	{
           
            		int nValue = Integer.parseInt(str[i], 16);  
            		macAddress[i] = (byte)nValue;
            	
            	}
            }
            Log.d(TAG, "macAddress = "+macAddress[0]+":"+macAddress[1]+":"+macAddress[2]+macAddress[3]+":"+macAddress[4]+":"+macAddress[5]);
        }
        
        return macAddress;  
    } 
	
	public static boolean judgeWifiIsOK(Context context) 
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi counts as usable only when the connection has a nonzero IP address.
        return (wifiManager != null) && (wifiManager.getConnectionInfo() != null) 
        		&& (wifiManager.getConnectionInfo().getIpAddress() != 0);
    }
	
	public static boolean judgeWifiApIsOK(Context context) 
    {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		try {
		    //通过放射获取 getWifiApState()方法   
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			//调用getWifiApState() ，获取返回值
			int state = (Integer) method.invoke(wifiManager);
			if (state == ExReceiverHelper.WIFI_AP_STATE_ENABLED) {
			return true;
			}
			} catch (Exception e) {
			e.printStackTrace();
			}
			return false;
    }
	
	public static boolean isNetworkConnected(Context context){
		boolean b = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// Reports isAvailable of the active network, not whether it is connected.
			b = networkInfo.isAvailable();
		} 
		
		return b;
	}
	
	public static boolean checkMobileNetworkAvailable(Context context){
		boolean b = false;
		State mobileState = null;
		
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try
		{
			// If no mobile NetworkInfo exists, the NullPointerException is swallowed by the empty
			// catch, and the result is false.
			mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if(mobileState == State.CONNECTED ||
					mobileState == State.CONNECTING){
				b = true;
			}
		}
		catch (Exception e)
		{
		}
		return b;
	}
	
	public static boolean checkWifiNetworkAvailable(Context context){
		boolean b = false;
		
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// CONNECTING counts as available as well as CONNECTED.
		State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
		if(wifiState == State.CONNECTED ||
				wifiState == State.CONNECTING){
			b = true;
		}
		return b;
	}
	
	public static boolean rootCommand(String command)  
	{  
	    Process process = null;  
	    DataOutputStream os = null; 
	    try  
	    {  
	        // Writes the command and then "exit" to su's stdin. Success needs su to exit with
	        // status 0. If su cannot be started, the exception is logged and false is returned.
	        process = Runtime.getRuntime().exec("su");  
	        os = new DataOutputStream(process.getOutputStream());  
	        os.writeBytes(command + "\n");  
	        os.writeBytes("exit\n");  
	        os.flush();  
	        if (process.waitFor() != 0) {
	            return false;
	        }
	    } catch (Exception e)  
	    {  
	        Log.e("*** DEBUG ***", "ROOT REE" + e.getMessage());
	        return false;
	    } finally  
	    {  
	        try  
	        {  
	            if (os != null)  
	            {  
	            	os.close();  
	            }  
	            	// When exec threw, process is null, and the resulting exception is absorbed by
	            	// the empty catch.
	            	process.destroy();  
	        } catch (Exception e){  
	        	
	        }  
	    }  
	    Log.i("*** DEBUG ***", "Root SUC ");  
	    return true;  
	}
	
	public static final boolean ping(String ip) {
		String result = null;
		try {
			// -c 是指ping的次数，-w 100 以秒为单位指定超时时间
			Process p = Runtime.getRuntime()
					.exec("ping -c 1 -w 100 " + ip);
			int status = p.waitFor();

			if (status == 0) {
				result = "ping successful~";
				return true;
			} else {
				result = "ping failed~ cannot reach the IP address";
			}
		} catch (IOException e) {
			result = "ping failed~ IOException";
		} catch (InterruptedException e) {
			result = "ping failed~ InterruptedException";
		} finally {
			// Logged on every path, including the successful return.
			ExLog.d(TAG, "ping result = "+result);
		}
		return false;
	}
}

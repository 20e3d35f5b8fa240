/*
 * Process-wide, lazily created store that maps a URL, or a fixed banner key, to a product list.
 * addRefMark and removeRefMark keep a holder count, and clearAll does nothing while that count is
 * nonzero.
 */
package com.android.otengge.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Single
public class ProductDataCache {
	private HashMap<String, List<ProductInfo>> mDataMap = new HashMap<String, List<ProductInfo>>();
	
	private static ProductDataCache mInstance = null;
	private int count = 0; // number of holders; clearAll only clears when it is 0
	
	private ProductDataCache(){
		
	}
	
	public static ProductDataCache getInstance(){
		if(mInstance == null){
			mInstance = new ProductDataCache();
		}
		
		return mInstance;
	}
	
	public void addRefMark(){
		++count;
	}
	
	public void removeRefMark(){
		--count;
	}
	
	/**
	 * Returns the stored list itself, or a new empty list when the key is absent; null comes back
	 * only if null was saved.
	 */
	public List<ProductInfo> getDataFromCache(String url){
		List<ProductInfo> pList = new ArrayList<ProductInfo>();
		
		if(mDataMap != null && mDataMap.containsKey(url)){
			pList = mDataMap.get(url);
		}
		return pList;
	}
	
	public void saveDataToCache(String url, List<ProductInfo> pList){
		if(mDataMap!= null){
			mDataMap.put(url, pList);
		}
	}
	
	/**
	 * Banner data shares the map with URL entries under this key, so clearAll removes it too.
	 */
	private static final String KEY_BANNER = "Banner_Data";
	public void saveBannerData(List<ProductInfo> pList){
		saveDataToCache(KEY_BANNER,pList);
	}
	
	public List<ProductInfo> getBannerData(){
		return getDataFromCache(KEY_BANNER);
	}
	
	public void clearAll(){
		if(count==0 && mDataMap != null){
			mDataMap.clear();
		}
	}
}

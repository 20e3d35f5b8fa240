/*
 * Fetches web pages on one background thread, parses them with jsoup into product, banner or
 * version records, and hands the results to listeners on the thread that created the manager. Each
 * query method wraps a URL in a Task, appends it to a concurrent queue and wakes the worker. The
 * worker drains the queue in order, then waits on its lock object until taskNotify or onStop wakes
 * it. Results reach listeners only through Runnables posted to a Handler, so listener callbacks
 * never run on the worker thread.
 */
package com.android.otengge.sdk;

import android.os.Handler;
import android.os.Message;

import com.android.otengge.MainApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlPaserManager {
	/**
	 * One queued request: id selects the branch in the worker's switch, and url is the page to
	 * fetch; an id outside the four constants is dequeued and dropped.
	 */
	private class Task {
		public int id;
		public String url;
		
		public static final int ID_PASER_HTML = 1;
		public static final int ID_PARSE_PRODUCT_ID = 2;
		public static final int ID_PASER_BANNER = 3;
		public static final int ID_CHECK_APP_VERSION = 4;
		
		
	}
	
	private static final int TIME_OUT_SETTING = 8000;  // connection timeout in ms
	private MyHandler mMyHandler = null;
	private HtmlPaserThread mHtmlPaserThread = null;
	/**
	 * Shared by callers of the query methods and the worker thread; ConcurrentLinkedQueue lets
	 * both use it without holding a lock, and FIFO order means tasks run in the order they were
	 * queued.
	 */
	private Queue<Task> mHtmlUrlQueue = null;
	
	/**
	 * The posted Runnables read these fields when they run, so a listener set or cleared after a
	 * task was queued still decides who gets that result.
	 */
	private ProductPaserListener   mProductPaserListener  = null;
	private BannerPaserListener    mBannerPaserListener   = null;
	private VersionCheckListener   mVersionCheckListener  = null;
	
	public interface ProductPaserListener{
		 public void OnPaserFinish(List<ProductInfo> productInfoList);
	}
	
	public interface BannerPaserListener{
		public void OnPaserFinish(List<ProductInfo> productInfoList);
	}
	
	public interface VersionCheckListener{
		public void OnGetVersionInfo(VersionInfo versionInfo);
	}
	
	public void setProductPaserListener(ProductPaserListener l){
		mProductPaserListener = l;
	}
	
	public void setBannerPaserListener(BannerPaserListener l){
		mBannerPaserListener = l;
	}
	
	public void setVersionCheckListener(VersionCheckListener l){
		mVersionCheckListener = l;
	}
	
	/**
	 * Must be called on a thread with a Looper, because the no-argument Handler constructor binds
	 * to the current thread's Looper; that thread then receives every listener callback. The
	 * worker starts at once and idles until the first task arrives.
	 */
	public HtmlPaserManager() {
		mMyHandler = new MyHandler();
		mHtmlUrlQueue = new ConcurrentLinkedQueue<Task>();
		mHtmlPaserThread = new HtmlPaserThread();
		mHtmlPaserThread.start();
	}
	
	/**
	 * Queues a product-list fetch; the worker retries it once on a network error or an empty
	 * parse, and for the first navigation URL it also parses the banner from the same page.
	 */
	public void queryProductInfo(String url){
		Task task = new Task();
		task.id = Task.ID_PASER_HTML;
		task.url = url;
		
		if(mHtmlUrlQueue != null){
			mHtmlUrlQueue.add(task);
			taskNotify();
		}
	}
	
	/**
	 * Queues a lookup that follows a meta refresh and extracts an id from the final URL; the
	 * worker runs it but posts nothing, so no listener hears the result.
	 */
	public void queryParseProductId(String url){
		Task task = new Task();
		task.id = Task.ID_PARSE_PRODUCT_ID;
		task.url = url;
		
		if(mHtmlUrlQueue != null){
			mHtmlUrlQueue.add(task);
			taskNotify();
		}
	}
	
	public void queryBannerProductInfo(String url){
		Task task = new Task();
		task.id = Task.ID_PASER_BANNER;
		task.url = url;
		
		if(mHtmlUrlQueue != null){
			mHtmlUrlQueue.add(task);
			taskNotify();
		}
	}
	
	public void queryAppVersion(String url){
		Task task = new Task();
		task.id = Task.ID_CHECK_APP_VERSION;
		task.url = url;
		
		if(mHtmlUrlQueue != null){
			mHtmlUrlQueue.add(task);
			taskNotify();
		}
	}
	
	/**
	 * Asks the worker to stop; it finishes the task in hand, then leaves its loop instead of
	 * waiting. Afterwards taskNotify finds no thread and does nothing.
	 */
	public void destory(){
		
		if(mHtmlPaserThread != null){
			mHtmlPaserThread.onStop();
			mHtmlPaserThread = null;
		}
	}
	
	// wakes the worker thread if it is waiting for tasks
	private void taskNotify(){
		try {
			if(mHtmlPaserThread != null){
				synchronized(mHtmlPaserThread.obj){
					if(Thread.holdsLock(mHtmlPaserThread.obj)){
						mHtmlPaserThread.obj.notify();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Has no message handling of its own; it only serves as the target for posted Runnables, which
	 * run on the creating thread's Looper.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		};
	};
	
	/**
	 * Pairs the i-th link inside the element with id ad with the i-th image there, so the list
	 * length follows the link count. A null doc or a missing ad element throws inside the try, and
	 * an empty list is returned; if there are fewer images than links, the products built before
	 * the missing image are kept.
	 */
	private List<ProductInfo> handleBannerPaser(org.jsoup.nodes.Document doc){
		List<ProductInfo> productList = new ArrayList<ProductInfo>();
		
		try {
			Element adElement = doc.getElementById("ad");
			Elements aElements = adElement.select("a");
			Elements imgElements = adElement.select("img");
			
			int l = aElements.size();
			for(int i = 0; i < l; ++i){
				ProductInfo pInfo = new ProductInfo();
				pInfo.href = aElements.get(i).attr("href");
				pInfo.title = aElements.get(i).attr("title");
				pInfo.imgUrl = imgElements.get(i).attr("src").trim();

				productList.add(pInfo);
			}

			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return productList;
	}
	
	/**
	 * Builds one product per T1 element by taking index i from each of the six class lists, which
	 * assumes they line up one-to-one. If any list runs short, get(i) throws and the products
	 * added so far are returned; a null doc yields an empty list.
	 */
	private List<ProductInfo> handleHtmlPaser(org.jsoup.nodes.Document doc){
		List<ProductInfo> productList = new ArrayList<ProductInfo>();
		try{
			Elements prodectsTitle = doc.getElementsByClass("T1");
            Elements prodectsPrice = doc.getElementsByClass("T2");
            Elements prodectsImgSrc = doc.getElementsByClass("T3");
            Elements prodectsLikeNum = doc.getElementsByClass("T4");
            Elements prodectsId = doc.getElementsByClass("T5");
            Elements prodectsDate = doc.getElementsByClass("T6");
            
            
            Elements titleATags = prodectsTitle.select("a");
            Elements imgTags = prodectsImgSrc.select("a");
            
            int l = prodectsTitle.size();
            for(int i = 0; i < l; ++i){
            	ProductInfo pInfo = new ProductInfo();
            	pInfo.href = titleATags.get(i).attr("href");
            	pInfo.title = prodectsTitle.get(i).text();
            	pInfo.price = prodectsPrice.get(i).text();
            	// Example: an image link of a.jpg becomes a.jpg_200x200.jpg.
            	pInfo.imgUrl = imgTags.get(i).attr("href").trim() + "_200x200.jpg";
            	pInfo.likeNum = prodectsLikeNum.get(i).text();
            	pInfo.id = prodectsId.get(i).text();
            	pInfo.date = prodectsDate.get(i).text();
            	productList.add(pInfo);
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return productList;
	}
	
	/**
	 * Returns the id, or null on failure. The content of the first meta refresh tag is cut after
	 * its first '=', so 0;url=next.html gives next.html. That page is fetched and the id is read
	 * from its base URI between id= and the first &, so ?id=42&s=1 gives 42. With no refresh tag
	 * nextUrl stays null and connect throws; an & before id= makes substring throw; both are
	 * caught.
	 */
	private String handleProductIdPaser(String url){
		String productId = null;
		try{
		Connection connection = Jsoup.connect(url);
		org.jsoup.nodes.Document doc = connection.get();
		Elements metaTags = doc.select("meta");
		String nextUrl = null;
		int l = metaTags.size();
		for(int i = 0; i < l; ++i){
			String httpEquiv = metaTags.get(i).attr("http-equiv");
			if(httpEquiv.equals("refresh")){
				
				String content = metaTags.get(i).attr("content");
			
				int index = content.indexOf("=");
				nextUrl = content.substring(index+1);
				break;
			}
		}
		
		Connection nextConn = Jsoup.connect(nextUrl).timeout(TIME_OUT_SETTING);
		org.jsoup.nodes.Document nextDoc = nextConn.get();
		String baseUri = nextDoc.baseUri();
		
		int index = baseUri.indexOf("id=");
		int lastIndex = baseUri.indexOf("&");
		productId = baseUri.substring(index+3, lastIndex);
		
		
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return productId;
	}
	
	/**
	 * Reads the name and link of the first anchor on the page; with no anchors or a failed fetch,
	 * the caught exception leaves a VersionInfo whose fields are null.
	 */
	private VersionInfo handleVersionCheck(String url){
		VersionInfo info = new VersionInfo();
		
		try{
			Connection connection = Jsoup.connect(url).timeout(TIME_OUT_SETTING);
			org.jsoup.nodes.Document doc = connection.get();
			Elements aElements = doc.select("a");
			info.href = aElements.get(0).attr("href");
			info.appName = aElements.get(0).text();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * obj is the monitor the worker waits on and the one that taskNotify and onStop notify.
	 */
	private class HtmlPaserThread extends Thread {
		public Object obj = new Object();
		private boolean mbStop = false;
	
		@Override
		public void run() {
			while (!mbStop) {
	
				// Each pass handles one task, and every case ends in continue, so the loop returns
				// at once for the next task and reaches goToWait only when the queue was found
				// empty.
				if (!mHtmlUrlQueue.isEmpty()) {
					try {
						Task task = mHtmlUrlQueue.poll();
						switch(task.id){
						case Task.ID_PASER_HTML:
							// Two attempts: an IOException on the first skips to the second. On
							// the second attempt doc stays null, the parsers catch the resulting
							// failure, and an empty list is posted.
							for(int j=0; j < 2; j++){
								org.jsoup.nodes.Document doc = null;
								try {
									Connection connection = Jsoup.connect(task.url).timeout(TIME_OUT_SETTING);
		
									doc = connection.get();
		
								} catch (IOException e) {
									e.printStackTrace();
									if(j == 0){
										continue;
									}
								}
								
								// the banner is only parsed on the first navigation page
								List<ProductInfo> bannerProductInfoList = null;
								boolean needQueryBanner= false;
								if(task.url.equals(MainApp.NAVIGATION_URL[0])){
									needQueryBanner = true;
								}
								if((needQueryBanner)){
									 bannerProductInfoList = handleBannerPaser(doc);
								}
								List<ProductInfo> productInfoList = handleHtmlPaser(doc);
								
								if(j == 0 && productInfoList != null && productInfoList.size() == 0){  // an empty first result is retried once
									continue;
								}
								
								if(mMyHandler != null){
									// Final copies let the Runnable capture this attempt's values.
									final boolean hasBanner = needQueryBanner;
									final List<ProductInfo> bannerList = bannerProductInfoList;
									final List<ProductInfo> productList = productInfoList;
									mMyHandler.post(new Runnable() {
										public void run() {
											// bannerList is only set when hasBanner is true.
											if(mBannerPaserListener != null && hasBanner){
												mBannerPaserListener.OnPaserFinish(bannerList);
											}
											if(mProductPaserListener != null){
												mProductPaserListener.OnPaserFinish(productList);
											}
										}
									});
								}
								
								// Once a result is posted, the retry loop ends.
								break;
							}
							
							continue;
						case Task.ID_PARSE_PRODUCT_ID:
							handleProductIdPaser(task.url);
							continue;
							
						case Task.ID_PASER_BANNER:
							org.jsoup.nodes.Document doc2 = null;
							try {
								Connection connection = Jsoup.connect(task.url).timeout(TIME_OUT_SETTING);
	
								doc2 = connection.get();
	
							} catch (IOException e) {
								e.printStackTrace();
				
							}
							
							// A failed fetch leaves doc2 null, which handleBannerPaser turns into
							// an empty list; that list is still posted, with no retry.
							final List<ProductInfo> productInfoList2 = handleBannerPaser(doc2);
							if(mMyHandler != null){
								mMyHandler.post(new Runnable() {
									public void run() {
										if(mBannerPaserListener != null){
											mBannerPaserListener.OnPaserFinish(productInfoList2);
										}
									}
								});
							}
							
							continue;
							
						case Task.ID_CHECK_APP_VERSION:
							// A VersionInfo is posted even when the fetch failed, so the listener
							// may receive null fields.
							final VersionInfo info = handleVersionCheck(task.url);
							
							if(mMyHandler != null){							
								
								mMyHandler.post(new Runnable() {
									public void run() {
										if(mVersionCheckListener != null){
											mVersionCheckListener.OnGetVersionInfo(info);
										}
									}
								});
							}
							
							continue;
						default:
							continue;
						}
						
						
					} catch (Exception e) {
						// An unexpected exception in one task drops only that task and does not
						// end the worker.
						e.printStackTrace();
						continue;
					}
				}
	
				goToWait();
			}
		}
	
		/**
		 * Blocks until taskNotify or onStop notifies obj; any exception, interruption included, is
		 * printed and the loop checks again.
		 */
		public void goToWait() {

			synchronized (obj) {
				try {
					// mbStop is read under the same lock onStop sets it under, and the queue under
					// the lock taskNotify takes, so a stop or a task that came first is not missed
					// by waiting.
					if (!mbStop && mHtmlUrlQueue.isEmpty()) {
						obj.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
		/**
		 * Sets the flag and notifies under obj, so a worker blocked in goToWait returns and then
		 * leaves its loop.
		 */
		public void onStop() {
			synchronized (obj) {
				mbStop = true;
				obj.notify();
			}
		}
	}
}

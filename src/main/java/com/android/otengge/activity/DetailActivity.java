/*
 * Shows a web page for a product or for a plain URL inside a custom-titled screen. onCreate builds
 * the title bar and the bottom bar and wraps the WebView in an ExWebManager. It then loads either
 * the product's href, with its price shown in the bottom bar, or the EXTRA_URL string. The buttons
 * and the back key all act through that one manager. Its state listener drives the progress bar
 * and enables the forward and back arrows as pages start and finish, and the manager is destroyed
 * with the activity.
 */
package com.android.otengge.activity;

import android.annotation.SuppressLint;
import android.exsdk.ExWebManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.sdk.umeng.UActivity;

public class DetailActivity extends UActivity {
	private static final String  TAG = "DetailActivity";
	private ProductInfo mProductInfo;
	private TextView mGoToButton;
	private ImageView mForwordButton;
	private ImageView mBackwordButton;
	private ImageView mFreshButton;
	private ProgressBar mProgressBar;
	private View mBottonBar;
	private View mSplitView;
	private TextView mPriceText;
	/**
	 * Set only in initWebView, which is why every handler checks it for null before use.
	 */
	private ExWebManager mWebManager;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		// initWebView must run before the extras are read, since it creates mWebManager and finds
		// mPriceText, which the load and price steps below depend on.
		initActionBar();
		initWebView();
		mProductInfo = (ProductInfo)getIntent().getSerializableExtra("EXTRA_PRODUCT");
		if(mProductInfo != null){
			if(mPriceText != null){
				mPriceText.setText(highlight(getString(R.string.detail_price) + mProductInfo.price));
			}
			if(mWebManager != null){
				mWebManager.loadUrl(mProductInfo.href);
			}
		}else{
			// Without a product extra the page comes from the EXTRA_URL string instead, and no
			// price text is set.
			String url = getIntent().getStringExtra("EXTRA_URL");
			if(mWebManager != null){
				mWebManager.loadUrl(url);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key first walks back through the page history and only leaves the activity once
		// there is nothing left to go back to.
		if(mWebManager != null && mWebManager.canGoBack()){
			mWebManager.goBack();
		}else{
			super.onBackPressed();
		}
	}	
	
	@Override
	protected void onDestroy() {
		if(mWebManager != null){
			// The manager is destroyed before the activity's own teardown runs.
			mWebManager.destroy();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initActionBar() {
		// The custom title bar is set up only on API 11 and up; on older devices mFreshButton
		// stays null and there is no title back or refresh control.
		if (Build.VERSION.SDK_INT >= 11) {
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFF7F00));
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setCustomView(R.layout.detail_title_bar);
			View view = getActionBar().getCustomView();
			view.findViewById(R.id.detail_title_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title back button closes the screen outright, unlike the back key, which
					// steps through page history first.
					DetailActivity.this.finish();
				}
			});
			mFreshButton = (ImageView)view.findViewById(R.id.detail_title_refresh);
			mFreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mWebManager != null){
						mWebManager.reload();						
					}					
				}			
			});
		}		
	}

	private void initWebView() {
		mSplitView = findViewById(R.id.detail_split_line);
		mBottonBar = findViewById(R.id.detail_bottom_bar);
		// The price and navigation views are looked up inside the bottom bar, so the layout must
		// place them there.
		mPriceText = (TextView)mBottonBar.findViewById(R.id.detail_price);
		mGoToButton = (TextView)mBottonBar.findViewById(R.id.detail_goto);
		mGoToButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebManager != null){
					mWebManager.reload();
				}
			}			
		});
		mForwordButton = (ImageView)mBottonBar.findViewById(R.id.detail_go_forward);
		mForwordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows act only when the history allows it, and updateGoButtonState disables
				// them to match.
				if(mWebManager != null && mWebManager.canGoForward()){
					mWebManager.goForward();
				}
			}			
		});
		mBackwordButton = (ImageView)mBottonBar.findViewById(R.id.detail_go_backward);
		mBackwordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebManager != null && mWebManager.canGoBack()){
					mWebManager.goBack();
				}
			}			
		});
		mWebView = (WebView)findViewById(R.id.detail_webview);
		mProgressBar = (ProgressBar)findViewById(R.id.detail_loading_progress);
		mWebManager = new ExWebManager(mWebView);
		mWebManager.setWebStateListener(new ExWebManager.WebStateListener() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {				
			}
			@Override
			public void onReceivedIcon(WebView webView, Bitmap icon) {				
			}
			@Override
			public void onReceivedHttpAuthRequest(WebView webView,
					HttpAuthHandler handler, String host, String realm) {				
			}
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				if(mProgressBar != null){
					mProgressBar.setProgress(newProgress);
				}
				if(mProgressBar != null){
					// The bar stays visible while loading and is hidden only once progress reaches
					// exactly 100.
					mProgressBar.setVisibility(newProgress != 100 ? View.VISIBLE : View.GONE);
				}
			}
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {				
				// Refreshing the arrows on both page start and page finish keeps them in step with
				// the history after each navigation.
				updateGoButtonState();
			}
			@Override
			public void onPageFinished(WebView webView, String url) {
				// run the app's script on the loaded page
				webView.loadUrl(MainApp.getAdSweepString(DetailActivity.this));
				webView.invalidate();
				updateGoButtonState();
			}
		});
	}
		
	// enlarges the price digits after the currency sign, up to the decimal point
	private SpannableStringBuilder highlight(String priceText){
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(priceText);  
		int pos = priceText.indexOf("\uffe5");
		int endpos = priceText.indexOf(".");
	    int priceLargeSize = (int)getResources().getDimension(R.dimen.price_large_size);
	    CharacterStyle absoluteSizeSpan; 
		if(endpos == -1){
			absoluteSizeSpan = new AbsoluteSizeSpan(priceLargeSize); 
			spannableStringBuilder.setSpan(absoluteSizeSpan, pos + 1, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		}else{
			absoluteSizeSpan = new AbsoluteSizeSpan(priceLargeSize); 
			spannableStringBuilder.setSpan(absoluteSizeSpan, pos + 1, endpos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  			
		}
		return spannableStringBuilder;
	}
	
	protected void displayBottomActionBar(boolean visibility) {
		if(mBottonBar != null){
			// The bottom bar and the split line are always hidden or shown together; WebActivity
			// calls this to hide both.
			mBottonBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
		if(mSplitView != null){
			mSplitView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
	
	private void updateGoButtonState(){
		if(mWebManager != null){
			if(mForwordButton != null){
				// Each arrow is enabled only when the manager can move that way in the history.
				mForwordButton.setEnabled(mWebManager.canGoForward());
			}
			if(mBackwordButton != null){
				mBackwordButton.setEnabled(mWebManager.canGoBack());
			}
		}
	}

	@Override
	public String geActivityName() {
		// This is the screen name reported through geActivityName, and WebActivity overrides it.
		return "宝贝详情";
	}
}

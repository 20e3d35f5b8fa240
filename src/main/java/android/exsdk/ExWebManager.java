/*
 * The constructor turns JavaScript on and installs a WebViewClient and a WebChromeClient, and
 * their six overrides each pass one event to the listener field. Page start, page finish and HTTP
 * auth arrive through the first client; title, icon and progress arrive through the second. Each
 * override reads the field when its event fires, so while the field is null the event is dropped.
 * The other public methods pass navigation straight to the same WebView.
 */
package android.exsdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives one WebView: pages open inside it with JavaScript on, and its clients' events go to the
 * WebStateListener.
 */
public class ExWebManager {
	private WebView mWebView;
	/**
	 * Null until setWebStateListener is called. The anonymous clients capture this manager rather
	 * than the listener, so a new listener takes effect from the next event.
	 */
	private WebStateListener mWebStateListener;

	public interface WebStateListener {
		public void onReceivedTitle(WebView webView, String title);

		public void onReceivedIcon(WebView webView, Bitmap icon);

		/**
		 * The handler goes to the listener as received. The override does not call the base
		 * client's default, so proceeding with or cancelling the request is left to the listener.
		 */
		public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm);

		public void onProgressChanged(WebView webView, int newProgress);

		public void onPageStarted(WebView webView, String url, Bitmap favicon);

		public void onPageFinished(WebView webView, String url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public ExWebManager(WebView webView) {
		mWebView = webView;
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Because a WebViewClient is set, links the page follows load in this WebView instead of
		// going to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mWebStateListener != null) {
					mWebStateListener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mWebStateListener != null) {
					mWebStateListener.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				if (mWebStateListener != null) {
					mWebStateListener.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mWebStateListener != null) {
					mWebStateListener.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				if (mWebStateListener != null) {
					mWebStateListener.onReceivedIcon(view, icon);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mWebStateListener != null) {
					mWebStateListener.onProgressChanged(view, newProgress);
				}
			}
		});
	}

	public void setWebStateListener(WebStateListener listener) {
		mWebStateListener = listener;
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void reload() {
		mWebView.reload();
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	public boolean canGoForward() {
		return mWebView.canGoForward();
	}

	public void goForward() {
		mWebView.goForward();
	}

	public void destroy() {
		mWebView.destroy();
	}
}

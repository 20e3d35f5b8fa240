/*
 * Shows one product list page inside a fragment. The title and source URL come from the fragment
 * arguments, and any cached products for that URL fill the list at once; a fetch through
 * HtmlPaserManager runs only when the cache holds nothing. refresh() starts the fetch, hides the
 * alert text and shows the progress area. The parser listener then pushes the new list into the
 * adapter, stores it in ProductDataCache under the same URL, shows the alert when the list is
 * empty and hides the progress area. initGridView must run before refresh(), because it creates
 * the parser manager; without it refresh() only toggles views.
 */
package com.android.otengge.activity.fragment;

import android.annotation.SuppressLint;
import android.exsdk.adapter.ExBaseAdapter;
import android.exsdk.utils.SystemUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.otengge.MLog;
import com.android.otengge.R;
import com.android.otengge.activity.adapter.ProductAdapterEx;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductDataCache;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.sdk.umeng.UFragment;
import com.android.otengge.tablet.adapter.TabletProductAdapterEx;

import java.util.List;

/**
 * 产品子页面
 */
public class FragmentSubPageEx extends UFragment {

	private static final String TAG = "FragmentSubPage";
	private List<ProductInfo> mProductInfoList = null;
	private ListView mListView;
	private ExBaseAdapter mProductAdapter;
	private HtmlPaserManager mHtmlPaserManager;
	private String mCurUrl = "";
	private TextView mAlertText;
	private View mProgressArea;

	private TextView mMiddleTitle;
	private TextView mTitleName;
	
	private String mTitle = "default";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle, or getArguments() returns null
		// and this line throws. mCurUrl is the cache key both for this read and for the save after
		// a parse.
		mTitle = getArguments().getString("EXTRA_TITLE");
		mCurUrl = getArguments().getString("EXTRA_URL");
		mProductInfoList = ProductDataCache.getInstance().getDataFromCache(mCurUrl);
		
		View view = inflater.inflate(R.layout.fragment_sub_page_ex, null);

		initGridView(view);
		initActionBar();
		setTitle(mTitle);

		// A null or empty cache entry triggers a fetch. A non-empty entry is shown as it is, with
		// no request, until the user taps refresh.
		if (mProductInfoList == null || mProductInfoList.size() == 0) {
			refresh();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Nulling the adapter also makes a parse that finishes after the view is gone skip the
		// adapter update, the cache save and the mProductInfoList update in OnPaserFinish.
		if (mProductAdapter != null) {
			mProductAdapter.clear(true);
			mProductAdapter = null;
		}
	}

	private void initGridView(View view) {

		mProgressArea = view.findViewById(R.id.progress_area);
		mAlertText = (TextView) view.findViewById(R.id.alert_text);
		// The alert text appears after an empty parse result, and tapping it retries the fetch.
		mAlertText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// 列表视图
		mListView = (ListView) view.findViewById(R.id.product_list);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.product_header_sub, null);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(v);
		
		// Tablets get a different adapter class; the rest of the fragment uses either one only
		// through ExBaseAdapter.
		if (SystemUtils.isTablet()) {
			mProductAdapter = new TabletProductAdapterEx(getActivity());
		}else{
			mProductAdapter = new ProductAdapterEx(getActivity());
		}
		mProductAdapter.setAbsListView(mListView);
		mProductAdapter.updateData(mProductInfoList);
		mListView.setAdapter(mProductAdapter);
		// The adapter also serves as the list's scroll listener.
		mListView.setOnScrollListener(mProductAdapter);

		mHtmlPaserManager = new HtmlPaserManager();
		mHtmlPaserManager.setProductPaserListener(new HtmlPaserManager.ProductPaserListener() {

			@Override
			public void OnPaserFinish(List<ProductInfo> list) {
				MLog.d(TAG, "OnPaserFinish list");

				if (mProductAdapter != null) {
					mProductAdapter.updateData(list);
					mProductAdapter.notifyDataSetInvalidated();
					
					//保存缓存数据
					ProductDataCache.getInstance().saveDataToCache(mCurUrl, list);
					
					mProductInfoList = list;
				}
				
				// A null or empty result shows the alert as a tap-to-retry hint. The progress area
				// is hidden whether or not the list was empty.
				if ((list == null || list.size() == 0) && mAlertText != null) {
					mAlertText.setVisibility(View.VISIBLE);
				}
				
				if (mProgressArea != null) {
					mProgressArea.setVisibility(View.INVISIBLE);
				}
			}
		});
		MLog.d(TAG, "startPaser");
	}

	public void setTitle(CharSequence title) {
		// mMiddleTitle is set only by initActionBar on API 11 and above when the action bar has a
		// custom view; otherwise the title is dropped.
		if (Build.VERSION.SDK_INT >= 11) {
			if (mMiddleTitle != null) {
				mMiddleTitle.setText(title);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void initActionBar(){
		if (Build.VERSION.SDK_INT >= 11) {
			// getActionBar() needs API 11, hence the version check and the NewApi suppression. The
			// middle text replaces the logo, the title name and toggle are hidden, and the refresh
			// button reruns refresh().
			View view = getActivity().getActionBar().getCustomView();
			if (view != null) {
				view.findViewById(R.id.title_logo_middle).setVisibility(View.GONE);
				mMiddleTitle = (TextView) view.findViewById(R.id.title_text_middle);
				mMiddleTitle.setVisibility(View.VISIBLE);

				mTitleName = (TextView) view.findViewById(R.id.title_name);
				mTitleName.setVisibility(View.INVISIBLE);
				
				view.findViewById(R.id.title_toggle).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.title_refresh).setVisibility(View.VISIBLE);
				
				view.findViewById(R.id.title_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh();
					}
				});
			}
		}
	}
	
	/**
	 * Only the request goes through the parser manager. The result arrives later in OnPaserFinish,
	 * which hides the progress area shown here.
	 */
	private void refresh(){
		if (mHtmlPaserManager != null) {
			mHtmlPaserManager.queryProductInfo(mCurUrl);
		}
		
		if (mAlertText != null) {
			mAlertText.setVisibility(View.GONE);
		}
		if (mProgressArea != null) {
			mProgressArea.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public String getFragmentName() {
		// Returns the title read from the arguments; "default" stays only until onCreateView has
		// run.
		return mTitle;
	}

}

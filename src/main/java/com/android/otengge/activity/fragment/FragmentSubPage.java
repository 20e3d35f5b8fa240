/*
 * A sub page that shows a grid of products for the URL passed in the fragment arguments, with the
 * title also taken from the arguments. onCreateView sets up the grid, the adapter and the parser,
 * then the action bar, then the title and URL. It queries only if no list is kept from an earlier
 * view. Unlike the home page there is no queue of asked URLs: every parser answer replaces the
 * grid as it arrives, and tapping an item opens its detail page.
 */
package com.android.otengge.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.otengge.MLog;
import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.activity.adapter.ProductAdapter;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductInfo;

import java.util.List;

public class FragmentSubPage extends Fragment{
	private static final String TAG = "FragmentSubPage";
    private ProductAdapter mProductAdapter;
	private TextView mTitleName;
	private TextView mMiddleTitle;
	private ProgressBar mProgressBar;
	private GridView mGridView;
	private HtmlPaserManager mHtmlPaserManager;
	/**
	 * This field outlives onDestroyView, so a recreated view starts from the last list received
	 * and skips the query.
	 */
	private List<ProductInfo> mProductInfoList = null;
	private String mCurUrl = "";
	
	@Override                                        
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_page, null);
		initGridView(view);
		// The action bar is set up before setTitle, because it is what assigns mMiddleTitle.
		initActionBar();
		String title = getArguments().getString("EXTRA_TITLE");
		setTitle(title);
		// The URL has to be read before refresh, which queries mCurUrl.
		mCurUrl = getArguments().getString("EXTRA_URL");
		if (mProductInfoList == null || mProductInfoList.size() == 0) {
			refresh();
		}
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mProductAdapter != null) {
			mProductAdapter.clear(true);
			mProductAdapter = null;
		}
	}
	 
    private void initGridView(View view) {
    	mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    	mGridView = (GridView) view.findViewById(R.id.product_list);
    	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An item is opened only when the adapter returns a non-null product for the
				// tapped position.
				ProductInfo info = mProductAdapter.getItem(position);
				if (info !=  null) {
					MainApp.startDetailActivity(getActivity(), info);
				}
			}
		});
        mProductAdapter = new ProductAdapter(getActivity());
        mProductAdapter.setAbsListView(mGridView);
        mProductAdapter.updateData(mProductInfoList);
        mGridView.setAdapter(mProductAdapter);
        mGridView.setOnScrollListener(mProductAdapter);
    	mHtmlPaserManager = new HtmlPaserManager();
        mHtmlPaserManager.setProductPaserListener(new HtmlPaserManager.ProductPaserListener() {
			
			@Override
			public void OnPaserFinish(List<ProductInfo> list) {
				MLog.d(TAG, "OnPaserFinish list");
				// After onDestroyView the adapter is null, so a late answer does not touch the
				// grid or the stored list.
				if (mProductAdapter != null) {
					mProductAdapter.updateData(list);
					mProductAdapter.notifyDataSetInvalidated();
					mProductInfoList = list;
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		});            
        MLog.d(TAG, "startPaser");
    }
	
	public void setTitle(CharSequence title) {
		if (mMiddleTitle != null) {
			mMiddleTitle.setText(title);
		}
	}
	
	@SuppressLint("NewApi")
	private void initActionBar() {
		// Swaps the logo for a middle title and shows only the refresh button. The toggle and name
		// are set to INVISIBLE, so they keep their space in the bar.
		View customView = getActivity().getActionBar().getCustomView();
        if (customView != null) {
        	customView.findViewById(R.id.title_logo_middle).setVisibility(View.GONE);
        	mMiddleTitle = (TextView) customView.findViewById(R.id.title_text_middle);
        	mMiddleTitle.setVisibility(View.VISIBLE);
        	mTitleName = (TextView) customView.findViewById(R.id.title_name);
        	mTitleName.setVisibility(View.INVISIBLE);
        	customView.findViewById(R.id.title_toggle).setVisibility(View.INVISIBLE);
        	customView.findViewById(R.id.title_refresh).setVisibility(View.VISIBLE);
        	customView.findViewById(R.id.title_refresh).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						refresh();
					}
				});
        }
	}
	
	/**
	 * Each call sends a new query and shows the progress bar. The answers replace the grid in the
	 * order they arrive.
	 */
	private void refresh() {
		if (mHtmlPaserManager != null) {
			mHtmlPaserManager.queryProductInfo(mCurUrl);
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
    }
}

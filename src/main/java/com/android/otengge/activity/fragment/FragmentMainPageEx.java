/*
 * A home page that shows a product list under a banner header, with a side drawer for picking
 * which navigation entry to show. mCurPosition indexes both MainApp.NAVIGATION_URL and
 * DrawerListAdapter.NAVIGATION_TEXT, so one index picks the entry's URL and its title. Picking an
 * entry from the drawer, a header tab or onTabClick shows that URL's cached products at once. If
 * the cache is empty, it queues the URL and asks HtmlPaserManager for the products. Parser answers
 * come back through the listeners set in initGridView, which check the queue and the views before
 * they touch the screen or the cache.
 */
package com.android.otengge.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.exsdk.adapter.ExBaseAdapter;
import android.exsdk.utils.SystemUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.otengge.MLog;
import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.activity.adapter.DrawerListAdapter;
import com.android.otengge.activity.adapter.ProductAdapterEx;
import com.android.otengge.activity.adapter.ProductHeader;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductDataCache;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.sdk.umeng.UFragment;
import com.android.otengge.tablet.adapter.TabletProductAdapterEx;

import java.util.LinkedList;
import java.util.List;

public class FragmentMainPageEx extends UFragment{
	private static final String TAG = "MainActivity";
	private DrawerLayout mDrawerLayout;
	private ListView mLeftDrawerList;
    private ExBaseAdapter mProductAdapter;
	private DrawerListAdapter mDrawerListAdapter;
	private ProductHeader mProductHeader;
	private ListView mListView;
	private TextView mTitleName;
	private TextView mAlertText;
	private View mLeftActionButton;  
    private View mRightActionButton;
    private View mProgressArea;
	private HtmlPaserManager mHtmlPaserManager;
	private ProductHeader.OnTabClickListener mOnTabClickListener;
    /**
     * Both lists hold the data last shown. They are read from ProductDataCache in onCreateView
     * before initGridView hands them to the header and the adapter.
     */
    private List<ProductInfo> mBannerInfoList = null;
    private List<ProductInfo> mProductInfoList = null;
	private String mCurUrl = "";
	/**
	 * The URL of each product query still out, oldest first: the parser answers them in order.
	 */
	private LinkedList<String> mQueryUrls = new LinkedList<String>();
	/**
	 * Starts at entry 0 and must stay a valid index into both NAVIGATION_URL and NAVIGATION_TEXT.
	 */
	private int mCurPosition = 0;
	
	@Override                                        
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);   
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public String getFragmentName() {
		return "首页";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cache is read before initGridView runs, so the new header and adapter start out with
		// cached data. A network query is made only when no products are cached.
		mCurUrl = MainApp.NAVIGATION_URL[mCurPosition];
		mProductInfoList = ProductDataCache.getInstance().getDataFromCache(mCurUrl);
		mBannerInfoList = ProductDataCache.getInstance().getBannerData();
		View view = inflater.inflate(R.layout.fragment_main_page_ex, null);
		initDrawerLayout(view);
		initActionBar();
		initGridView(view);
		// This runs after initActionBar because that is where mTitleName is set. Before it,
		// setTitle would find the field null and skip the title.
		setTitle(DrawerListAdapter.NAVIGATION_TEXT[mCurPosition]);
		if (mProductInfoList == null || mProductInfoList.size() == 0) {
			refresh();
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The drawer is closed each time the page comes back, so it never reopens still showing.
		if(mDrawerLayout != null){
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Both are set to null so that a parser answer arriving after the view is gone fails the
		// listeners' null checks and changes nothing.
		if (mProductHeader != null) {
			mProductHeader.clear();     
			mProductHeader = null;
		}
		if (mProductAdapter != null) {
			mProductAdapter.clear(true);
			mProductAdapter = null;
		}
		super.onDestroyView();
	}
	
	private void initDrawerLayout(View view) {
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		mLeftDrawerList = (ListView) view.findViewById(R.id.left_drawer);
		mDrawerListAdapter = new DrawerListAdapter(view.getContext());
		mLeftDrawerList.setAdapter(mDrawerListAdapter);
		mLeftDrawerList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						handleItemSelected(position);
					}
				});
	}
	
	@SuppressLint("NewApi")
	private void initActionBar() {
		// Below Honeycomb there is no custom action bar. The title, toggle and refresh fields stay
		// null, and setTitle does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View customView = getActivity().getActionBar().getCustomView();
            if (customView != null) {
            	customView.findViewById(R.id.title_logo_middle).setVisibility(View.VISIBLE);
            	customView.findViewById(R.id.title_text_middle).setVisibility(View.GONE);
            	mTitleName = (TextView) customView.findViewById(R.id.title_name);
            	mTitleName.setVisibility(View.VISIBLE);  
                mLeftActionButton = customView.findViewById(R.id.title_toggle);
                mLeftActionButton.setVisibility(View.VISIBLE);   
                mRightActionButton = customView.findViewById(R.id.title_refresh);
                mRightActionButton.setVisibility(View.VISIBLE);  
                mTitleName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleDrawer(!isDrawerOpen());
					}
				});
                mLeftActionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleDrawer(!isDrawerOpen());
					}
				});
                mRightActionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						refresh();
					}
				});
            }
		}     
	}
	 
    private void initGridView(View view) {
    	mProgressArea = view.findViewById(R.id.progress_area);
		mAlertText = (TextView) view.findViewById(R.id.alert_text);      
		mAlertText.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				refresh();
			}
		});     
		// Header tabs 0, 1 and 2 go to navigation entries 1, 2 and 7. Tab 3 opens the drawer, and
		// any other position is ignored.
		mOnTabClickListener = new ProductHeader.OnTabClickListener() {
					
			@Override
			public void OnTabClick(int position) {
				if (position == 0) {
					handleItemSelected(1);   
				}    
				if (position == 1) {     
					handleItemSelected(2);
				}    
				if (position == 2) {    
					handleItemSelected(7);
				}
				if (position == 3) {
					toggleDrawer(true);
				}
			}
		};
		mProductHeader = new ProductHeader(getActivity());
		mProductHeader.setOnTabClickListener(mOnTabClickListener);
		mListView = (ListView) view.findViewById(R.id.product_list); 
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mProductHeader.getView());
    	mProductHeader.updateData(mBannerInfoList);
    	if (SystemUtils.isTablet()) {
    		mProductAdapter = new TabletProductAdapterEx(getActivity());
		} else {
    	    mProductAdapter = new ProductAdapterEx(getActivity());
		}
        mProductAdapter.setAbsListView(mListView);
        mProductAdapter.updateData(mProductInfoList);
        mListView.setAdapter(mProductAdapter);
        // The adapter also listens for scrolling, alongside its job of supplying rows.
        mListView.setOnScrollListener(mProductAdapter);
    	mHtmlPaserManager = new HtmlPaserManager();
        mHtmlPaserManager.setBannerPaserListener(new HtmlPaserManager.BannerPaserListener() {
			
			@Override
			public void OnPaserFinish(List<ProductInfo> list) {
				MLog.d(TAG, "BannerPaserListener list " + list);
				// The banner is saved to the cache and the field only while the header exists,
				// that is, before onDestroyView.
				if (mProductHeader != null) {
					mProductHeader.updateData(list);
					ProductDataCache.getInstance().saveBannerData(list);
					mBannerInfoList = list;
				}
			}
		});
        mHtmlPaserManager.setProductPaserListener(new HtmlPaserManager.ProductPaserListener() {
			
			@Override
			public void OnPaserFinish(List<ProductInfo> list) {
				MLog.d(TAG, "ProductPaserListener list ");
				// The result is cached under the URL it was asked for, only while the adapter
				// exists, and shown only if that is still the current entry. The progress area is
				// hidden in every case, and an empty or null result for the current entry also
				// shows the tap-to-retry alert.
				String url = mQueryUrls.poll();
				// For example, if entry 1 and then entry 2 are picked before any answer, the queue
				// holds both URLs. The first answer takes entry 1's URL, so it is cached but not
				// shown, because entry 2 is now current.
				boolean current = MainApp.NAVIGATION_URL[mCurPosition].equals(url);
				if (mProductAdapter != null) {
					if (current) {
						mProductAdapter.updateData(list);
						mProductAdapter.notifyDataSetInvalidated();
						mProductInfoList = list;
					}
					ProductDataCache.getInstance().saveDataToCache(url, list);
				}
				if (current && (list == null || list.size() == 0)) {
					if (mAlertText != null) {
						mAlertText.setVisibility(View.VISIBLE);
					}
				}
				if (mProgressArea != null) {
					mProgressArea.setVisibility(View.INVISIBLE);
				}
			}
		});
        MLog.d(TAG, "startPaser");
    }
    
    /**
     * A public way in that resets the page to navigation entry 0.
     */
    public void onTabClick() {
    	handleItemSelected(0);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home, toggle and icon items are consumed without any action. Drawer toggling goes
		// through the custom title views instead.
		switch (item.getItemId()) {
		case android.R.id.home:
		case android.R.id.toggle:
		case android.R.id.icon:
			return true;
		default:
			return super.onOptionsItemSelected(item);     
		}
	}
	
	private void handleItemSelected(int position) {                                    
		// The index, title and alert are updated before the cache lookup. A null or empty cached
		// list still replaces what the adapter shows, then starts the progress area and a query.
		mCurPosition = position;
		setTitle(DrawerListAdapter.NAVIGATION_TEXT[position]);
		toggleDrawer(false);
		if (mAlertText != null) {
			mAlertText.setVisibility(View.GONE);
		}
		List<ProductInfo> list = ProductDataCache.getInstance().getDataFromCache(MainApp.NAVIGATION_URL[position]);
		if (mProductAdapter != null) {
			mProductAdapter.updateData(list);
			mProductAdapter.notifyDataSetInvalidated();
		}
		if (list == null || list.size() == 0) {
			if (mProgressArea != null) {
				mProgressArea.setVisibility(View.VISIBLE);
			}
			if (mHtmlPaserManager != null) {
				// The URL is queued before the query is sent, so the queue already holds it when
				// the listener polls, even if the answer comes back straight away.
				mQueryUrls.add(MainApp.NAVIGATION_URL[position]);
				mHtmlPaserManager.queryProductInfo(MainApp.NAVIGATION_URL[position]);
			}
		}
	}        
 
	private void setTitle(CharSequence title) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mTitleName != null) {
				mTitleName.setText(title);
			}
		}
	}
    
    private void toggleDrawer(boolean show) {
        // Does nothing until initDrawerLayout has set both views. Opening or closing only happens
        // when the drawer's current state differs from the one asked for.
        if (mDrawerLayout == null || mLeftDrawerList == null) return;
        final boolean isDrawerOpen = mDrawerLayout.isDrawerOpen(mLeftDrawerList);
        if (show) {    
            if (!isDrawerOpen) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            if (isDrawerOpen) {
                mDrawerLayout.closeDrawer(Gravity.START);  
            }
        }
    }
	
    /**
     * Reports closed when the drawer views do not exist yet.
     */
    private boolean isDrawerOpen() {
    	boolean isDrawerOpen = false;
        if (mDrawerLayout == null || mLeftDrawerList == null) {
        	isDrawerOpen = false;
        } else {
        	isDrawerOpen = mDrawerLayout.isDrawerOpen(mLeftDrawerList);
        }
        return isDrawerOpen;
    }

	 /**
	  * Unlike handleItemSelected, this always queries, even when cached data exists. Each call
	  * queues one URL, so two quick taps give two queued entries, and each answer takes one of
	  * them.
	  */
	 private void refresh() {
			if (mHtmlPaserManager != null) {
				mQueryUrls.add(MainApp.NAVIGATION_URL[mCurPosition]);
				mHtmlPaserManager.queryProductInfo(MainApp.NAVIGATION_URL[mCurPosition]);
			}
			if (mAlertText != null) {
				mAlertText.setVisibility(View.GONE);
			}
			if (mProgressArea != null) {
				mProgressArea.setVisibility(View.VISIBLE);
			}
     }
}

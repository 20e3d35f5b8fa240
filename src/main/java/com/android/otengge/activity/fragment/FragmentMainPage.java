/*
 * Shows one product category in a grid, with a left navigation drawer of categories and action-bar
 * controls. A drawer choice or the refresh button sends that category's MainApp.NAVIGATION_URL
 * entry to HtmlPaserManager. Its finish callback puts the parsed list into ProductAdapter, caches
 * it in mProductInfoList and hides the progress bar. Tapping a grid item opens its detail screen.
 * The cached list and mCurPosition live on the fragment, so a rebuilt view reuses them and fetches
 * only when nothing is cached.
 */
package com.android.otengge.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.otengge.MLog;
import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.activity.adapter.DrawerListAdapter;
import com.android.otengge.activity.adapter.ProductAdapter;
import com.android.otengge.sdk.HtmlPaserManager;
import com.android.otengge.sdk.ProductInfo;

import java.util.List;

public class FragmentMainPage extends Fragment {
    
    private static final String TAG = "MainActivity";
    private ListView mLeftDrawerList;
    private GridView  mGridView;
    private DrawerLayout mDrawerLayout;
    private DrawerListAdapter mDrawerListAdapter;
    private ProductAdapter mProductAdapter;
    private HtmlPaserManager mHtmlPaserManager;
    
    private TextView mTitleName;
    private View mRightActionButton;
    private View mLeftActionButton;
    private ProgressBar mProgressBar;
    
    /**
     * Last parsed list; it outlives view rebuilds and is handed to each new adapter in
     * initGridView.
     */
    private List<ProductInfo> mProductInfoList = null;
    private String mCurUrl = "";
    /**
     * Index of the chosen category into both DrawerListAdapter.NAVIGATION_TEXT and
     * MainApp.NAVIGATION_URL.
     */
    private int    mCurPosition = 0;

    public FragmentMainPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not get the action bar's home and toggle
        // items.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_page, null);
        // Order matters: initActionBar must run before setTitle so that mTitleName exists, and
        // initGridView creates the mHtmlPaserManager that refresh relies on.
        initDrawerLayout(rootView);
        initActionBar();
        initGridView(rootView);
        
        setTitle(DrawerListAdapter.NAVIGATION_TEXT[mCurPosition]);
        mCurUrl = DrawerListAdapter.NAVIGATION_TEXT[mCurPosition];
        
        // Only an empty cache triggers a fetch, so returning to this fragment shows the previous
        // list without reloading it.
        if(mProductInfoList == null || mProductInfoList.size() == 0) {
            refresh();
        }
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The screen always comes back with the drawer closed.
        if(mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }
    
    
    @Override
    public void onDestroyView() {
        // Nulling the adapter makes a parser result that arrives after the view is gone skip the
        // update, including the cache assignment.
        if(mProductAdapter != null) {
            mProductAdapter.clear(true);
            mProductAdapter = null;
        }
        super.onDestroyView();
    }

    private void initDrawerLayout(View rootView) {
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        mLeftDrawerList = (ListView) rootView.findViewById(R.id.left_drawer);
        mDrawerListAdapter = new DrawerListAdapter(rootView.getContext());
        mLeftDrawerList.setAdapter(mDrawerListAdapter);
        mLeftDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                handleItemSelected(position);
            }
        });
    }
    
    @SuppressLint("NewApi")
    private void initActionBar() {
        // Needs the activity's action bar to hold a custom view already; if it has none, the title
        // and buttons stay unbound and setTitle does nothing.
        View view = getActivity().getActionBar().getCustomView();
        if(view != null) {
            view.findViewById(R.id.title_logo_middle).setVisibility(View.VISIBLE);
            view.findViewById(R.id.title_text_middle).setVisibility(View.GONE);
            
            mTitleName = (TextView) view.findViewById(R.id.title_name);
            mTitleName.setVisibility(View.VISIBLE);
            
            mLeftActionButton = view.findViewById(R.id.title_toggle);
            mLeftActionButton.setVisibility(View.VISIBLE);
            
            mRightActionButton = view.findViewById(R.id.title_refresh);
            mRightActionButton.setVisibility(View.VISIBLE);
            
            // Both the title and the toggle button open or close the drawer.
            mTitleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
                }
            });
            
            mLeftActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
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

    private void initGridView(View rootView) {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mGridView = (GridView) rootView.findViewById(R.id.product_list);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A null item at the tapped position opens nothing.
                ProductInfo info = mProductAdapter.getItem(position);
                if(info != null) {
                    MainApp.startDetailActivity(getActivity(),info);
                }
            }
        });

        
        
        mProductAdapter = new ProductAdapter(getActivity());
        mProductAdapter.setAbsListView(mGridView);
        // Seeds the new adapter with the cached list, which is null on first creation.
        mProductAdapter.updateData(mProductInfoList);
        mGridView.setAdapter(mProductAdapter);
        // The adapter also gets the grid's scroll events.
        mGridView.setOnScrollListener(mProductAdapter);
        
        
        mHtmlPaserManager = new HtmlPaserManager();
        mHtmlPaserManager.setProductPaserListener(new HtmlPaserManager.ProductPaserListener() {
            @Override
            public void OnPaserFinish(List<ProductInfo> list) {
                MLog.d(TAG, "OnPaserFinish list ");
                if(mProductAdapter != null) {
                    mProductAdapter.updateData(list);
                    // Tells the grid that its old data is invalid, so it redraws from the new
                    // list.
                    mProductAdapter.notifyDataSetInvalidated();
                    mProductInfoList = list;
                }
                if(mProgressBar != null) {
                    // Hides the spinner that refresh showed.
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        MLog.d(TAG, "startPaser");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three system ids all map to the drawer toggle; any other item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
            case android.R.id.toggle:
            case android.R.id.icon:
                toggleDrawer();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * The position comes from the drawer list and must be a valid index into both navigation
     * arrays. The drawer is open while its list is tapped, so the toggle here closes it.
     */
    private void handleItemSelected(int position) {
        mCurPosition = position;
        setTitle(DrawerListAdapter.NAVIGATION_TEXT[position]);
        toggleDrawer();
        if(mHtmlPaserManager != null) {
            mHtmlPaserManager.queryProductInfo(MainApp.NAVIGATION_URL[position]);
        }
    }
    private void setTitle(CharSequence title) {
        if(mTitleName != null) {
            mTitleName.setText(title);
        }
    }

    private void toggleDrawer() {
        // Before the view is built there is no drawer, so the call is ignored.
        if(mDrawerLayout == null || mLeftDrawerList == null) {
            return;
        }
        
        // The open state is checked on the list view, while opening and closing target the start
        // edge.
        if(mDrawerLayout.isDrawerOpen(mLeftDrawerList)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }
    
    private void refresh() {
        // Reloads the current category and shows the progress bar, which the parser callback hides
        // again.
        if(mHtmlPaserManager != null) {
            mHtmlPaserManager.queryProductInfo(MainApp.NAVIGATION_URL[mCurPosition]);
        }
        
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

}

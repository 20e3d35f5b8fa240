/*
 * Builds a product banner: a ViewPager of product images above four tab buttons, all inflated from
 * one layout and handed out by getView. updateData gives a list to the inner adapter, shows or
 * hides the banner, and restarts a timer message on mHandler. Each message moves the pager one
 * page on and schedules the next, until clear removes it and empties the bitmap cache. The adapter
 * builds an ImageView per page, shows a placeholder, and asks HeaderBitmapManager to load the real
 * image through a callback. Tab clicks reach an optional OnTabClickListener as indexes 0 to 3.
 */
package com.android.otengge.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.exsdk.ExLog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.otengge.MainApp;
import com.android.otengge.R;
import com.android.otengge.sdk.HeaderBitmapManager;
import com.android.otengge.sdk.ProductInfo;
import com.android.otengge.tablet.resolution.TextSizeResolution;

import java.util.List;

public class ProductHeader implements android.view.View.OnClickListener {

    private static final String TAG = "ProductHeader";
    private ViewPager mViewPager;
    private View      mRootView;
    private MyPagerAdapter      mPagerAdapter;
    /**
     * Index of the page last reported by onPageSelected; the auto-advance handler steps from it,
     * so a manual swipe also moves the starting point of the next automatic step.
     */
    private int mCurPosition=0;
    private HeaderBitmapManager mHeaderBitmapManager;

    private View mTabView1;
    private View mTabView2;
    private View mTabView3;
    private View mTabView4;
    /**
     * Optional; while it is null, tab clicks do nothing.
     */
    private OnTabClickListener mTabClickListener;

    public interface OnTabClickListener {
        public void OnTabClick(int index);
    }

    public ProductHeader(Context context) {
        // The banner starts hidden; updateData makes it visible once it gets at least one product.
        mRootView = LayoutInflater.from(context).inflate(R.layout.product_header_main, null);
        mRootView.setVisibility(View.GONE);
        
        mViewPager = (ViewPager) mRootView.findViewById(R.id.product_viewpager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int currentItem, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurPosition = position;
                ExLog.d(TAG, "onPageSelected position = " + position);
            }
        });
        
        // The adapter has no list until updateData, so getCount is 0 at first.
        mPagerAdapter = new MyPagerAdapter(context);
        mViewPager.setAdapter(mPagerAdapter);
        
        mTabView1 = mRootView.findViewById(R.id.header_menu_1);
        mTabView2 = mRootView.findViewById(R.id.header_menu_2);
        mTabView3 = mRootView.findViewById(R.id.header_menu_3);
        mTabView4 = mRootView.findViewById(R.id.header_menu_4);
        
        mTabView1.setOnClickListener(this);
        mTabView2.setOnClickListener(this);
        mTabView3.setOnClickListener(this);
        mTabView4.setOnClickListener(this);
        
        TextSizeResolution.adjustSmallTextSize((TextView)mTabView1.findViewById(R.id.text_1));
        TextSizeResolution.adjustSmallTextSize((TextView)mTabView2.findViewById(R.id.text_2));
        TextSizeResolution.adjustSmallTextSize((TextView)mTabView3.findViewById(R.id.text_3));
        TextSizeResolution.adjustSmallTextSize((TextView)mTabView4.findViewById(R.id.text_4));
        
        mHeaderBitmapManager = new HeaderBitmapManager(context);
    }
    
    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each tab view maps to a fixed index, from 0 for the first tab to 3 for the fourth; a
        // click on any other view matches none of these checks.
        if(v == mTabView1 && mTabClickListener != null) {
            mTabClickListener.OnTabClick(0);
        }
        if(v == mTabView2 && mTabClickListener != null) {
            mTabClickListener.OnTabClick(1);
        }
        if(v == mTabView3 && mTabClickListener != null) {
            mTabClickListener.OnTabClick(2);
        }
        if(v == mTabView4 && mTabClickListener != null) {
            mTabClickListener.OnTabClick(3);
        }
    }

    public void updateData(List<ProductInfo> data) {
       
        // mHandler is a field initializer, so it is already set here. Removing the pending message
        // first keeps one timer running however often updateData is called, and the first
        // automatic step comes 4 seconds after the latest update.
        if(mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 4000);
        }
     // 更新数据
        if(mPagerAdapter != null) {
            // The adapter stores the given list reference itself; POSITION_NONE in getItemPosition
            // makes this notify rebuild every page.
            mPagerAdapter.updateData(data);
            mPagerAdapter.notifyDataSetChanged();
        }
        
        // A null or empty list hides the banner with INVISIBLE, which, unlike the initial GONE,
        // still keeps its space in the layout.
        if(data != null && data.size() != 0) {
            setVisible(true);
        } else {
            setVisible(false);
        }
        
    }

    public void setVisible(boolean visible) {
        if(mRootView != null) {
            mRootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public View getView() {
        return mRootView;
    }

    /**
     * Call this when the banner goes away: it stops the auto-advance loop, which otherwise keeps
     * rescheduling itself, and empties the bitmap cache.
     */
    public void clear() {
        if(mHandler != null) {
            mHandler.removeMessages(0);
        }
        if(mHeaderBitmapManager != null) {
            mHeaderBitmapManager.clearCache();
        }
    }

    // Advances the pager to the next page every 4 seconds, wrapping to the first
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: with 3 pages and the current page at 2, next is 3, equal to count, so the
            // pager wraps to page 0.
            int next = mCurPosition + 1;
            if(mPagerAdapter != null) {
                int count = mPagerAdapter.getCount();
                // With zero or one page there is nowhere to move, but the message is still
                // rescheduled below, so the loop keeps running.
                if(count ==0 || count == 1) {
                    
                } else {
                    if(next == count) {
                        next = 0;
                    }
                    if(mViewPager != null) {
                        mViewPager.setCurrentItem(next, true);
                    }
                }
            }
            
            // Rescheduling from inside the handler is what makes the advance repeat;
            // removeMessages first keeps a single pending message.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
        };
    };
    private class MyPagerAdapter extends PagerAdapter  {
       
        private List<ProductInfo> mData = null;;
        private Context mContext;
        
        public MyPagerAdapter(Context context) {
            mContext = context;
        }

        public void updateData(List<ProductInfo> data) {
            mData = data;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView itself as the key object, so a view
            // matches only its own key.
            return view == object;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mData == null ? 0 : mData.size(); 
        }

        /**
         * Returns null when no list is set; a position outside the list throws from List.get.
         */
        public ProductInfo getItem(int postion) {
            ProductInfo item = null;
            if(mData != null) {
                item = mData.get(postion);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {  
            if(object != null) {
                // The key is the ImageView that instantiateItem added, so removing it takes the
                // page out of the pager.
                View view = (View) object;
                container.removeView(view);  
            }
         }  


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so new data replaces
            // the old pages and their images.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public ImageView instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag carries the page position to the click handler below, which reads it back
            // from the clicked view.
            imageView.setTag(Integer.valueOf(position));
            // Placeholder shown until the loaded bitmap arrives.
            imageView.setImageResource(R.drawable.ic_default_photo); 
            container.addView(imageView); 
            imageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    try {
                        int position = (Integer) v.getTag();
                        ProductInfo info = getItem(position);
                        // Only the first two pages open ActiveTopicActivity, passing 0 or 1 as the
                        // extra argument; clicks on later pages do nothing.
                        if(position == 0) {
                            MainApp.startActiveTopicActivity((Activity)mContext,0, info);
                        } else if(position == 1) {
                            MainApp.startActiveTopicActivity((Activity)mContext,1, info);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ProductInfo info = getItem(position);
            if(mHeaderBitmapManager != null) {
                mHeaderBitmapManager.getPhotoThumb(imageView, info, position,
                        new HeaderBitmapManager.BitmapLoadCallBack() {
                            
                            @Override
                            public void onBitmapCreate(final ImageView imageView, final Bitmap bitmap, String filepath, int position) {
                                // Posting to the view runs setImageBitmap on the UI thread,
                                // whatever thread delivers the callback.
                                imageView.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });
                            
                            }
                        });
            }
            return imageView;
        }  
    }
    
}

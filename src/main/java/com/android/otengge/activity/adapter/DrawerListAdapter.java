/*
 * Feeds the navigation drawer a fixed list of nine categories, pairing the label at each index of
 * NAVIGATION_TEXT with the icon at the same index of NAVIGATION_IMAGE. getView inflates a row only
 * when none is recycled, caches its icon and label views in a ViewHolder stored as the row's tag,
 * and rebinds both by position on every call.
 */
package com.android.otengge.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.otengge.R;
import com.android.otengge.tablet.resolution.WidthHeightResolution;

public class DrawerListAdapter extends BaseAdapter {
    private Context mContext;
    public static final String[] NAVIGATION_TEXT = {"全部", "女装", "男装", "鞋包", "美妆", "配饰",  "居家", "母婴", "其他" };
    /**
     * Must keep the same length and order as NAVIGATION_TEXT: getCount counts labels, and getView
     * indexes this array by the same position, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] NAVIGATION_IMAGE = new int[] {
            R.drawable.ic_drawer_all,
            R.drawable.ic_drawer_womenswear,
            R.drawable.ic_drawer_menswear ,
            R.drawable.ic_drawer_shoes_bag ,
            R.drawable.ic_drawer_beauty_makeup,
            R.drawable.ic_drawer_accessories ,
            R.drawable.ic_drawer_household ,
            R.drawable.ic_drawer_mother_baby,
            R.drawable.ic_drawer_else
    };
    public class ViewHolder {
        public ImageView image;
        public TextView name;
    }
    public DrawerListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return NAVIGATION_TEXT != null ? NAVIGATION_TEXT.length : 0;
    }

    @Override
    public String getItem(int position) {
        return NAVIGATION_TEXT != null? NAVIGATION_TEXT[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart; only the position does.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.drawer_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.drawer_item_name);
            // Runs only on inflation; recycled rows already carry the adjusted icon size.
            WidthHeightResolution.adjustDrawerItem(holder.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = getItem(position);
        holder.image.setImageResource(NAVIGATION_IMAGE[position]);
        holder.name.setText(name);
        return convertView;
    }
}

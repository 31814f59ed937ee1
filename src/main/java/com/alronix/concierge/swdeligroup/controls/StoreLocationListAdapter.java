/*
 * Feeds an array of StoreLocationItem to a list as rows. getCount sizes the list from the array,
 * and getView fills a row layout with each item's name, address and distance, reusing the row the
 * list passes back when there is one.
 */
package com.alronix.concierge.swdeligroup.controls;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.activities.SelectLocationActivity;

public class StoreLocationListAdapter extends  BaseAdapter {

    private Context activity;
    private StoreLocationItem[] data;
    /**
     * This is static, so every adapter instance shares it and each new constructor call replaces
     * it.
     */
    private static LayoutInflater inflater=null;
    public Resources res;

    public StoreLocationListAdapter(Context context, StoreLocationItem[] storeData) {
        activity = context;
        data = storeData;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // An empty array has no rows, as getView indexes data.
        if (data.length <=0)
            return 0;
        return data.length;
    }

    /**
     * Returns the position boxed as an Integer rather than the array element, so callers that need
     * the item must index the data themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row already holds the inflated children, so only a fresh row is inflated.
        // With a null parent, layout params from the XML root are not applied.
        if(convertView==null) {

            vi=inflater.inflate(R.layout.store_location_item_children, null);
        }

        // Position must lie in 0 to data.length - 1, the range getCount gives the list.
        StoreLocationItem item = data[position];
        TextView nameTextView = (TextView)vi.findViewById(R.id.item_nameTextView);
        nameTextView.setText(item.getStoreName());
        TextView addressTextView = (TextView)vi.findViewById(R.id.item_addressTextView);
        addressTextView.setText(item.getStoreAddress());
        TextView distanceTextView = (TextView)vi.findViewById(R.id.item_distanceTextView);
        distanceTextView.setText(item.getStoreDistance());

        return vi;
    }
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            ((SelectLocationActivity) activity).onItemClick(mPosition);
        }
    }

    public static class ViewHolder{
        public TextView addressTextView;
        public TextView orderTextView;
        public TextView nameTextView;
        public ImageButton callImageButton;
    }
}

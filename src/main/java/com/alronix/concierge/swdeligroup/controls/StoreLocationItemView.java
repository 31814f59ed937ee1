/*
 * A RelativeLayout row for one store location: every constructor inflates the row's child layout
 * into this view and caches the text views it needs, and setItem then fills them from a
 * StoreLocationItem. Construction must finish before setItem, since the fields are set only by
 * setupChildren.
 */
package com.alronix.concierge.swdeligroup.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alronix.concierge.swdeligroup.R;

public class StoreLocationItemView extends RelativeLayout {
    public static StoreLocationItemView inflate(ViewGroup parent) {
        // The constructors inflate store_location_item_children into the new view; adding the
        // view is left to the caller.
        return new StoreLocationItemView(parent.getContext());
    }

    public StoreLocationItemView(Context context) {
        this(context, null);
    }

    public StoreLocationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain here. Attaching the inflated children to this view is what lets
     * setupChildren find them by id afterwards; calling it before the inflate would leave every
     * field null.
     */
    public StoreLocationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.store_location_item_children, this, true);
        setupChildren();
    }

    // Views related to Store
    private TextView mBrandNameView;
    private TextView mNameTextView;
    private TextView mAddressTextView;
    private TextView mOrderTextView;
    private TextView mDistanceTextView;
    private ImageView mCallImage;

    private void setupChildren() {
        mBrandNameView=(TextView) findViewById(R.id.item_brand_name);
        mNameTextView = (TextView)findViewById(R.id.item_nameTextView);
        mAddressTextView = (TextView)findViewById(R.id.item_addressTextView);
        mDistanceTextView=(TextView)findViewById(R.id.item_distanceTextView);
    }

    /**
     * The brand name comes from a fixed string resource, not from item, so every row shows the
     * same brand. The other three views take the item's name, address and distance.
     */
    public void setItem(StoreLocationItem item) {

        mBrandNameView.setText(R.string.item_brand_name);
        mNameTextView.setText(item.getStoreName());
        mAddressTextView.setText(item.getStoreAddress());
        mDistanceTextView.setText(item.getStoreDistance());
    }

    public TextView getNameTextView() { return mNameTextView; }
    public TextView getAddressTextView() { return mAddressTextView; }
    public TextView getOrderTextView() { return mOrderTextView; }
    public TextView getDistanceTextView() { return mDistanceTextView; }
}

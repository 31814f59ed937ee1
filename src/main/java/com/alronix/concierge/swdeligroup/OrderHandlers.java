/*
 * Click handlers for order views: one opens the full order details screen, the other dials the
 * stored call-in number.
 */
package com.alronix.concierge.swdeligroup;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.alronix.concierge.swdeligroup.activities.FullOrderDetailsActivity;

public class OrderHandlers {
    private final String TAG = "OrderHandlers";

    public OrderHandlers() {

    }

    public void onClickFullOrder(View v) {
        v.getContext().startActivity(new Intent(v.getContext(), FullOrderDetailsActivity.class));
    }

    public void onClickCancelOrder(View v) {
        String numberString = NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.CALLIN_NUMBER);

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + numberString));

        // Starting ACTION_CALL can throw, for example without call permission; the exception is
        // logged and the click does nothing else.
        try {
            v.getContext().startActivity(callIntent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}

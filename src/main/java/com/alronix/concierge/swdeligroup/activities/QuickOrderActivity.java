/*
 * Displays the name and two address lines of the last chosen store, looked up by the
 * LAST_LOCATION_ID preference in StoreConstants.Locations(). When no store is found the text views
 * keep the layout's own text. onResume and onPause report visibility to the application like the
 * other screens.
 */
package com.alronix.concierge.swdeligroup.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.models.StoreConstants;
import com.alronix.concierge.swdeligroup.models.StoreLocation;

/**
 * Shows the chosen store (LAST_LOCATION_ID, which may be unset).
 */
public class QuickOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_order);
        String locationId = NormAppPreferencesEnum.getInstance().getString(NormAppPreferencesEnum.Key.LAST_LOCATION_ID);
        // With no saved id the lookup is skipped and location stays null, the same path as an id
        // with no store.
        StoreLocation location = locationId == null ? null : StoreConstants.Locations().get(locationId);
        if (location != null) {
            ((TextView) findViewById(R.id.storeNameTextView)).setText(location.name);
            ((TextView) findViewById(R.id.storeAddressTextView)).setText(location.line1 + "\n" + location.line2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the shared flag reads true only while this screen is in front.
        McalisterDeliApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        McalisterDeliApplication.activityPaused();
    }
}

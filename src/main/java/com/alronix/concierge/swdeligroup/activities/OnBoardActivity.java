/*
 * Onboarding screen with one button that records onboarding as done and opens location selection.
 * onResume and onPause report to the application through activityResumed and activityPaused, the
 * same hooks OrderDetailsActivity calls.
 */
package com.alronix.concierge.swdeligroup.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.NormAppPreferencesEnum;
import com.alronix.concierge.swdeligroup.R;

public class OnBoardActivity extends AppCompatActivity {
    private Button mGetStartedButton;
    private NormAppPreferencesEnum mUserSettings;

    @Override
    protected void onPause() {
        super.onPause();
        McalisterDeliApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        McalisterDeliApplication.activityResumed();
        Log.i("RegistrationActivity", "onResume hit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);

        //UI Controls
        mGetStartedButton = (Button) findViewById(R.id.getStartedButton);

        //Cached user prefs
        mUserSettings = NormAppPreferencesEnum.getInstance(this);

        mGetStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored only on this press; merely viewing the screen leaves IS_ONBOARD
                // unchanged.
                mUserSettings.put(NormAppPreferencesEnum.Key.IS_ONBOARD, true);
                Intent sLocation = new Intent(OnBoardActivity.this, SelectLocationActivity.class);
                // CLEAR_TOP plus finish leaves no onboarding screen on the back stack to return
                // to.
                sLocation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sLocation);
                finish();
            }
        });
    }
}

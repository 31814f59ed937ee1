/*
 * Shows the store addresses from the "locations" intent extra as a plain list and opens a map
 * search for the tapped one. onCreate builds the list view in code, with no layout, and the click
 * listener reads the same addresses array the adapter shows, so a row's position indexes its own
 * address. onResume and onPause keep the application's shared visibility flag current.
 */
package com.alronix.concierge.swdeligroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the store addresses of the "locations" extra (blank-line separated); a tapped address is
 * handed to the phone's map app as a geo: query.
 */
public class MapLocationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splitting on a blank line keeps each store's inner newlines, e.g. "A\nB\n\nC" gives
        // ["A\nB", "C"].
        final String[] addresses = getIntent().getStringExtra("locations").split("\n\n");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addresses));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A two-line address becomes one query line, e.g. "1 Main St\nTown" becomes "1
                // Main St Town"; Uri.encode then escapes the spaces.
                String query = addresses[position].replace('\n', ' ');
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))));
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only between this screen's resume and pause.
        McalisterDeliApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        McalisterDeliApplication.activityPaused();
    }
}

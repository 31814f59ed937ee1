/*
 * Renders the application's stored order as an HTML page in a WebView. Each resume calls
 * loadOrder, which parses the order JSON, turns descriptions, total and due into list rows laid
 * out by the inline CSS, and loads the page. With no stored order the screen leaves at once. The
 * close button and back both go through onBackPressed, which finishes the activity.
 */
package com.alronix.concierge.swdeligroup.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.McalisterDeliApplication;
import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.models.NormOrder;

public class FullOrderDetailsActivity extends AppCompatActivity {

    WebView fullOrderWebView;
    ImageButton closeImageButton;

    private void loadOrder() {
        String orderString = ((McalisterDeliApplication) getApplication()).getOrder();
        if (orderString != null) {
            // Order dates must fit this pattern, with milliseconds and a zone offset.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ").create();
            NormOrder order = gson.fromJson(orderString, NormOrder.class);

            String orderLabelString = order.orderLabel == null ? "" : order.orderLabel;
            String orderLabel = "<h2 style=\"font-weight:500;\">" + orderLabelString + "</h2>";

            // Missing total or due amounts print as $0.00.
            String totalString = order.total == null ? "$0.00" : order.total;
            String dueString = order.due == null ? "$0.00" : order.due;

            // Priced descriptions become rows of left and right list items split on tabs, one ul
            // per CRLF line; plain descriptions split lines into paragraphs (none: an empty body).
            String descriptionString = order.descriptionWithPrice == null ? (order.description == null ? "" : order.description.replace("\r\n", "</p>")) : "<ul><li>" + order.descriptionWithPrice.replace("\r\n", "</li><li></li></ul><ul><li>");
            // Example: "Soup\t$4.00\r\nTea\t$2.00" becomes
            // <ul><li>Soup</li><li>$4.00</li><li></li></ul><ul><li>Tea</li><li>$2.00</li><li></li></ul>;
            // the closing suffix is appended on both paths.
            descriptionString = descriptionString.replace("\t", "</li><li>") + "</li><li></li></ul>";

            // Total and Due use the same three-item row shape, placed after a horizontal rule.
            String descriptionTotalAndDue = "<hr/><ul><li>Total:</li><li>" + totalString + "</li><li></li></ul>" +
                    "<ul><li>Due:</li><li>" + dueString + "</li><li></li></ul>";

            String body =  descriptionString + descriptionTotalAndDue;

            // In each ul the first item floats left in bold, the second floats right, and later
            // items clear both floats and indent, so a row reads label on the left and amount on
            // the right.
            String infoStyle = "h2{font-weight:500} " +
                    "h4{font-weight:400;font-size:smaller} " +
                    "ul{list-style-type:none;padding:0} " +
                    "ul li:first-child{float:left;font-weight:bold;padding:0;margin:0;} " +
                    "ul li:nth-child(2){float:right;} " +
                    "ul li:nth-child(n+3){display:block;clear:both;padding-left:2em;} " +
                    "div{padding: 2em; padding-top: 1em;}";

            String htmlString = "<!DOCTYPE html><html><head><style>" + infoStyle +"</style></head>"
                    +"<body style=\"font-family: 'San Francisco', 'Helvetica Neue', 'Segoe UI', Tahoma, Geneva, Verdana, sans-serif; color: #51453C;font-size:smaller\">"
                    + body + "</body></html>";


            // No base or history URL is given; the markup is loaded as UTF-8 HTML.
            fullOrderWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        } else {
            onBackPressed();
        }
    }

    /**
     * Reloading on every resume means order changes made while the screen was hidden show on
     * return.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        loadOrder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor();
        setContentView(R.layout.activity_full_order_details);

        fullOrderWebView = (WebView) findViewById(R.id.fullOrderText);
        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setStatusBarColor() {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Finishing after the default handling keeps close and back behaving the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

/*
 * Receives push messages through the Azure notifications handler and branches on the bundle's
 * "messageType". A survey message is acknowledged for the stored customer id. It is then either
 * broadcast to the app when an activity is visible, or posted as a system notification that opens
 * the survey URL. Any other non-null type has its "status" string parsed as JSON: a status with an
 * order starts user validation carrying the message id, and anything else sends the close
 * broadcast. Messages without a type are ignored, and each onReceive stores its context in ctx for
 * sendNotification.
 */
package com.alronix.concierge.swdeligroup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alronix.concierge.swdeligroup.models.NormStatusResponse;
import com.alronix.concierge.swdeligroup.models.ValidateCustomerRequest;
import com.alronix.concierge.swdeligroup.tasks.AcknowledgeNotificationAsyncTask;
import com.alronix.concierge.swdeligroup.tasks.ValidateUserAsyncTask;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class McalisterHandler extends NotificationsHandler {

    /**
     * Set at the start of every onReceive; sendNotification has no context parameter and reads
     * this one.
     */
    Context ctx;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;

    public static final String TAG = "McalisterHandler";

    /**
     * One fixed id, so a new survey notification replaces the one already shown instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        // Dates in the status JSON must fit this pattern, which ends in a literal +00:00 offset.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.S+00:00").create();
        String nhMessage = bundle.getString("status");
        String msgType = bundle.getString("messageType");

        if (msgType != null && msgType.equals("survey")) {
            // With no stored customer id, the default 0 is acknowledged as "0".
            long customerId = NormAppPreferencesEnum.getInstance().getLong(NormAppPreferencesEnum.Key.CUSTOMER_ID, 0);
            new AcknowledgeNotificationAsyncTask(1, null).execute(Long.toString(customerId));

            String surveyUrl = bundle.getString("url");

            // When McalisterDeliApplication reports an activity visible, the survey URL goes out
            // by broadcast after the saved application state is cleared; otherwise the user gets a
            // notification.
            if (McalisterDeliApplication.isActivityVisible()) {
                // It's open
                ((McalisterDeliApplication) context.getApplicationContext()).saveApplicationState(null);
                Intent surveyIntent = new Intent("com.alronix.concierge.ACTION_SURVEY");
                surveyIntent.putExtra("surveyUrl", surveyUrl);
                context.getApplicationContext().sendBroadcast(surveyIntent);
                return;
            }
            sendNotification("Please let us know about your McAlister's dining experience.", surveyUrl);
            return;
        }

        if (msgType != null) {

            String msgId = bundle.getString("messageId");

            try {
                // Gson returns null for a null string, so a message without "status" ends in the
                // close broadcast; malformed JSON throws and is caught below.
                NormStatusResponse status = gson.fromJson(nhMessage, NormStatusResponse.class);
                if (nhMessage != null) {
                    Log.i(TAG, "msgId:" + (msgId == null ? "null" : msgId));
                }

                // Only a status with hasOrder set is validated, using its customer id and phone
                // number.
                if (status != null && status.hasOrder) {
                    ValidateCustomerRequest customer = new ValidateCustomerRequest();
                    customer.customerId = status.customerId;
                    customer.phoneNumber = status.phoneNumber;
                    new ValidateUserAsyncTask(context, msgId).execute(customer);
                } else {
                    sendCloseBroadcast(context);
                }
            } catch (Exception e) {
                // Parse errors and failures starting the task are only logged, so no broadcast
                // follows.
                Log.e(TAG, "Error parsing notification body");
            }
        }
    }

    /**
     * Clears the saved state, then broadcasts the close action that OrderDetailsActivity's
     * receiver handles.
     */
    private void sendCloseBroadcast(Context context) {
        ((McalisterDeliApplication) context.getApplicationContext()).saveApplicationState(null);
        Intent closeIntent = new Intent("com.alronix.concierge.ACTION_CLOSE");
        context.getApplicationContext().sendBroadcast(closeIntent);
    }

    /**
     * Send notification that opens the survey page in a browser
     */
    private void sendNotification(String msg, String surveyUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrl));
        // NEW_TASK is added only when some activity can open the URL.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Rate Your Experience")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setSound(defaultSoundUri)
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}

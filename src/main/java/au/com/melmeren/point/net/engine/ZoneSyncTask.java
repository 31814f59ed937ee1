/*
 * Sends one timed action to the server as a zone sync request, and keeps it locally when the send
 * does not succeed. buildRequest wraps the stored credentials and the action in a request of type
 * 3. A request failure, or a ZoneSyncResponse that reports no success, saves the action as a
 * check-in in LocalDatabase.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;

import au.com.melmeren.model.entity.key.CompositeKey;
import au.com.melmeren.api.client.message.zone.ZoneSyncRequest;
import au.com.melmeren.api.client.message.zone.ZoneSyncResponse;
import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.config.data.preference.Preference;

import java.util.HashSet;
import java.util.Set;

/**
 * Background thread to synchronise remote actions applied to a zone entry
 *
 * @hide
 */
final class ZoneSyncTask extends ApiRequestThread {

    /**
     * Associated zone to be synchronised
     */
    private final TimedAction zone;

    /**
     * Constructor
     *
     * @param context
     *            Application Context
     * @param zone
     *            Zone to synchronise
     */
    public ZoneSyncTask(Context context, TimedAction zone) {
        super(context);

        this.zone = zone;
    }

    @Override
    RulesRequestHolder buildRequest() {
        final ZoneSyncRequest payload = new ZoneSyncRequest();

            /* Credentials */
        final CompositeKey keys = new CompositeKey();

        // Whatever PreferenceStore holds, null included, is set unchanged; these are the values
        // CredentialAuthTask saves.
        keys.setFirst(PreferenceStore.getInstance(context).getApiKey());
        keys.setSecond(PreferenceStore.getInstance(context).getPackageName());
        keys.setValue(PreferenceStore.getInstance(context).getEmail());
        keys.setThird("Android");

        payload.setReference(keys);
        payload.setVersion(VERSION);

            /* Require a single-item set */
        final Set<TimedAction> zones = new HashSet<>();
        // The payload always holds exactly this one action.
        zones.add(zone);

        payload.setNotifications(zones);

        return new RulesRequestHolder(payload, 3);
    }

    @Override
    void onFailure(String cause) {
        try {
            // A storage failure is only printed, and the save is not retried.
            LocalDatabase.getInstance(context).saveCheckin(zone);
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onResponse(String jsonResponse, Preference response) {
        // Responses of other types, and successful ones, leave the local store unchanged.
        if (response instanceof ZoneSyncResponse) {
            boolean success = ((ZoneSyncResponse) response).isSuccess();

            if (!success) {
                try {
                    LocalDatabase.getInstance(context).saveCheckin(zone);
                } catch (StorageException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

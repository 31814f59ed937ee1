/*
 * Authenticates the app with the remote service and reports the outcome through an AuthCallback.
 * Credentials come from the manifest meta-data, with values saved in PreferenceStore as the
 * fallback. A complete set is saved again, wrapped in a composite key and sent as a request of
 * type 1. When no complete set is found, buildRequest calls onError and returns null. Transport
 * failures and responses are passed on to the callback.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import au.com.melmeren.model.entity.ConcreteReferenceEntity;
import au.com.melmeren.model.entity.DefaultEntity;
import au.com.melmeren.model.entity.NamedEntity;
import au.com.melmeren.model.entity.key.CompositeKey;
import au.com.melmeren.model.text.TextRecord;
import au.com.melmeren.point.BDAuthenticationError;
import au.com.melmeren.config.data.preference.Preference;

final class CredentialAuthTask extends ApiRequestThread {

    private final AuthCallback callback;

    CredentialAuthTask(final Context context, final AuthCallback callback) {
        super(context);

        this.callback = callback;
    }

    @Override
    RulesRequestHolder buildRequest() {
        String apiKey = null;
        String packageName = null;
        String email = null;

        try {
            // Meta-data is only filled in when GET_META_DATA is requested; otherwise ai.metaData
            // is null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;

            if (meta != null) {
                apiKey = meta.getString("au.com.melmeren.pointapi.key");
                email = meta.getString("au.com.melmeren.pointapi.username");
                // The package name is only taken here when meta-data exists, so an app without
                // meta-data always falls back to stored values.
                packageName = context.getPackageName();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If any one of the three is missing, all three are replaced by stored values, so manifest
        // and stored values are never mixed.
        if(apiKey == null || packageName == null || email == null) {
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            apiKey = preferenceStore.getApiKey();
            packageName = preferenceStore.getPackageName();
            email = preferenceStore.getEmail();
        }

        final RulesRequestHolder request;
        if (apiKey != null && email != null && packageName != null) {
            final ConcreteReferenceEntity entity = new ConcreteReferenceEntity();
            final CompositeKey key = new CompositeKey();

            key.setFirst(apiKey);
            key.setSecond(packageName);
            key.setValue(email);
            key.setThird("Android");

            entity.setReference(key);
            entity.setVersion(VERSION);

            // Saving here lets later requests, such as ZoneSyncTask, read the same credentials
            // from PreferenceStore.
            PreferenceStore.getInstance(context).saveCredentials(packageName, apiKey, email);
            request = new RulesRequestHolder(entity, 1);
        } else {
            request = null;

            // Missing credentials are reported as an error, not a failure, and no request is
            // built.
            callback.onError(new BDAuthenticationError("No credentials provided"));
        }

        return request;
    }

    @Override
    void onFailure(String message) {
        // Request failures reach the caller as errors carrying the message unchanged.
        callback.onError(new BDAuthenticationError(message));
    }

    @Override
    void onResponse(String jsonResponse, Preference response) {
        // NamedEntity means success, DefaultEntity maps to onError and TextRecord (a generic
        // failure) to onFailure; other responses are ignored.
        if (response instanceof NamedEntity) {
            callback.onSuccess();
            Log.i(BlueDotPointService.TAG, "Authentication successful");
        } else if (response instanceof DefaultEntity) {
            callback.onError(new BDAuthenticationError(((DefaultEntity) response).getCode()));
        } else if (response instanceof TextRecord) {
            callback.onFailure(new BDAuthenticationError(((TextRecord) response).getText()));
        }
    }
}

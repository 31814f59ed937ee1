package au.com.melmeren.point.net.engine;

import au.com.melmeren.api.protocol.message.rules.RulesResponse;

/**
 * Receives the outcome of a rules download. Failures, server texts and version mismatches all
 * arrive through onRulesError.
 */
interface RulesCallback {

    /**
     * Rules callback invoked when rules are downloaded from the server.
     *
     * @param response the downloaded rules response
     */
    void onRulesDownloaded(RulesResponse response);

    /**
     * Callback that is invoked when an error occurs when downloading the rules.
     *
     * @param description Description describing the error
     */
    void onRulesError(String description);
}

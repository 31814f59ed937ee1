/*
 * Holds one url string on top of the inherited trigger record. Equality and hash combine the
 * inherited results with the url, treating null as a value.
 */
package au.com.melmeren.application.model.action;

import au.com.melmeren.trigger.TriggerRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Record of url action
 */
public final class UrlAction extends TriggerRecord {

    /**
     * toString URL-encodes this; a url not yet set shows as null.
     */
    private String url;

    /**
     * Get url.
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set url
     *
     * @param url to open
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if( this == o) return true;
        if( !(o instanceof UrlAction))return false;
        if( !super.equals(o) )return false;

        UrlAction urlAction = (UrlAction) o;

        return !(url != null ? !url.equals(urlAction.url) : urlAction.url != null);

    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash, since equals also calls the inherited comparison; a null
        // url adds 0.
        int result = super.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        try {
            return "class=" + this.getClass().getSimpleName()
                    + ":actionName=" + getLabel()
                    + ":url=" + (url != null ? URLEncoder.encode(url, "UTF-8") : null)
                    + ":id=" + getID();
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run.
            return null;
        }
    }
}

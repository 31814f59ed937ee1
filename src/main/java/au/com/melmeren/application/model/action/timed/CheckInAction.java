package au.com.melmeren.application.model.action.timed;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.geo.PositionSample;
import au.com.melmeren.application.model.geometry.Vector3;

/**
 * Record of a check in timed action
 */
public class CheckInAction extends TimedAction {

    /**
     * Only the inherited timestamp takes part in equals and hashCode; none of these fields do.
     */
    private String zoneId;
    private String zoneName;
    private String placeId;
    private String placeName;

    private String address;
    private String postcode;
    private String city;
    private String region;
    private String country;
    private String note;
    private String reference;
    private String source;
    private String venue;
    private String locale;
    private String extra;
    /**
     * May be null; nothing here defaults it to Unknown.
     */
    private Proximity proximity;
    private Vector3 location;
    /**
     * Defaults to 0 until setAccuracy is called.
     */
    private float accuracy;
    private PositionSample position;
    private String sessionId;

    /**
     * Only the deprecated accessors below read or write this field.
     */
    private String legacyId;

    /**
     * Initialize action with name checkIn
     */
    public CheckInAction(){ initActionName("checkIn"); }

    /**
     * Get proximity value associated
     * @return proximity value
     */
    public Proximity getProximity() {
        return proximity;
    }

    /**
     * Set accuracy of observation
     * @param accuracy
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Set proximity
     * @param proximity
     */
    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }

    /**
     * Set location
     * @param location
     */
    public void setLocation(Vector3 location) {
        // The Vector3 is stored by reference, and its setters allow it to be changed from outside
        // afterwards.
        this.location = location;
    }

    /**
     * Set position sample
     * @param position
     */
    public void setPosition(PositionSample position) {
        // Stored by reference, like location.
        this.position = position;
    }

    /**
     * Set placeId
     * @param placeId
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * Get place id
     * @return place id
     */
    public String getPlaceId() {
        return placeId;
    }

    /**
     * Set zone id
     * @param zoneId
     */
     public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Get zone id
     * @return zone id
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * Set postcode
     * @param postcode
     */
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Get postcode
     * @return Get postcode
     */
    public String getPostcode() {
        return postcode;
    }

    /**
     * Set zone name
     * @param zoneName
     */
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Get position sample.
     * @return position
     */
    public PositionSample getPosition() {
        return position;
    }

    /**
     * Set legacy id
     * @param legacyId
     */
    @Deprecated
    public void setLegacyId(String legacyId) {
        // Deprecated together with its getter; it feeds no other field or comparison.
        this.legacyId = legacyId;
    }


    /**
     * Get accuracy
     * @return accuracy
     */
    public float getAccuracy() {
        return accuracy;
    }


    /**
     * Set city
     * @param city
     */
    public void setCity(String city) {
        this.city = city;
    }


    /**
     * Get legacy id.
     * @return id
     */
    @Deprecated
    public String getLegacyId() {
        return legacyId;
    }

    /**
     * Set address
     * @param address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Get city
     * @return city name
     */
    public String getCity() {
        return city;
    }

    /**
     * Set note
     * @param note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Get address
     * @return place address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Set place name
     * @param placeName
     */
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Get location.
     * @return location
     */
    public Vector3 getLocation() {
        return location;
    }

    /**
     * Set venue string
     * @param venue
     */
    public void setVenue(String venue) {
        this.venue = venue;
    }

    /**
     * Get note string
     * @return note string
     */
    public String getNote() {
        return note;
    }

    /**
     * Set session id
     * @param sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Get place name.
     * @return place name
     */
    public String getPlaceName() {
        return placeName;
    }

    /**
     * Set country
     * @param country string
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Get venue
     * @return venue
     */
    public String getVenue() {
        return venue;
    }

    /**
     * Set region
     * @param region string
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Get session id.
     * @return session id
     */
    public String getSessionId() {
        return  sessionId;
    }

    /**
     * Set source
     * @param source string
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Get country
     * @return country string
     */
    public String getCountry() {
        return country;
    }

    /**
     * Set reference
     * @param reference
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Get region.
     * @return region string
     */
    public String getRegion() {
        return region;
    }

    /**
     * Set locale
     * @param locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Get source.
     * @return source string
     */
    public String getSource() {
        return source;
    }

    /**
     * Set extra
     * @param extra string
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Get reference
     * @return reference string
     */
    public String getReference() {
        return reference;
    }


    /**
     * Get locale string
     * @return locale string
     */
    public String getLocale() {
        return locale;
    }


    /**
     * Get extra string
     * @return extra string
     */
    public String getExtra(){
        return this.extra;
    }

}

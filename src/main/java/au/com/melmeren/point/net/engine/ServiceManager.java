/*
 * Holds one shared manager that the host app uses to start and stop the point service, save
 * credentials and settings, and get service status. Each authentication call saves credentials and
 * URL in PreferenceStore, then starts the service with a reused intent. A pending status intent in
 * receivedIntent is handed to listeners by handleIntent, then cleared, so each status is delivered
 * once. The context and service intent are static, so they outlive any one instance.
 */
package au.com.melmeren.point.net.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import au.com.melmeren.point.ApplicationNotificationListener;
import au.com.melmeren.point.ServiceStatusListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Use this class to initiate the point service
 */
public final class ServiceManager {

    private static final String TAG = ServiceManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ServiceManager instance;

    /**
     * Last status intent not yet delivered; both handleIntent methods set it back to null after
     * dispatching.
     */
    Intent receivedIntent;

    /**
     * Application context taken from the first valid context, so it does not hold on to a passed
     * activity.
     */
    private static Context _context;

    /**
     * Copy-on-write lets handleIntent loop over listeners while others add or remove them without
     * a ConcurrentModificationException.
     */
    final CopyOnWriteArrayList<ServiceStatusListener> serviceStatusListeners = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<ApplicationNotificationListener> applicationNotificationListeners = new CopyOnWriteArrayList<>();

    /**
     * One intent object reused for every start and stop, so extras put on it stay until
     * overwritten.
     */
    private static Intent service;

    private BroadcastReceiver serviceStatusReceiver = new ServiceStatusReceiver(this);

    private Class notificationActivity;

    /**
     * -1 until the app sets a resource ID.
     */
    int notificationResourceID = -1;

    /**
     * Swapped whole by setZoneInfos; while empty, setZoneDisableByApplication does nothing.
     */
    private ArrayList<ZoneInfo> zoneInfos = new ArrayList<>();

    public static boolean DEBUG_MODE = true;

    private ServiceManager(Context context) {

        // Only a context that passes the validator sets the static context and service intent.
        if (au.com.melmeren.point.net.engine.util.ContextValidator.isValid(context)) {

            // Later instances keep the first application context rather than the one passed in.
            if (_context == null)
                _context = context.getApplicationContext();
            service = new Intent(_context, BlueDotPointService.class);
            // Throws SetupException when the SDK's services are not declared in the manifest.
            au.com.melmeren.point.net.engine.b.ManifestChecker.verifyManifest(_context);
        }

    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context is given.
     */
    public static ServiceManager getInstance(Context context) {

        if(instance==null)
        {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    /**
     * Notifies all registered listeners of the last received service status and clears it.
     */
    final void handleIntent() {
        // Nothing to deliver until a status intent has been stored.
        if (receivedIntent != null) {

            String action = receivedIntent.getAction();

            if ("bluedot_point_service_started_successful".equals(action)) {

                for (ServiceStatusListener listener : serviceStatusListeners)
                    listener.onBlueDotPointServiceStartedSuccess();

            } else if ("bluedot_point_service_error".equals(action)) {
                // The error travels as a Parcelable extra on the status intent.
                BDError error = receivedIntent.getParcelableExtra("bluedot_error");

                for (ServiceStatusListener listener : serviceStatusListeners)
                    listener.onBlueDotPointServiceError(error);

            } else if ("bluedot_point_service_stopped".equals(action)) {
                for (ServiceStatusListener listener : serviceStatusListeners)
                    listener.onBlueDotPointServiceStop();
            }

            // Cleared so listeners added later do not get the same status again.
            receivedIntent = null;

        }
    }

    /**
     * Notifies the given listener of the last received service status and clears it.
     * @param listener
     */
    private void handleIntent(ServiceStatusListener listener) {
        if (receivedIntent != null) {

            String action = receivedIntent.getAction();

            if ("bluedot_point_service_started_successful".equals(action)) {

                listener.onBlueDotPointServiceStartedSuccess();
            } else if ("bluedot_point_service_error".equals(action)) {
                BDError error = receivedIntent.getParcelableExtra("bluedot_error");

                listener.onBlueDotPointServiceError(error);
            } else if ("bluedot_point_service_stopped".equals(action)) {

                listener.onBlueDotPointServiceStop();
            }
            // Cleared here too, so a status handed to one new listener is not passed on to others.
            receivedIntent = null;

        }
    }

     /**
      * Drops known zones and any pending status but keeps registered listeners; does nothing
      * before the first getInstance.
      */
     static void serviceManagerClean()
     {
         if (instance != null)
         {
             instance.setZoneInfos(new ArrayList<ZoneInfo>());
             instance.receivedIntent = null;
         }

     }

    public void addBlueDotPointServiceStatusListener(ServiceStatusListener serviceStatusListener) {
        if (serviceStatusListener != null) {
            // Duplicates are ignored, so a listener is never called twice for one status.
            if (!serviceStatusListeners.contains(serviceStatusListener)) {
                // Pending status goes to the new listener before it joins the list, and is used up
                // doing so.
                handleIntent(serviceStatusListener);

                serviceStatusListeners.add(serviceStatusListener);
            }
        }
    }

    protected CopyOnWriteArrayList<ApplicationNotificationListener> getApplicationNotificationListeners() {
        return applicationNotificationListeners;
    }

    /**
     * Returns the stored install reference, creating and storing a new one if none exists.
     * @return
     */
    public String getInstallRef()
    {

        LocalDatabase localDatabase = LocalDatabase.getInstance(_context);
        String id = localDatabase.getBluedotId();
        // On the first call no ID is stored, so one is made and saved; later calls return that
        // same ID.
        if (id == null)
        {
            id = new EmptyModel().getID();
            localDatabase.saveBluedotId(id);
        }
        return id;
    }

    Class getNotificationActivity() {
        return notificationActivity;
    }

    int getNotificationResourceID()
    {
        return notificationResourceID;
    }

    protected CopyOnWriteArrayList<ServiceStatusListener> getServiceStatusListeners() {
        return serviceStatusListeners;
    }

    /**
     * Returns the stored list itself, so callers see the zones set by setZoneInfos.
     */
    public ArrayList<ZoneInfo> getZonesAndFences()
    {
        return zoneInfos;
    }

    public boolean isBlueDotPointServiceConfiguredToRestart()
    {

        return BlueDotPointService.isSticky;
    }

    public boolean isBlueDotPointServiceRunning()
    {
        return  BlueDotPointService.isStarted;
    }

    public boolean isZoneDisabledByApplication (String zoneId)
    {
        return  LocalDatabase.getInstance(_context).isZoneDisabled(zoneId);
    }

    /**
     * Use this method to notify ServiceManager when a push update has been received. The data
     * included in the push update need to be forwarded to this method
     * @param data
     */
    public void notifyPushUpdate(Map<String, String> data)
    {

        // Push data is dropped while the service is not running.
        if (isBlueDotPointServiceRunning())
        {
            EvaluationEngine evaluationEngine = EvaluationEngine.getInstance(_context);
            evaluationEngine.applyCircles(data);
        }
    }

    /**
     * Listens only for the three status actions, through the app-local broadcast manager; pair
     * with unRegisterReceiver.
     */
    void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bluedot_point_service_stopped");
        intentFilter.addAction("bluedot_point_service_started_successful");
        intentFilter.addAction("bluedot_point_service_error");

        LocalBroadcastManager.getInstance(_context).registerReceiver(
                serviceStatusReceiver, intentFilter);
    }

    public void registerService(Class serviceClass) {
        // addService returns false if the class is not a Service or cannot be instantiated; that
        // result is discarded here.
        PreferenceStore.getInstance(_context).addService(serviceClass);
    }

    public void removeBlueDotPointServiceStatusListener(ServiceStatusListener serviceStatusListener) {
        serviceStatusListeners.remove(serviceStatusListener);
    }

    /**
     * Method to send authentication data from the Application's to ServiceManager.
     * @param packageName The package name of the application's scope
     * @param apiKey The Api-Key of the application's scope
     * @param email Administrator e-mail
     * @param listener The service status listener
     */
    public void sendAuthenticationRequest(String packageName, String apiKey, String email, ServiceStatusListener listener) {

        // Adding the listener first lets it receive any status left pending before this request.
        addBlueDotPointServiceStatusListener(listener);

        PreferenceStore preferenceStore = PreferenceStore.getInstance(_context);
        preferenceStore.saveCredentials(packageName, apiKey, email);
        // Null clears any URL saved by an earlier call.
        preferenceStore.setUrl(null);

        // The extra is overwritten on every request because the intent object is shared.
        service.putExtra("background_mode",false);

        _context.startService(service);
    }

    /**
     * Same as the four-argument form but saves the given URL.
     */
    public void sendAuthenticationRequest(String packageName, String apiKey, String email, ServiceStatusListener listener, String url) {

        addBlueDotPointServiceStatusListener(listener);

        PreferenceStore preferenceStore = PreferenceStore.getInstance(_context);
        preferenceStore.saveCredentials(packageName, apiKey, email);
        preferenceStore.setUrl(url);

        service.putExtra("background_mode",false);

        _context.startService(service);

    }

    /**
     * Same as the four-argument form but with the given background mode.
     */
    public void sendAuthenticationRequest(String packageName, String apiKey, String email, ServiceStatusListener listener, boolean backgroundMode) {

        addBlueDotPointServiceStatusListener(listener);

        PreferenceStore preferenceStore = PreferenceStore.getInstance(_context);
        preferenceStore.saveCredentials(packageName, apiKey, email);

        preferenceStore.setUrl(null);

        service.putExtra("background_mode",backgroundMode);
        _context.startService(service);
    }

    /**
     * Saves both the given URL and the given background mode.
     */
    public void sendAuthenticationRequest(String packageName, String apiKey, String email, ServiceStatusListener listener, boolean backgroundMode, String url) {

        addBlueDotPointServiceStatusListener(listener);
        PreferenceStore preferenceStore = PreferenceStore.getInstance(_context);
        preferenceStore.saveCredentials(packageName, apiKey, email);
        preferenceStore.setUrl(url);

        service.putExtra("background_mode",backgroundMode);

        _context.startService(service);
    }

    public void setCustomMessageAction(Class notificationActivity) {

        this.notificationActivity = notificationActivity;
    }

    public void setNotificationIDResourceID(int resourceID)
    {
        notificationResourceID = resourceID;
    }

    public void setZoneDisableByApplication (String zoneId, boolean setAsDisabled)
    {
        // Request is dropped unless the service is running and at least one zone is known.
        if (isBlueDotPointServiceRunning())
        {
            if (zoneInfos.size() > 0){
                ZoneEngine zoneEngine = ZoneEngine.getInstance(_context);
                zoneEngine.setZoneDisabledByApplication( zoneId, setAsDisabled);
            }
        }

    }

    protected void setZoneInfos(ArrayList<ZoneInfo> zoneInfos)
    {
        this.zoneInfos = zoneInfos;
    }

    public void stopPointService() {

        // Rebuilds the intent if the constructor never created it.
        if (service == null)
        {
            service = new Intent(_context.getApplicationContext(), BlueDotPointService.class);
        }
        _context.stopService(service);
    }

    public void subscribeForApplicationNotification(ApplicationNotificationListener applicationNotificationListener)
    {
        if (applicationNotificationListener != null)
        {
            // Ignores a listener already subscribed, so it is not notified twice.
            if (!applicationNotificationListeners.contains(applicationNotificationListener))
            {
                applicationNotificationListeners.add(applicationNotificationListener);
            }
        }
    }

    void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(serviceStatusReceiver);
    }

    public void unsubscribeForApplicationNotification(ApplicationNotificationListener notificationListener)
    {
        if (notificationListener != null)
        {
            // Null listeners are ignored before removal.
            applicationNotificationListeners.remove(notificationListener);
        }
    }
}

/*
 * Runs a repeating Bluetooth LE scan cycle for a set of tracked beacons and tells a
 * DiscoveryListener which ones were found or lost. Clients bind through BeaconBinder, set a
 * listener and call addBeacon or resumeDiscovery. Public requests and timer tasks are turned into
 * BeaconEvents and passed to the synchronized handleEvent state machine, which decides whether
 * each event has any effect. Each cycle scans for 1 s while a scan callback fills
 * mDiscoveredBeacons. It then matches tracked MAC addresses, notifies the listener and cools off
 * for 10 s before scanning again. All timers share mTimeoutHandler, and each new schedule first
 * cancels the old one, so at most one timer is pending. When no tracked beacons remain, the
 * service stops itself into STATE_STOPPED.
 */
package au.com.melmeren.point.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.BeaconProximity;
import au.com.melmeren.point.BluetoothNotEnabledError;
import au.com.melmeren.point.net.engine.BDError;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Background service that performs BLE device discovery. The service will only report devices that
 * are added to it using the {@link BlueDotBLEService#addBeacon(au.com.melmeren.application.model.beacon.Beacon)}.
 *
 */
public class BlueDotBLEService extends Service {

    private static final String TAG = "BlueDotBLEService";
    /**
     * Length of each scan window: a DiscoveryTimeoutTask is posted this many milliseconds after a
     * scan starts and ends the window.
     */
    private static final int DISCOVERY_CYCLE_ms = 1000;
    /**
     * Pause between windows; together with the 1 s scan, a full cycle takes about 11 s.
     */
    private static final int COOLOFF_CYCLE_ms = 10000;
    /**
     * A tracked beacon missed in more than this many consecutive windows is reported lost and
     * dropped. Misses one to five store counts 1 to 5, and the sixth miss gives 6 > 5, so an
     * absent beacon goes after roughly 6 × 11 s = 66 s.
     */
    private static final int CHECKOUT_CYCLES = 5;

    private final IBinder mBinder = new BeaconBinder(this);
    private BroadcastReceiver mBluetoothStateReceiver = new BluetoothStateReceiver(this);
    private BluetoothAdapter mBluetoothAdapter;
    private DiscoveryListener mListener;
    private DiscoveryState mState;
    /**
     * Holds either a LollipopScanCallback or a LegacyScanCallback, whichever getter runs first;
     * keeping one instance means stopScan receives the same callback object that startScan was
     * given.
     */
    private Object mScanCallback;
    /**
     * Package-private so the scan callbacks can add to it. Because DiscoveredBeacon equality is by
     * address, the set holds one entry per device per window, and a repeat sighting does not
     * replace the first entry or its RSSI.
     */
    Set<DiscoveredBeacon> mDiscoveredBeacons;
    /**
     * Maps each tracked beacon to its count of consecutive windows without a sighting; the count
     * is reset to 0 on a match.
     */
    private Map<Beacon, Integer> mBeacons;
    /**
     * Created in onCreate on the Looper of that thread; every timer task is posted here, so their
     * handleEvent calls run on that thread.
     */
    private Handler mTimeoutHandler;

    public BlueDotBLEService() {
    }

    /**
     * Adds/subscribes a new beacon to the discover service to track.
     * <p/>
     * If the beacon is not tracked yet, a {@link BeaconEvent#EVENT_START_REQUEST} is issued to the service.
     *
     * @param beacon to be put into the tracking list.
     */
    public void addBeacon(Beacon beacon) {
        // Needs onCreate to have created mBeacons. A beacon already tracked is ignored and keeps
        // its miss count, while a new one starts at 0. The start request acts only in
        // STATE_STOPPED, where a scan begins, or in STATE_DISABLED, where an error is broadcast
        // and the scan is left pending. While discovering or cooling off, the beacon just joins
        // the next window's matching.
        if (!mBeacons.containsKey(beacon)) {
            mBeacons.put(beacon, 0);
            handleEvent(BeaconEvent.EVENT_START_REQUEST);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starts disabled and moves to STATE_STOPPED only if an adapter exists and is on, so an
        // addBeacon made while Bluetooth is off broadcasts BluetoothNotEnabledError instead of
        // scanning.
        mState = DiscoveryState.STATE_DISABLED;
        mDiscoveredBeacons = new HashSet<DiscoveredBeacon>();
        mBeacons = new HashMap<>();
        mTimeoutHandler = new Handler();

        if (getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled()) {
            mState = DiscoveryState.STATE_STOPPED;
        } else {
            Log.e(TAG, "onCreate(): Bluetooth not enabled");
        }

        // attach observers to bluetooth power status
        final IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothStateReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends a running scan and its pending timers.
        stopDiscovery();
        unregisterReceiver(mBluetoothStateReceiver);
    }

    /**
     * Force the BLE service to resume discovery, if there are {@link Beacon}s that are being subscribed to.
     */
    public void resumeDiscovery() {
        // With nothing tracked there is nothing to scan for, so no event is raised; otherwise the
        // resume request acts only in STATE_STOPPED.
        if( mBeacons.size() > 0 ) {
            handleEvent(BeaconEvent.EVENT_RESUME_REQUEST);
        }

    }

    /**
     * Assigns an object inheriting from {@link au.com.melmeren.point.beacon.DiscoveryListener}.
     * @param listener an object to set . The listener is called with the beacons found and lost.
     */
    public void setDiscoveryCallback(DiscoveryListener listener) {
        // May be null; eventHandlerDiscoveryDone then skips notification but still updates miss
        // counts and drops lost beacons.
        mListener = listener;
    }

    /**
     * Stops the BLE discovery.
     */
    public void stopDiscovery() {
        // Acts in STATE_DISCOVERING and STATE_COOLINGOFF, where the scan is stopped, timers are
        // cleared and the state becomes STOPPED. It also acts in STATE_DISABLED_SCANPENDING, where
        // the pending scan is dropped, and does nothing in other states. Tracked beacons stay in
        // mBeacons, so resumeDiscovery can restart scanning for them.
        handleEvent(BeaconEvent.EVENT_STOP_REQUEST);
    }

    /**
     * End of DISCOVERY_CYCLE_ms */
    private void eventHandlerDiscoveryDone() {
        // Stop scanning until next discovery period
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(getScanCallback());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getBluetoothAdapter().stopLeScan(getLeScanCallback());
        }

        // Scan discovered devices and classify as known beacons
        Collection<BeaconProximity> mBeaconProximityFound, mBeaconProximityLost;

        mBeaconProximityFound = new HashSet<>();
        mBeaconProximityLost = new HashSet<>();

        // Walks the tracked beacons with an explicit iterator so that a lost beacon can be removed
        // mid-loop through i.remove() without a ConcurrentModificationException.
        for (Iterator<Map.Entry<Beacon, Integer>> i = mBeacons.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Beacon, Integer> entry = i.next();
            boolean isFound;
            Beacon key = entry.getKey();
            Integer value = entry.getValue();

            // Stays false when the beacon has no MAC address or nothing was seen in the window, so
            // such a beacon counts as a miss every time and is dropped after six windows.
            isFound = false;

            // Search in discovered MAC addresses for target beacons, classifying beacons by their last RSSI
            if (mDiscoveredBeacons != null && mDiscoveredBeacons.size() > 0 && key.getMacAddress() != null && key.getMacAddress().length() > 0) {
                for (DiscoveredBeacon b : mDiscoveredBeacons) {
                    // A tracked address written with hyphens in lower case matches the same
                    // address reported with colons in upper case, because isEqualMACAddress
                    // normalises both separators and case.
                    if (isEqualMACAddress(key.getMacAddress(), b.getAddress())) {
                        BeaconProximity beaconProximity = new BeaconProximity();

                        beaconProximity.setBeacon(key);
                        // A txPower of exactly 1 skips the distance estimate and reports
                        // Proximity.Unknown.
                        if (key.getTxPower() == 1) {
                            beaconProximity.setProximity(Proximity.Unknown);
                        } else {
                             // Otherwise the RSSI kept for this window is turned into Immediate,
                             // Near or Far by DiscoveredBeacon.estimateProximity.
                             beaconProximity.setProximity(b.estimateProximity(key.getTxPower()));
                        }
                        mBeaconProximityFound.add(beaconProximity);
                        isFound = true;
                    }
                }
            }

            // Increment out of range counter if not found and remove after CHECKOUT_CYCLES
            if (!isFound) {
                // Trace: a beacon at 5 misses gets 6 here, exceeds CHECKOUT_CYCLES and is reported
                // lost with Proximity.Far; a beacon at 4 misses is just stored as 5.
                Integer outOfRangeTally = value + 1;
                if (outOfRangeTally > CHECKOUT_CYCLES) {
                    BeaconProximity beaconProximity = new BeaconProximity();
                    beaconProximity.setBeacon(key);
                    beaconProximity.setProximity(Proximity.Far);
                    mBeaconProximityLost.add(beaconProximity);
                    i.remove();
                } else {
                    entry.setValue(outOfRangeTally);
                }
            } else {
                // Any sighting resets the miss count, so only consecutive misses lead to removal.
                entry.setValue(0);
            }
        }

        // Call the client
        if (mListener != null) {
            // Found beacons are reported before lost ones, empty collections are not sent, and
            // location is passed as null in both calls.
            if (mBeaconProximityFound.size() > 0) {
                mListener.onBeaconsFound(mBeaconProximityFound, null);
            }

            if (mBeaconProximityLost.size() > 0) {
                mListener.onBeaconsLost(mBeaconProximityLost, null);
            }
        }

        // Dismiss existing timers...
        if (mBeacons.isEmpty()) {
            // No points to subscribe to, dismiss scheduled timouts so no EVENT_COOLOFF_TIMEOUT gets fired
            mTimeoutHandler.removeCallbacksAndMessages(null);
            // Posted instead of calling handleEvent directly, because the caller sets
            // STATE_COOLINGOFF only after this method returns. A direct call would move
            // DISCOVERING to STOPPED and then be overwritten by COOLINGOFF with no timer pending.
            // Once posted, the stop is handled from COOLINGOFF and lands in STATE_STOPPED.
            StopRequestTask task = new StopRequestTask(this);
            mTimeoutHandler.post(task);

        } else {
            // Re-schedule points of interest discovery
            mTimeoutHandler.removeCallbacksAndMessages(null);
            // Clearing first keeps a single pending timer, and the next scan starts
            // COOLOFF_CYCLE_ms after this point.
            CoolOffTimeoutTask task = new CoolOffTimeoutTask(this);
            mTimeoutHandler.postDelayed(task, COOLOFF_CYCLE_ms);
        }
    }

    /**
     * Start of DISCOVERY_CYCLE_ms */
    private void eventHandlerStartDiscovery() {
        // Below JELLY_BEAN_MR2 neither branch runs, so no scan starts but the timers still cycle;
        // nothing is ever seen, and every tracked beacon is eventually reported lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getBluetoothAdapter().getBluetoothLeScanner().startScan(getScanCallback());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getBluetoothAdapter().startLeScan(getLeScanCallback());
        }

        // Clear stage for discovery
        mDiscoveredBeacons.clear();

        // Schedule DISCOVERY_CYCLE_ms
        mTimeoutHandler.removeCallbacksAndMessages(null);
        // The task's handleEvent call cannot run until the current synchronized handleEvent
        // returns, so it finds the state already set to STATE_DISCOVERING.
        DiscoveryTimeoutTask task = new DiscoveryTimeoutTask(this);
        mTimeoutHandler.postDelayed(task, DISCOVERY_CYCLE_ms);
    }

    /** Stop scanning immediately */
    private void eventHandlerStopDiscovery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(getScanCallback());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getBluetoothAdapter().stopLeScan(getLeScanCallback());
        }

        // Stop timing out
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears pending timers without touching the scanner; it is used when Bluetooth turns off
     * mid-cycle, and tracked beacons keep their miss counts for the restart.
     */
    private void eventHandlerStopTimers() {
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    private BluetoothAdapter getBluetoothAdapter() {
        // Looked up once and cached; it stays null when the system returns no BluetoothManager,
        // and onCreate then leaves the state DISABLED.
        if (mBluetoothAdapter == null) {
            BluetoothManager mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            }
        }
        return mBluetoothAdapter;
    }

    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        if (mScanCallback == null) {
            mScanCallback = new LegacyScanCallback(this);
        }
        // The cast holds because getLeScanCallback is called only in the pre-Lollipop branches and
        // getScanCallback only in the Lollipop ones. SDK_INT does not change, so the shared field
        // holds a single type on a given device.
        return (BluetoothAdapter.LeScanCallback) mScanCallback;
    }

    private ScanCallback getScanCallback() {
        if (mScanCallback == null) {
            mScanCallback = new LollipopScanCallback(this);
        }
        return (ScanCallback)mScanCallback;
    }

    /**
     * State machine over mState that ignores any event not listed for the current state. For
     * example, EVENT_START_REQUEST while discovering or cooling off does nothing, and
     * EVENT_COOLOFF_TIMEOUT matters only in STATE_COOLINGOFF.
     */
    final synchronized void handleEvent(BeaconEvent event) {
        switch (mState) {
            case STATE_DISABLED:
                switch (event) {
                    case EVENT_START_REQUEST:
                        reportServiceError(new BluetoothNotEnabledError());
                        // Remembers the request, so a later EVENT_BLUETOOTH_ON starts scanning at
                        // once instead of only reaching STATE_STOPPED.
                        mState = DiscoveryState.STATE_DISABLED_SCANPENDING;
                        break;
                    case EVENT_BLUETOOTH_ON:
                        // Nothing was requested while Bluetooth was off, so the service just
                        // becomes ready, and scanning waits for a start or resume request.
                        mState = DiscoveryState.STATE_STOPPED;
                        break;
                }
                break;

            case STATE_DISABLED_SCANPENDING:
                switch (event) {
                    case EVENT_BLUETOOTH_ON:
                        eventHandlerStartDiscovery();
                        mState = DiscoveryState.STATE_DISCOVERING;
                        break;
                    case EVENT_STOP_REQUEST:
                        // A stop while Bluetooth is off drops the pending scan, so turning
                        // Bluetooth on later only reaches STATE_STOPPED.
                        mState = DiscoveryState.STATE_DISABLED;
                        break;
                }
                break;

            case STATE_STOPPED:
                switch (event) {
                    case EVENT_START_REQUEST:
                        eventHandlerStartDiscovery();
                        mState = DiscoveryState.STATE_DISCOVERING;
                        break;
                    case EVENT_RESUME_REQUEST:
                        eventHandlerStartDiscovery();
                        mState = DiscoveryState.STATE_DISCOVERING;
                        break;
                    case EVENT_BLUETOOTH_OFF:
                        mState = DiscoveryState.STATE_DISABLED;
                        break;
                }
                break;

            case STATE_DISCOVERING:
                switch (event) {
                    case EVENT_STOP_REQUEST:
                        eventHandlerStopDiscovery();
                        mState = DiscoveryState.STATE_STOPPED;
                        break;
                    case EVENT_BLUETOOTH_OFF:
                        // disable timers and scheduled scan
                        reportServiceError(new BluetoothNotEnabledError());
                        // Only the timers are cleared here, not the scanner;
                        // STATE_DISABLED_SCANPENDING makes the next EVENT_BLUETOOTH_ON start a
                        // fresh window.
                        eventHandlerStopTimers();
                        mState = DiscoveryState.STATE_DISABLED_SCANPENDING;
                        break;
                    case EVENT_DISCOVERY_TIMEOUT:
                        // Runs the end-of-window evaluation, which also posts either the cool-off
                        // timer or a stop request.
                        eventHandlerDiscoveryDone();
                        mState = DiscoveryState.STATE_COOLINGOFF;
                        break;
                }
                break;

            case STATE_COOLINGOFF:
                switch (event) {
                    case EVENT_STOP_REQUEST:
                        eventHandlerStopDiscovery();
                        mState = DiscoveryState.STATE_STOPPED;
                        break;
                    case EVENT_BLUETOOTH_OFF:
                        // disable timers and scheduled scan
                        reportServiceError(new BluetoothNotEnabledError());
                        eventHandlerStopTimers();
                        mState = DiscoveryState.STATE_DISABLED_SCANPENDING;
                        break;
                    case EVENT_COOLOFF_TIMEOUT:
                        // Begins the next window; miss counts carried over from earlier windows
                        // keep accumulating.
                        eventHandlerStartDiscovery();
                        mState = DiscoveryState.STATE_DISCOVERING;
                        break;
                }
                break;
        }
    }

    /**
     * Treats '-' and ':' separators and letter case as equivalent. Both arguments must be
     * non-null, because replace is called on each.
     */
    private boolean isEqualMACAddress(String expectedAddress, String actualAddress) {
        boolean result = false;
        expectedAddress = expectedAddress.replace("-", ":");
        actualAddress = actualAddress.replace("-", ":");

        if (actualAddress.equalsIgnoreCase(expectedAddress)) {
            result = true;
        }

        return result;
    }

    /**
     * Sends the error on the app-local broadcast bus under action "bluedot_point_service_error",
     * with the error in extra "bluedot_error". Only receivers registered through
     * LocalBroadcastManager get it, and handleEvent changes state whether or not anyone listens.
     */
    private void reportServiceError(BDError error) {
        Intent intent = new Intent("bluedot_point_service_error");
        intent.putExtra("bluedot_error", error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

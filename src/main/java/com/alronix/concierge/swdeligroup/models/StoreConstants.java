/*
 * Builds fixed store data once, when the class loads. Parallel lists of names, address lines,
 * cities, zips and phones are combined index by index into StoreLocation objects, each keyed by
 * the matching entry in keys. The same static block fills a fixed map from environment names to
 * server base URLs and sets two promotional values. The accessors return the shared collections
 * themselves, so any change a caller makes is seen by every later caller.
 */
package com.alronix.concierge.swdeligroup.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreConstants {

    /**
     * Double-brace initialization: an anonymous ArrayList subclass fills itself in its own
     * instance initializer.
     */
    private static final List<String> names = new ArrayList<String>()
    {{
            addAll((Arrays.asList("Store One", "Store Two", "Store Three")));
        }};

    private static final List<String> addressesLine1 = new ArrayList<String>()
    {{
            addAll((Arrays.asList("100 Main Street",
                    "200 Oak Avenue",
                     "300 Pine Road")));
    }};

    private static final List<String> addressesLine2 = new ArrayList<String>()
    {{
            addAll((Arrays.asList("Springfield, ST 00001",
                    "Riverton, ST 00002",
                    "Riverton, ST 00003")));
    }};

    private static final List<String> cities = new ArrayList<String>()
    {{
        addAll((Arrays.asList("Springfield", "Riverton", "Riverton")));
    }};

    /**
     * Holds only one entry, and every built location uses it whatever its index.
     */
    private static final List<String> states = new ArrayList<String>()
    {{
        addAll((Arrays.asList("ST")));
    }};

    private static final List<String> zips = new ArrayList<String>()
    {{
        addAll((Arrays.asList("00001", "00002", "00003")));
    }};

    private static final List<String> phone = new ArrayList<String>()
    {{
            addAll((Arrays.asList("5555550101,1",
                   "5555550102,1",
                    "5555550103,1")));
    }};

    private static final List<String> keys = new ArrayList<String>()
    {{
            addAll((Arrays.asList("250645dbe84a46fcb100121e6fe1a4ac",
                    "7f6aacabd2734d86875dc93778656c30",
                    "d5a7071f775a4b4fb443ffb9129c9534")));
    }};

    /**
     * These are declared before the static block, so the block's later assignments replace their
     * null initializers; if the block were moved above them, both values would end up null.
     */
    public static String PromotionalUrl = null;
    public static String PromotionalId = null;

    public static List<String> Phones(){
        return phone;
    }

    public static List<String> Names(){
        return names;
    }

    public static List<String> Keys(){
        return keys;
    }


    private static Map<String, StoreLocation> mLocations = null;

    public static Map<String, StoreLocation> Locations(){
        return mLocations;
    }

    private static Map<String, String> mEnvironments = null;

    public static Map<String, String> Environments(){
        return mEnvironments;
    }

    static {
        if (mEnvironments == null) {
            mEnvironments = new HashMap<String, String>();
            mEnvironments.put("staging", "https://staging-server.example");
            mEnvironments.put("production","https://app-server.example");
            mEnvironments.put("development", "https://dev-server.example");
            mEnvironments.put("test", "http://test-server.example");
        }

        if (mLocations == null) {
            mLocations = new HashMap<String, StoreLocation>();

            // Entries pair by index: index 1 takes the second name, the second address lines,
            // city, zip and phone, and is stored under the second key. Each list read here needs
            // at least keys.size() entries, or get throws IndexOutOfBoundsException.
            for (int index = 0; index < keys.size(); index++) {
                StoreLocation locItem = new StoreLocation();
                locItem.name = names.get(index);
                locItem.line1 = addressesLine1.get(index);
                locItem.line2 = addressesLine2.get(index);
                locItem.city = cities.get(index);
                locItem.state = states.get(0);
                locItem.zip = zips.get(index);
                locItem.phone = phone.get(index);

                mLocations.put(keys.get(index), locItem);
            }
        }

        PromotionalUrl = "http://promo-server.example/api/promotions/status/";
        PromotionalId = "1a0d915f90c64c169d74b3b8fed03668";
    }
}

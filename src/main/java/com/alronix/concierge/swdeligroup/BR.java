package com.alronix.concierge.swdeligroup;

/**
 * Written by hand in place of the data-binding compiler's output: the ids of the bindable
 * properties and layout variables, _all first, then by name (ActivityOrderDetailsBinding uses
 * these numbers).
 */
public class BR {
    /**
     * NAMES[id] is the name of that id. A new id needs its name at the same index, as NAMES[4] is
     * orderId.
     */
    public static final int _all = 0;
    public static final int address = 1;
    public static final int order = 2;
    public static final int orderHandlers = 3;
    public static final int orderId = 4;
    public static final int promoOffer = 5;
    public static final int status = 6;
    public static final int storeName = 7;
    public static final int viewModel = 8;

    public static final String[] NAMES = {"_all", "address", "order", "orderHandlers", "orderId",
            "promoOffer", "status", "storeName", "viewModel"};
}

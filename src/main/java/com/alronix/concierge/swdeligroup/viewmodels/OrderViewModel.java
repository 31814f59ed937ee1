package com.alronix.concierge.swdeligroup.viewmodels;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.alronix.concierge.swdeligroup.models.NormOrder;
import com.alronix.concierge.swdeligroup.models.StoreLocation;

/**
 * Bindable getters let data binding read these fields, but none call notifyPropertyChanged, so
 * assigning a field later won't refresh a bound view.
 */
public class OrderViewModel extends BaseObservable {
    public NormOrder order;
    public String status;

    public String address;
    public String storeName;

    public String checkNumber;
    public String orderId;

    @Bindable
    public NormOrder getOrder() { return this.order; }

    @Bindable
    public String getStoreName() {return this.storeName;}

    @Bindable
    public String getAddress() {return this.address;}

    @Bindable
    public String getStatus() {return this.status;}

    /**
     * Package-private, unlike the other getters.
     */
    @Bindable
    String getOrderId() { return this.orderId; }

    public OrderViewModel() {

    }

    /**
     * Location is null while no store is chosen (an order arriving first), leaving the store's
     * name and address empty; order must be non-null, since its getters are called right away.
     */
    public OrderViewModel(NormOrder order, StoreLocation location) {
        this.order = order;

        // Joins the two address lines with a newline.
        if (location != null) {
            this.address = location.line1 + "\n" + location.line2;
            this.storeName = location.name;
        }
        this.checkNumber = this.order.getCheckNumber();
        this.orderId = this.order.getOrderId();

        this.status = this.order.getStatus();

    }

}

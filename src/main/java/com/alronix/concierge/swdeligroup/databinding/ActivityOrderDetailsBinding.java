/*
 * Binds the activity_order_details layout to an OrderViewModel and an OrderHandlers object. The
 * constructor pulls the layout's views into fields. Setters and view-model property callbacks set
 * bits in mDirtyFlags and ask for a rebind, and executeBindings later reads those bits and fetches
 * only the values whose bits are set, pushing them into the text views and button listeners. The
 * view model is registered for change callbacks, so its property changes reach onChangeViewModel;
 * the handlers object is not, so only calling setOrderHandlers again updates the listeners. The
 * methods read and write mDirtyFlags under this object's lock.
 */
package com.alronix.concierge.swdeligroup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alronix.concierge.swdeligroup.R;

public class ActivityOrderDetailsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, mapped to binding slots 9 to 20. Slots 0 to
     * 8 hold the root and the views with bound expressions, which mapBindings finds from their
     * layout tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.orderDetailsRootLayout, 9);
        sViewsWithIds.put(R.id.menuImageView_Container, 10);
        sViewsWithIds.put(R.id.menuImageView, 11);
        sViewsWithIds.put(R.id.textView4, 12);
        sViewsWithIds.put(R.id.textView6, 13);
        sViewsWithIds.put(R.id.bottom_container, 14);
        sViewsWithIds.put(R.id.promoText, 15);
        sViewsWithIds.put(R.id.promoImageRelContainer, 16);
        sViewsWithIds.put(R.id.promoImageContainer, 17);
        sViewsWithIds.put(R.id.promoImage, 18);
        sViewsWithIds.put(R.id.appOpenText, 19);
        sViewsWithIds.put(R.id.pushHomeText, 20);
    }
    // views
    public final android.widget.TextView addressTextView;
    public final android.widget.TextView appOpenText;
    public final android.support.v7.widget.LinearLayoutCompat bottomContainer;
    public final android.widget.Button button;
    public final android.widget.TextView fullOrderText;
    public final android.widget.TextView locationNameTextView;
    private final android.support.design.widget.CoordinatorLayout rootCoordinatorLayout;
    public final android.widget.ImageView menuImageView;
    public final android.support.percent.PercentFrameLayout menuImageViewContainer;
    public final android.widget.RelativeLayout orderDetailsRootLayout;
    public final android.widget.TextView orderDueText;
    public final android.widget.Button orderInfoButton;
    public final android.widget.TextView orderNumber;
    public final android.widget.ImageView promoImage;
    public final android.support.percent.PercentFrameLayout promoImageContainer;
    public final android.widget.RelativeLayout promoImageRelContainer;
    public final android.widget.TextView promoText;
    public final android.widget.TextView pushHomeText;
    public final android.widget.TextView textView4;
    public final android.widget.TextView textView6;
    public final android.widget.TextView textView7;
    // variables
    private com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel mViewModel;
    private com.alronix.concierge.swdeligroup.OrderHandlers mOrderHandlers;
    private ActivityOrderDetailsBinding.OnClickListenerImpl mFullOrderClickListener;
    private ActivityOrderDetailsBinding.OnClickListenerImpl1 mCancelOrderClickListener;

    /**
     * super gets 1 because one object is observed, the view model at local field id 0. mapBindings
     * fills an array of 21 slots, and each field is cast from its slot.
     */
    public ActivityOrderDetailsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.addressTextView = (android.widget.TextView) bindings[3];
        // Bound views get their tag cleared once found; views listed only by id keep theirs.
        this.addressTextView.setTag(null);
        this.appOpenText = (android.widget.TextView) bindings[19];
        this.bottomContainer = (android.support.v7.widget.LinearLayoutCompat) bindings[14];
        this.button = (android.widget.Button) bindings[4];
        this.button.setTag(null);
        this.fullOrderText = (android.widget.TextView) bindings[1];
        this.fullOrderText.setTag(null);
        this.locationNameTextView = (android.widget.TextView) bindings[2];
        this.locationNameTextView.setTag(null);
        this.rootCoordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.rootCoordinatorLayout.setTag(null);
        this.menuImageView = (android.widget.ImageView) bindings[11];
        this.menuImageViewContainer = (android.support.percent.PercentFrameLayout) bindings[10];
        this.orderDetailsRootLayout = (android.widget.RelativeLayout) bindings[9];
        this.orderDueText = (android.widget.TextView) bindings[6];
        this.orderDueText.setTag(null);
        this.orderInfoButton = (android.widget.Button) bindings[7];
        this.orderInfoButton.setTag(null);
        this.orderNumber = (android.widget.TextView) bindings[8];
        this.orderNumber.setTag(null);
        this.promoImage = (android.widget.ImageView) bindings[18];
        this.promoImageContainer = (android.support.percent.PercentFrameLayout) bindings[17];
        this.promoImageRelContainer = (android.widget.RelativeLayout) bindings[16];
        this.promoText = (android.widget.TextView) bindings[15];
        this.pushHomeText = (android.widget.TextView) bindings[20];
        this.textView4 = (android.widget.TextView) bindings[12];
        this.textView6 = (android.widget.TextView) bindings[13];
        this.textView7 = (android.widget.TextView) bindings[5];
        this.textView7.setTag(null);
        // setRootTag ties this binding to the root view so DataBindingUtil can find it again, and
        // invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns 0x80 rather than ORing it in; every mask in executeBindings includes 0x80, so the
     * next pass rereads and rewrites everything (0x80 & 0x91 and 0x80 & 0x84 are both nonzero).
     * The constructor's call also overwrites the all-ones start value of mDirtyFlags before any
     * pass runs.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set, that is, between a change and the executeBindings pass that
     * clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids 3 and 8 match the ones the handler and view-model setters pass to notifyPropertyChanged.
     * Id 5 is reported as set, but nothing is stored, and any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 3 :
                setOrderHandlers((com.alronix.concierge.swdeligroup.OrderHandlers) variable);
                break;
            case 5 :
                break;
            case 8 :
                setViewModel((com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Only local field 0, the view model registered in setViewModel, is observed. Its changes go
     * to onChangeViewModel, and any other id reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each view-model property id to one dirty bit: 0, used for a change to every property,
     * to 0x1; address to 0x20; order to 0x8; status to 0x40; and storeName to 0x10. Returning true
     * asks for a rebind, while an unknown id changes nothing.
     */
    private boolean onChangeViewModel(com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // address
            case 1: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // order
            case 2: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            // status
            case 6: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            // storeName
            case 7: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that lands while this pass
        // runs sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel viewModel = mViewModel;
        java.lang.String viewModelStoreName = null;
        android.view.View.OnClickListener orderHandlersOrderInfoViewClick = null;
        java.lang.String viewModelStatus = null;
        java.lang.String orderLabel = null;
        com.alronix.concierge.swdeligroup.OrderHandlers orderHandlers = mOrderHandlers;
        android.view.View.OnClickListener orderHandlersOnClickCancelOrdere = null;
        com.alronix.concierge.swdeligroup.models.NormOrder orderCheckNumberVar = null;
        java.lang.String viewModelAddress = null;
        java.lang.String orderDue = null;
        java.lang.String orderCheckNumber = null;

        // 0xf9 is the union of every view-model bit (0x1, 0x8, 0x10, 0x20, 0x40) plus 0x80, and
        // each nested mask pairs one property bit with 0x1 and 0x80. For example, a status-only
        // change sets 0x40, which passes 0xc1 but fails 0x91, 0xa1 and 0x89, so only status is
        // read and only textView7 is rewritten.
        if ((dirtyFlags & 0xf9L) != 0) {


                if ((dirtyFlags & 0x91L) != 0) {
                    // With no view model every value stays null, so the bound text views are given
                    // null text rather than keeping old values.
                    if (viewModel != null) {
                        // read viewModel.storeName
                        viewModelStoreName = viewModel.getStoreName();
                    }
                }
                if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.status
                        viewModelStatus = viewModel.getStatus();
                    }
                }
                if ((dirtyFlags & 0xa1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.address
                        viewModelAddress = viewModel.getAddress();
                    }
                }
                if ((dirtyFlags & 0x89L) != 0) {
                    // One bit covers three views: a change to order, or a new view model, rereads
                    // the label, due and check number together.
                    if (viewModel != null) {
                        // read viewModel.order
                        orderCheckNumberVar = viewModel.getOrder();
                    }


                    // A null order leaves all three strings null, so fullOrderText, orderDueText
                    // and orderNumber get null text.
                    if (orderCheckNumberVar != null) {
                        // read viewModel.order.orderLabel
                        orderLabel = orderCheckNumberVar.orderLabel;
                        // read viewModel.order.due
                        orderDue = orderCheckNumberVar.due;
                        // read viewModel.order.checkNumber
                        orderCheckNumber = orderCheckNumberVar.getCheckNumber();
                    }
                }
        }
        // 0x84 means the handlers object was replaced or everything was invalidated. The two
        // listener objects are created once and afterwards only repointed at the current handlers.
        if ((dirtyFlags & 0x84L) != 0) {

                // With null handlers both listener locals stay null, so the buttons below are
                // given a null listener and no longer forward clicks.
                if (orderHandlers != null) {
                    // read orderHandlers.onClickFullOrder(_view)
                    orderHandlersOrderInfoViewClick = (((mFullOrderClickListener == null) ? (mFullOrderClickListener = new ActivityOrderDetailsBinding.OnClickListenerImpl()) : mFullOrderClickListener).setValue(orderHandlers));
                    // read orderHandlers.onClickCancelOrder(_view)
                    orderHandlersOnClickCancelOrdere = (((mCancelOrderClickListener == null) ? (mCancelOrderClickListener = new ActivityOrderDetailsBinding.OnClickListenerImpl1()) : mCancelOrderClickListener).setValue(orderHandlers));
                }
        }
        if ((dirtyFlags & 0xa1L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.addressTextView, viewModelAddress);
        }
        if ((dirtyFlags & 0x84L) != 0) {

                // The cancel listener goes to button and the full-order listener goes to
                // orderInfoButton.
                this.button.setOnClickListener(orderHandlersOnClickCancelOrdere);
                this.orderInfoButton.setOnClickListener(orderHandlersOrderInfoViewClick);
        }
        if ((dirtyFlags & 0x89L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.fullOrderText, orderLabel);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.orderDueText, orderDue);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.orderNumber, orderCheckNumber);
        }
        if ((dirtyFlags & 0x91L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.locationNameTextView, viewModelStoreName);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.textView7, viewModelStatus);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Forwards clicks to onClickFullOrder on the stored handlers. setValue returns null for a
         * null handler, so no view is given a listener with nothing to call.
         */
        private com.alronix.concierge.swdeligroup.OrderHandlers value;
        public OnClickListenerImpl setValue(com.alronix.concierge.swdeligroup.OrderHandlers value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickFullOrder(arg0); 
        }
    }
    /**
     * Uses the same scheme as OnClickListenerImpl but forwards to onClickCancelOrder.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.alronix.concierge.swdeligroup.OrderHandlers value;
        public OnClickListenerImpl1 setValue(com.alronix.concierge.swdeligroup.OrderHandlers value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickCancelOrder(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Accepts its argument and discards it, and the getter always returns null, so calling this
     * has no effect on the views.
     */
    public void setPromoOffer(@Nullable com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity PromoOffer) {
    }
    public com.alronix.concierge.swdeligroup.activities.OrderDetailsActivity getPromoOffer() {
        return null;
    }

    /**
     * Registers the new object at local field 0 before storing it, so its later property changes
     * reach onFieldChange. Setting 0x1 makes the next pass reread all four view-model values, and
     * requestRebind schedules that pass. Passing null drops the registration and gives the bound
     * text views null text.
     */
    public void setViewModel(@Nullable com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public com.alronix.concierge.swdeligroup.viewmodels.OrderViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Unlike the view model, the handlers are not registered for callbacks, so only a new call
     * here (bit 0x4) rebinds the two button listeners.
     */
    public void setOrderHandlers(@Nullable com.alronix.concierge.swdeligroup.OrderHandlers OrderHandlers) {

        this.mOrderHandlers = OrderHandlers;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public com.alronix.concierge.swdeligroup.OrderHandlers getOrderHandlers() {
        return mOrderHandlers;
    }

    /**
     * Overloads that take a root go through DataBindingUtil; the parentless ones inflate first and
     * then call bind, which checks the root tag.
     */
    @NonNull
    public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityOrderDetailsBinding)DataBindingUtil.<ActivityOrderDetailsBinding>inflate(inflater, com.alronix.concierge.swdeligroup.R.layout.activity_order_details, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOrderDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.alronix.concierge.swdeligroup.R.layout.activity_order_details, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityOrderDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOrderDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag data binding gives this layout's root. Any other view, such
        // as another layout's root, throws a RuntimeException instead of being bound with wrong
        // casts.
        if (!"layout/activity_order_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOrderDetailsBinding(bindingComponent, view);
    }
}

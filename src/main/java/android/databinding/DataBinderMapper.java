package android.databinding;

import android.view.View;

import com.alronix.concierge.swdeligroup.BR;
import com.alronix.concierge.swdeligroup.R;
import com.alronix.concierge.swdeligroup.databinding.ActivityOrderDetailsBinding;

/**
 * Written by hand in place of the data-binding compiler's output: DataBindingUtil and
 * ViewDataBinding (runtime 1.3.1) link to this class by name. It maps the one binding layout,
 * activity_order_details, to its binding class.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 15;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_order_details) {
            return ActivityOrderDetailsBinding.bind(view, bindingComponent);
        }
        // No other layout has a binding, so any other id gives null.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null; // no <merge>-rooted binding layouts
    }

    int getLayoutId(String tag) {
        // The tag is the layout name plus a root index; any other tag gives 0, which Android never
        // uses as a resource id.
        if ("layout/activity_order_details_0".equals(tag)) {
            return R.layout.activity_order_details;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // An id outside the BR names table gives null instead of an index exception.
        if (id < 0 || id >= BR.NAMES.length) {
            return null;
        }
        return BR.NAMES[id];
    }
}

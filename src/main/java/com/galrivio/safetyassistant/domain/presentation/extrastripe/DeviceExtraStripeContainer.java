/*
 * Rebuilds a vertical list of DeviceExtraStripe rows from a list of items, and hides itself when
 * there is nothing to show. Each call discards the old rows and creates fresh stripes, which
 * handle taps only when a listener is given.
 */
package com.galrivio.safetyassistant.domain.presentation.extrastripe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public class DeviceExtraStripeContainer extends LinearLayout {

    public DeviceExtraStripeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DeviceExtraStripe createStripe(Context context, DeviceExtraStripeItem item, DeviceExtraStripe.OnStripeClickListener clickListener){
        DeviceExtraStripe stripe = new DeviceExtraStripe(context).bind(item);
        if(clickListener != null) {
            stripe.setClickListener(clickListener);
        }else{
            // This runs after bind, so without a listener these rows never show a chevron,
            // whatever the item says.
            stripe.reset();
        }

        return stripe;
    }

    public void setStripes(List<DeviceExtraStripeItem> items, DeviceExtraStripe.OnStripeClickListener clickListener) {
        Context context = getContext();
        if (context == null) return;

        if (getChildCount() > 0) {
            removeAllViewsInLayout();
            invalidate();
        }

        if(items != null && items.size() > 0) {
            setVisibility(VISIBLE);
        } else{
            // The old rows are already removed at this point, so a null or empty list leaves the
            // container both empty and gone.
            setVisibility(GONE);
            return;
        }

        for (DeviceExtraStripeItem item : items) {
            addView(createStripe(context, item, clickListener));
        }
    }

    public void setDeviceExtraStripeDescriptionList(List<DeviceExtraStripeItem> descriptionList){
        setStripes(descriptionList, null);
    }
}

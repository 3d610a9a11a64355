/*
 * Shows one row with a headline, a teaser and an optional chevron for a DeviceExtraStripeItem, and
 * hands that item to a listener when the content area is tapped. The layout is inflated and bound
 * in the constructor. After that, bind fills in the texts, and reset or setClickListener settle
 * the chevron and tap handling; each of them returns the stripe so calls can be chained.
 */
package com.galrivio.safetyassistant.domain.presentation.extrastripe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;

public class DeviceExtraStripe extends RelativeLayout implements View.OnClickListener {

    @BindView(R.id.extra_stripe_content)
    RelativeLayout content;
    @BindView(R.id.extra_stripe_imgIcon)
    ImageView imgIcon;
    @BindView(R.id.extra_stripe_imgChevron)
    ImageView imgChevron;
    @BindView(R.id.extra_stripe_txtHeadline)
    TextView txtHeadline;
    @BindView(R.id.extra_stripe_txtTeaser)
    TextView txtTeaser;

    private DeviceExtraStripeItem item;
    private OnStripeClickListener clickListener;

    public DeviceExtraStripe(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root and attachToRoot true, view is the stripe itself. Binding must come
        // before every other method, since they all use the bound fields.
        View view = inflater.inflate(R.layout.view_device_extra_stripe, this, true);
        ButterKnife.bind(this, view);
    }

    public DeviceExtraStripe reset() {
        // GONE also removes the chevron's space, whereas the INVISIBLE used in bind keeps it.
        imgChevron.setVisibility(GONE);
        setClickListener(null);

        return this;
    }

    @SuppressLint("SetTextI18n")
    public DeviceExtraStripe bind(DeviceExtraStripeItem item){
        this.item = item;
        imgChevron.setVisibility(item.isChevronVisible() ? VISIBLE : INVISIBLE);
        txtHeadline.setText(item.getHeadline());
        txtTeaser.setText(item.getTeaser());

        return this;
    }

    public DeviceExtraStripe setClickListener(OnStripeClickListener clickListener){
        this.clickListener = clickListener;
        // The stripe stays registered on the content even when the listener is null, so taps still
        // reach onClick and are dropped there.
        content.setOnClickListener(this);

        return this;
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onStripeClick(item);
        }
    }

    public interface OnStripeClickListener {
        void onStripeClick(DeviceExtraStripeItem item);
    }
}

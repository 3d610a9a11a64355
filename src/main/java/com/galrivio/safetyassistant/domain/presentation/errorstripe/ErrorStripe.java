/*
 * Clickable stripe that renders an ErrorStripeModel. It picks colours and icons by status level,
 * shows an optional chevron and an optional sender/receiver and cascade caption, then sets the
 * headline and a teaser that can be limited to two lines. bind and setListener return this so
 * calls can be chained. A click forwards whatever model was bound last to the listener.
 */
package com.galrivio.safetyassistant.domain.presentation.errorstripe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeRole;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

public class ErrorStripe extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the model from the latest bind, or null if the stripe is clicked before any bind.
     */
    public interface OnErrorStripeClickListener {
        void onStripeClicked(ErrorStripeModel errorStripe);
    }

    @BindView(R.id.error_stripe_content)
    RelativeLayout content;
    @BindView(R.id.error_stripe_imgIcon)
    ImageView imgIcon;
    @BindView(R.id.error_stripe_imgChevron)
    ImageView imgChevron;
    @BindView(R.id.error_stripe_txtSenderReceiver)
    TextView txtSenderReceiver;
    @BindView(R.id.error_stripe_txtHeadline)
    TextView txtHeadline;
    @BindView(R.id.error_stripe_txtTeaser)
    TextView txtTeaser;

    private ErrorStripeModel model;
    private OnErrorStripeClickListener listener;

    public ErrorStripe(Context context) {
        super(context);

        setupView(context);
    }

    public ErrorStripe(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ButterKnife.bind(this, inflater.inflate(R.layout.view_error_stripe, this, true));
    }

    /**
     * Every property this method touches is set on every path, so one view can be rebound to
     * another model without keeping stale styling or text. Colours are resolved through the
     * application context, so the Application must already be created.
     */
    @SuppressLint("SetTextI18n")
    public ErrorStripe bind(ErrorStripeModel stripeModel) {
        this.model = stripeModel;

        // Only the error level gets failure styling; any other level, including null, gets warning
        // styling.
        if (stripeModel.getStatusLevel() == StatusLevel.error) {
            content.setBackgroundColor(ContextCompat.getColor(SafetyAssistantApplication.getAppContext(), R.color.colorFailure));
            imgIcon.setImageResource(R.drawable.ic_status_error_white);
            imgChevron.setImageResource(R.drawable.ic_chevron_right_white);
            txtSenderReceiver.setTextColor(Color.WHITE);
            txtHeadline.setTextColor(Color.WHITE);
            txtTeaser.setTextColor(Color.WHITE);
        } else {
            content.setBackgroundColor(ContextCompat.getColor(SafetyAssistantApplication.getAppContext(), R.color.colorWarning));
            imgIcon.setImageResource(R.drawable.ic_status_warning_black);
            imgChevron.setImageResource(R.drawable.ic_chevron_right_grey);
            txtSenderReceiver.setTextColor(Color.BLACK);
            txtHeadline.setTextColor(Color.BLACK);
            txtTeaser.setTextColor(ContextCompat.getColor(SafetyAssistantApplication.getAppContext(), R.color.colorGrey));
        }

        // INVISIBLE keeps the chevron's space, so the text does not shift between models.
        imgChevron.setVisibility(stripeModel.isChevronVisible() ? View.VISIBLE : View.INVISIBLE);

        if (!stripeModel.isSenderReceiverHidden()) {
            Integer senderReceiverTypeResId = null;
            Integer cascadeTypeResId = null;

            SenderReceiverType senderReceiverType = stripeModel.getSenderReceiverType();
            // Any value other than receiver maps to the sender string.
            if (senderReceiverType != null) {
                senderReceiverTypeResId =
                    senderReceiverType == SenderReceiverType.receiver
                        ? R.string.sopas_sender_receiver_type_receiver
                        : R.string.sopas_sender_receiver_type_sender;
            }

            // The cascade type is shown only when the role is not host, and a null role also
            // passes this check. Types other than the three listed leave the id null.
            if (stripeModel.getCascadeRole() != CascadeRole.host) {
                CascadeType cascadeType = stripeModel.getCascadeType();
                if (cascadeType == CascadeType.host) {
                    cascadeTypeResId = R.string.sopas_cascade_type_host;
                } else if (cascadeType == CascadeType.guest1) {
                    cascadeTypeResId = R.string.sopas_cascade_type_guest1;
                } else if (cascadeType == CascadeType.guest2) {
                    cascadeTypeResId = R.string.sopas_cascade_type_guest2;
                }
            }

            // Example: receiver with guest1 shows both strings joined by a space; a cascade type
            // alone shows just that; with neither, the caption is hidden.
            if (senderReceiverTypeResId != null || cascadeTypeResId != null) {
                txtSenderReceiver.setVisibility(VISIBLE);
                Resources r = SafetyAssistantApplication.getAppContext().getResources();

                if (senderReceiverTypeResId == null)
                    txtSenderReceiver.setText(r.getString(cascadeTypeResId));
                else {
                    txtSenderReceiver.setText(cascadeTypeResId == null
                        ? r.getString(senderReceiverTypeResId)
                        : r.getString(senderReceiverTypeResId) + " " + r.getString(cascadeTypeResId));
                }
            } else {
                txtSenderReceiver.setVisibility(GONE);
            }
        } else {
            txtSenderReceiver.setVisibility(GONE);
        }

        // Without a limit, MAX_VALUE lines and null ellipsizing undo a limit left over from an
        // earlier bind.
        if (stripeModel.isTeaserLimited()) {
            txtTeaser.setMaxLines(2);
            txtTeaser.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            txtTeaser.setMaxLines(Integer.MAX_VALUE);
            txtTeaser.setEllipsize(null);
        }

        txtHeadline.setText(stripeModel.getHeadline());
        txtTeaser.setText(stripeModel.getTeaser());

        return this;
    }

    /**
     * The listener is registered on the content area and replaces any previous one. Passing null
     * leaves content clickable, but clicks then do nothing.
     */
    public ErrorStripe setListener(OnErrorStripeClickListener listener) {
        this.listener = listener;

        content.setOnClickListener(this);

        return this;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onStripeClicked(model);
        }
    }
}

/*
 * Composite FrameLayout that inflates a layout with one icon and two text rows. Every part starts
 * out GONE and only becomes visible when its content setter is called; the hide methods collapse a
 * part again. Subclasses configure it only through these setters.
 */
package com.galrivio.safetyassistant.domain.presentation.bluetriplestripe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;

public class SubtitleStripe extends FrameLayout {
    @BindView(R.id.blue_triple_stripe_imgIcon)
    ImageView imgIcon;
    @BindView(R.id.blue_triple_stripe_txtLabel)
    TextView txtLabel;
    @BindView(R.id.blue_triple_stripe_txtValue)
    TextView txtValue;

    public SubtitleStripe(Context context) {
        super(context);

        setupView(context);
    }

    public SubtitleStripe(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    /**
     * attachToRoot is true, so the inflated views become children of this layout. Binding fills
     * the three fields, which must happen before any setter is called, so it runs inside the
     * constructor.
     */
    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ButterKnife.bind(this, inflater.inflate(R.layout.view_blue_triple_stripe, this, true));

        // GONE rather than INVISIBLE, so unused parts take up no space.
        hideIcon();
        hideLabel();
        hideValue();
    }

    public void hideIcon() {
        imgIcon.setVisibility(GONE);
    }

    public void hideLabel() {
        txtLabel.setVisibility(GONE);
    }

    public void hideValue() {
        txtValue.setVisibility(GONE);
    }

    public void setIcon(int resId) {
        imgIcon.setImageResource(resId);
        imgIcon.setVisibility(VISIBLE);
    }

    public void setLabelText(int resId) {
        txtLabel.setText(resId);
        txtLabel.setVisibility(VISIBLE);
    }

    public void setLabelText(String label) {
        txtLabel.setText(label);
        txtLabel.setVisibility(VISIBLE);
    }

    /**
     * Sets only the start-side drawable, which follows layout direction. Visibility is left
     * unchanged, so the icon appears only once label text has been set.
     */
    public void setLabelTextIcon(int resId) {
        txtLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setValueText(int resId) {
        txtValue.setText(resId);
        txtValue.setVisibility(VISIBLE);
    }

    public void setValueText(String value) {
        txtValue.setText(value);
        txtValue.setVisibility(VISIBLE);
    }

    /**
     * Like the label icon, this leaves the value row hidden until text is set.
     */
    public void setValueTextIcon(int resId) {
        txtValue.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }
}

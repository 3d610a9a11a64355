/*
 * A screen showing a single DIP switch preview image. createPresenter builds the presenter from
 * the DipSwitchSetting in the launching Intent. The presenter then calls showPreview to attach a
 * preview and setDipValue to set values on it, and a tap on the image is passed back to the
 * presenter.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.preview;

import static com.galrivio.safetyassistant.navigation.IntentExtras.INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.ui.dipswitch.ClassicDipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipPreviewFactory;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchDefinition;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.FullDipPreview;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import java.io.Serializable;

public class DipSwitchPreviewView extends BaseView<DipSwitchPreviewPresenter> implements DipSwitchPreviewContract, View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(DipSwitchPreviewView.class);

    @BindView(R.id.dipswitch_overview_zoom_preview)
    ImageView fullPreviewImg;

    /**
     * Null until showPreview runs; before that, setDipValue logs a warning and drops the value.
     */
    private DipPreview preview;

    @Override
    public DipSwitchPreviewPresenter createPresenter() {
        // A missing Intent throws IllegalStateException. A missing extra or one of the wrong type
        // leaves through goBack and returns no presenter.
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializableDipSetting = intent.getSerializableExtra(INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING);

            if (serializableDipSetting instanceof DipSwitchSetting) {
                return new DipSwitchPreviewPresenterImpl(this, (DipSwitchSetting) serializableDipSetting);
            } else {
                LOG.warn("Wrong data type given for key INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING, finishing");
                goBack();
                return null;
            }
        } else {
            throw new IllegalStateException("Can not create presenter before we have an Intent");
        }
    }

    @Override
    public void setupViews() {
        // The toolbar shows the assistant label with a visible back button and home enabled.
        applyToolbarConfig(new ToolbarTitle(R.string.dip_switch_assistant_toolbar_label).setBackButtonVisible(true).setHomeEnabled(true));
        fullPreviewImg.setOnClickListener(this);
    }

    @Override
    public void showPreview(ReceiverType receiverType,
                            DipDeviceType dipDeviceType,
                            DipSwitchDefinition dipSwitchDefinition)
    {
        DipPreview tempPreview;
        // Classic receivers set the systemplug2 drawable before a ClassicDipPreview is built.
        // Other receivers get a FullDipPreview on whatever image the layout already holds.
        if (receiverType == ReceiverType.classic) {
            fullPreviewImg.setImageResource(R.drawable.systemplug2);
            tempPreview = new ClassicDipPreview(fullPreviewImg, DipPreviewFactory.forDeviceType(dipDeviceType), dipSwitchDefinition);
        }
        else {
            tempPreview = new FullDipPreview(fullPreviewImg, DipPreviewFactory.forDeviceType(dipDeviceType),dipSwitchDefinition);
        }
        // Replaces any earlier preview, so later setDipValue calls reach only the newest one.
        preview = tempPreview;
    }

    @Override
    public void setDipValue(DipSwitchKey key, int dipValue) {
        if (preview != null) {
            preview.setDipValue(key, dipValue);
        }
        else {
            LOG.warn("No preview provided");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dip_switch_preview;
    }

    @Override
    public void onClick(View v) {
        // fullPreviewImg is the only view with this listener, so every click is forwarded without
        // checking v.
        presenter.onPreviewClicked();
    }

    @Override
    public void goBack() {
        onBackPressed();
    }
}

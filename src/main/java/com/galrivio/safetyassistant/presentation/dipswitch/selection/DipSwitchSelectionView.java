/*
 * Shows one DIP-switch setting as a list of radio buttons beside a picture of the device's
 * switches, and reports the option the user picks back to the presenter. The presenter is built
 * from the launch Intent's extras. showPreview creates the two preview handlers, and showSelection
 * or onSelectionChanged later push the chosen index into whichever handler supports the key. Each
 * radio button carries its option index as its tag, and onCheckedChanged hands that index to
 * presenter.onOptionChecked. Until showPreview has run, handlerFor yields null, so a selection
 * only updates the title and the radio list.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.selection;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.ui.dipswitch.ClassicDipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipPreviewFactory;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchDefinition;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.LargeDipPreview;
import com.galrivio.safetyassistant.core.ui.dipswitch.SelectableOptions;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

public class DipSwitchSelectionView extends BaseView<DipSwitchSelectionPresenter>
        implements DipSwitchSelectionContract, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.dipswitch_selection_options)
    RadioGroup options;
    @BindView(R.id.dipswitch_selection_previewLarge)
    ImageView largePreviewImg;
    @BindView(R.id.dipswitch_selection_previewSmall)
    ImageView smallPreviewImg;

    /**
     * Zoomable preview for keys that LargeDipPreview.supports accepts; handlerFor checks it first,
     * so it wins when both previews support a key.
     */
    private LargeDipPreview largePreviewHandler;
    /**
     * Preview for keys only ClassicDipPreview supports; both handler fields are replaced each time
     * showPreview runs.
     */
    private ClassicDipPreview smallPreviewHandler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dip_switch_selection;
    }

    @Override
    public void setupToolbar() {
        applyToolbarConfig(
                new ToolbarTitle()
                        .setBackButtonVisible(true)
                        .setHomeEnabled(true));
    }

    @Override
    public DipSwitchSelectionPresenter createPresenter() {
        // Fails fast on a missing Intent rather than building a presenter with no extras; the
        // extras Bundle is passed on as is.
        Intent intent = getIntent();
        if (intent == null) {
            throw new IllegalStateException("Can not create presenter before we have an Intent");
        }
        return new DipSwitchSelectionPresenterImpl(this, intent.getExtras());
    }

    @Override
    public void showSelection(DipSwitchKey key, int selectedIndex) {
        // Drops the buttons of any previously shown key so options don't pile up across repeated
        // calls.
        options.removeAllViews();
        setTitle(key.getTitle());

        addOptions(key, selectedIndex);

        // Null when neither preview supports the key or showPreview has not run yet; then only the
        // title and the radio list change.
        DipPreview handler = handlerFor(key);
        updatePreviewVisibility(key);

        if (handler != null) {
            applySelection(handler, key, selectedIndex);
            updateOptionStates(handler, key);
        }
    }

    @Override
    public void onSelectionChanged(DipSwitchKey selected, DipSwitchKey changed, int selectedIndex) {
        DipPreview handler = handlerFor(changed);
        if (handler != null) {
            applySelection(handler, changed, selectedIndex);
            updateOptionStates(handler, selected);
        }
    }

    @Override
    public void showPreview(DipDeviceType deviceType, DipSwitchDefinition dipSwitchDefinition) {
        largePreviewHandler =
                new LargeDipPreview(largePreviewImg,
                        DipPreviewFactory.forDeviceType(deviceType),
                        dipSwitchDefinition);
        largePreviewHandler.setZoomEnabled(true);

        // Captured once here, so every later pre-draw keeps this horizontal position and only
        // resets the vertical offset.
        final int previewScrollX = largePreviewImg.getScrollX();
        // Returning true from scrollPreview lets each draw go ahead; a further listener is added
        // on each showPreview call.
        largePreviewImg.getViewTreeObserver().addOnPreDrawListener(() -> scrollPreview(previewScrollX));

        smallPreviewHandler =
                new ClassicDipPreview(smallPreviewImg,
                        DipPreviewFactory.forDeviceType(deviceType),
                        dipSwitchDefinition);
    }

    private void updatePreviewVisibility(DipSwitchKey key) {
        // When a key is supported, exactly one preview ends up visible, with large taking priority
        // over small; unsupported keys hide both.
        if (LargeDipPreview.supports(key)) {
            largePreviewImg.setVisibility(View.VISIBLE);
        } else if (ClassicDipPreview.supports(key)) {
            largePreviewImg.setVisibility(View.GONE);
            smallPreviewImg.setVisibility(View.VISIBLE);
            return;
        } else {
            largePreviewImg.setVisibility(View.GONE);
        }
        smallPreviewImg.setVisibility(View.GONE);
    }

    private DipPreview handlerFor(DipSwitchKey key) {
        if (LargeDipPreview.supports(key)) {
            return largePreviewHandler;
        } else if (ClassicDipPreview.supports(key)) {
            return smallPreviewHandler;
        }
        return null;
    }

    /**
     * The vertical offset is -156/240 of the measured width, multiplied first so the integer
     * division loses less. For example, width 480 gives -156*480 = -74880, then /240 = -312.
     * Before measurement the width is 0, so the offset is 0.
     */
    private boolean scrollPreview(int previewScrollX) {
        int y = -156;
        y *= largePreviewImg.getMeasuredWidth();
        y /= 240;

        largePreviewImg.scrollTo(previewScrollX, y);

        return true;
    }

    private void addOptions(DipSwitchKey key, int selectedIndex) {
        for (int i = 0; i < key.getOptionCount(); i++) {
            RadioButton button = new RadioButton(this);
            button.setText(key.getOptionLabel(i));
            // onCheckedChanged casts this tag back to Integer, so it has to stay a boxed index.
            button.setTag(i);
            // Added before it is checked, so that the group unchecks it when another option is
            // picked.
            options.addView(button);
            if (i == selectedIndex) {
                button.setChecked(true);
            }
            // The listener is attached after setChecked, so the initial selection is not echoed
            // back to the presenter as a user pick.
            button.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // this gets called twice
        if (!isChecked) {
            return;
        }
        if (button == null) {
            return;
        }
        // Only the newly checked button gets past the checks above, so each pick reaches the
        // presenter once, carrying its option index.
        Integer index = (Integer) button.getTag();
        presenter.onOptionChecked(index);
    }

    private void updateOptionStates(DipPreview handler, DipSwitchKey selected) {
        // For a selectable preview, the highlight is cleared from every option before keys are
        // enabled.
        if (handler instanceof SelectableOptions) {
            SelectableOptions.Option[] options =
                    ((SelectableOptions) handler).getOptions();

            for (SelectableOptions.Option option : options) {
                option.setSelected(false);
            }
        }

        // A key is enabled only if it is the selected key or depends on it, and every other key is
        // disabled; handler must be non-null, which both callers check.
        for (DipSwitchKey key : DipSwitchKey.values()) {
            boolean enabled = key == selected || key.dependsOn(selected);
            handler.setKeyEnabled(key, enabled);
        }
    }

    private void applySelection(DipPreview handler, DipSwitchKey selected, int selectedIndex) {
        handler.select(selected, selectedIndex);
    }
}

/*
 * Loads a stored cloning configuration, takes the field set at the given index from its receiver
 * host FieldSets array, and hands it to the view wrapped in a FieldSet. The login stripe and
 * logout come from the base class. Everything happens in onViewCreated; nothing is kept between
 * calls.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowfieldset;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.data.device.scangrid.config.fieldset.FieldSet;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Field set n of a cloning configuration, read from its FieldSets variable (as a scan keeps it).
 */
public class CloningShowFieldSetPresenterImpl extends BaseWirelessConfigPresenter<CloningShowFieldSetContract> implements CloningShowFieldSetPresenter {


    private final String docId;
    /**
     * Zero-based index into the FieldSets array; it is also passed to the view as the set's
     * number.
     */
    private final int fieldSetId;

    public CloningShowFieldSetPresenterImpl(CloningShowFieldSetContract view, String docId, int fieldSetId) {
        super(view);
        this.docId = docId;
        this.fieldSetId = fieldSetId;
    }

    @Override
    public void onViewCreated() {
        CloningConfiguration configuration = AppComponent.getInstance().cloningRepository().get(docId);
        // A missing configuration, array or entry all lead to one error. The
        // IllegalArgumentException is only handed to the view, never thrown.
        JSONArray fieldSets = configuration == null ? null : configuration.getScanData().getArray(ConfigurationItem.RECEIVER_HOST, ScanData.FIELD_SETS);
        JSONObject fieldSet = fieldSets == null ? null : fieldSets.optJSONObject(fieldSetId);
        if (fieldSet == null) {
            view.showError(new IllegalArgumentException("No field set " + fieldSetId + " in configuration " + docId));
        } else {
            view.showFieldSetData(new FieldSet(fieldSet, fieldSetId), fieldSetId);
        }
    }

    /**
     * The view shows and hides the fields itself.
     */
    @Override
    public void onFieldToggled() {
    }
}

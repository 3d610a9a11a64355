/*
 * View side of the scanGrid field set screen: the presenter hands it one set's details, or tells
 * it to close when the set cannot be found.
 */
package com.galrivio.safetyassistant.presentation.scangridfieldset;

import com.galrivio.safetyassistant.devices.scangrid.model.details.fieldset.FieldSetDetails;

public interface ScangridFieldSetContract {

    void showFieldSets(FieldSetDetails fieldSets);

    void showFieldSetDetails(int index, boolean readOnly, FieldSetDetails fieldSetDetails);

    void finish();
}

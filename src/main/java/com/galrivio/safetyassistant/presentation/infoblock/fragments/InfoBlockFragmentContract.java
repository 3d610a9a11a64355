package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockDescription;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;

import java.util.List;

/**
 * One info block: its extra stripes and its rows.
 */
public interface InfoBlockFragmentContract {

    void setExtraStripes(List<DeviceExtraStripeItem> itemList);

    void bindDescription(InfoBlockDescription data);
}

/*
 * Presenter contract for the info block screen, adding the selection of a row link.
 */
package com.galrivio.safetyassistant.presentation.infoblock;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface InfoBlockPresenter extends BasePresenter {

    void onLinkSelected(InfoBlockLink link, String blockLabel);
}

/*
 * Builds the info block screen for one scanned document. onViewCreated fetches the scan by id from
 * the repository, resolves the block type name to its enum and sets the title from it. It then
 * passes the scan data, the index and any extra stripes to InfoBlockFactory and hands the
 * resulting tabs to the view. Selected links go to the view together with the document id and type
 * given at construction.
 */
package com.galrivio.safetyassistant.presentation.infoblock;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.data.infoblocks.InfoBlockFactory;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockType;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the scan and shows the info blocks of the given type as tabs: all of them, or the one at
 * the given index (-1: all). A link of a row opens its screen for the same document.
 */
public class InfoBlockPresenterImpl implements InfoBlockPresenter {

    private final InfoBlockContract view;
    private final String docId;
    private final String infoBlockType;
    private final int index;
    private final DocumentType documentType;

    public InfoBlockPresenterImpl(InfoBlockContract view, String docId, String infoBlockType, int index, DocumentType documentType) {
        this.view = view;
        this.docId = docId;
        this.infoBlockType = infoBlockType;
        this.index = index;
        this.documentType = documentType;
    }

    @Override
    public void onViewCreated() {
        ScanDocument scan = AppComponent.getInstance().scanRepository().get(docId);
        InfoBlockType type;
        // An unknown type name makes valueOf throw IllegalArgumentException; catching it turns the
        // unknown name into the load-error path below.
        try {
            type = InfoBlockType.valueOf(infoBlockType);
        } catch (IllegalArgumentException e) {
            type = null;
        }
        // A missing scan or an unknown type ends with showLoadError, and neither a title nor any
        // tabs are set.
        if (scan == null || type == null) {
            view.showLoadError();
            return;
        }
        Context context = SafetyAssistantApplication.getAppContext();
        view.setTitle(context.getString(type.getTitleRes()));

        List<DeviceExtraStripeItem> extraStripes = new ArrayList<>();
        // Only an explicit false adds the unpowered stripe; a null power state is not equal to
        // Boolean.FALSE and adds nothing.
        if (Boolean.FALSE.equals(scan.getPoweredDevice())) {
            extraStripes.add(new DeviceExtraStripeItem(DeviceExtraStripeType.device_unpowered, null,
                    context.getText(R.string.scan_dashboard_extra_unpowered_headline), context.getText(R.string.scan_dashboard_extra_unpowered_teaser)));
        }
        view.showTabs(InfoBlockFactory.createDeviceInformation(scan.getScanData(), index, extraStripes));
    }

    @Override
    public void onLinkSelected(InfoBlockLink link, String blockLabel) {
        view.navigateTo(link, docId, documentType);
    }
}

/*
 * View side of the info block screen: besides showing ScanView's tab data, it takes a title and
 * opens a linked screen for a document id and document type.
 */
package com.galrivio.safetyassistant.presentation.infoblock;

import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockTabData;
import com.galrivio.safetyassistant.presentation.ScanView;

/**
 * The info blocks of a document, one tab each.
 */
public interface InfoBlockContract extends ScanView<InfoBlockTabData> {

    void setTitle(String title);

    void navigateTo(InfoBlockLink link, String docId, DocumentType type);
}

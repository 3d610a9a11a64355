/*
 * Hosts the tabbed pages of one info block and turns link selections into navigation. Fragments
 * report a link through onInfoBlockLink; the presenter decides what to do and may call navigateTo,
 * which builds an intent via ErrorIntentFactory for the link's target type. The presenter is
 * created from intent extras, where the document id and block type are mandatory.
 */
package com.galrivio.safetyassistant.presentation.infoblock;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLinkCallback;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockTabData;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseTabbedScanView;
import com.galrivio.safetyassistant.presentation.infoblock.tabs.TabAdapter;
import com.galrivio.safetyassistant.presentation.infoblock.tabs.TabAdapterException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View class for info blocks
 */
public class InfoBlockView
        extends BaseTabbedScanView<InfoBlockPresenter, InfoBlockTabData>
        implements InfoBlockContract, InfoBlockLinkCallback
{
    private static final Logger LOG = LoggerFactory.getLogger(InfoBlockView.class.getSimpleName());

    @Override
    public void setTitle(String title)
    {
        // The action bar can be absent depending on the activity theme, so the title is set only
        // when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void navigateTo(InfoBlockLink link, String docId, DocumentType type)
    {
        ErrorIntentFactory errorIntentFactory = new ErrorIntentFactory();
        Intent target;
        // Each target type picks the id that matters for it: the single field id, the field set id
        // or the monitoring case id. SYSTEMPLUG needs only the document id.
        switch (link.getTargetType())
        {
            case SYSTEMPLUG:
                target = errorIntentFactory.createSystemPlugIntent(getBaseContext(), docId);
                break;
            case SCANGRID_SINGLE_FIELD:
                // The two scan grid cases share one factory method and differ in which id they
                // pass and in the final flag, true here and false for a field set.
                target = errorIntentFactory.createScanGridIntent(getBaseContext(), docId, link.getSingleFieldId(), type, true);
                break;
            case SCANGRID_FIELD_SET:
                target = errorIntentFactory.createScanGridIntent(getBaseContext(), docId, link.getFieldSetId(), type, false);
                break;
            case SCANGRID_MONITORING_CASE:
                target = errorIntentFactory.createMonitoringCaseIntent(getBaseContext(), docId, link.getMonitoringCaseId(), type);
                break;
            default:
                // Any other target type is logged and ends the method without starting an
                // activity.
                LOG.warn("Navigation target " + link + " not implemented yet");
                return;
        }
        startActivity(target);
    }

    @Override
    public void onInfoBlockLink(InfoBlockLink link, String blockLabel)
    {
        // The block label comes from the fragment and is passed through unchanged with the link.
        presenter.onLinkSelected(link, blockLabel);
    }

    @Override
    public FragmentStatePagerAdapter createAdapter(InfoBlockTabData data) throws TabAdapterException
    {
        // TabAdapter may throw TabAdapterException for the given data; it is declared and left to
        // the caller.
        return new TabAdapter(getSupportFragmentManager(), data);
    }

    @Override
    public InfoBlockPresenter createPresenter()
    {
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        String infoBlockType = getIntent().getStringExtra(IntentExtras.INFO_BLOCK_TYPE);
        // When no index extra is present, -1 reaches the presenter.
        int infoBlockIndex = getIntent().getIntExtra(IntentExtras.INDEX, -1);
        DocumentType docType = DocumentType.fromString(getIntent().getStringExtra(IntentExtras.DOC_TYPE));

        // Only the document id and block type are checked; the document type parsed above is
        // passed on without a check.
        if (docId == null || infoBlockType == null)
        {
            throw new RuntimeException("docId or infoBlock type is null, cannot create Presenter");
        }

        return new InfoBlockPresenterImpl(this, docId, infoBlockType, infoBlockIndex, docType);
    }
}

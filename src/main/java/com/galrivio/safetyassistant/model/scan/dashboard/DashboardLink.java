package com.galrivio.safetyassistant.model.scan.dashboard;

import android.content.Context;
import android.content.Intent;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockType;

/**
 * The screens a scan's dashboard leads to. {@link #LIST} is the link list under the device
 * header; start_stop_application is the start/stop button. A link whose screen is not part of
 * the app (yet) shows its label but is not clickable: its screen joins by overriding
 * {@link #createIntent} with the intent of its ErrorIntentFactory method and passing clickable
 * true.
 */
public enum DashboardLink {
    beam_status(R.string.scan_dashboard_link_beam_status, true) {
        @Override
        public Intent createIntent(Context context, String docId) {
            return AppComponent.getInstance().errorIntentFactory().createBeamStatusIntent(context, docId);
        }
    },
    error_history(R.string.scan_dashboard_link_error_history, true) {
        @Override
        public Intent createIntent(Context context, String docId) {
            return AppComponent.getInstance().errorIntentFactory().createErrorHistoryIntent(context, docId);
        }
    },
    red_switching_events(R.string.scan_dashboard_link_red_switching_events, true) {
        @Override
        public Intent createIntent(Context context, String docId) {
            return AppComponent.getInstance().errorIntentFactory().createRedSwitchingEventsIntent(context, docId);
        }
    },
    device_information(R.string.scan_dashboard_link_device_information, true) {
        @Override
        public Intent createIntent(Context context, String docId) {
            return AppComponent.getInstance().errorIntentFactory().createInfoBlockIntent(context, docId,
                    InfoBlockType.device_information.name(), -1, DocumentType.scan);
        }
    },
    photos(R.string.scan_dashboard_link_photos, true) {
        @Override
        public Intent createIntent(Context context, String docId) {
            return AppComponent.getInstance().errorIntentFactory().createPhotosIntent(context, docId);
        }
    },
    start_stop_application(R.string.scan_dashboard_start_stop_application, true) {
        @Override
        public Intent createIntent(Context context, String docId) {
            return AppComponent.getInstance().errorIntentFactory().createConfigurationCheckIntent(context, docId, null);
        }
    };

    /**
     * The links of the list, in their order.
     */
    public static final DashboardLink[] LIST = {beam_status, error_history, red_switching_events, device_information, photos};

    private final int labelRes;
    private final boolean clickable;

    DashboardLink(int labelRes, boolean clickable) {
        this.labelRes = labelRes;
        this.clickable = clickable;
    }

    /**
     * The intent that opens the link's screen for the scan, or null when there is none.
     */
    public Intent createIntent(Context context, String docId) {
        return null;
    }

    public CharSequence getLabel() {
        return SafetyAssistantApplication.getAppContext().getText(labelRes);
    }

    public boolean isClickable() {
        return clickable;
    }
}

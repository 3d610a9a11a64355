/*
 * Builds the beam status tabs of a stored scan. onViewCreated reads the scan by docId and takes
 * its device type. For each receiver device of the scan data it adds a tab titled by DeviceTitle,
 * with a description built from the device's BeamStates array: a BeamDescription for detec4, a
 * DetemBeamStatusDescription of beam signals for detem, and a ScangridBeamStatusDescription for
 * any other type. A missing scan or device type gives the load error.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus;

import android.content.Context;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.device.Device.DeviceType;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.data.model.scan.device.beam.Beam;
import com.galrivio.safetyassistant.data.model.scan.device.beam.BeamDescription;
import com.galrivio.safetyassistant.device.detem.model.status.beam.DetemBeamStatusDescription;
import com.galrivio.safetyassistant.device.scangrid.model.status.beam.ScangridBeamStatusDescription;
import com.galrivio.safetyassistant.entity.sensor.signal.BeamSignal;
import com.galrivio.safetyassistant.entity.sensor.signal.BeamSignal.SignalQuality;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.ScanPresenter;
import com.galrivio.safetyassistant.presentation.ScanView;
import com.galrivio.safetyassistant.ui.model.beam.BeamStatusModel;
import com.galrivio.safetyassistant.util.DeviceTitle;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the scan and shows a beam status tab for each receiver: the beams of a deTec4, the beam
 * signals of a deTem, the status of a scanGrid.
 */
public class BeamStatusPresenter implements ScanPresenter {

    private final ScanView<BeamStatusModel> view;
    private final String docId;

    public BeamStatusPresenter(ScanView<BeamStatusModel> view, String docId) {
        this.view = view;
        this.docId = docId;
    }

    @Override
    public void onViewCreated() {
        ScanDocument scan = docId == null ? null : AppComponent.getInstance().scanRepository().get(docId);
        DeviceType type = scan == null ? null : scan.getScanData().getDeviceType();
        // Both a missing scan and a scan without a device type end here.
        if (type == null) {
            view.showLoadError();
            return;
        }
        ScanData data = scan.getScanData();
        Context context = SafetyAssistantApplication.getAppContext();
        BeamStatusModel model = new BeamStatusModel();
        for (String device : data.getDevices()) {
            // Only devices whose name starts with the receiver type name get a tab; all others are
            // skipped.
            if (!device.startsWith(SenderReceiverType.receiver.name())) {
                continue;
            }
            String title = DeviceTitle.of(context, data, device);
            // The array may be absent; the loops then produce no beams, though detem still gets
            // padded signals.
            JSONArray states = data.getArray(device, "BeamStates");
            if (type == DeviceType.detec4) {
                List<Beam> beams = new ArrayList<>();
                for (int i = 0; states != null && i < states.length(); i++) {
                    // Beams are numbered from 1, e.g. states [free, weak] give beam 1 free and
                    // beam 2 weak. A string that isn't a State name makes valueOf throw.
                    beams.add(new Beam(i + 1, Beam.State.valueOf(states.optString(i))));
                }
                model.add(title, new BeamDescription(beams));
            } else if (type == DeviceType.detem) {
                model.add(title, new DetemBeamStatusDescription(signals(states)));
            } else {
                // Any type other than detec4 and detem reads its status straight from the scan
                // data and the device name.
                model.add(title, new ScangridBeamStatusDescription(data, device));
            }
        }
        view.showTabs(model);
    }

    /**
     * A free beam has a good signal, a weak one a weak signal, an interrupted one an insufficient
     * signal. The page shows two beams or four, so other counts are filled up with beams without
     * a signal.
     */
    private static List<BeamSignal> signals(JSONArray states) {
        List<BeamSignal> signals = new ArrayList<>();
        for (int i = 0; states != null && i < states.length(); i++) {
            Beam.State state = Beam.State.valueOf(states.optString(i));
            signals.add(new BeamSignal(state == Beam.State.free ? SignalQuality.good
                    : state == Beam.State.weak ? SignalQuality.weak : SignalQuality.insufficient));
        }
        // Pads with nulls: 0 or 1 signals become 2, 3 become 4, and 2, 4 or more stay as they are.
        // E.g. with 3 signals, 3 is neither 2 nor at least 4, so one null is added.
        while (signals.size() != 2 && signals.size() < 4) {
            signals.add(null);
        }
        return signals;
    }
}

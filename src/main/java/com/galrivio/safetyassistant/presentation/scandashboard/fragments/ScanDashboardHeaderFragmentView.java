/*
 * Fragment that shows one ScanDashboardHeader view per ScanDashboardHeaderData inside the bound
 * content layout. The factory methods put the document id and device type into the argument
 * bundle. createPresenter later reads the type back from that bundle, picks the matching
 * device-specific header presenter and passes it the whole bundle. Header data comes in through
 * showHeaders, which rebuilds the list from scratch on every call.
 */
package com.galrivio.safetyassistant.presentation.scandashboard.fragments;

import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.device.DeviceInfo;
import com.galrivio.safetyassistant.core.device.Device.DeviceType;
import com.galrivio.safetyassistant.devices.detec4.presentation.dashboard.header.Detec4HeaderPresenter;
import com.galrivio.safetyassistant.devices.detem.presentation.dashboard.header.DetemHeaderPresenter;
import com.galrivio.safetyassistant.devices.scangrid.presentation.dashboard.header.ScangridHeaderPresenter;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeader;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.presentation.BasePresenter;
import com.galrivio.safetyassistant.presentation.MvpFragment;

import java.util.List;

public class ScanDashboardHeaderFragmentView extends MvpFragment<BasePresenter> implements ScanDashboardHeaderContract {

    /**
     * Filled by the generated binding. After each showHeaders call it holds exactly one child per
     * data entry.
     */
    @BindView(R.id.fragment_scan_dashboard_header_content) LinearLayout content;
    /**
     * Static, so it holds the type from the most recent createWithDeviceType call. createPresenter
     * reads the type from the fragment arguments instead.
     */
    private static DeviceType deviceType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan_dashboard_header;
    }

    /**
     * Takes the device type from the device's model, so data, its device and its model must all be
     * non-null. Apart from that it behaves like createWithDeviceType.
     */
    public static ScanDashboardHeaderFragmentView createInstance(DeviceInfo data, final String docId) {
        return createWithDeviceType(docId, data.getDevice().getModel().getType());
    }

    /**
     * createPresenter reads the "deviceType" key back, so both key strings must stay in sync with
     * it. The whole bundle, including "docId", is handed on to the chosen presenter.
     */
    public static ScanDashboardHeaderFragmentView createWithDeviceType(final String docId, final DeviceType deviceType) {
        ScanDashboardHeaderFragmentView fragment = new ScanDashboardHeaderFragmentView();
        Bundle b = new Bundle();
        b.putString("docId", docId);
        b.putSerializable("deviceType", deviceType);
        fragment.setArguments(b);
        ScanDashboardHeaderFragmentView.deviceType = deviceType;
        return fragment;
    }

    @Override
    public void showHeaders(List<ScanDashboardHeaderData> scanDashboardHeaders) {
        // Old headers are removed before new ones are added. Two calls with three entries each
        // therefore leave three children, not six.
        if (content.getChildCount() > 0) {
            // all views invalid. peform complete update.
            content.removeAllViewsInLayout();
            content.invalidate();
        }
        for (ScanDashboardHeaderData data : scanDashboardHeaders) {
            // Needs getContext(), so the fragment must be attached when headers arrive.
            ScanDashboardHeader v = new ScanDashboardHeader(getContext()).bind(data);
            content.addView(v);
        }
    }

    @Override
    public void setupViews() {

    }

    @Override
    public BasePresenter createPresenter() {
        // Arguments exist only when a factory method built the fragment. A fragment created with
        // the plain constructor fails here.
        Bundle b = getArguments();
        if(b == null){
            throw new RuntimeException("Empty arguments. Use the createInstance factory method to create this fragment");
        }
        DeviceType deviceType = (DeviceType) b.getSerializable("deviceType");
        if(deviceType != null) {
            // Each supported type maps to its own presenter. A missing type or any other value
            // falls through to the throw below.
            switch (deviceType) {
                case detec4:
                    return new Detec4HeaderPresenter(this, b);
                case detem:
                    return new DetemHeaderPresenter(this, b);
                case scangrid:
                    return new ScangridHeaderPresenter(this, b);
            }
        }
        // This is an Error, not an Exception, so a catch (Exception) block around presenter
        // creation will not catch it.
        throw new Error("Devicetype not supported : " + deviceType);
    }
}

/*
 * Info panel of the scan dashboard header that fills up to four label/value rows and a
 * cascade-role line from a ScanDashboardHeaderData. The constructor inflates the layout and binds
 * the text views, after which setHeaderContent can be called. That method chooses labels and
 * values by device type, casting the data to the matching concrete class. It hides the voltage and
 * temperature rows depending on connection state, cascade role and device type. Missing values are
 * shown as the not-available string.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.data.format.ValueFormatter;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.core.device.Device.DeviceType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detec4.Detec4HeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detem.DetemHeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.scangrid.ScanGridHeaderModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanDashboardHeaderInfo extends FrameLayout {

    private static final Logger log = LoggerFactory.getLogger(ScanDashboardHeaderInfo.class.getSimpleName());

    @BindView(R.id.scan_dashboard_header_txtCascadeType)
    TextView txtCascadeType;
    @BindView(R.id.scan_dashboard_header_txtFirstLabel)
    TextView txtFirstLabel;
    @BindView(R.id.scan_dashboard_header_txtFirst)
    TextView txtFirst;
    @BindView(R.id.scan_dashboard_header_txtSecondLabel)
    TextView txtSecondLabel;
    @BindView(R.id.scan_dashboard_header_txtSecond)
    TextView txtSecond;
    /**
     * The third layout slot is used for the supply voltage row.
     */
    @BindView(R.id.scan_dashboard_header_txtThirdLabel)
    TextView txtSupplyVoltageLabel;
    @BindView(R.id.scan_dashboard_header_txtThird)
    TextView txtSupplyVoltage;
    /**
     * The fourth layout slot is used for the temperature row.
     */
    @BindView(R.id.scan_dashboard_header_txtFourthLabel)
    TextView txtTemperatureLabel;
    @BindView(R.id.scan_dashboard_header_txtFourth)
    TextView txtTemperature;

    public ScanDashboardHeaderInfo(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Writes the value's toString text, or the not-available string from the application context
     * when the value is null.
     */
    private void setValueText(DeviceValue deviceValue, TextView textView){
        textView.setText((deviceValue != null) ? deviceValue.toString() : SafetyAssistantApplication.getAppContext().getString(R.string.general_not_available));
    }

    /**
     * Inflating with attachToRoot true adds the layout as a child of this frame, and binding must
     * follow so the fields are set before setHeaderContent uses them.
     */
    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header_info, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ScanDashboardHeaderInfo setHeaderContent(ScanDashboardHeaderData scanDashboardHeaderData) {
        log.debug("Set ScanDashboardHeaderInfo content");

        // Maps the cascade role to its label; a null role leaves the text as is, and the line is
        // hidden below.
        if(scanDashboardHeaderData.getCascadeType() == CascadeType.host) {
            txtCascadeType.setText(R.string.sopas_cascade_type_host);
        } else if(scanDashboardHeaderData.getCascadeType() == CascadeType.guest1) {
            txtCascadeType.setText(R.string.sopas_cascade_type_guest1);
        } else if(scanDashboardHeaderData.getCascadeType() == CascadeType.guest2) {
            txtCascadeType.setText(R.string.sopas_cascade_type_guest2);
        }

        txtCascadeType.setVisibility((scanDashboardHeaderData.getCascadeType() != null) ? View.VISIBLE : View.GONE);


        // Each case casts to the data class that belongs to that device type, so the data object's
        // class must match getDeviceType or the cast throws ClassCastException. For detec4 the
        // first label switches between effective and plain resolution.
        switch(scanDashboardHeaderData.getDeviceType()) {
            case detec4:
                Detec4HeaderData detec4HeaderData = (Detec4HeaderData) scanDashboardHeaderData;
                txtFirstLabel.setText(detec4HeaderData.isEffectiveResolution() ? R.string.sopas_device_effective_resolution_label : R.string.device_resolution_label);
                setValueText(detec4HeaderData.getResolution(), txtFirst);
                txtSecondLabel.setText(R.string.sopas_device_length_label);
                setValueText(detec4HeaderData.getLength(), txtSecond);
                break;
            case detem:
                DetemHeaderData detemHeaderData = (DetemHeaderData) scanDashboardHeaderData;
                txtFirstLabel.setText(R.string.sopas_beam_separation_label);

                setValueText(detemHeaderData.getBeamSeparation(), txtFirst);
                txtSecondLabel.setText(R.string.sopas_number_of_beams_label);
                setValueText(detemHeaderData.getNumberOfBeams(), txtSecond);
                break;
            case scangrid:
                ScanGridHeaderModel scanGridHeaderData = (ScanGridHeaderModel) scanDashboardHeaderData;

                txtFirstLabel.setText(R.string.device_type_key_label);
                // Scangrid reads the device type key and serial number as strings through the
                // view's context instead of as DeviceValue objects.
                txtFirst.setText(scanGridHeaderData.getDeviceTypeKey(getContext()));
                txtSecondLabel.setText(R.string.sopas_technical_data_serial_number_label);
                txtSecond.setText(scanGridHeaderData.getSerialNumber(getContext()));
        }

        // set supply voltage
        if(!scanDashboardHeaderData.isConnected() || (scanDashboardHeaderData.getCascadeType() == CascadeType.guest1 || scanDashboardHeaderData.getCascadeType() == CascadeType.guest2)) {
            // Guests in a cascade and disconnected devices show no supply voltage row.
            txtSupplyVoltageLabel.setVisibility(View.GONE);
            txtSupplyVoltage.setVisibility(View.GONE);
        } else {
            txtSupplyVoltageLabel.setText(R.string.device_supply_voltage_label);

            if(scanDashboardHeaderData.getDeviceType() == DeviceType.scangrid) {
                // Scangrid reports the raw voltage as a Float at index 0. A value of 3 or less,
                // e.g. 2.5, is shown as USB power, while e.g. 24.0 is shown through the value's
                // own text.
                Float valueRaw = (Float) scanDashboardHeaderData.getSupplyVoltage().getValue(0);

                if(valueRaw == null) {
                    txtSupplyVoltage.setText(R.string.general_not_available);
                } else if(valueRaw <= 3) {
                    txtSupplyVoltage.setText(R.string.powered_over_usb);
                } else {
                    setValueText(scanDashboardHeaderData.getSupplyVoltage(), txtSupplyVoltage);
                }
            } else {
                setValueText(scanDashboardHeaderData.getSupplyVoltage(), txtSupplyVoltage);
            }
        }

        // set temperature
        txtTemperatureLabel.setText(R.string.pdfreport_device_temperatur);
        // Only a connected scangrid shows a temperature row; the label text is set first in every
        // case.
        if(!scanDashboardHeaderData.isConnected() || scanDashboardHeaderData.getDeviceType() != DeviceType.scangrid) {
            txtTemperatureLabel.setVisibility(View.GONE);
            txtTemperature.setVisibility(View.GONE);
        } else {
            Float temperature = scanDashboardHeaderData.getTemperature();
            // A null reading hides the row rather than showing the not-available string.
            if(temperature != null) {
                txtTemperature.setText(ValueFormatter.formatTemperature(temperature));
            } else {
                txtTemperatureLabel.setVisibility(View.GONE);
                txtTemperature.setVisibility(View.GONE);
            }

        }

        return this;
    }
}

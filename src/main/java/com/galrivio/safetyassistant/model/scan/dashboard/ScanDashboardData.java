/*
 * Holds what a scan's dashboard shows, set once in the constructor and only read through the
 * getters afterwards. The lists and the links array are stored as passed, not copied, so later
 * changes by the caller show through them.
 */
package com.galrivio.safetyassistant.model.scan.dashboard;

import com.galrivio.safetyassistant.core.data.device.DeviceInfo;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;

import java.util.List;

/**
 * What the dashboard of a scan shows.
 */
public class ScanDashboardData {

    private final String subtitle;
    private final DeviceInfo headers;
    private final List<ErrorStripeModel> errors;
    private final List<DeviceExtraStripeItem> deviceExtras;
    private final long timestamp;
    /**
     * The links to list, for example DashboardLink.LIST; the array's order is kept as given.
     */
    private final DashboardLink[] links;
    /**
     * Whether the start/stop button is shown; it is set apart from the links array, which LIST
     * builds without start_stop_application.
     */
    private final boolean startStopVisible;
    private final boolean shareEnabled;

    /**
     * Checks nothing: null lists, a null links array or a null device are kept and handed out
     * unchanged by the getters.
     */
    public ScanDashboardData(String subtitle, DeviceInfo headers, List<ErrorStripeModel> errors, List<DeviceExtraStripeItem> deviceExtras,
                             long timestamp, DashboardLink[] links, boolean startStopVisible, boolean shareEnabled) {
        this.subtitle = subtitle;
        this.headers = headers;
        this.errors = errors;
        this.deviceExtras = deviceExtras;
        this.timestamp = timestamp;
        this.links = links;
        this.startStopVisible = startStopVisible;
        this.shareEnabled = shareEnabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The device, whose type picks the header.
     */
    public DeviceInfo getHeaders() {
        return headers;
    }

    public List<ErrorStripeModel> getErrors() {
        return errors;
    }

    public List<DeviceExtraStripeItem> getDeviceExtras() {
        return deviceExtras;
    }

    /**
     * When the scan was read, in milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public DashboardLink[] getLinks() {
        return links;
    }

    public boolean isStartStopVisible() {
        return startStopVisible;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }
}

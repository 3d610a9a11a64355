/*
 * Answers Cola2 device-info queries by delegation. Identity, status, SDD-upload and
 * challenge-response data come from m_scanResultHelper, and most other capability flags come from
 * the SopasInfo passed to the constructor. Neither m_scanResultHelper nor m_remotePath is assigned
 * in this class, so a subclass must set the helper before any delegating getter is called, or
 * those getters throw NullPointerException. Hub-related and firmware-download queries return fixed
 * values. The is/to methods let callers narrow to the USB or Ethernet subtype, which subclasses
 * override.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for all Cola2DeviceInfo implementations
 */
public abstract class AbstractCola2DeviceInfo implements ICola2DeviceInfo {

    /**
     * Remote path of the device; left for subclasses to assign.
     */
    protected List<RemotePath> m_remotePath;

    /**
     * Source of the scan-result values. It must be non-null before the final getters that read it
     * are used.
     */
    protected ScanResultHelper    m_scanResultHelper;
    private  SopasInfo           m_sopasInfo;

    public AbstractCola2DeviceInfo(SopasInfo sopasInfo) {
        this.m_sopasInfo = sopasInfo;
    }

    @Override
    public final ByteOrder getFraming(final String protocolName)
            throws IllegalArgumentException {
        return this.m_scanResultHelper.getFraming(protocolName);
    }

    @Override
    public final String getOrderNumber() {
        return this.m_scanResultHelper.getOrderNumber();
    }

    @Override
    public final String getProjectName() {
        return this.m_scanResultHelper.getProjectName();
    }

    @Override
    public final ICola2DeviceInfo.DeviceStatus getDeviceStatus() {
        return this.m_scanResultHelper.getDeviceStatus();
    }

    @Override
    public final String getDeviceName() {
        return this.m_scanResultHelper.getDeviceName();
    }

    @Override
    public final IDeviceIdent getDeviceIdent() {
        return this.m_scanResultHelper.getDeviceIdent();
    }

    public final CidVersion getVersion() {
        return this.m_scanResultHelper.getVersion();
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Override
    public final String getLocationName() {
        return this.m_scanResultHelper.getLocationName();
    }

    @Override
    public final String getSerialNumber() {
        return this.m_scanResultHelper.getSerialNumber();
    }

    @Override
    public final String getFirmwareVersion() {
        // The firmware version string is the CidVersion from the scan result converted with
        // toString, so it throws if that version is null.
        return getVersion().toString();
    }

    @Override
    public final IFirmwareDownloadIdent getFirmwareDownloadIdent() {
        //TODO: implement firmwareDownload
        return null;
    }

    @Override
    public final List<Integer> getHubAddress() {
        //TODO: Check if this requirement is solved for SNET. For Cola2 this response isn't supported.
        return null;
    }

    @Override
    public final List<Integer> getSubDevices() {
        // Cola2 devices report no sub-devices, so callers get an empty list, never null.
        return Collections.emptyList();
    }

    @Override
    public final long getAdditionalTimeout() {
        // No extra time is added to timeouts for Cola2 devices.
        return 0;
    }

    @Override
    public final HubFunctionality getHubFunctionality() {
        return null;
    }

    @Override
    public final boolean hasCidUploadSupport() {
        return m_sopasInfo.isCidUploadProvided();
    }

    @Override
    public final boolean hasShortCidUploadSupport() {
        return m_sopasInfo.isShortCidUploadProvided();
    }

    @Override
    public final boolean hasPmdUploadSupport() {
        return m_sopasInfo.isPmdUploadProvided();
    }

    @Override
    public final boolean hasSDDUploadSupport() {
        return m_scanResultHelper.hasSDDUploadSupport();
    }

    @Override
    public SegmentSize getSegmentSize(){
        // The SopasInfo value is used as an ordinal into SegmentSize. For example, 0 gives the
        // first constant. A value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        return SegmentSize.values()[m_sopasInfo.getSegmentSize()];
    }

    @Override
    public boolean hasEventPollingSupport(){
        return m_sopasInfo.isEventPollingSupported();
    }

    @Override
    public boolean hasProcIndexSupport(){
        return m_sopasInfo.isProcIndexSupported();
    }

    @Override
    public boolean hasCidChecksumSupport(){
        return m_sopasInfo.isCidChecksumProvided();
    }

    @Override
    public boolean hasCheckPasswordMethodSupport(){
        return m_sopasInfo.isCheckPasswordMethodProvided();
    }

    @Override
    public final boolean hasChallengeResponseSupport(){
        return m_scanResultHelper.hasChallengeResponseSupport();
    }

    @Override
    public final boolean hasSimultaneousMethodsSupport(){
        return m_sopasInfo.isSimultaneousMethodsSupported();
    }

    @Override
    public final boolean hasHashValueSupport(){
        return m_sopasInfo.isHashValueSupported();
    }

    @Override
    public final boolean hasBulkTransferSupport(){
        return m_sopasInfo.isBulkTransferSupported();
    }

    @Override
    public final IDANode getSopasVersion() {
        // TODO: is this possible for Cola2?
        return null;
    }

    @Override
    public final boolean isConfirmConfiguration() {
        return this.m_scanResultHelper.isConfirmConfigurationFlag();
    }

    @Override
    public final boolean isCheckConfiguration() {
        return this.m_scanResultHelper.isCheckConfigurationFlag();
    }

    @Override
    public final boolean isCheckEnvironment() {
        return this.m_scanResultHelper.isCheckEnvironmentFlag();
    }

    @Override
    public final boolean isCheckApplicationInterfaces() {
        return this.m_scanResultHelper.isCheckApplicationInterfacesFlag();
    }

    @Override
    public final boolean isCheckDevice() {
        return this.m_scanResultHelper.isCheckDeviceFlag();
    }

    @Override
    public final boolean isRunSetupProcedure() {
        return this.m_scanResultHelper.isRunSetupProcedureFlag();
    }

    @Override
    public final boolean isCheckFirmware() {
        return this.m_scanResultHelper.isCheckFirmwareFlag();
    }

    @Override
    public final boolean isWait() {
        return this.m_scanResultHelper.isWaitFlag();
    }

    /**
     * {@inheritDoc}
     * This implementation returns true
     */
    @Override
    public final boolean isCola2DeviceInfo() {
        // Fixed true for every subclass, since the method is final.
        return true;
    }

    /**
     * {@inheritDoc}
     * This implementation returns false
     */
    @Override
    public boolean isCola2USBDeviceInfo() {
        // USB subclasses override this and the matching to method.
        return false;
    }

    /**
     * {@inheritDoc}
     * This implementation returns false
     */
    @Override
    public boolean isCola2EthernetDeviceInfo() {
        return false;
    }

    /**
     * {@inheritDoc}
     * This implementation returns this
     */
    @Override
    public final ICola2DeviceInfo toCola2DeviceInfo() {
        // Narrowing to the Cola2 view is always possible here.
        return this;
    }

    /**
     * {@inheritDoc}
     * This implementation returns null
     */
    @Override
    public ICola2USBDeviceInfo toCola2USBDeviceInfo() {
        return null;
    }

    /**
     * {@inheritDoc}
     * This implementation returns null
     */
    @Override
    public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo() {
        return null;
    }

}

/*
 * Binds an Ident element with optional DeviceInfo and AlgorithmInfo children and a required
 * BuildInfo, marshalled in that order. The same type is used by both Device and FirmwareDownload.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"deviceInfo", "algorithmInfo", "buildInfo"})
@XmlRootElement(name = "Ident")
public class Ident {

    // DeviceInfo and AlgorithmInfo are not marked required, so either or both may be null after
    // unmarshalling. Callers must check them before use.
    @XmlElement(name = "DeviceInfo")
    protected DeviceInfo deviceInfo;
    @XmlElement(name = "AlgorithmInfo")
    protected AlgorithmInfo algorithmInfo;
    // BuildInfo is the only child of Ident marked required.
    @XmlElement(name = "BuildInfo", required = true)
    protected BuildInfo buildInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo value) {
        this.deviceInfo = value;
    }

    public AlgorithmInfo getAlgorithmInfo() {
        return algorithmInfo;
    }

    public void setAlgorithmInfo(AlgorithmInfo value) {
        this.algorithmInfo = value;
    }

    public BuildInfo getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(BuildInfo value) {
        this.buildInfo = value;
    }
}

/*
 * Binds the JarDescription element: a list of Device elements followed by one ETBuildInfo, plus a
 * Version attribute. The rest of the tree is reached from it through Device, Ident and Resources.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"device", "etBuildInfo"})
@XmlRootElement(name = "JarDescription")
public class JarDescription {

    // Repeated Device elements collect here. There is no setter, so the list is filled through
    // getDevice().
    @XmlElement(name = "Device", required = true)
    protected List<Device> device;
    @XmlElement(name = "ETBuildInfo", required = true)
    protected ETBuildInfo etBuildInfo;
    @XmlAttribute(name = "Version", required = true)
    protected String version;

    // Builds the list on first use, so it is empty rather than null. The live list is returned, so
    // additions by callers become part of the marshalled output.
    public List<Device> getDevice() {
        if (device == null) {
            device = new ArrayList<>();
        }
        return this.device;
    }

    public ETBuildInfo getETBuildInfo() {
        return etBuildInfo;
    }

    public void setETBuildInfo(ETBuildInfo value) {
        this.etBuildInfo = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }
}

/*
 * Binds one Device entry: an Ident, an optional Compatibility, Properties, a FirmwareDownload and
 * a list of Resources, written as child elements in the propOrder sequence, plus a Version
 * attribute. Device instances are gathered in the list held by JarDescription.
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
@XmlType(name = "", propOrder = {"ident", "compatibility", "properties", "firmwareDownload", "resources"})
@XmlRootElement(name = "Device")
public class Device {

    @XmlElement(name = "Ident", required = true)
    protected Ident ident;
    // Compatibility is the one child element not marked required, so callers should expect null
    // here after reading a file that omits it.
    @XmlElement(name = "Compatibility")
    protected Compatibility compatibility;
    @XmlElement(name = "Properties", required = true)
    protected Properties properties;
    @XmlElement(name = "FirmwareDownload", required = true)
    protected FirmwareDownload firmwareDownload;
    // Resources is a repeated element kept as a list. It has no setter and is filled through
    // getResources().
    @XmlElement(name = "Resources", required = true)
    protected List<Resources> resources;
    // This Version is an attribute on the Device element itself, held in a separate field from the
    // Version attribute of JarDescription.
    @XmlAttribute(name = "Version", required = true)
    protected String version;

    public Ident getIdent() {
        return ident;
    }

    public void setIdent(Ident value) {
        this.ident = value;
    }

    public Compatibility getCompatibility() {
        return compatibility;
    }

    public void setCompatibility(Compatibility value) {
        this.compatibility = value;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties value) {
        this.properties = value;
    }

    public FirmwareDownload getFirmwareDownload() {
        return firmwareDownload;
    }

    public void setFirmwareDownload(FirmwareDownload value) {
        this.firmwareDownload = value;
    }

    // Lazily creates the list, so it returns an empty list rather than null. The live field is
    // returned, so entries callers add are marshalled.
    public List<Resources> getResources() {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        return this.resources;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }
}

/*
 * Binds the CompiledAgainst element. Its three build details are carried as XML attributes rather
 * than child elements, so it declares no propOrder.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CompiledAgainst")
public class CompiledAgainst {

    /**
     * The build time is kept as plain text, and no date parsing happens in this class.
     */
    @XmlAttribute(name = "BuildTime", required = true)
    protected String buildTime;
    /**
     * A primitive short, so it stays 0 when no BuildNumber attribute is read, and any value must
     * fit the signed range -32768 to 32767.
     */
    @XmlAttribute(name = "BuildNumber", required = true)
    protected short buildNumber;
    @XmlAttribute(name = "BuildVersion", required = true)
    protected String buildVersion;

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String value) {
        this.buildTime = value;
    }

    public short getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(short value) {
        this.buildNumber = value;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String value) {
        this.buildVersion = value;
    }
}

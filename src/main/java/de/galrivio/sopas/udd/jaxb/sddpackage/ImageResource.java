/*
 * Binds an ImageResource element whose ImagePath and BundleName are both attributes. Attribute
 * order carries no meaning in XML, so there is no propOrder.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ImageResource")
public class ImageResource {

    /**
     * Both values are kept as raw strings, and the path is neither resolved nor checked in this
     * class.
     */
    @XmlAttribute(name = "ImagePath", required = true)
    protected String imagePath;
    @XmlAttribute(name = "BundleName", required = true)
    protected String bundleName;

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String value) {
        this.bundleName = value;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String value) {
        this.imagePath = value;
    }
}

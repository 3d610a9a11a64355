/*
 * Binds a PropertyBeanResource element whose BundleName and AliasBundle values are both XML
 * attributes. A Resources entry may hold one of these.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "PropertyBeanResource")
public class PropertyBeanResource {

    /**
     * Both names are plain strings stored as read, and no lookup or validation of either is done
     * in this class.
     */
    @XmlAttribute(name = "BundleName", required = true)
    protected String bundleName;
    @XmlAttribute(name = "AliasBundle", required = true)
    protected String aliasBundle;

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String value) {
        this.bundleName = value;
    }

    public String getAliasBundle() {
        return aliasBundle;
    }

    public void setAliasBundle(String value) {
        this.aliasBundle = value;
    }
}

/*
 * Binds one Resources entry of a Device: an optional child for each of five resource kinds, plus a
 * required PackageName attribute. Device keeps a list of these, so one Device can carry several
 * packages. The children are marshalled in the fixed propOrder sequence: text, image, XML
 * arguments, property bean, resource pack.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"textResource", "imageResource", "xmlArgumentsResource", "propertyBeanResource", "resourcePack"})
@XmlRootElement(name = "Resources")
public class Resources {

    // Each of the five child elements is optional and held as a single reference, so any of them
    // may be null. Callers should check each one before use.
    @XmlElement(name = "TextResource")
    protected TextResource textResource;
    @XmlElement(name = "ImageResource")
    protected ImageResource imageResource;
    @XmlElement(name = "XmlArgumentsResource")
    protected XmlArgumentsResource xmlArgumentsResource;
    @XmlElement(name = "PropertyBeanResource")
    protected PropertyBeanResource propertyBeanResource;
    @XmlElement(name = "ResourcePack")
    protected ResourcePack resourcePack;
    // PackageName is the only value in Resources marked required, and it is written as an
    // attribute on the Resources element rather than as a child.
    @XmlAttribute(name = "PackageName", required = true)
    protected String packageName;

    public TextResource getTextResource() {
        return textResource;
    }

    public void setTextResource(TextResource value) {
        this.textResource = value;
    }

    public ImageResource getImageResource() {
        return imageResource;
    }

    public void setImageResource(ImageResource value) {
        this.imageResource = value;
    }

    public XmlArgumentsResource getXmlArgumentsResource() {
        return xmlArgumentsResource;
    }

    public void setXmlArgumentsResource(XmlArgumentsResource value) {
        this.xmlArgumentsResource = value;
    }

    public PropertyBeanResource getPropertyBeanResource() {
        return propertyBeanResource;
    }

    public void setPropertyBeanResource(PropertyBeanResource value) {
        this.propertyBeanResource = value;
    }

    public ResourcePack getResourcePack() {
        return resourcePack;
    }

    public void setResourcePack(ResourcePack value) {
        this.resourcePack = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String value) {
        this.packageName = value;
    }
}

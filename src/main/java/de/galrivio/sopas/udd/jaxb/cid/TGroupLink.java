package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tGroupLink complex type.
 * Links of groups to be linked with Multicast.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGroupLink")
public class TGroupLink {

    /**
     * No collapse adapter, so the group name keeps any surrounding whitespace from the XML. It is
     * null when the attribute is absent.
     */
    @XmlAttribute(name = "GroupName")
    @XmlSchemaType(name = "anySimpleType")
    protected String groupName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

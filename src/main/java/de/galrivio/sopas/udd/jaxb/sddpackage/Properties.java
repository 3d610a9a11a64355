/*
 * Binds the Properties element, a container for the repeated Prop children, and is held by Device.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"prop"})
@XmlRootElement(name = "Properties")
public class Properties {

    @XmlElement(name = "Prop", required = true)
    protected List<Prop> prop;

    // Creates the list lazily, so it returns an empty list rather than null. The live list is
    // returned and there is no setter, so entries are added through it.
    public List<Prop> getProp() {
        if (prop == null) {
            prop = new ArrayList<>();
        }
        return this.prop;
    }
}

/*
 * Binds a file resource entry to Java through JAXB field access: the XML attributes map directly
 * onto the fields, and the getters add defaults without writing them back. Name and FileName are
 * marked required and the other three attributes are optional. The write access right is converted
 * by Adapter2 in both directions.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

/**
 * <p>Java class for tFile complex type.
 * Resource in DM: for exchanging large data between host and device.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tFile")
public class TFile {

    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "FileName", required = true)
    protected String fileName;
    @XmlAttribute(name = "HashName")
    protected String hashName;
    @XmlAttribute(name = "Number")
    protected String number;
    // Write access right from StandardAccessRight
    @XmlAttribute(name = "WriteAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight writeAccessRef;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHashName() {
        return hashName;
    }

    public void setHashName(String hashName) {
        this.hashName = hashName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return with a default value "Run".
     */
    public StStandardAccessRight getWriteAccessRef() {
        // An absent WriteAccessRef yields the value Adapter2 builds from the text "Run". That
        // value is made anew on each such call and never stored, so marshalling still omits the
        // attribute.
        return (writeAccessRef == null) ? new Adapter2().unmarshal("Run") : writeAccessRef;
    }

    public void setWriteAccessRef(StStandardAccessRight writeAccessRef) {
        this.writeAccessRef = writeAccessRef;
    }
}

package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

//CHECKSTYLE:OFF
/**
 * <p>Java class for MethodInvocationType.</p><p>The following schema fragment specifies the expected content
 * contained within this class.
 * <p>
 * 
 * <pre> <simpleType name="MethodInvocationType"> <restriction base="{http://www.w3.org/2001/XMLSchema}string"> <enumeration value="automatic"/>
 * <enumeration value="readOnly"/> <enumeration value="writeOnly"/> <enumeration value="writeAndRead"/> <enumeration value="writeAndReadDifferentIndex"/>
 * </restriction> </simpleType></pre>
 * 
 */
@XmlType(name = "MethodInvocationType")
@XmlEnum
//CHECKSTYLE:ON
public enum MethodInvocationType {

    /**
     * Each constant's value must equal its XmlEnumValue text. fromValue compares against value,
     * while JAXB reads and writes the annotation text.
     */
    @XmlEnumValue("automatic")
    AUTOMATIC("automatic"), @XmlEnumValue("readOnly")
    READ_ONLY("readOnly"), @XmlEnumValue("writeOnly")
    WRITE_ONLY("writeOnly"), @XmlEnumValue("writeAndRead")
    WRITE_AND_READ("writeAndRead"), @XmlEnumValue("writeAndReadDifferentIndex")
    WRITE_AND_READ_DIFFERENT_INDEX("writeAndReadDifferentIndex");

    private final String value;

    /**
     * Constructor
     * 
     * @param v
     *            the v
     */
    MethodInvocationType(String v) {
        value = v;
    }

    /**
     * To value.
     * 
     * @return the string
     */
    public String value() {
        return value;
    }

    /**
     * From value.
     * 
     * @param v
     *            the v
     * 
     * @return the method invocation type
     */
    public static MethodInvocationType fromValue(String v) {
        // Exact, case-sensitive match, unlike the adapter enums: "ReadOnly" or null throws
        // IllegalArgumentException.
        for (MethodInvocationType c : MethodInvocationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}

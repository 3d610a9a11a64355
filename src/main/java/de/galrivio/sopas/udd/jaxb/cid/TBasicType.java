/*
 * Holds one basic type definition as the tBasicType XML element: each of the 23 alternative child
 * elements has its own field, and the Usage attribute sits beside them. JAXB fills the fields
 * directly through field access, writes the children in propOrder sequence, and leaves any child
 * that is not present as null. The getters and setters are plain field access with no checks.
 * TBasicTypeNamed is registered through XmlSeeAlso, so JAXB also knows the subclass that adds the
 * naming attributes.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tBasicType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="tBasicType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice minOccurs="0">
 *         &lt;element ref="Bool"/>
 *         &lt;element ref="SInt"/>
 *         &lt;element ref="Int"/>
 *         &lt;element ref="DInt"/>
 *         &lt;element ref="LInt"/>
 *         &lt;element ref="USInt"/>
 *         &lt;element ref="UInt"/>
 *         &lt;element ref="UDInt"/>
 *         &lt;element ref="ULInt"/>
 *         &lt;element ref="Real"/>
 *         &lt;element ref="LReal"/>
 *         &lt;element ref="Enum8"/>
 *         &lt;element ref="Enum16"/>
 *         &lt;element ref="String"/>
 *         &lt;element ref="Byte"/>
 *         &lt;element ref="Word"/>
 *         &lt;element ref="DWord"/>
 *         &lt;element ref="LWord"/>
 *         &lt;element ref="XByte"/>
 *         &lt;element ref="SCont"/>
 *         &lt;element ref="Cont"/>
 *         &lt;element ref="DCont"/>
 *         &lt;element ref="LCont"/>
 *       &lt;/choice>
 *       &lt;attribute ref="Usage"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBasicType", propOrder = { "bool", "sInt", "_int", "dInt", "lInt", "usInt", "uInt", "udInt", "ulInt",
        "real", "lReal", "enum8", "enum16", "string", "_byte", "word", "dWord", "lWord", "xByte", "sCont", "cont",
        "dCont", "lCont" })
@XmlSeeAlso({ TBasicTypeNamed.class })
public class TBasicType {

    // The schema allows at most one child from the choice, yet each field is independent, so the
    // kind that is set is found by checking which field is non-null.
    @XmlElement(name = "Bool")
    protected TBool bool;
    // SInt through LReal all share TNumeric, so the element name, that is which of these ten
    // fields holds the object, is the only thing that tells the kinds apart on output.
    @XmlElement(name = "SInt")
    protected TNumeric sInt;
    // The leading underscore is there because int is a Java keyword; propOrder refers to the field
    // as _int, so renaming the field means changing propOrder too.
    @XmlElement(name = "Int")
    protected TNumeric _int;
    @XmlElement(name = "DInt")
    protected TNumeric dInt;
    @XmlElement(name = "LInt")
    protected TNumeric lInt;
    @XmlElement(name = "USInt")
    protected TNumeric usInt;
    @XmlElement(name = "UInt")
    protected TNumeric uInt;
    @XmlElement(name = "UDInt")
    protected TNumeric udInt;
    @XmlElement(name = "ULInt")
    protected TNumeric ulInt;
    @XmlElement(name = "Real")
    protected TNumeric real;
    @XmlElement(name = "LReal")
    protected TNumeric lReal;
    // Enum8 and Enum16 share TEnum and differ only by field and element name.
    @XmlElement(name = "Enum8")
    protected TEnum enum8;
    @XmlElement(name = "Enum16")
    protected TEnum enum16;
    @XmlElement(name = "String")
    protected TString string;
    // The underscore is there because byte is a keyword, and it matches _byte in propOrder; Byte,
    // Word, DWord, LWord and XByte all use TXByte.
    @XmlElement(name = "Byte")
    protected TXByte _byte;
    @XmlElement(name = "Word")
    protected TXByte word;
    @XmlElement(name = "DWord")
    protected TXByte dWord;
    @XmlElement(name = "LWord")
    protected TXByte lWord;
    @XmlElement(name = "XByte")
    protected TXByte xByte;
    // SCont, Cont, DCont and LCont all use TCont and are told apart only by their field.
    @XmlElement(name = "SCont")
    protected TCont sCont;
    @XmlElement(name = "Cont")
    protected TCont cont;
    @XmlElement(name = "DCont")
    protected TCont dCont;
    @XmlElement(name = "LCont")
    protected TCont lCont;
    // This is null when the XML has no Usage attribute, and then nothing is written for it on
    // output.
    @XmlAttribute(name = "Usage")
    protected StUsage usage;

    public TBool getBool() {
        return bool;
    }

    public void setBool(TBool value) {
        this.bool = value;
    }

    public TNumeric getSInt() {
        return sInt;
    }

    public void setSInt(TNumeric value) {
        this.sInt = value;
    }

    // Reads the _int field; the accessor drops the underscore so the property reads as Int.
    public TNumeric getInt() {
        return _int;
    }

    // Setting this does not clear any other choice field, so a caller switching kinds has to null
    // the previous one to keep one child per element.
    public void setInt(TNumeric value) {
        this._int = value;
    }

    public TNumeric getDInt() {
        return dInt;
    }

    public void setDInt(TNumeric value) {
        this.dInt = value;
    }

    public TNumeric getLInt() {
        return lInt;
    }

    public void setLInt(TNumeric value) {
        this.lInt = value;
    }

    public TNumeric getUSInt() {
        return usInt;
    }

    public void setUSInt(TNumeric value) {
        this.usInt = value;
    }

    public TNumeric getUInt() {
        return uInt;
    }

    public void setUInt(TNumeric value) {
        this.uInt = value;
    }

    public TNumeric getUDInt() {
        return udInt;
    }

    public void setUDInt(TNumeric value) {
        this.udInt = value;
    }

    public TNumeric getULInt() {
        return ulInt;
    }

    public void setULInt(TNumeric value) {
        this.ulInt = value;
    }

    public TNumeric getReal() {
        return real;
    }

    public void setReal(TNumeric value) {
        this.real = value;
    }

    public TNumeric getLReal() {
        return lReal;
    }

    public void setLReal(TNumeric value) {
        this.lReal = value;
    }

    public TEnum getEnum8() {
        return enum8;
    }

    public void setEnum8(TEnum value) {
        this.enum8 = value;
    }

    public TEnum getEnum16() {
        return enum16;
    }

    public void setEnum16(TEnum value) {
        this.enum16 = value;
    }

    public TString getString() {
        return string;
    }

    public void setString(TString value) {
        this.string = value;
    }

    // Reads the _byte field, which holds the Byte child element.
    public TXByte getByte() {
        return _byte;
    }

    public void setByte(TXByte value) {
        this._byte = value;
    }

    public TXByte getWord() {
        return word;
    }

    public void setWord(TXByte value) {
        this.word = value;
    }

    public TXByte getDWord() {
        return dWord;
    }

    public void setDWord(TXByte value) {
        this.dWord = value;
    }

    public TXByte getLWord() {
        return lWord;
    }

    public void setLWord(TXByte value) {
        this.lWord = value;
    }

    public TXByte getXByte() {
        return xByte;
    }

    public void setXByte(TXByte value) {
        this.xByte = value;
    }

    public TCont getSCont() {
        return sCont;
    }

    public void setSCont(TCont value) {
        this.sCont = value;
    }

    public TCont getCont() {
        return cont;
    }

    public void setCont(TCont value) {
        this.cont = value;
    }

    public TCont getDCont() {
        return dCont;
    }

    public void setDCont(TCont value) {
        this.dCont = value;
    }

    public TCont getLCont() {
        return lCont;
    }

    public void setLCont(TCont value) {
        this.lCont = value;
    }

    // Returns the attribute as parsed; no default is filled in when it is absent.
    public StUsage getUsage() {
        return usage;
    }

    // Setting null removes the Usage attribute from the next marshalled output.
    public void setUsage(StUsage value) {
        this.usage = value;
    }

}

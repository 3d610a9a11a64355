package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for tAttributePatterns complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="tAttributePatterns">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="PatternGroup"/>
 *         &lt;element ref="Pattern"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tAttributePatterns", propOrder = { "patternOrPatternGroup" })
@XmlSeeAlso({ TPatternGroup.class })
public class TAttributePatterns {

    // One mixed list keeps PatternGroup and Pattern in document order. Each item's runtime class
    // picks its element name on output, so only TPatternGroup or TPattern items can be marshalled.
    @XmlElements( { @XmlElement(name = "PatternGroup", type = TPatternGroup.class),
            @XmlElement(name = "Pattern", type = TPattern.class) })
    protected List<Object> patternOrPatternGroup;

    /**
     * Gets the value of the patternOrPatternGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the patternOrPatternGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPatternOrPatternGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link TPattern }
     * {@link TPatternGroup }
     * 
     * 
     */
    public List<Object> getPatternOrPatternGroup() {
        // Created on first access, so callers never get null; the stored list is returned, so
        // changes to it persist.
        if (patternOrPatternGroup == null) {
            patternOrPatternGroup = new ArrayList<Object>();
        }
        return this.patternOrPatternGroup;
    }

}

package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNapiErrors", propOrder = { "napiError" })
public class TNapiErrors {

   // Each NapiError child becomes one entry, kept in document order.
   @XmlElement(name = "NapiError", required = true)
   protected List<TNapiError> napiError;
   // Mask is kept as raw text with no default. The getter returns null if it was never set.
   @XmlAttribute(name = "Mask", required = true)
   protected String mask;

   /**
    * Gets the value of the napiError property.
    * <p>
    * This accessor method returns a reference to the live list, not a snapshot. Therefore any
    * modification you make to the returned list will be present inside the JAXB object. This is why
    * there is not a <CODE>set</CODE> method for the napiError property.
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getNapiError().add(newItem);
    * </pre>
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link TNapiError }
    * 
    * 
    */
   public List<TNapiError> getNapiError() {
      // Created on first access so callers never see null. A Mask-only element with no NapiError
      // children still gives an empty list that callers may add to.
      if (napiError == null) {
         napiError = new ArrayList<TNapiError>();
      }
      return this.napiError;
   }

   /**
    * Gets the value of the mask property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getMask() {
      return mask;
   }

   /**
    * Sets the value of the mask property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setMask(String value) {
      this.mask = value;
   }

}

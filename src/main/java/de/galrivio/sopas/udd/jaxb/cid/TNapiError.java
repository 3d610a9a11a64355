package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Bound through its fields, so the getters and setters below play no part in reading or writing
 * the XML. Both attributes are required but have no default here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNapiError")
public class TNapiError {

   @XmlAttribute(name = "ErrorNumber", required = true)
   protected String errorNumber;
   /**
    * The adapter collapses whitespace on read, so "  a   b " is stored as "a b". The getter
    * returns null if the key was never read or set.
    */
   @XmlAttribute(name = "ResourceKey", required = true)
   @XmlSchemaType(name = "NMTOKEN")
   @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
   protected String resourceKey;

   /**
    * Gets the value of the errorNumber property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getErrorNumber() {
      return errorNumber;
   }

   /**
    * Sets the value of the errorNumber property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setErrorNumber(String value) {
      this.errorNumber = value;
   }

   /**
    * Gets the value of the resourceKey property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getResourceKey() {
      return resourceKey;
   }

   /**
    * Sets the value of the resourceKey property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setResourceKey(String value) {
      this.resourceKey = value;
   }

}

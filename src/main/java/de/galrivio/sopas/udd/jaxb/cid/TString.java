package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Inherits the countable attributes from TCountable and adds the encoding and the default text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tString")
public class TString extends TCountable {

   @XmlAttribute(name = "Encoding")
   protected StEncoding encoding;
   @XmlAttribute(name = "DefaultValue")
   protected String defaultValue;

   /**
    * Gets the value of the defaultValue property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getDefaultValue() {
      return defaultValue;
   }

   /**
    * Sets the value of the defaultValue property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setDefaultValue(String value) {
      this.defaultValue = value;
   }

   /**
    * Gets the value of the encoding property.
    * 
    * @return possible object is {@link StEncoding }
    * 
    */
   public StEncoding getEncoding() {
      // An absent Encoding reads as ISO_8859_15, but the field stays null. Writing the object back
      // therefore omits the attribute.
      if (encoding == null) {
         return StEncoding.ISO_8859_15;
      } else {
         return encoding;
      }
   }

   /**
    * Sets the value of the encoding property.
    * 
    * @param value allowed object is {@link StEncoding }
    * 
    */
   public void setEncoding(StEncoding value) {
      this.encoding = value;
   }

}

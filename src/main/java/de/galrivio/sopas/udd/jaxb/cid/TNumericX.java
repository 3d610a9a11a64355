package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Adds naming, width and usage on top of the numeric attributes inherited from TNumeric.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNumericX")
public class TNumericX extends TNumeric {

   /**
    * Name is required. It and CommunicationName both pass through whitespace collapsing, so "  x
    * y " is stored as "x y".
    */
   @XmlAttribute(name = "Name", required = true)
   @XmlSchemaType(name = "NMTOKEN")
   @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
   protected String name;
   @XmlAttribute(name = "CommunicationName")
   @XmlSchemaType(name = "NMTOKEN")
   @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
   protected String communicationName;
   @XmlAttribute(name = "Description")
   protected String description;
   /**
    * Width stays a string. Unlike the inherited fixed point getters it has no default, so an
    * absent value reads as null.
    */
   @XmlAttribute(name = "Width", required = true)
   protected String width;
   /**
    * No default here; an absent Usage attribute reads as null.
    */
   @XmlAttribute(name = "Usage")
   protected StUsage usage;

   /**
    * Gets the value of the width property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getWidth() {
      return width;
   }

   /**
    * Sets the value of the width property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setWidth(String value) {
      this.width = value;
   }

   /**
    * Gets the value of the usage property.
    * 
    * @return possible object is {@link StUsage }
    * 
    */
   public StUsage getUsage() {
      return usage;
   }

   /**
    * Sets the value of the usage property.
    * 
    * @param value allowed object is {@link StUsage }
    * 
    */
   public void setUsage(StUsage value) {
      this.usage = value;
   }

   /**
    * Gets the value of the name property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getName() {
      return name;
   }

   /**
    * Sets the value of the name property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setName(String value) {
      this.name = value;
   }

   /**
    * Gets the value of the communicationName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getCommunicationName() {
      return communicationName;
   }

   /**
    * Sets the value of the communicationName property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setCommunicationName(String value) {
      this.communicationName = value;
   }

   /**
    * Gets the value of the description property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getDescription() {
      return description;
   }

   /**
    * Sets the value of the description property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setDescription(String value) {
      this.description = value;
   }

}

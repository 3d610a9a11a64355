package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Adds names to TUserTypeReference. It is the class chosen for UserType members of TStruct's list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserTypeReferenceNamed")
public class TUserTypeReferenceNamed extends TUserTypeReference {

   /**
    * Name is required and collapsed, so "  u  v " becomes "u v". CommunicationName is collapsed
    * the same way but is optional.
    */
   @XmlAttribute(name = "Name", required = true)
   @XmlSchemaType(name = "NMTOKEN")
   @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
   protected String name;
   @XmlAttribute(name = "CommunicationName")
   @XmlSchemaType(name = "NMTOKEN")
   @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
   protected String communicationName;
   /**
    * Description is bound as written, without collapsing; an absent value reads as null.
    */
   @XmlAttribute(name = "Description")
   protected String description;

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

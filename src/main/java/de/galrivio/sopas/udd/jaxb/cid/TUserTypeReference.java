package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A reference to a UserType of the device description by its type name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserTypeReference")
@XmlSeeAlso({ TUserTypeReferenceNamed.class })
public class TUserTypeReference {

   @XmlAttribute(name = "TypeName", required = true)
   @XmlSchemaType(name = "NMTOKEN")
   @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
   protected String typeName;

   /**
    * Gets the value of the typeName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getTypeName() {
      return typeName;
   }

   /**
    * Sets the value of the typeName property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setTypeName(String value) {
      this.typeName = value;
   }

}

package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * XmlSeeAlso makes both subclasses known when binding starts from this type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ TStructTypeNamed.class, TOverwriteableStruct.class })
@XmlType(name = "tStruct", propOrder = { "basicTypeOrStructOrArray" })
public class TStruct {

   // One list holds all four member kinds, and the element name picks the class: a BasicType child
   // becomes TBasicTypeNamed, and a Struct child becomes TStructTypeNamed. Member order follows
   // the document and is kept on write.
   @XmlElements({ @XmlElement(name = "BasicType", type = TBasicTypeNamed.class),
               @XmlElement(name = "UserType", type = TUserTypeReferenceNamed.class),
               @XmlElement(name = "Array", type = TArrayTypeNamed.class),
               @XmlElement(name = "Struct", type = TStructTypeNamed.class) })
   protected List<Object> basicTypeOrStructOrArray;
   // No default; an absent OverWriteType reads as null.
   @XmlAttribute(name = "OverWriteType")
   protected String overWriteType;

   /**
    * Gets the value of the basicTypeOrStructOrArray property.
    * <p>
    * This accessor method returns a reference to the live list, not a snapshot. Therefore any
    * modification you make to the returned list will be present inside the JAXB object. This is why
    * there is not a <CODE>set</CODE> method for the basicTypeOrStructOrArray property.
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getBasicTypeOrStructOrArray().add(newItem);
    * </pre>
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link TBasicTypeNamed }
    * {@link TStructTypeNamed } {@link TArrayTypeNamed } {@link TUserTypeReferenceNamed }
    * 
    * 
    */
   public List<Object> getBasicTypeOrStructOrArray() {
      // Created on first access. The list is typed as Object, so callers must check each entry's
      // class.
      if (basicTypeOrStructOrArray == null) {
         basicTypeOrStructOrArray = new ArrayList<Object>();
      }
      return this.basicTypeOrStructOrArray;
   }

   /**
    * Gets the value of the overWriteType property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getOverWriteType() {
      return overWriteType;
   }

   /**
    * Sets the value of the overWriteType property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setOverWriteType(String value) {
      this.overWriteType = value;
   }

}

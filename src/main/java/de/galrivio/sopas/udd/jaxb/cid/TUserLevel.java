package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

/**
 * All four attributes are optional; only the two flags have defaults.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserLevel")
public class TUserLevel {

   /**
    * Held as a plain string with no default; an absent value reads as null.
    */
   @XmlAttribute(name = "Password")
   protected String password;
   /**
    * The flag is converted through Adapter1 both when read and when written.
    */
   @XmlAttribute(name = "Changeable")
   @XmlJavaTypeAdapter(Adapter1.class)
   protected StSopasBoolean changeable;
   @XmlAttribute(name = "StoreInProject")
   @XmlJavaTypeAdapter(Adapter1.class)
   protected StSopasBoolean storeInProject;
   /**
    * RAMPassword is bound separately from Password, and setting one leaves the other unchanged.
    */
   @XmlAttribute(name = "RAMPassword")
   protected String ramPassword;

   /**
    * Gets the value of the password property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getPassword() {
      return password;
   }

   /**
    * Sets the value of the password property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setPassword(String value) {
      this.password = value;
   }

   /**
    * Gets the value of the changeable property.
    * 
    * @return possible object is {@link StSopasBoolean }
    * 
    */
   public StSopasBoolean getChangeable() {
      // An absent flag reads as Adapter1's result for "False", built by the same adapter used for
      // the attribute. The field stays null, so the attribute is still omitted when written.
      if (changeable == null) {
         return new Adapter1().unmarshal("False");
      } else {
         return changeable;
      }
   }

   /**
    * Sets the value of the changeable property.
    * 
    * @param value allowed object is {@link StSopasBoolean }
    * 
    */
   public void setChangeable(StSopasBoolean value) {
      this.changeable = value;
   }

   /**
    * Gets the value of the storeInProject property.
    * 
    * @return possible object is {@link StSopasBoolean }
    * 
    */
   public StSopasBoolean getStoreInProject() {
      if (storeInProject == null) {
         // Same default and same rule as the changeable flag.
         return new Adapter1().unmarshal("False");
      } else {
         return storeInProject;
      }
   }

   /**
    * Sets the value of the storeInProject property.
    * 
    * @param value allowed object is {@link StSopasBoolean }
    * 
    */
   public void setStoreInProject(StSopasBoolean value) {
      this.storeInProject = value;
   }

   /**
    * Gets the value of the ramPassword property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getRAMPassword() {
      return ramPassword;
   }

   /**
    * Sets the value of the ramPassword property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setRAMPassword(String value) {
      this.ramPassword = value;
   }

}

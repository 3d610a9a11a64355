package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

/**
 * propOrder fixes the written order of the six levels, from Maintenance through Developer.
 * Changing it changes the XML output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserLevels", propOrder = { "maintenance", "authorizedClient", "service",
            "sickService", "production", "developer" })
public class TUserLevels {

   // Each level except Developer is optional and reads as null when absent.
   @XmlElement(name = "Maintenance")
   protected TUserLevel maintenance;
   @XmlElement(name = "AuthorizedClient")
   protected TUserLevel authorizedClient;
   @XmlElement(name = "Service")
   protected TUserLevel service;
   @XmlElement(name = "SICKService")
   protected TUserLevel sickService;
   @XmlElement(name = "Production")
   protected TUserLevel production;
   // Marked required, but the getter does not check it and returns null if Developer was never
   // read or set.
   @XmlElement(name = "Developer", required = true)
   protected TUserLevel developer;
   // Kept as raw text typed anySimpleType. It is not converted to a level or checked against the
   // element names.
   @XmlAttribute(name = "LastOfflineUserLevel")
   @XmlSchemaType(name = "anySimpleType")
   protected String lastOfflineUserLevel;
   // Shares Adapter1 with TUserLevel, so both classes read and write the same boolean form.
   @XmlAttribute(name = "ExclusiveAccess")
   @XmlJavaTypeAdapter(Adapter1.class)
   protected StSopasBoolean exclusiveAccess;
   // Adapter2 converts between the attribute text and StStandardAccessRight, both on read and on
   // write.
   @XmlAttribute(name = "MinDownloadUserLevel")
   @XmlJavaTypeAdapter(Adapter2.class)
   protected StStandardAccessRight minDownloadUserLevel;
   @XmlAttribute(name = "MinDownloadUserLevelPassword")
   protected String minDownloadUserLevelPassword;

   /**
    * Gets the value of the maintenance property.
    * 
    * @return possible object is {@link TUserLevel }
    * 
    */
   public TUserLevel getMaintenance() {
      return maintenance;
   }

   /**
    * Sets the value of the maintenance property.
    * 
    * @param value allowed object is {@link TUserLevel }
    * 
    */
   public void setMaintenance(TUserLevel value) {
      this.maintenance = value;
   }

   /**
    * Gets the value of the authorizedClient property.
    * 
    * @return possible object is {@link TUserLevel }
    * 
    */
   public TUserLevel getAuthorizedClient() {
      return authorizedClient;
   }

   /**
    * Sets the value of the authorizedClient property.
    * 
    * @param value allowed object is {@link TUserLevel }
    * 
    */
   public void setAuthorizedClient(TUserLevel value) {
      this.authorizedClient = value;
   }

   /**
    * Gets the value of the service property.
    * 
    * @return possible object is {@link TUserLevel }
    * 
    */
   public TUserLevel getService() {
      return service;
   }

   /**
    * Sets the value of the service property.
    * 
    * @param value allowed object is {@link TUserLevel }
    * 
    */
   public void setService(TUserLevel value) {
      this.service = value;
   }

   /**
    * Gets the value of the sickService property.
    * 
    * @return possible object is {@link TUserLevel }
    * 
    */
   public TUserLevel getSICKService() {
      return sickService;
   }

   /**
    * Sets the value of the sickService property.
    * 
    * @param value allowed object is {@link TUserLevel }
    * 
    */
   public void setSICKService(TUserLevel value) {
      this.sickService = value;
   }

   /**
    * Gets the value of the production property.
    * 
    * @return possible object is {@link TUserLevel }
    * 
    */
   public TUserLevel getProduction() {
      return production;
   }

   /**
    * Sets the value of the production property.
    * 
    * @param value allowed object is {@link TUserLevel }
    * 
    */
   public void setProduction(TUserLevel value) {
      this.production = value;
   }

   /**
    * Gets the value of the developer property.
    * 
    * @return possible object is {@link TUserLevel }
    * 
    */
   public TUserLevel getDeveloper() {
      return developer;
   }

   /**
    * Sets the value of the developer property.
    * 
    * @param value allowed object is {@link TUserLevel }
    * 
    */
   public void setDeveloper(TUserLevel value) {
      this.developer = value;
   }

   /**
    * Gets the value of the lastOfflineUserLevel property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getLastOfflineUserLevel() {
      return lastOfflineUserLevel;
   }

   /**
    * Sets the value of the lastOfflineUserLevel property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setLastOfflineUserLevel(String value) {
      this.lastOfflineUserLevel = value;
   }

   /**
    * Gets the value of the exclusiveAccess property.
    * 
    * @return possible object is {@link StSopasBoolean }
    * 
    */
   public StSopasBoolean getExclusiveAccess() {
      if (exclusiveAccess == null) {
         // An absent flag reads as Adapter1's "False" value. The field stays null, so the
         // attribute is omitted when written.
         return new Adapter1().unmarshal("False");
      } else {
         return exclusiveAccess;
      }
   }

   /**
    * Sets the value of the exclusiveAccess property.
    * 
    * @param value allowed object is {@link StSopasBoolean }
    * 
    */
   public void setExclusiveAccess(StSopasBoolean value) {
      this.exclusiveAccess = value;
   }

   /**
    * Gets the value of the minDownloadUserLevel property.
    * 
    * @return possible object is {@link StStandardAccessRight }
    * 
    */
   public StStandardAccessRight getMinDownloadUserLevel() {
      if (minDownloadUserLevel == null) {
         // An absent value reads as Adapter2's result for "Run", the same conversion used for the
         // attribute. The field stays null, so writing does not add the attribute.
         return new Adapter2().unmarshal("Run");
      } else {
         return minDownloadUserLevel;
      }
   }

   /**
    * Sets the value of the minDownloadUserLevel property.
    * 
    * @param value allowed object is {@link StStandardAccessRight }
    * 
    */
   public void setMinDownloadUserLevel(StStandardAccessRight value) {
      this.minDownloadUserLevel = value;
   }

   /**
    * Gets the value of the minDownloadUserLevelPassword property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getMinDownloadUserLevelPassword() {
      // Password text with no default; an absent value reads as null.
      return minDownloadUserLevelPassword;
   }

   /**
    * Sets the value of the minDownloadUserLevelPassword property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setMinDownloadUserLevelPassword(String value) {
      this.minDownloadUserLevelPassword = value;
   }

}

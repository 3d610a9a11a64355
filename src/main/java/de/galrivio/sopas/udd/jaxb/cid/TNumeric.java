package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * XmlSeeAlso registers TNumericX with the context, so binding starting from this type also knows
 * the named subclass.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ TNumericX.class })
@XmlType(name = "tNumeric")
public class TNumeric {

   // Limits and the default are strings as written in the XML. Nothing here parses them or
   // compares them with each other.
   @XmlAttribute(name = "MinValue")
   protected String minValue;
   @XmlAttribute(name = "MaxValue")
   protected String maxValue;
   @XmlAttribute(name = "PhysicalUnit")
   protected String physicalUnit;
   // Boxed Double so an absent attribute stays null instead of reading as 0.0.
   @XmlAttribute(name = "PhysicalUnitFactor")
   protected Double physicalUnitFactor;
   @XmlAttribute(name = "DefaultValue")
   protected String defaultValue;
   @XmlAttribute(name = "FixedPointBase")
   protected String fixedPointBase;
   @XmlAttribute(name = "FixedPointPos")
   protected String fixedPointPos;

   /**
    * Gets the value of the minValue property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getMinValue() {
      return minValue;
   }

   /**
    * Sets the value of the minValue property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setMinValue(String value) {
      this.minValue = value;
   }

   /**
    * Gets the value of the maxValue property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getMaxValue() {
      return maxValue;
   }

   /**
    * Sets the value of the maxValue property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setMaxValue(String value) {
      this.maxValue = value;
   }

   /**
    * Gets the value of the physicalUnit property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getPhysicalUnit() {
      return physicalUnit;
   }

   /**
    * Sets the value of the physicalUnit property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setPhysicalUnit(String value) {
      this.physicalUnit = value;
   }

   /**
    * Gets the value of the physicalUnitFactor property.
    * 
    * @return possible object is {@link Double }
    * 
    */
   public Double getPhysicalUnitFactor() {
      return physicalUnitFactor;
   }

   /**
    * Sets the value of the physicalUnitFactor property.
    * 
    * @param value allowed object is {@link Double }
    * 
    */
   public void setPhysicalUnitFactor(Double value) {
      this.physicalUnitFactor = value;
   }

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
    * Gets the value of the fixedPointBase property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getFixedPointBase() {
      // An absent base reads as "Decimal", but the field stays null. Because binding goes through
      // the field, the attribute is still left out when the object is written back.
      if (fixedPointBase == null) {
         return "Decimal";
      } else {
         return fixedPointBase;
      }
   }

   /**
    * Sets the value of the fixedPointBase property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setFixedPointBase(String value) {
      this.fixedPointBase = value;
   }

   /**
    * Gets the value of the fixedPointPos property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getFixedPointPos() {
      // Same rule as the base: an absent position reads as "0" without storing it. Callers see the
      // default, but marshalling does not.
      if (fixedPointPos == null) {
         return "0";
      } else {
         return fixedPointPos;
      }
   }

   /**
    * Sets the value of the fixedPointPos property.
    * 
    * @param value allowed object is {@link String }
    * 
    */
   public void setFixedPointPos(String value) {
      this.fixedPointPos = value;
   }

}

package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="StandardsInfo" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="DeviceInfo" type="{}tDeviceInfo" minOccurs="0"/>
 *                   &lt;element name="Variants" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="Variant" maxOccurs="unbounded">
 *                               &lt;complexType>
 *                                 &lt;complexContent>
 *                                   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                                     &lt;sequence>
 *                                       &lt;element name="DeviceIdent">
 *                                         &lt;complexType>
 *                                           &lt;complexContent>
 *                                             &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                                               &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                                               &lt;attribute name="Version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                                             &lt;/restriction>
 *                                           &lt;/complexContent>
 *                                         &lt;/complexType>
 *                                       &lt;/element>
 *                                       &lt;element name="Compatibility" type="{}tCompatibility" minOccurs="0"/>
 *                                     &lt;/sequence>
 *                                     &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *                                   &lt;/restriction>
 *                                 &lt;/complexContent>
 *                               &lt;/complexType>
 *                             &lt;/element>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="Compatibility" type="{}tCompatibility" minOccurs="0"/>
 *         &lt;element name="UserLevel" type="{}tUserLevels"/>
 *         &lt;element name="Errors" type="{}tErrorsType" minOccurs="0"/>
 *         &lt;element name="IFD">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="CID" type="{}TCID"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "standardsInfo", "compatibility", "userLevel", "errors", "ifd" })
@XmlRootElement(name = "Device")
public class Device {

  // Access type FIELD binds these fields directly, so the getters and setters below are not called
  // during unmarshal or marshal, and logic added to them is skipped by the binding. Marshal writes
  // the children in propOrder sequence: StandardsInfo, Compatibility, UserLevel, Errors, IFD. Each
  // propOrder entry must name a field exactly. Renaming a field without updating propOrder stops
  // the context from being built. Device is the only class here with a root element declaration,
  // so a document must start at Device.
  @XmlElement(name = "StandardsInfo")
  protected StandardsInfo standardsInfo;
  // This is the device-wide compatibility. Each Variant has its own field of the same type, and
  // the two are kept apart.
  @XmlElement(name = "Compatibility")
  protected TCompatibility compatibility;
  // Not marked required, so marshalling a Device with a null userLevel leaves the UserLevel
  // element out entirely.
  @XmlElement(name = "UserLevel")
  protected TUserLevels userLevel;
  @XmlElement(name = "Errors")
  protected TErrorsType errors;
  // required = true only marks the mapping. Without a schema set for validation, a document
  // missing IFD still unmarshals, leaving this field null, so callers of getIFD must check for
  // null.
  @XmlElement(name = "IFD", required = true)
  protected IFD ifd;

  /**
   * Gets the value of the standardsInfo property.
   * 
   * @return possible object is {@link Device.StandardsInfo }
   * 
   */
  public StandardsInfo getStandardsInfo() {
    // Null when the StandardsInfo element was absent; no default object is created.
    return standardsInfo;
  }

  /**
   * Sets the value of the standardsInfo property.
   * 
   * @param value allowed object is {@link Device.StandardsInfo }
   * 
   */
  public void setStandardsInfo(StandardsInfo value) {
    this.standardsInfo = value;
  }

  /**
   * Gets the value of the compatibility property.
   * 
   * @return possible object is {@link TCompatibility }
   * 
   */
  public TCompatibility getCompatibility() {
    return compatibility;
  }

  /**
   * Sets the value of the compatibility property.
   * 
   * @param value allowed object is {@link TCompatibility }
   * 
   */
  public void setCompatibility(TCompatibility value) {
    this.compatibility = value;
  }

  /**
   * Gets the value of the userLevel property.
   * 
   * @return possible object is {@link TUserLevels }
   * 
   */
  public TUserLevels getUserLevel() {
    return userLevel;
  }

  /**
   * Sets the value of the userLevel property.
   * 
   * @param value allowed object is {@link TUserLevels }
   * 
   */
  public void setUserLevel(TUserLevels value) {
    this.userLevel = value;
  }

  /**
   * Gets the value of the errors property.
   * 
   * @return possible object is {@link TErrorsType }
   * 
   */
  public TErrorsType getErrors() {
    return errors;
  }

  /**
   * Sets the value of the errors property.
   * 
   * @param value allowed object is {@link TErrorsType }
   * 
   */
  public void setErrors(TErrorsType value) {
    this.errors = value;
  }

  /**
   * Gets the value of the ifd property.
   * 
   * @return possible object is {@link Device.IFD }
   * 
   */
  public IFD getIFD() {
    return ifd;
  }

  /**
   * Sets the value of the ifd property.
   * 
   * @param value allowed object is {@link Device.IFD }
   * 
   */
  public void setIFD(IFD value) {
    this.ifd = value;
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained
   * within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="CID" type="{}TCID"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "cid" })
  public static class IFD {

    // IFD wraps exactly one CID element. Reaching the CID takes getIFD().getCID(), and either step
    // can be null. The nested classes are static so the binding can build them with their no-arg
    // constructor without an enclosing Device.
    @XmlElement(name = "CID", required = true)
    protected TCID cid;

    /**
     * Gets the value of the cid property.
     * 
     * @return possible object is {@link TCID }
     * 
     */
    public TCID getCID() {
      return cid;
    }

    /**
     * Sets the value of the cid property.
     * 
     * @param value allowed object is {@link TCID }
     * 
     */
    public void setCID(TCID value) {
      this.cid = value;
    }

  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained
   * within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="DeviceInfo" type="{}tDeviceInfo" minOccurs="0"/>
   *         &lt;element name="Variants" minOccurs="0">
   *           &lt;complexType>
   *             &lt;complexContent>
   *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *                 &lt;sequence>
   *                   &lt;element name="Variant" maxOccurs="unbounded">
   *                     &lt;complexType>
   *                       &lt;complexContent>
   *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *                           &lt;sequence>
   *                             &lt;element name="DeviceIdent">
   *                               &lt;complexType>
   *                                 &lt;complexContent>
   *                                   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *                                     &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
   *                                     &lt;attribute name="Version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
   *                                   &lt;/restriction>
   *                                 &lt;/complexContent>
   *                               &lt;/complexType>
   *                             &lt;/element>
   *                             &lt;element name="Compatibility" type="{}tCompatibility" minOccurs="0"/>
   *                           &lt;/sequence>
   *                           &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
   *                         &lt;/restriction>
   *                       &lt;/complexContent>
   *                     &lt;/complexType>
   *                   &lt;/element>
   *                 &lt;/sequence>
   *               &lt;/restriction>
   *             &lt;/complexContent>
   *           &lt;/complexType>
   *         &lt;/element>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "deviceInfo", "variants" })
  public static class StandardsInfo {

    // Both children are optional. A StandardsInfo element with neither child still unmarshals to a
    // non-null object whose two fields are null.
    @XmlElement(name = "DeviceInfo")
    protected TDeviceInfo deviceInfo;
    @XmlElement(name = "Variants")
    protected Variants variants;

    /**
     * Gets the value of the deviceInfo property.
     * 
     * @return possible object is {@link TDeviceInfo }
     * 
     */
    public TDeviceInfo getDeviceInfo() {
      return deviceInfo;
    }

    /**
     * Sets the value of the deviceInfo property.
     * 
     * @param value allowed object is {@link TDeviceInfo }
     * 
     */
    public void setDeviceInfo(TDeviceInfo value) {
      this.deviceInfo = value;
    }

    /**
     * Gets the value of the variants property.
     * 
     * @return possible object is {@link Device.StandardsInfo.Variants }
     * 
     */
    public Variants getVariants() {
      return variants;
    }

    /**
     * Sets the value of the variants property.
     * 
     * @param value allowed object is {@link Device.StandardsInfo.Variants }
     * 
     */
    public void setVariants(Variants value) {
      this.variants = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Variant" maxOccurs="unbounded">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="DeviceIdent">
     *                     &lt;complexType>
     *                       &lt;complexContent>
     *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                           &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                           &lt;attribute name="Version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                         &lt;/restriction>
     *                       &lt;/complexContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                   &lt;element name="Compatibility" type="{}tCompatibility" minOccurs="0"/>
     *                 &lt;/sequence>
     *                 &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "variant" })
    public static class Variants {

      // The schema allows one or more Variant elements. Marshal writes one element per list entry,
      // in list order, and an empty list writes none.
      @XmlElement(name = "Variant", required = true)
      protected List<Variant> variant;

      /**
       * Gets the value of the variant property.
       * 
       * <p>
       * This accessor method returns a reference to the live list, not a
       * snapshot. Therefore any modification you make to the returned list will
       * be present inside the JAXB object. This is why there is not a
       * <CODE>set</CODE> method for the variant property.
       * 
       * <p>
       * For example, to add a new item, do as follows:
       * 
       * <pre>
       * getVariant().add(newItem);
       * </pre>
       * 
       * 
       * <p>
       * Objects of the following type(s) are allowed in the list
       * {@link Device.StandardsInfo.Variants.Variant }
       * 
       * 
       */
      public List<Variant> getVariant() {
        // Created lazily, so this getter never returns null. Calling it on a fresh object only
        // allocates an empty list, which marshals the same as a null one.
        if (variant == null) {
          variant = new ArrayList<Variant>();
        }
        // Returns the field itself, not a copy. Adding, removing or reordering entries changes
        // what is marshalled, and there is no setter to replace the list.
        return this.variant;
      }

      /**
       * <p>
       * Java class for anonymous complex type.
       * 
       * <p>
       * The following schema fragment specifies the expected content contained
       * within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;sequence>
       *         &lt;element name="DeviceIdent">
       *           &lt;complexType>
       *             &lt;complexContent>
       *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *                 &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
       *                 &lt;attribute name="Version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
       *               &lt;/restriction>
       *             &lt;/complexContent>
       *           &lt;/complexType>
       *         &lt;/element>
       *         &lt;element name="Compatibility" type="{}tCompatibility" minOccurs="0"/>
       *       &lt;/sequence>
       *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       * 
       * 
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = { "deviceIdent", "compatibility" })
      public static class Variant {

        // Required in the mapping only. As with IFD, an absent DeviceIdent element leaves this
        // null unless a schema validates the input.
        @XmlElement(name = "DeviceIdent", required = true)
        protected DeviceIdent deviceIdent;
        @XmlElement(name = "Compatibility")
        protected TCompatibility compatibility;
        // On unmarshal the adapter trims leading and trailing whitespace and collapses inner runs
        // to one space, so "  A   B " is stored as "A B". Marshal writes the string unchanged.
        @XmlAttribute(name = "Name", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "NMTOKEN")
        protected String name;

        /**
         * Gets the value of the deviceIdent property.
         * 
         * @return possible object is
         *         {@link Device.StandardsInfo.Variants.Variant.DeviceIdent }
         * 
         */
        public DeviceIdent getDeviceIdent() {
          return deviceIdent;
        }

        /**
         * Sets the value of the deviceIdent property.
         * 
         * @param value allowed object is
         *          {@link Device.StandardsInfo.Variants.Variant.DeviceIdent }
         * 
         */
        public void setDeviceIdent(DeviceIdent value) {
          this.deviceIdent = value;
        }

        /**
         * Gets the value of the compatibility property.
         * 
         * @return possible object is {@link TCompatibility }
         * 
         */
        public TCompatibility getCompatibility() {
          return compatibility;
        }

        /**
         * Sets the value of the compatibility property.
         * 
         * @param value allowed object is {@link TCompatibility }
         * 
         */
        public void setCompatibility(TCompatibility value) {
          this.compatibility = value;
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
          // No collapsing or NMTOKEN check happens here. The value is written exactly as set,
          // spaces included.
          this.name = value;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         * 
         * <p>
         * The following schema fragment specifies the expected content contained
         * within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="Version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DeviceIdent {

          /**
           * Unlike the Variant Name, these attributes have no adapter, so inner spaces are kept as
           * the parser delivers them. No format is checked for Name or Version.
           */
          @XmlAttribute(name = "Name", required = true)
          protected String name;
          @XmlAttribute(name = "Version", required = true)
          protected String version;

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
           * Gets the value of the version property.
           * 
           * @return possible object is {@link String }
           * 
           */
          public String getVersion() {
            return version;
          }

          /**
           * Sets the value of the version property.
           * 
           * @param value allowed object is {@link String }
           * 
           */
          public void setVersion(String value) {
            this.version = value;
          }

        }

      }

    }

  }

}

/*
 * Maps the XML type tCID to a JAXB-bound object. Because access is by field, JAXB reads and writes
 * the annotated fields directly and does not go through the accessors. Single child elements are
 * held in nullable fields with plain getters and setters. The repeating Block element and the
 * mixed list of global condition and action elements are exposed only through lazily created live
 * lists, which callers fill by adding to the returned list. The propOrder fixes the order in which
 * child elements are written on marshalling, and that order differs from the field order here.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The annotations on the fields, not on the accessors, define the binding. componentPrefix is not
 * in propOrder because propOrder orders only elements, and componentPrefix is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCID", propOrder = { "globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction",
    "userTypes", "applicationConstants", "attributePatterns", "block", "napiErrors"})
public class TCID {

  @XmlElement(name = "ApplicationConstants")
  protected TApplicationConstants applicationConstants;

  @XmlElement(name = "AttributePatterns")
  protected TAttributePatterns attributePatterns;

  @XmlElement(name = "Block")
  protected java.util.List<TBlock> block;

  // The collapsed string adapter trims leading and trailing whitespace and collapses inner runs of
  // whitespace when the NMTOKEN attribute is read, so " ab  " is stored as "ab".
  @XmlAttribute(name = "ComponentPrefix")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String componentPrefix;

  // One list holds all three element kinds in document order. The Java class of each entry tells
  // which element it came from: a TGlobalCondition instance, for example, marshals back as
  // GlobalCondition.
  @XmlElements({
      @XmlElement(name = "GlobalCondition", type = TGlobalCondition.class),
      @XmlElement(name = "GlobalPrePostReadWriteAction", type = TGlobalPrePostReadWriteAction.class),
      @XmlElement(name = "GlobalWriteCondition", type = TGlobalWriteCondition.class), })
  protected java.util.List<Object> globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction;

  @XmlElement(name = "NapiErrors")
  protected TNapiErrors napiErrors;

  @XmlElement(name = "UserTypes")
  protected TUserTypes userTypes;

  // There is no setter. The list is created on the first call and returned live, so changes made
  // to it are what JAXB marshals, and it is never null after this call.
  public java.util.List<Object> getGlobalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction() {
    if (globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction == null) {
      globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction = new java.util.ArrayList<Object>();
    }
    return this.globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction;
  }

  public TUserTypes getUserTypes() {
    return userTypes;
  }

  public void setUserTypes(final TUserTypes value) {
    this.userTypes = value;
  }

  public TApplicationConstants getApplicationConstants() {
    return applicationConstants;
  }

  public void setApplicationConstants(final TApplicationConstants value) {
    this.applicationConstants = value;
  }

  public TAttributePatterns getAttributePatterns() {
    return attributePatterns;
  }

  public void setAttributePatterns(final TAttributePatterns value) {
    this.attributePatterns = value;
  }

  // Uses the same lazy pattern: it returns an empty live list if no Block elements were read, and
  // never returns null.
  public java.util.List<TBlock> getBlock() {
    if (block == null) {
      block = new java.util.ArrayList<TBlock>();
    }
    return this.block;
  }

  public TNapiErrors getNapiErrors() {
    return napiErrors;
  }

  public void setNapiErrors(final TNapiErrors value) {
    this.napiErrors = value;
  }

  public String getComponentPrefix() {
    return componentPrefix;
  }

  public void setComponentPrefix(final String value) {
    this.componentPrefix = value;
  }

}

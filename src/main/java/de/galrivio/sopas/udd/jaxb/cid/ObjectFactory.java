package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.galrivio.sopas.udd.jaxb.cid package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * The registry annotation lets the binding find the element declarations below when the context
   * is built for this package. Every QName here has an empty namespace URI, matching namespace =
   * "" on those declarations, and the two must stay equal. These four Compatibility names all
   * carry a TCompatibilityExpression.
   */
  private static final QName _TCompatibilityDeviceIdentName_QNAME   = new QName("", "DeviceIdentName");
  private static final QName _TCompatibilitySerialNumber_QNAME      = new QName("", "SerialNumber");
  private static final QName _TCompatibilityDeviceIdentVersion_QNAME = new QName("", "DeviceIdentVersion");
  private static final QName _TCompatibilityFirmwareVersion_QNAME    = new QName("", "FirmwareVersion");

  /**
   * These four constants are shared. The same QName serves TCont, TXCont and TXByte, each scope
   * through its own declaration method, so changing one constant renames that element in every
   * scope that uses it.
   */
  private static final QName _TContEnumX_QNAME                       = new QName("", "EnumX");
  private static final QName _TContBoolX_QNAME                       = new QName("", "BoolX");
  private static final QName _TContIntX_QNAME                        = new QName("", "IntX");
  private static final QName _TContUIntX_QNAME                       = new QName("", "UIntX");

  /**
   * TXByte takes its boolean under the name Bool rather than BoolX, so it needs its own constant.
   * The value type is still TBoolX.
   */
  private static final QName _TXByteBool_QNAME                       = new QName("", "Bool");

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: de.galrivio.sopas.udd.jaxb.cid
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link TUserLevel }
   * 
   */
  public TUserLevel createTUserLevel() {
    // Each create method returns a new instance built by its no-arg constructor. Nothing is cached
    // or shared between calls.
    return new TUserLevel();
  }

  /**
   * Create an instance of
   * {@link Device.StandardsInfo.Variants.Variant }
   * 
   */
  public Device.StandardsInfo.Variants.Variant createDeviceStandardsInfoVariantsVariant() {
    // The method name spells out the nesting path. The Variant it returns belongs to no Variants
    // list until added through getVariant().
    return new Device.StandardsInfo.Variants.Variant();
  }

  /**
   * Create an instance of {@link TPatternGroup }
   * 
   */
  public TPatternGroup createTPatternGroup() {
    return new TPatternGroup();
  }

  /**
   * Create an instance of {@link TVariable }
   * 
   */
  public TVariable createTVariable() {
    return new TVariable();
  }

  /**
   * Create an instance of {@link TUserLevels }
   * 
   */
  public TUserLevels createTUserLevels() {
    return new TUserLevels();
  }

  /**
   * Create an instance of {@link TApplicationConstants }
   * 
   */
  public TApplicationConstants createTApplicationConstants() {
    return new TApplicationConstants();
  }

  /**
   * Create an instance of {@link TCompatibilityExpression.Range }
   * 
   */
  public TCompatibilityExpression.Range createTCompatibilityExpressionRange() {
    return new TCompatibilityExpression.Range();
  }

  /**
   * Create an instance of {@link TMethodIn }
   * 
   */
  public TMethodIn createTMethodIn() {
    return new TMethodIn();
  }

  /**
   * Create an instance of {@link TComplexData }
   * 
   */
  public TComplexData createTComplexData() {
    return new TComplexData();
  }

  /**
   * Create an instance of {@link TArrayTypeNamed }
   * 
   */
  public TArrayTypeNamed createTArrayTypeNamed() {
    return new TArrayTypeNamed();
  }

  /**
   * Create an instance of {@link TErrorLevel }
   * 
   */
  public TErrorLevel createTErrorLevel() {
    return new TErrorLevel();
  }

  /**
   * Create an instance of {@link TAttributePatterns }
   * 
   */
  public TAttributePatterns createTAttributePatterns() {
    return new TAttributePatterns();
  }

  /**
   * Create an instance of {@link TUserTypeReference }
   * 
   */
  public TUserTypeReference createTUserTypeReference() {
    return new TUserTypeReference();
  }

  /**
   * Create an instance of {@link TNumeric }
   * 
   */
  public TNumeric createTNumeric() {
    return new TNumeric();
  }

  /**
   * Create an instance of {@link TXByte }
   * 
   */
  public TXByte createTXByte() {
    return new TXByte();
  }

  /**
   * Create an instance of {@link TPattern }
   * 
   */
  public TPattern createTPattern() {
    return new TPattern();
  }

  /**
   * Create an instance of {@link TConstant }
   * 
   */
  public TConstant createTConstant() {
    return new TConstant();
  }

  /**
   * Create an instance of {@link TCont }
   * 
   */
  public TCont createTCont() {
    return new TCont();
  }

  /**
   * Create an instance of {@link TEnumItem }
   * 
   */
  public TEnumItem createTEnumItem() {
    return new TEnumItem();
  }

  /**
   * Create an instance of {@link TCompatibilityExpression.Match }
   * 
   */
  public TCompatibilityExpression.Match createTCompatibilityExpressionMatch() {
    return new TCompatibilityExpression.Match();
  }

  /**
   * Create an instance of {@link TUserTypes }
   * 
   */
  public TUserTypes createTUserTypes() {
    return new TUserTypes();
  }

  /**
   * Create an instance of {@link Device }
   * 
   */
  public Device createDevice() {
    // Creating a Device does not create its IFD. It must be set before marshal for the output to
    // carry the IFD element.
    return new Device();
  }

  /**
   * Create an instance of {@link TArray }
   * 
   */
  public TArray createTArray() {
    return new TArray();
  }

  /**
   * Create an instance of {@link TVariableLink }
   * 
   */
  public TVariableLink createTVariableLink() {
    return new TVariableLink();
  }

  /**
   * Create an instance of {@link TBoolX }
   * 
   */
  public TBoolX createTBoolX() {
    return new TBoolX();
  }

  /**
   * Create an instance of {@link TStructTypeNamed }
   * 
   */
  public TStructTypeNamed createTStructTypeNamed() {
    return new TStructTypeNamed();
  }

  /**
   * Create an instance of {@link TCompatibilityExpression.WildcardMatch }
   * 
   */
  public TCompatibilityExpression.WildcardMatch createTCompatibilityExpressionWildcardMatch() {
    return new TCompatibilityExpression.WildcardMatch();
  }

  /**
   * Create an instance of {@link TError }
   * 
   */
  public TError createTError() {
    return new TError();
  }

  /**
   * Create an instance of {@link TEnum }
   * 
   */
  public TEnum createTEnum() {
    return new TEnum();
  }

  /**
   * Create an instance of {@link Device.IFD }
   * 
   */
  public Device.IFD createDeviceIFD() {
    // The returned IFD has no CID until setCID is called.
    return new Device.IFD();
  }

  /**
   * Create an instance of {@link TFile }
   * 
   */
  public TFile createTFile() {
    return new TFile();
  }

  /**
   * Create an instance of {@link TString }
   * 
   */
  public TString createTString() {
    return new TString();
  }

  /**
   * Create an instance of {@link TFunctionInterface }
   * 
   */
  public TFunctionInterface createTFunctionInterface() {
    return new TFunctionInterface();
  }

  /**
   * Create an instance of {@link TEventOut }
   * 
   */
  public TEventOut createTEventOut() {
    return new TEventOut();
  }

  /**
   * Create an instance of {@link TErrorOrigin }
   * 
   */
  public TErrorOrigin createTErrorOrigin() {
    return new TErrorOrigin();
  }

  /**
   * Create an instance of {@link TErrorSubSystem }
   * 
   */
  public TErrorSubSystem createTErrorSubSystem() {
    return new TErrorSubSystem();
  }

  /**
   * Create an instance of {@link TNapiError }
   * 
   */
  public TNapiError createTNapiError() {
    return new TNapiError();
  }

  /**
   * Create an instance of
   * {@link Device.StandardsInfo.Variants.Variant.DeviceIdent }
   * 
   */
  public Device.StandardsInfo.Variants.Variant.DeviceIdent createDeviceStandardsInfoVariantsVariantDeviceIdent() {
    return new Device.StandardsInfo.Variants.Variant.DeviceIdent();
  }

  /**
   * Create an instance of {@link TGlobalWriteCondition }
   * 
   */
  public TGlobalWriteCondition createTGlobalWriteCondition() {
    return new TGlobalWriteCondition();
  }

  /**
   * Create an instance of {@link TCompatibilityExpression }
   * 
   */
  public TCompatibilityExpression createTCompatibilityExpression() {
    return new TCompatibilityExpression();
  }

  /**
   * Create an instance of {@link TContentContainer }
   * 
   */
  public TContentContainer createTContentContainer() {
    return new TContentContainer();
  }

  /**
   * Create an instance of {@link TCompatibility }
   * 
   */
  public TCompatibility createTCompatibility() {
    return new TCompatibility();
  }

  /**
   * Create an instance of {@link TOverwriteableStruct }
   * 
   */
  public TOverwriteableStruct createTOverwriteableStruct() {
    return new TOverwriteableStruct();
  }

  /**
   * Create an instance of {@link TGroup }
   * 
   */
  public TGroup createTGroup() {
    return new TGroup();
  }

  /**
   * Create an instance of {@link TStruct }
   * 
   */
  public TStruct createTStruct() {
    return new TStruct();
  }

  /**
   * Create an instance of {@link TBasicType }
   * 
   */
  public TBasicType createTBasicType() {
    return new TBasicType();
  }

  /**
   * Create an instance of {@link TCID }
   * 
   */
  public TCID createTCID() {
    return new TCID();
  }

  /**
   * Create an instance of {@link Device.StandardsInfo.Variants }
   * 
   */
  public Device.StandardsInfo.Variants createDeviceStandardsInfoVariants() {
    // A new Variants holds no list until getVariant() is first called.
    return new Device.StandardsInfo.Variants();
  }

  /**
   * Create an instance of {@link TXCont }
   * 
   */
  public TXCont createTXCont() {
    return new TXCont();
  }

  /**
   * Create an instance of {@link TCountable }
   * 
   */
  public TCountable createTCountable() {
    return new TCountable();
  }

  /**
   * Create an instance of {@link TUsedVariables }
   * 
   */
  public TUsedVariables createTUsedVariables() {
    return new TUsedVariables();
  }

  /**
   * Create an instance of {@link Device.StandardsInfo }
   * 
   */
  public Device.StandardsInfo createDeviceStandardsInfo() {
    return new Device.StandardsInfo();
  }

  /**
   * Create an instance of {@link TBasicTypeNamed }
   * 
   */
  public TBasicTypeNamed createTBasicTypeNamed() {
    return new TBasicTypeNamed();
  }

  /**
   * Create an instance of {@link TErrorsType }
   * 
   */
  public TErrorsType createTErrorsType() {
    return new TErrorsType();
  }

  /**
   * Create an instance of {@link TNumericX }
   * 
   */
  public TNumericX createTNumericX() {
    return new TNumericX();
  }

  /**
   * Create an instance of {@link TUserTypeReferenceNamed }
   * 
   */
  public TUserTypeReferenceNamed createTUserTypeReferenceNamed() {
    return new TUserTypeReferenceNamed();
  }

  /**
   * Create an instance of {@link TGlobalPrePostReadWriteAction }
   * 
   */
  public TGlobalPrePostReadWriteAction createTGlobalPrePostReadWriteAction() {
    return new TGlobalPrePostReadWriteAction();
  }

  /**
   * Create an instance of {@link TEnumX }
   * 
   */
  public TEnumX createTEnumX() {
    return new TEnumX();
  }

  /**
   * Create an instance of {@link TErrorLevelList }
   * 
   */
  public TErrorLevelList createTErrorLevelList() {
    return new TErrorLevelList();
  }

  /**
   * Create an instance of {@link TWriteCondition }
   * 
   */
  public TWriteCondition createTWriteCondition() {
    return new TWriteCondition();
  }

  /**
   * Create an instance of {@link TTypeDefinition }
   * 
   */
  public TTypeDefinition createTTypeDefinition() {
    return new TTypeDefinition();
  }

  /**
   * Create an instance of {@link TBlock }
   * 
   */
  public TBlock createTBlock() {
    return new TBlock();
  }

  /**
   * Create an instance of {@link TGlobalCondition }
   * 
   */
  public TGlobalCondition createTGlobalCondition() {
    return new TGlobalCondition();
  }

  /**
   * Create an instance of {@link TNapiErrors }
   * 
   */
  public TNapiErrors createTNapiErrors() {
    return new TNapiErrors();
  }

  /**
   * Create an instance of {@link TDeviceInfo }
   * 
   */
  public TDeviceInfo createTDeviceInfo() {
    return new TDeviceInfo();
  }

  /**
   * Create an instance of {@link TCompatibilityExpression.RegularExpression }
   * 
   */
  public TCompatibilityExpression.RegularExpression createTCompatibilityExpressionRegularExpression() {
    return new TCompatibilityExpression.RegularExpression();
  }

  /**
   * Create an instance of {@link TBool }
   * 
   */
  public TBool createTBool() {
    return new TBool();
  }

  /**
   * Create an instance of {@link TRefreshLinkList }
   * 
   */
  public TRefreshLinkList createTRefreshLinkList() {
    return new TRefreshLinkList();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TCompatibilityExpression }{@code >}
   * 
   */
  @XmlElementDecl(name = "DeviceIdentName", namespace = "", scope = TCompatibility.class)
  public JAXBElement<TCompatibilityExpression> createTCompatibilityDeviceIdentName(TCompatibilityExpression value) {
    // Four element names in TCompatibility share the TCompatibilityExpression type. The value
    // alone cannot tell marshal which name to write, so the QName in this wrapper decides it.
    return new JAXBElement<TCompatibilityExpression>(_TCompatibilityDeviceIdentName_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TCompatibilityExpression }{@code >}
   * 
   */
  @XmlElementDecl(name = "SerialNumber", namespace = "", scope = TCompatibility.class)
  public JAXBElement<TCompatibilityExpression> createTCompatibilitySerialNumber(TCompatibilityExpression value) {
    return new JAXBElement<TCompatibilityExpression>(_TCompatibilitySerialNumber_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TCompatibilityExpression }{@code >}
   * 
   */
  @XmlElementDecl(name = "DeviceIdentVersion", namespace = "", scope = TCompatibility.class)
  public JAXBElement<TCompatibilityExpression> createTCompatibilityDeviceIdentVersion(TCompatibilityExpression value) {
    return new JAXBElement<TCompatibilityExpression>(_TCompatibilityDeviceIdentVersion_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TCompatibilityExpression }{@code >}
   * 
   */
  @XmlElementDecl(name = "FirmwareVersion", namespace = "", scope = TCompatibility.class)
  public JAXBElement<TCompatibilityExpression> createTCompatibilityFirmwareVersion(TCompatibilityExpression value) {
    // The scope class given to JAXBElement must be the same one named in the annotation, here
    // TCompatibility, for the wrapper to match this declaration.
    return new JAXBElement<TCompatibilityExpression>(_TCompatibilityFirmwareVersion_QNAME, TCompatibilityExpression.class, TCompatibility.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
   * 
   */
  @XmlElementDecl(name = "EnumX", namespace = "", scope = TCont.class)
  public JAXBElement<TEnumX> createTContEnumX(TEnumX value) {
    // Scope TCont limits this declaration to content of TCont. The TXCont and TXByte methods below
    // reuse the same QName under their own scope.
    return new JAXBElement<TEnumX>(_TContEnumX_QNAME, TEnumX.class, TCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
   * 
   */
  @XmlElementDecl(name = "BoolX", namespace = "", scope = TCont.class)
  public JAXBElement<TBoolX> createTContBoolX(TBoolX value) {
    return new JAXBElement<TBoolX>(_TContBoolX_QNAME, TBoolX.class, TCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TNumericX }{@code >}
   * 
   */
  @XmlElementDecl(name = "IntX", namespace = "", scope = TCont.class)
  public JAXBElement<TNumericX> createTContIntX(TNumericX value) {
    // IntX and UIntX both carry TNumericX, so only the QName tells the two apart on marshal.
    return new JAXBElement<TNumericX>(_TContIntX_QNAME, TNumericX.class, TCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TNumericX }{@code >}
   * 
   */
  @XmlElementDecl(name = "UIntX", namespace = "", scope = TCont.class)
  public JAXBElement<TNumericX> createTContUIntX(TNumericX value) {
    return new JAXBElement<TNumericX>(_TContUIntX_QNAME, TNumericX.class, TCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
   * 
   */
  @XmlElementDecl(name = "EnumX", namespace = "", scope = TXCont.class)
  public JAXBElement<TEnumX> createTXContEnumX(TEnumX value) {
    // TXCont repeats the TCont set of four declarations, with only the scope changed.
    return new JAXBElement<TEnumX>(_TContEnumX_QNAME, TEnumX.class, TXCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
   * 
   */
  @XmlElementDecl(name = "BoolX", namespace = "", scope = TXCont.class)
  public JAXBElement<TBoolX> createTXContBoolX(TBoolX value) {
    return new JAXBElement<TBoolX>(_TContBoolX_QNAME, TBoolX.class, TXCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TNumericX }{@code >}
   * 
   */
  @XmlElementDecl(name = "IntX", namespace = "", scope = TXCont.class)
  public JAXBElement<TNumericX> createTXContIntX(TNumericX value) {
    return new JAXBElement<TNumericX>(_TContIntX_QNAME, TNumericX.class, TXCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TNumericX }{@code >}
   * 
   */
  @XmlElementDecl(name = "UIntX", namespace = "", scope = TXCont.class)
  public JAXBElement<TNumericX> createTXContUIntX(TNumericX value) {
    return new JAXBElement<TNumericX>(_TContUIntX_QNAME, TNumericX.class, TXCont.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
   * 
   */
  @XmlElementDecl(name = "EnumX", namespace = "", scope = TXByte.class)
  public JAXBElement<TEnumX> createTXByteEnumX(TEnumX value) {
    // The TXByte set is EnumX, IntX, UIntX and Bool. There is no BoolX declaration for this scope.
    return new JAXBElement<TEnumX>(_TContEnumX_QNAME, TEnumX.class, TXByte.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TNumericX }{@code >}
   * 
   */
  @XmlElementDecl(name = "IntX", namespace = "", scope = TXByte.class)
  public JAXBElement<TNumericX> createTXByteIntX(TNumericX value) {
    return new JAXBElement<TNumericX>(_TContIntX_QNAME, TNumericX.class, TXByte.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
   * 
   */
  @XmlElementDecl(name = "Bool", namespace = "", scope = TXByte.class)
  public JAXBElement<TBoolX> createTXByteBool(TBoolX value) {
    // Wrapped under the Bool QName even though the value type is TBoolX.
    return new JAXBElement<TBoolX>(_TXByteBool_QNAME, TBoolX.class, TXByte.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link TNumericX }{@code >}
   * 
   */
  @XmlElementDecl(name = "UIntX", namespace = "", scope = TXByte.class)
  public JAXBElement<TNumericX> createTXByteUIntX(TNumericX value) {
    return new JAXBElement<TNumericX>(_TContUIntX_QNAME, TNumericX.class, TXByte.class, value);
  }

}

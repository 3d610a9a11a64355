package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

/**
 * <p>Java class for tVariable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tVariable"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}BasicType" minOccurs="0"/&gt;
 *         &lt;element ref="{}Struct" minOccurs="0"/&gt;
 *         &lt;element ref="{}Array" minOccurs="0"/&gt;
 *         &lt;element ref="{}UserType" minOccurs="0"/&gt;
 *         &lt;element ref="{}LocalCondition" minOccurs="0"/&gt;
 *         &lt;element ref="{}WriteCondition" minOccurs="0"/&gt;
 *         &lt;element ref="{}PreReadAction" minOccurs="0"/&gt;
 *         &lt;element ref="{}PostReadAction" minOccurs="0"/&gt;
 *         &lt;element ref="{}PreWriteAction" minOccurs="0"/&gt;
 *         &lt;element ref="{}PostWriteAction" minOccurs="0"/&gt;
 *         &lt;element ref="{}RefreshList" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="Description" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" /&gt;
 *       &lt;attribute name="CommunicationName" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" /&gt;
 *       &lt;attribute name="SVIdx" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="SEIdx" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="WriteAccessRef" type="{}tStStandardAccessRight" /&gt;
 *       &lt;attribute name="ViewAccessRef" type="{}tStStandardAccessRight" /&gt;
 *       &lt;attribute name="ProvideEvent" type="{}tStProvideEvent" /&gt;
 *       &lt;attribute name="RWDirection" type="{}tStRWDirection" /&gt;
 *       &lt;attribute name="SyncRelevance" type="{}tStSopasBoolean" /&gt;
 *       &lt;attribute name="VariantsMap" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="Vector" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="HashedSync" type="{}tStSopasBoolean" /&gt;
 *       &lt;attribute name="VariableCategory" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="DefaultValue" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tVariable", propOrder = {
    "basicType",
    "struct",
    "array",
    "userType",
    "localCondition",
    "writeCondition",
    "preReadAction",
    "postReadAction",
    "preWriteAction",
    "postWriteAction",
    "refreshList"
})
public class TVariable {

    // Access is by field, so marshalling reads these fields directly and never calls the getters
    // below, and the defaults those getters supply are not written out. BasicType, Struct, Array
    // and UserType are independent optional fields, and nothing here stops more than one of them
    // from being set. Output order follows propOrder, not field order, so a renamed field must
    // also be renamed there.
    @XmlElement(name = "BasicType")
    protected TBasicType basicType;
    @XmlElement(name = "Struct")
    protected TStruct struct;
    @XmlElement(name = "Array")
    protected TArray array;
    @XmlElement(name = "UserType")
    protected TUserTypeReference userType;
    @XmlElement(name = "LocalCondition")
    protected TContentContainer localCondition;
    @XmlElement(name = "WriteCondition")
    protected TWriteCondition writeCondition;
    @XmlElement(name = "PreReadAction")
    protected TContentContainer preReadAction;
    @XmlElement(name = "PostReadAction")
    protected TContentContainer postReadAction;
    @XmlElement(name = "PreWriteAction")
    protected TContentContainer preWriteAction;
    @XmlElement(name = "PostWriteAction")
    protected TContentContainer postWriteAction;
    @XmlElement(name = "RefreshList")
    protected TRefreshLinkList refreshList;
    // Attributes whose getter has no fallback, like this one, read as null when they are absent
    // from the XML.
    @XmlAttribute(name = "Description")
    protected String description;
    // While reading, CollapsedStringAdapter trims the value and squeezes inner whitespace runs, so
    // " a  b " arrives as "a b". Writing passes the string through unchanged. The attribute is
    // declared required, yet getName returns the field as is, so an instance built in code reads
    // null until setName is called.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // This attribute gets the same whitespace collapsing as Name. It is optional and has no
    // fallback, so getCommunicationName returns null when it is absent.
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    // SVIdx and SEIdx are kept as raw strings, with no conversion or fallback.
    @XmlAttribute(name = "SVIdx")
    protected String svIdx;
    @XmlAttribute(name = "SEIdx")
    protected String seIdx;
    // Both access-right attributes use Adapter2 to convert between attribute text and
    // StStandardAccessRight. Their getters fall back to the value it produces for "Run".
    @XmlAttribute(name = "WriteAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight writeAccessRef;
    @XmlAttribute(name = "ViewAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight viewAccessRef;
    @XmlAttribute(name = "ProvideEvent")
    protected StProvideEvent provideEvent;
    @XmlAttribute(name = "RWDirection")
    protected StRWDirection rwDirection;
    // SyncRelevance and HashedSync both use Adapter1 but fall back to different texts: "True" and
    // "False".
    @XmlAttribute(name = "SyncRelevance")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean syncRelevance;
    @XmlAttribute(name = "VariantsMap")
    protected String variantsMap;
    @XmlAttribute(name = "Vector")
    protected String vector;
    @XmlAttribute(name = "HashedSync")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean hashedSync;
    @XmlAttribute(name = "VariableCategory")
    protected String variableCategory;
    // DefaultValue has no getter fallback despite its name, so it reads null when the attribute is
    // absent.
    @XmlAttribute(name = "DefaultValue")
    protected String defaultValue;

    /**
     * Gets the value of the basicType property.
     * 
     * @return
     *     possible object is
     *     {@link TBasicType }
     *     
     */
    public TBasicType getBasicType() {
        return basicType;
    }

    /**
     * Sets the value of the basicType property.
     * 
     * @param value
     *     allowed object is
     *     {@link TBasicType }
     *     
     */
    public void setBasicType(TBasicType value) {
        this.basicType = value;
    }

    /**
     * Gets the value of the struct property.
     * 
     * @return
     *     possible object is
     *     {@link TStruct }
     *     
     */
    public TStruct getStruct() {
        return struct;
    }

    /**
     * Sets the value of the struct property.
     * 
     * @param value
     *     allowed object is
     *     {@link TStruct }
     *     
     */
    public void setStruct(TStruct value) {
        this.struct = value;
    }

    /**
     * Gets the value of the array property.
     * 
     * @return
     *     possible object is
     *     {@link TArray }
     *     
     */
    public TArray getArray() {
        return array;
    }

    /**
     * Sets the value of the array property.
     * 
     * @param value
     *     allowed object is
     *     {@link TArray }
     *     
     */
    public void setArray(TArray value) {
        this.array = value;
    }

    /**
     * Gets the value of the userType property.
     * 
     * @return
     *     possible object is
     *     {@link TUserTypeReference }
     *     
     */
    public TUserTypeReference getUserType() {
        return userType;
    }

    /**
     * Sets the value of the userType property.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserTypeReference }
     *     
     */
    public void setUserType(TUserTypeReference value) {
        this.userType = value;
    }

    /**
     * Gets the value of the localCondition property.
     * 
     * @return
     *     possible object is
     *     {@link TContentContainer }
     *     
     */
    public TContentContainer getLocalCondition() {
        return localCondition;
    }

    /**
     * Sets the value of the localCondition property.
     * 
     * @param value
     *     allowed object is
     *     {@link TContentContainer }
     *     
     */
    public void setLocalCondition(TContentContainer value) {
        this.localCondition = value;
    }

    /**
     * Gets the value of the writeCondition property.
     * 
     * @return
     *     possible object is
     *     {@link TWriteCondition }
     *     
     */
    public TWriteCondition getWriteCondition() {
        return writeCondition;
    }

    /**
     * Sets the value of the writeCondition property.
     * 
     * @param value
     *     allowed object is
     *     {@link TWriteCondition }
     *     
     */
    public void setWriteCondition(TWriteCondition value) {
        this.writeCondition = value;
    }

    /**
     * Gets the value of the preReadAction property.
     * 
     * @return
     *     possible object is
     *     {@link TContentContainer }
     *     
     */
    public TContentContainer getPreReadAction() {
        return preReadAction;
    }

    /**
     * Sets the value of the preReadAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link TContentContainer }
     *     
     */
    public void setPreReadAction(TContentContainer value) {
        this.preReadAction = value;
    }

    /**
     * Gets the value of the postReadAction property.
     * 
     * @return
     *     possible object is
     *     {@link TContentContainer }
     *     
     */
    public TContentContainer getPostReadAction() {
        return postReadAction;
    }

    /**
     * Sets the value of the postReadAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link TContentContainer }
     *     
     */
    public void setPostReadAction(TContentContainer value) {
        this.postReadAction = value;
    }

    /**
     * Gets the value of the preWriteAction property.
     * 
     * @return
     *     possible object is
     *     {@link TContentContainer }
     *     
     */
    public TContentContainer getPreWriteAction() {
        return preWriteAction;
    }

    /**
     * Sets the value of the preWriteAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link TContentContainer }
     *     
     */
    public void setPreWriteAction(TContentContainer value) {
        this.preWriteAction = value;
    }

    /**
     * Gets the value of the postWriteAction property.
     * 
     * @return
     *     possible object is
     *     {@link TContentContainer }
     *     
     */
    public TContentContainer getPostWriteAction() {
        return postWriteAction;
    }

    /**
     * Sets the value of the postWriteAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link TContentContainer }
     *     
     */
    public void setPostWriteAction(TContentContainer value) {
        this.postWriteAction = value;
    }

    /**
     * Gets the value of the refreshList property.
     * 
     * @return
     *     possible object is
     *     {@link TRefreshLinkList }
     *     
     */
    public TRefreshLinkList getRefreshList() {
        return refreshList;
    }

    /**
     * Sets the value of the refreshList property.
     * 
     * @param value
     *     allowed object is
     *     {@link TRefreshLinkList }
     *     
     */
    public void setRefreshList(TRefreshLinkList value) {
        this.refreshList = value;
    }

    /**
     * Gets the value of the svIdx property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSVIdx() {
        return svIdx;
    }

    /**
     * Sets the value of the svIdx property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSVIdx(String value) {
        this.svIdx = value;
    }

    /**
     * Gets the value of the seIdx property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSEIdx() {
        return seIdx;
    }

    /**
     * Sets the value of the seIdx property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSEIdx(String value) {
        this.seIdx = value;
    }

    /**
     * Gets the value of the writeAccessRef property.
     * 
     * @return
     *     possible object is
     *     {@link StStandardAccessRight }
     *     
     */
    public StStandardAccessRight getWriteAccessRef() {
        // When the attribute is absent, a fresh value is produced from "Run" on every call and is
        // not stored. The field stays null and the attribute is still omitted on output. Passing
        // null to the setter restores this fallback.
        if (writeAccessRef == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return writeAccessRef;
        }
    }

    /**
     * Sets the value of the writeAccessRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link StStandardAccessRight }
     *     
     */
    public void setWriteAccessRef(StStandardAccessRight value) {
        this.writeAccessRef = value;
    }

    /**
     * Gets the value of the viewAccessRef property.
     * 
     * @return
     *     possible object is
     *     {@link StStandardAccessRight }
     *     
     */
    public StStandardAccessRight getViewAccessRef() {
        // This uses the same fallback as getWriteAccessRef. The two rights are stored separately,
        // so setting one leaves the other at its own value or fallback.
        if (viewAccessRef == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return viewAccessRef;
        }
    }

    /**
     * Sets the value of the viewAccessRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link StStandardAccessRight }
     *     
     */
    public void setViewAccessRef(StStandardAccessRight value) {
        this.viewAccessRef = value;
    }

    /**
     * Gets the value of the provideEvent property.
     * 
     * @return
     *     possible object is
     *     {@link StProvideEvent }
     *     
     */
    public StProvideEvent getProvideEvent() {
        // An absent ProvideEvent reads as NO_EVENT, but the field stays null. Through this getter,
        // an explicit NO_EVENT cannot be told apart from an omitted attribute.
        if (provideEvent == null) {
            return StProvideEvent.NO_EVENT;
        } else {
            return provideEvent;
        }
    }

    /**
     * Sets the value of the provideEvent property.
     * 
     * @param value
     *     allowed object is
     *     {@link StProvideEvent }
     *     
     */
    public void setProvideEvent(StProvideEvent value) {
        this.provideEvent = value;
    }

    /**
     * Gets the value of the rwDirection property.
     * 
     * @return
     *     possible object is
     *     {@link StRWDirection }
     *     
     */
    public StRWDirection getRWDirection() {
        // An absent RWDirection reads as BIDIRECTIONAL. Like the other fallbacks it is never
        // stored, so passing null to the setter brings it back.
        if (rwDirection == null) {
            return StRWDirection.BIDIRECTIONAL;
        } else {
            return rwDirection;
        }
    }

    /**
     * Sets the value of the rwDirection property.
     * 
     * @param value
     *     allowed object is
     *     {@link StRWDirection }
     *     
     */
    public void setRWDirection(StRWDirection value) {
        this.rwDirection = value;
    }

    /**
     * Gets the value of the syncRelevance property.
     * 
     * @return
     *     possible object is
     *     {@link StSopasBoolean }
     *     
     */
    public StSopasBoolean getSyncRelevance() {
        // This falls back to what Adapter1 makes of "True", building a new value on each call that
        // is not cached in the field.
        if (syncRelevance == null) {
            return new Adapter1().unmarshal("True");
        } else {
            return syncRelevance;
        }
    }

    /**
     * Sets the value of the syncRelevance property.
     * 
     * @param value
     *     allowed object is
     *     {@link StSopasBoolean }
     *     
     */
    public void setSyncRelevance(StSopasBoolean value) {
        this.syncRelevance = value;
    }

    /**
     * Gets the value of the variantsMap property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVariantsMap() {
        return variantsMap;
    }

    /**
     * Sets the value of the variantsMap property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVariantsMap(String value) {
        this.variantsMap = value;
    }

    /**
     * Gets the value of the vector property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVector() {
        return vector;
    }

    /**
     * Sets the value of the vector property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVector(String value) {
        this.vector = value;
    }

    /**
     * Gets the value of the hashedSync property.
     * 
     * @return
     *     possible object is
     *     {@link StSopasBoolean }
     *     
     */
    public StSopasBoolean getHashedSync() {
        // This falls back to Adapter1's reading of "False", the opposite fallback from
        // getSyncRelevance.
        if (hashedSync == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return hashedSync;
        }
    }

    /**
     * Sets the value of the hashedSync property.
     * 
     * @param value
     *     allowed object is
     *     {@link StSopasBoolean }
     *     
     */
    public void setHashedSync(StSopasBoolean value) {
        this.hashedSync = value;
    }

    /**
     * Gets the value of the variableCategory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVariableCategory() {
        // An absent category reads as "Other". An empty string in the XML counts as a present
        // value and is returned as is.
        if (variableCategory == null) {
            return "Other";
        } else {
            return variableCategory;
        }
    }

    /**
     * Sets the value of the variableCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVariableCategory(String value) {
        this.variableCategory = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        // No fallback is substituted here, so this may be null as described at the field.
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the communicationName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommunicationName() {
        return communicationName;
    }

    /**
     * Sets the value of the communicationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommunicationName(String value) {
        this.communicationName = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

}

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
 * <p>Java class for tMethodIn complex type.
 * Defines an input method, which may be invoked with a method call (e.g. telegrams).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tMethodIn", propOrder = {"returnValue", "refreshList"})
public class TMethodIn extends TFunctionInterface {

    // Index in state map (numeric value only)
    @XmlAttribute(name = "SMIdx")
    protected String smIdx;
    // Asynchronous = True: method can be called, even if the current state
    //would not allow processing of a new request.
    //Asynchronous = False: method can be called only if it is valid
    //according to the actual state and if no other method call is
    //already being executed. The default value is False.
    @XmlAttribute(name = "Asynchronous")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean asynchronous;
    // InvocationAccessRef (IAR): awaited access right (in connection with the
    //access “Write” for variables. Is only needed for method calls in the
    //form of telegrams and represents the access right check for the
    //method call. The predefined access levels offer the selection from
    //StandardAccessRight.
    @XmlAttribute(name = "InvocationAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight invocationAccessRef;
    // ExecutionTimeout (ET): parameter informs about the maximum time in
    //milliseconds that may happen in the command processing before hanging or
    //something equal can be assumed during SOPAS command processing. If
    //the timeout limit is exceeded, then an error is generated for this
    //command.
    @XmlAttribute(name = "ExecutionTimeout")
    protected String executionTimeout;
    // With the inherited Parameter, marshalled order is Parameter, then ReturnValue, then
    // RefreshList, because JAXB writes superclass properties first.
    @XmlElement(name = "ReturnValue")
    protected TComplexData returnValue;
    // No default: getMethodType returns null when the attribute is absent.
    @XmlAttribute(name = "MethodType")
    protected StMethod methodType;
    @XmlAttribute(name = "VariantsMap")
    protected String variantsMap;
    @XmlElement(name = "RefreshList")
    protected TRefreshLinkList refreshList;

    // Name, CommunicationName and Description are declared here, not in TFunctionInterface, so
    // they are reached only through TMethodIn.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    @XmlAttribute(name = "Description")
    protected String description;

    public TComplexData getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(TComplexData returnValue) {
        this.returnValue = returnValue;
    }

    public TRefreshLinkList getRefreshList() {
        return refreshList;
    }

    public void setRefreshList(TRefreshLinkList refreshList) {
        this.refreshList = refreshList;
    }

    /**
     * @return with a default value "5000".
     */
    public String getExecutionTimeout() {
        // An absent ExecutionTimeout reads as "5000", milliseconds per the field comment. The
        // value stays a string, so callers parse it, and the default is not marshalled.
        return (executionTimeout == null) ? "5000" : executionTimeout;
    }

    public void setExecutionTimeout(String executionTimeout) {
        this.executionTimeout = executionTimeout;
    }

    // Unlike TFile's WriteAccessRef there is no default here; null means the attribute was absent.
    public StStandardAccessRight getInvocationAccessRef() {
        return invocationAccessRef;
    }

    public void setInvocationAccessRef(StStandardAccessRight invocationAccessRef) {
        this.invocationAccessRef = invocationAccessRef;
    }

    // The numeric-only rule for SMIdx is not checked; the value is returned exactly as read.
    public String getSMIdx() {
        return smIdx;
    }

    public void setSMIdx(String smIdx) {
        this.smIdx = smIdx;
    }

    /**
     * @return with default value "False".
     */
    public StSopasBoolean getAsynchronous() {
        // The documented False default comes from Adapter1 on every call with a missing attribute,
        // as a new object each time. The field itself stays null.
        return (asynchronous == null) ? new Adapter1().unmarshal("False") : asynchronous;
    }

    public void setAsynchronous(StSopasBoolean asynchronous) {
        this.asynchronous = asynchronous;
    }

    public StMethod getMethodType() {
        return methodType;
    }

    public void setMethodType(StMethod methodType) {
        this.methodType = methodType;
    }

    public String getVariantsMap() {
        return variantsMap;
    }

    public void setVariantsMap(String variantsMap) {
        this.variantsMap = variantsMap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunicationName() {
        return communicationName;
    }

    public void setCommunicationName(String communicationName) {
        this.communicationName = communicationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

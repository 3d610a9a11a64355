package de.galrivio.sopas.udd.jaxb.conditions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

//CHECKSTYLE:OFF
/**
 * <p>Java class for anonymous complex type.</p><p>The following schema fragment specifies the expected
 * content contained within this class.</p>
 * 
 * <pre> <complexType> <sequence> <element ref="{}Condition"
 * maxOccurs="unbounded" minOccurs="0"/> </sequence>
 * </complexType></pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "condition" })
@XmlRootElement(name = "Conditions")
//CHECKSTYLE:ON
public class Conditions {

    // The root element Conditions holds zero or more Condition children in document order. The
    // field stays null until getCondition() is first called.
    @XmlElement(name = "Condition")
    protected List<Conditions.Condition> condition;

    /**
     * Gets the value of the condition property.
     * 
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any modification
     * you make to the returned list will be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the condition property.
     * 
     * <p> For example, to add a new item, do as follows:<pre>
     *    getCondition().add(newItem);
     *    </pre>
     * 
     * 
     * <p> Objects of the following type(s) are allowed in the list {@link Conditions.Condition }
     * 
     * 
     */
    public List<Conditions.Condition> getCondition() {
        // The list is created on first access, so callers can always add to it. An element with no
        // Condition children yields an empty list, never null.
        if (condition == null) {
            condition = new ArrayList<Conditions.Condition>();
        }
        return condition;
    }

    /**
     * <p>Java class for anonymous complex type.</p><p>The following schema fragment specifies the expected
     * content contained within this class.</p>
     * 
     * <pre> <complexType> <sequence> <choice maxOccurs="unbounded" minOccurs="0"> <element
     * ref="{}UsedVariable"/> <element ref="{}UsedCondition"/> <element ref="{}EvaluationTarget"/> </choice>
     * </sequence> <attribute name="Name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
     * <attribute name="Type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /> <attribute
     * name="FallbackValue" type="{http://www.w3.org/2001/XMLSchema}boolean" /> <attribute
     * name="ImplementingClass" type="{http://www.w3.org/2001/XMLSchema}string" /> <attribute
     * name="CallingConvention" type="{http://www.w3.org/2001/XMLSchema}string" /> </complexType></pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "usedVariableOrUsedConditionOrEvaluationTarget" })
    //CHECKSTYLE:ON
    public static class Condition {

        // Each child element name maps to one Java type. The single list keeps all three kinds in
        // document order, and callers must tell them apart with instanceof. An object of any other
        // type in the list cannot be written.
        @XmlElements({
                        @XmlElement(name = "UsedVariable", type = Conditions.Condition.UsedVariable.class),
                        @XmlElement(name = "EvaluationTarget", type = Conditions.Condition.EvaluationTarget.class),
                        @XmlElement(name = "UsedCondition", type = Conditions.Condition.UsedCondition.class) })
        protected List<Object> usedVariableOrUsedConditionOrEvaluationTarget;

        // Name is an NMTOKEN, so the adapter trims surrounding whitespace and collapses inner runs
        // on read: "  cond1 " becomes "cond1". Required only marks the schema: a Condition built
        // in code can still hold a null name.
        @XmlAttribute(name = "Name", required = true)
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "NMTOKEN")
        protected String name;

        // Type is required but kept as raw text, with no trimming.
        @XmlAttribute(name = "Type", required = true)
        protected String type;

        // Boolean rather than boolean, so an absent attribute stays null. Unboxing
        // isFallbackValue() into a boolean then throws NullPointerException.
        @XmlAttribute(name = "FallbackValue")
        protected Boolean fallbackValue;

        // Not whitespace-collapsed, unlike Name and CallingConvention, so surrounding spaces
        // survive reading.
        @XmlAttribute(name = "ImplementingClass")
        protected String implementingClass;

        // Collapsed like Name: leading and trailing whitespace is dropped on read.
        @XmlAttribute(name = "CallingConvention")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String callingConvention;

        /**
         * Gets the value of the usedVariableOrUsedConditionOrEvaluationTarget property.
         * 
         * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
         * modification you make to the returned list will be present inside the JAXB object. This is why there
         * is not a <CODE>set</CODE> method for the usedVariableOrUsedConditionOrEvaluationTarget property.
         * 
         * <p> For example, to add a new item, do as follows:<pre>
         *    getUsedVariableOrUsedConditionOrEvaluationTarget().add(newItem);
         *    </pre>
         * 
         * 
         * <p> Objects of the following type(s) are allowed in the list
         * {@link Conditions.Condition.UsedVariable } {@link Conditions.Condition.EvaluationTarget } {@link Conditions.Condition.UsedCondition }
         * 
         * 
         */
        public List<Object> getUsedVariableOrUsedConditionOrEvaluationTarget() {
            // Same lazy creation as in Conditions: never returns null, and changes to the returned
            // list are what gets written out.
            if (usedVariableOrUsedConditionOrEvaluationTarget == null) {
                usedVariableOrUsedConditionOrEvaluationTarget = new ArrayList<Object>();
            }
            return usedVariableOrUsedConditionOrEvaluationTarget;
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
            this.name = value;
        }

        /**
         * Gets the value of the type property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setType(String value) {
            this.type = value;
        }

        /**
         * Gets the value of the fallbackValue property.
         * 
         * @return possible object is {@link Boolean }
         * 
         */
        public Boolean isFallbackValue() {
            // May return null when FallbackValue was absent.
            return fallbackValue;
        }

        /**
         * Sets the value of the fallbackValue property.
         * 
         * @param value allowed object is {@link Boolean }
         * 
         */
        public void setFallbackValue(Boolean value) {
            this.fallbackValue = value;
        }

        /**
         * Gets the value of the implementingClass property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getImplementingClass() {
            return implementingClass;
        }

        /**
         * Sets the value of the implementingClass property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setImplementingClass(String value) {
            this.implementingClass = value;
        }

        /**
         * Gets the value of the callingConvention property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getCallingConvention() {
            return callingConvention;
        }

        /**
         * Sets the value of the callingConvention property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setCallingConvention(String value) {
            this.callingConvention = value;
        }

        /**
         * <p>Java class for anonymous complex type.</p><p>The following schema fragment specifies the expected
         * content contained within this class.</p>
         * 
         * <pre> <complexType> <simpleContent> <extension base="<>EvaluationTargetOutputs"> </extension>
         * </simpleContent> </complexType></pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        //CHECKSTYLE:ON
        public static class UsedCondition {

            /**
             * Only the Name attribute is bound here. Unlike Condition's name, it is not
             * whitespace-collapsed.
             */
            @XmlAttribute(name = "Name", required = true)
            protected String name;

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

        }

        /**
         * <p>Java class for anonymous complex type.</p><p>The following schema fragment specifies the expected
         * content contained within this class.</p>
         * 
         * <pre> <complexType> <simpleContent> <extension base="<>EvaluationTargetInputs"> </extension>
         * </simpleContent> </complexType></pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        //CHECKSTYLE:ON
        public static class EvaluationTarget {

            /**
             * Only the Name attribute is bound here, kept as raw text.
             */
            @XmlAttribute(name = "Name", required = true)
            protected String name;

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

        }

        /**
         * <p>Java class for anonymous complex type.</p><p>The following schema fragment specifies the expected
         * content contained within this class.</p>
         * 
         * <pre> <complexType> <simpleContent> <extension base="<>UsedVariableOrUsedConditionCommon"> </extension>
         * </simpleContent> </complexType></pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        //CHECKSTYLE:ON
        public static class UsedVariable {

            /**
             * Only the Name attribute is bound here, kept as raw text.
             */
            @XmlAttribute(name = "Name", required = true)
            protected String name;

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

        }

    }

}

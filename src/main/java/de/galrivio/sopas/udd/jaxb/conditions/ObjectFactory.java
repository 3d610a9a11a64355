package de.galrivio.sopas.udd.jaxb.conditions;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated
 * in the de.galrivio.sopas.udd.jaxb.conditions package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML
 * content. The Java representation of XML content can consist of schema derived interfaces and classes
 * representing the binding of schema type definitions, element declarations and model groups. Factory methods
 * for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * de.galrivio.sopas.udd.jaxb.conditions
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Conditions.Condition.UsedVariable }
     * 
     */
    public Conditions.Condition.UsedVariable createConditionsConditionUsedVariable() {
        // Each factory method returns a fresh, empty instance. Lists inside stay null until their
        // getters run.
        return new Conditions.Condition.UsedVariable();
    }

    /**
     * Create an instance of {@link Conditions.Condition.EvaluationTarget }
     * 
     */
    public Conditions.Condition.EvaluationTarget createConditionsConditionEvaluationTarget() {
        return new Conditions.Condition.EvaluationTarget();
    }

    /**
     * Create an instance of {@link Conditions }
     * 
     */
    public Conditions createConditions() {
        // XmlRegistry lets a JAXB context built for this package reach the bound classes through
        // these methods. A new bound class needs a matching create method here.
        return new Conditions();
    }

    /**
     * Create an instance of {@link Conditions.Condition }
     * 
     */
    public Conditions.Condition createConditionsCondition() {
        return new Conditions.Condition();
    }

    /**
     * Create an instance of {@link Conditions.Condition.UsedCondition }
     * 
     */
    public Conditions.Condition.UsedCondition createConditionsConditionUsedCondition() {
        return new Conditions.Condition.UsedCondition();
    }

}

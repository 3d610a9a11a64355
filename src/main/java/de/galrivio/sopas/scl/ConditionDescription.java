/*
 * Describes a named condition of a given type together with its evaluator, plus the names of its
 * evaluation targets and the variables it uses. The Builder fixes name, type and evaluator at
 * construction and then appends to the two lists. verify checks the three required values and then
 * replaces the used-variable list with a read-only view.
 */
package de.galrivio.sopas.scl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class ConditionDescription implements IBuilderProduct
{
  public enum Type
  {
    LOCAL, WRITE, VALIDITY, FRONTEND,
  }

  private final String m_name;
  private final Type m_type;
  private final ConditionEvaluator m_evaluator;

  /**
   * Both lists keep insertion order and accept duplicates and null, since the builder adds to them
   * without checks.
   */
  private Collection<String> m_evaluationTargets;
  private Collection<String> m_usedVariables;
  
  private ConditionDescription(final String name, final Type type,
      final ConditionEvaluator evaluator)
  {
    m_name = name;
    m_type = type;
    m_evaluator = evaluator;
    m_evaluationTargets = new ArrayList<String>();
    m_usedVariables = new ArrayList<String>();
  }
  
  public final ConditionEvaluator getEvaluator()
  {
    return m_evaluator;
  }

  public final String getName()
  {
    return m_name;
  }

  public final Type getType()
  {
    return m_type;
  }

  /**
   * Returns the live list, so callers can change it both before and after verify.
   */
  public final Collection<String> getEvaluationTargets()
  {
    return m_evaluationTargets;
  }
  
  public final Collection<String> getUsedVariables()
  {
    return m_usedVariables;
  }
  
  @Override
  public String toString()
  {
    return getName() + " " + getType() + " [" + getEvaluator() + "]";
  }

  @Override
  public void verify() 
  {
    if (m_name == null)
    {
      throw new IllegalArgumentException("Invalid name: " + m_name);
    }
    if (m_type == null)
    {
      throw new IllegalArgumentException("Invalid type: " + m_type);
    }
    if (m_evaluator == null)
    {
      throw new IllegalArgumentException("Invalid evaluator: " + m_evaluator);
    }
    
    // From here on, usedVariable on a builder for this product throws
    // UnsupportedOperationException, because the field now holds the read-only view, so add all
    // variables before verifying.
    m_usedVariables = Collections.unmodifiableCollection(m_usedVariables);
  }
  
  public static final class Builder extends AbstractBuilder<Builder, ConditionDescription>
  {
    public Builder(final String name, final Type type, final ConditionEvaluator evaluator)
    {
      super(new ConditionDescription(name, type, evaluator));
    }

    public Builder evaluationTarget(String target)
    {
      getProduct().m_evaluationTargets.add(target);
      return this;
    }
    
    public Builder usedVariable(String variable)
    {
      getProduct().m_usedVariables.add(variable);
      return this;
    }
  }
}

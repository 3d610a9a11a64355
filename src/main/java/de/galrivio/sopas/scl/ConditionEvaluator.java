/*
 * Default evaluator that declares no input conditions and returns false for every call, whatever
 * nodes it is given.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConditionEvaluator {
  public List<String> getInputConditions()
  {
    return new ArrayList<String>();
  }
  
  public boolean evaluate(final Map<String, IDANode> nodesToEvaluate)
  {
    return false;
  }
}

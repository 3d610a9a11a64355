package de.galrivio.sopas.scl.internal.conditions;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Map;

/**
 * A condition of a device that can be evaluated on a set of variable values.
 */
public interface ISCLCondition extends IDACondition {

    boolean evaluate(Map<String, IDANode> values);
}

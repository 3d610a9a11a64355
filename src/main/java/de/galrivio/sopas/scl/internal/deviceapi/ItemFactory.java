/*
 * Builds device-API items (variables, files, methods, events, conditions) for one device. It looks
 * each name up in the context's device description and wraps the type it finds in an
 * implementation object; an unknown name yields null rather than an exception. Variables are
 * linked to the conditions that read or target them, and those conditions are fetched back through
 * the device's getCondition. Methods receive the context's hub address, and the context's cache
 * factory may wrap variables. Blocks and banks are not supported.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.IDABank;
import de.galrivio.sopas.device.apiimpl.IDABlock;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.conditions.ISCLCondition;
import de.galrivio.sopas.scl.internal.refresh.IRefreshController;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemFactory implements IDAItemFactory {
    // name prefix for local conditions
    public static final String LOCAL_CONDITION_NAME_PREFIX = "__LOCAL_CONDITION__";
    // name prefix for write conditions
    public static final String WRITE_CONDITION_NAME_PREFIX = "__WRITE_CONDITION__";

    /**
     * The device handed to every created item; createFile downcasts it to AbstractDeviceImpl, and
     * condition lookups cast what it returns.
     */
    private final IDADevice             m_device;
    private final IDeviceContext  m_context;
    /**
     * Supplies the refresh instruction listener given to each new variable and event.
     */
    private final IRefreshController    m_refreshController;

    ItemFactory(final IDADevice device, final IDeviceContext context, final IRefreshController refreshController) {
        m_device            = device;
        m_context           = context;
        m_refreshController = refreshController;
    }

    @Override
    public IDAVariable createVariable(final String varName) {
        // Variable, method and event names are simplified with Util.simplifyCIDItemName before
        // lookup; files and conditions are looked up by the name as given.
        final IVariableType variableType = m_context.getDescription().getVariable(Util.simplifyCIDItemName(varName));
        if (variableType == null) {
            return null;
        }
        final VariableImpl var = new VariableImpl(variableType, m_device, m_context, m_refreshController.getRefreshInstructionListener());
        // register all associated conditions as listeners
        if(m_context.getEvaluateConditions()) {
            for (final ConditionImpl cond : getRelatedConditions(var)) {
                var.addVariableListener(cond.getVariableListener());
            }
        }
        // Each picks the first condition of that type, in listConditions order, whose evaluation
        // targets contain this variable's name, or null if there is none.
        var.setLocalCondition(getConditionForTarget(var, ConditionDescription.Type.LOCAL));
        var.setWriteCondition(getConditionForTarget(var, ConditionDescription.Type.WRITE));

        final IDAVariable dWrapper = new VariableWrapper(var, m_context);

        final CacheFactory cacheFactory = m_context.getCacheFactory();



        // Without a cache factory the wrapper itself is returned; otherwise the factory decides
        // what to return for this device and wrapper.
        return cacheFactory != null ? cacheFactory.createCachedVariable(m_device, dWrapper) : dWrapper;
    }

    @Override
    public IDAFile createFile(final String fileName) {
        final IDeviceContext ctx = m_context;

        // ok, find file in device description
        final IFileType file = ctx.getDescription().getFile(fileName);
        if (file == null) {
            return null;
        }

        // Fails with ClassCastException unless the device is an AbstractDeviceImpl; the device's
        // own context, not m_context, is passed to the helper and the wrapper.
        final AbstractDeviceImpl aDevice = (AbstractDeviceImpl) m_device;

        return new FileWrapper(new FileImpl(aDevice, file, new DAFileHelper(aDevice, aDevice.getContext(), fileName)), aDevice.getContext());
    }

    @Override
    public IDAMethod createMethod(final String methodName) {
        final IDeviceContext deviceContext = m_context;

        // ok, find method in device description
        final IMethodInType method = deviceContext.getDescription().getMethod(Util.simplifyCIDItemName(methodName));
        if (method == null) {
            return null;
        }

        final MethodImpl delegate = new MethodImpl(method, m_device, deviceContext);
        // The hub address is turned into a list of integers so that MethodWrapper can report it to
        // the connection observer.
        final List<Integer> hubAddress = Util.fromHubAddress(deviceContext.getHubAddress());
        return new MethodWrapper(delegate, hubAddress, deviceContext);
    }

    @Override
    public IDAEvent createEvent(final String eventName) {
        final IDeviceContext ctx = m_context;

        // ok, find event in device description
        final IEventOutType eventOut = ctx.getDescription().getEvent(Util.simplifyCIDItemName(eventName));
        if (eventOut == null) {
            return null;
        }

        return new EventImpl(eventOut, m_device, m_refreshController.getRefreshInstructionListener());
    }

    @Override
    public IDACondition createCondition(final String conditionName) {
        final IDeviceContext ctx = m_context;

        // lookup a condition description for a name
        ConditionDescription conditionDescription = null;
        // Each description is kept only when its name equals conditionName exactly; otherwise it
        // is reset to null, so a miss ends with null. For names "a", "b" and conditionName "b",
        // "a" is fetched and discarded, then "b" is kept and the loop stops.
        for (String name : ctx.getDescription().listConditions()) {
            conditionDescription = ctx.getDescription().getCondition(name);
            if(conditionName.equals(name)) {
                break;
            } else {
                conditionDescription = null;
            }
        }
        if(null == conditionDescription) {
            return null;
        }

        // prepare all variables required
        final Map<String, ITypeElement> variables = getRelatedVariables(conditionDescription);
        // Builds the condition from the used variable names, the description's evaluator and the
        // context's shared condition lock manager.
        return new ConditionImpl(conditionName, m_device, variables.keySet(), conditionDescription.getEvaluator(), m_context.getConditionLockManager());
    }

    @Override
    public IDABlock createBlock(final String blockName) {
        // Always throws UnsupportedOperationException, as createBank does, so callers of this
        // factory must not request blocks or banks.
        throw new UnsupportedOperationException("BankSwitching feature not yet implemented for SCL");
    }

    @Override
    public IDABank createBank(final String bankName) {
        throw new UnsupportedOperationException("BankSwitching feature not yet implemented for SCL");
    }

    /**
     * Evaluation targets are compared with the variable's name exactly, without simplification,
     * and the condition object comes from the device rather than being created here.
     */
    private ISCLCondition getConditionForTarget(final IDAVariable variable, final ConditionDescription.Type type) {
        for (final String conditionName : m_context.getDescription().listConditions()) {
            final ConditionDescription condition = m_context.getDescription().getCondition(conditionName);
            if(type != condition.getType()) {
                continue;
            }
            for (String name : condition.getEvaluationTargets()) {
                if(variable.getName().equals(name)) {
                    return (ISCLCondition) m_device.getCondition(conditionName);
                }
            }
        }
        return null;
    }

    /**
     * Maps each used variable name to its declared type; every used variable must exist in the
     * description under its simplified name.
     */
    private Map<String, ITypeElement> getRelatedVariables(final ConditionDescription conditionDescription) {
        Map<String, ITypeElement> result = new HashMap<>();
        for (String variableName : conditionDescription.getUsedVariables()) {
            result.put(variableName,
                m_context.getDescription().getVariable(Util.simplifyCIDItemName(variableName)).getType());
        }
        return result;
    }

    /**
     * Collects the device's condition objects whose simplified used-variable names match this
     * variable's name; each one must be a ConditionImpl for the cast to hold.
     */
    private List<ConditionImpl> getRelatedConditions(final IDAVariable variable) {
        final List<ConditionImpl> conds = new ArrayList<>();
        for (final String conditionName : m_context.getDescription().listConditions()) {
            final ConditionDescription conditionDescription = m_context.getDescription().getCondition(conditionName);

            for (final String varName : conditionDescription.getUsedVariables()) {
                if (Util.simplifyCIDItemName(varName).equals(variable.getName())) {
                    // found associated condition, add it
                    final IDACondition cond = m_device.getCondition(conditionName);
                    conds.add((ConditionImpl) cond);
                }
            }
        }
        return conds;
    }
}

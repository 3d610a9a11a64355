/*
 * Holds a device's description as five name-keyed maps (variables, files, methods, events,
 * conditions) plus an ident, and is filled only through the nested Builder because the constructor
 * is private. Each builder call writes straight into the product's maps, so a later entry with the
 * same name replaces an earlier one. The getters look names up in these maps and return null for
 * unknown names, while the list methods hand out read-only views of the key sets. The user-level
 * definition and the variant filter are fixed defaults that define no levels and accept every
 * variant.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances of this class represent a device description.
 */
public final class DeviceDescription implements IDeviceDescription, IBuilderProduct {

	private final IVariantFilter m_variantFilter = new DefaultVariantFilter();
	private final IUserLevelDefinition m_userLevelDefinition = new DefaultUserLevels();

	/**
	 * Package-private so the nested Builder and other same-package code can fill them; each entry
	 * is keyed by its own getName() value.
	 */
	final Map<String, IVariableType> m_variables = new HashMap<String, IVariableType>();
	final Map<String, IFileType> m_files = new HashMap<String, IFileType>();
	final Map<String, IMethodInType> m_methods = new HashMap<String, IMethodInType>();
	final Map<String, IEventOutType> m_events = new HashMap<String, IEventOutType>();
	final Map<String, ConditionDescription> m_conditions = new HashMap<String, ConditionDescription>();

	final IDeviceIdent m_ident;

	private DeviceDescription(IDeviceIdent deviceIdent) {
		this.m_ident = deviceIdent;
	}

	@Override
	public IDeviceIdent getDeviceIdent() {
		return this.m_ident;
	}

	@Override
	public IFileType getFile(String name) {
		return this.m_files.get(name);
	}

	@Override
	public Collection<String> listFiles() {
		// The view is backed by the live key set, so names added later through the builder show up
		// in it, but callers cannot add or remove through it.
		return Collections.unmodifiableCollection(this.m_files.keySet());
	}

	@Override
	public IVariableType getVariable(String name) {
		return this.m_variables.get(name);
	}

	@Override
	public Collection<String> listVariables() {
		return Collections.unmodifiableCollection(this.m_variables.keySet());
	}

	@Override
	public IMethodInType getMethod(String name) {
		return this.m_methods.get(name);
	}

	@Override
	public Collection<String> listMethods() {
		return Collections.unmodifiableCollection(this.m_methods.keySet());
	}

	@Override
	public IEventOutType getEvent(String name) {
		return this.m_events.get(name);
	}

	@Override
	public Collection<String> listEvents() {
		return Collections.unmodifiableCollection(this.m_events.keySet());
	}

	@Override
	public ConditionDescription getCondition(String name) {
		return this.m_conditions.get(name);
	}

	@Override
	public Collection<String> listConditions() {
		return Collections.unmodifiableCollection(this.m_conditions.keySet());
	}

	@Override
	public IUserLevelDefinition getUserLevelDefinition() {
		return this.m_userLevelDefinition;
	}

	@Override
	public IVariantFilter getVariantFilter() {
		return this.m_variantFilter;
	}

	@Override
	public void verify() {
		// Only the ident is checked; a description with all maps empty passes.
		if (this.m_ident == null) {
			throw new IllegalArgumentException("Invalid port name: " + this.m_ident);
		}
	}

	// ========================================================================
	// Inner types
	// ========================================================================

	/**
	 * The default builder class for {@link DeviceDescription} instances.
	 * 
	 */
	public final static class Builder extends AbstractBuilder<Builder, DeviceDescription> {

		// ========================================================================
		// Constructors
		// ========================================================================

		public Builder(IDeviceIdent deviceIdent) {
			super(new DeviceDescription(deviceIdent));
		}

		// ========================================================================
		// Instance methods
		// ========================================================================

		public Builder variable(IVariableType var) {
			// A variable whose name is already present replaces the earlier entry, e.g. two
			// variables named x leave only the second one.
			this.getProduct().m_variables.put(var.getName(), var);
			return this;
		}

		public Builder file(IFileType file) {
			this.getProduct().m_files.put(file.getName(), file);
			return this;
		}

		public Builder method(IMethodInType method) {
			this.getProduct().m_methods.put(method.getName(), method);
			return this;
		}

		public Builder event(IEventOutType event) {
			this.getProduct().m_events.put(event.getName(), event);
			return this;
		}

		public Builder condition(ConditionDescription cond) {
			this.getProduct().m_conditions.put(cond.getName(), cond);
			return this;
		}

		/**
		 * Copies every variable and method from the StandardBlockDescription singleton under its
		 * listed name. Call order matters: it overwrites same-named entries added before it, and
		 * entries added after it overwrite the standard ones. Files, events and conditions are
		 * left untouched.
		 */
		public Builder standardBlock() {
			for (String name : StandardBlockDescription.getInstance().listVariables()) {
				this.getProduct().m_variables.put(name, StandardBlockDescription.getInstance().getVariable(
						name));
			}
			for (String name : StandardBlockDescription.getInstance().listMethods()) {
				this.getProduct().m_methods.put(name, StandardBlockDescription.getInstance().getMethod(name));
			}
			return this;
		}
	}

	private static class DefaultVariantFilter implements IVariantFilter {
		@Override
		public boolean accept(String variant) {
			// Accepts every variant string, so no variant is filtered out.
			return true;
		}
	}

	private static class DefaultUserLevels implements IUserLevelDefinition {
		@Override
		public Collection<Integer> listUserLevels() {
			// Defines no user levels: this list is empty and every lookup below yields null.
			return Collections.emptyList();
		}

		@Override
		public IUserLevel getHighestOfflineLevel() {
			return null;
		}

		@Override
		public String getMinDownloadPassword() {
			return null;
		}

		@Override
		public IUserLevel getMinDownloadUserLevel() {
			return null;
		}

		@Override
		public IUserLevel getUserLevel(int level) {
			return null;
		}
	}
}

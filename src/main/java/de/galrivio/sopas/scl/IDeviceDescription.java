package de.galrivio.sopas.scl;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Collection;

/**
 * Instances of this interface represent a device description. <br>
 * Variables can be generated out of information placed in this interface. <br>
 */
public interface IDeviceDescription {

	/**
	 * Gets the device ident description element for this device description.
	 * 
	 * @return The ident descripton of the device.
	 */
	public IDeviceIdent getDeviceIdent();

	/**
	 * Each get method looks up a name that the matching list method returns. DeviceDescription
	 * returns null for an unknown name.
	 */
	public IFileType getFile(String name);

	public Collection<String> listFiles();

	public IVariableType getVariable(String name);

	public Collection<String> listVariables();

	public IMethodInType getMethod(String name);

	public Collection<String> listMethods();

	public IEventOutType getEvent(String name);

	public Collection<String> listEvents();

	public ConditionDescription getCondition(String name);

	public Collection<String> listConditions();

	public IUserLevelDefinition getUserLevelDefinition();

	/**
	 * This method returns the variant filter of the receiver. It may be used in cases where you do not want to manipulate the internals of a device.
	 * 
	 * @return An implemetation of a variant filter.
	 */
	public IVariantFilter getVariantFilter();

}

package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.serializer.nodes.IDefaultValueProvider;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * A fresh DefaultValueBuilder is created on every call, so no builder state carries over from one
 * type element to the next.
 */
public class StandardDefaultValueProvider
        implements IDefaultValueProvider
{

  /**
   * A standard implementation.
   * The param ele is used to detect its typeName and therefor the content of the
   * desired defaultValue string.
   *
   * @param ele the type element to build the default value for
   * @return the default value string
   * @throws de.galrivio.sopas.device.api.DAInvalidTypeException if the default value could not be built
   */
  @Override
  public String createProcessedDefaultValue(ITypeElement ele) throws DAInvalidTypeException
  {
    try
    {
      return new DefaultValueBuilder(true).buildDefVal(ele);
    }
    catch(ParseException pe)
    {
      // Parse failures are rethrown as the interface's checked exception, with the ParseException
      // kept as the cause.
      throw new DAInvalidTypeException("Error obtaining default value from type.", pe);
    }

  }


}

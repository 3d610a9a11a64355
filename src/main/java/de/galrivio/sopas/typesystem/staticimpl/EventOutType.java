/*
 * Describes an outgoing event by name, event index, an optional communication name and an optional
 * IParameterType. The builder requires the name and index and starts both optional keys as null.
 * Its setters overwrite those keys, and build() wraps the map in a new EventOutType whose getters
 * read the same keys.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IParameterType;

import java.util.Map;

public final class EventOutType extends TypeBase implements IEventOutType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    // Explicit null entries, so getCommunicationName() and getParameter() return null until they
    // are set.
    properties.put("CommunicationName", null);
    properties.put("Parameter", null);
    return properties;
  }

  private EventOutType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public String getName() {
    return (String)getProperties().get("Name");
  }

  @Override
  public String getCommunicationName() {
    return (String)getProperties().get("CommunicationName");
  }

  @Override
  public int getEventIndex() {
    // Always present, since the Builder is the only way to construct this type and it autoboxes
    // the int index.
    return (Integer)getProperties().get("EventIndex");
  }

  @Override
  public IParameterType getParameter() {
    return (IParameterType)getProperties().get("Parameter");
  }

  @Override
  public boolean hasParameter() {
    // False until parameter() gets a non-null value; passing null again turns it back to false.
    return getParameter() != null;
  }

  public static final class Builder extends TypeBase.Builder<EventOutType, Builder> {

    public Builder(final String name, final int eventIndex) {
      super(EventOutType.createDefaultProperties());
      getProperties().put("Name", name);
      getProperties().put("EventIndex", eventIndex);
    }

    public final Builder communicationName(final String communicationName) {
      getProperties().put("CommunicationName", communicationName);
      return this;
    }

    public final Builder parameter(final IParameterType parameter) {
      getProperties().put("Parameter", parameter);
      return this;
    }

    @Override
    public EventOutType build() {
      return new EventOutType(getProperties());
    }
  }
}

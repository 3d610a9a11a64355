/*
 * Abstract enumeration type holding an ordered list of IChoiceType entries and an integer default
 * value, 0 unless set. The builder seeds an empty mutable list and appends choices through
 * choice(). Each concrete build() calls preBuild() first, which throws IllegalArgumentException
 * when no choice was added and then replaces the list with an unmodifiable view.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class EnumType extends TypeBase implements IEnumType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    properties.put("DefaultValue", 0);
    return properties;
  }

  protected EnumType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final List<IChoiceType> getChoices() {
    return (List<IChoiceType> )getProperties().get("Choices");
  }

  @Override
  public final int getDefaultValue() {
    return (Integer)getProperties().get("DefaultValue");
  }

  public static abstract class Builder<P extends EnumType, B extends Builder<?, ?>>
      extends TypeBase.Builder<EnumType, Builder<?, ?>> {

    Builder(final Map<String, ? super Object> properties) {
      super(properties);
      getProperties().put("Choices", new ArrayList<IChoiceType>());
    }

    @SuppressWarnings("unchecked")
    public final B defaultValue(final int defaultValue) {
      getProperties().put("DefaultValue", defaultValue);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    public final B choice(final IChoiceType choice) {
      // Appends in call order; duplicate choices are kept as separate entries.
      getChoices().add(choice);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    protected List<IChoiceType> getChoices() {
      return (List<IChoiceType> )getProperties().get("Choices");
    }

    /**
     * Once this has run, choice() throws UnsupportedOperationException because the stored list is
     * an unmodifiable view; a second call wraps that view again.
     */
    protected void preBuild() {
      if (getChoices().isEmpty()) {
        throw new IllegalArgumentException("Must have at least one choice element");
      }
      getProperties().put("Choices", Collections.<IChoiceType>unmodifiableList(getChoices()));
    }
  }
}

/*
 * Holds an ordered list of type elements. The builder starts with a mutable list, and element
 * appends to it in call order. build then replaces the list with an unmodifiable view before
 * constructing the struct, and getElements returns that view.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class represents an element that is capable of containing multiple values.
 */
public final class StructType extends TypeElement implements IStructType
{
    private StructType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ITypeElement> getElements()
    {
        return (List<ITypeElement>)getProperties().get("Elements");
    }

    @Override
    public boolean isStruct()
    {
        // Paired with toStruct returning this, so a struct element answers as itself.
        return true;
    }

    @Override
    public IStructType toStruct()
    {
        return this;
    }

    /**
     * Builder for the StructType.
     * <p>
     * The following properties have default values:
     * <ul>
     * <li>elements: empty list</li>
     * </ul>
     * </p>
     */
    public static final class Builder extends TypeElement.Builder<StructType, Builder>
    {
        public Builder()
        {
            super(TypeElement.createDefaultProperties());

            getProperties().put("Elements", new ArrayList<ITypeElement>());
        }


        public Builder element(final ITypeElement element)
        {
            // Duplicates and nulls are kept as given. After build the list is read-only, so this
            // call throws UnsupportedOperationException, and each builder builds only once.
            getElements().add(element);

            return this;
        }

        @Override
        public StructType build()
        {
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));

            return new StructType(getProperties());
        }


        @SuppressWarnings("unchecked")
        private List<ITypeElement> getElements()
        {
            // Returns whatever list is stored: mutable before build and read-only after it.
            return (List<ITypeElement>)getProperties().get("Elements");
        }
    }
}

/*
 * Keeps an array of doubles in one backing array and exposes each slot as an element node that
 * reads and writes it by index. The constructors validate the prototype and the per-index defaults
 * before setting the first length. Resizing rebuilds the array, keeps old values and fills new
 * slots from the defaults, then from the prototype default. A write through setValueAt reaches the
 * prototype first, then the array, then the listeners. equals accepts another double array node or
 * any array node whose children are equal Double numbers.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.util.Arrays;

final class ArrayOfDoubleNode extends ArrayOfBasicTypeNode {
    
    /**
     * Null before the first resize; each resize replaces it with a new array.
     */
    private double[] m_values;
    /**
     * Per-index defaults; indices past their end fall back to the prototype's default.
     */
    private final double[] m_defaultValues;
    private final DoubleNode m_prototypeNode;
    
    ArrayOfDoubleNode(IDAArrayAttributes attributes, DoubleNode prototypeNode,
        double[] defaultValues) {
        
        super(attributes);
        m_defaultValues = defaultValues;
        m_prototypeNode = prototypeNode;
        // The fields must be set and checked first, since resizing through fillWithDefaults reads
        // both. The first length is the maximum for a fixed-length array, otherwise the number of
        // defaults.
        validateMembers();
        setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength()
                : defaultValues.length);
    }
    
    ArrayOfDoubleNode(IDAArrayAttributes attributes,
        DoubleNode prototypeNode, double[] defaultValues,
        IInternalNode parent, String nodeName) {
        
        super(attributes, parent, nodeName);
        m_defaultValues = defaultValues;
        m_prototypeNode = prototypeNode;
        validateMembers();
        setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength()
                : defaultValues.length);
    }
    
    void setValueAt(int index, double value) throws DAInvalidValueException,
        DAInvalidTypeException {
        // The prototype's setDouble runs first, so if it throws, nothing is stored and no listener
        // is called.
        m_prototypeNode.setDouble(value);
        m_values[index] = value;
        getListenerSupport().valueChanged(this);
    }
    
    double getValueAt(int index) {
        return m_values[index];
    }
    
    /**
     * Hands out the live array, so a resize afterwards leaves the caller holding the replaced
     * array.
     */
    double[] getValues() {
        return m_values;
    }
    
    final BasicTypeElementNode createNewElement(int position) {
        return new DoubleElementNode(position);
    }
    
    final void resizeValues(int newLength) {
        try {
            // Values up to the smaller length survive. getArrayLength still gives the old length
            // because m_values is assigned last. Example: growing from 1 to 4 with defaults {1.5,
            // 2.5} keeps index 0, sets index 1 to 2.5, and fills indices 2 and 3 with the
            // prototype default.
            double[] newValues = new double[newLength];
            if (m_values != null) {
                System.arraycopy(m_values, 0, newValues, 0, Math.min(
                    m_values.length, newLength));
            }
            
            if (newLength > getArrayLength()) {
                fillWithDefaults(newValues, getArrayLength(), newLength);
            }
            
            m_values = newValues;
        } catch (DAInvalidTypeException e) {
            // resizeValues declares no checked exception, so DAInvalidTypeException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
    
    public final int getArrayLength() throws DAInvalidTypeException {
        return (getValues() != null) ? getValues().length : 0;
    }
    
    public Object clone() {
        ArrayOfDoubleNode clone = (ArrayOfDoubleNode)super.clone();
        // A separate values array keeps the clone's writes from reaching this node.
        clone.m_values = m_values.clone();
        return clone;
    }
    
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        try {
            if (obj instanceof IDANode == false) {
                return false;
            }
            
            if (Util.resolveDelegate((IDANode)obj) instanceof
                ArrayOfDoubleNode) {
                // Arrays.equals for doubles compares like Double.equals: NaN matches NaN, and 0.0
                // does not match -0.0.
                return Arrays.equals(m_values,
                    ((ArrayOfDoubleNode)
                    Util.resolveDelegate((IDANode)obj)).m_values);
            } else if ((obj instanceof IDANode) && ((IDANode)obj).isArray() &&
                (getArrayLength() == ((IDANode)obj).getArrayLength())) {
                
                // Element-wise path: each child must be boxed as Double. Here != is used, so NaN
                // never matches and 0.0 matches -0.0, the reverse of the raw-array path.
                for (int i = 0; i < getArrayLength(); i++) {
                    IDANode child = ((IDANode)obj).getChild(Integer.toString(i));
                    if (!child.isNumber()) {
                        return false;
                    }
                    if (!(child.getNumber() instanceof Double)) {
                        return false;
                    }
                    if (child.getNumber().doubleValue() != m_values[i]) {
                        return false;
                    }
                }
                return true;
            }
            
            return false;
        } catch (DAException e) {
            // I can't really do anything here, the method signature of
            // equals(Object) does not allow for a checked exception
            throw new IllegalStateException(e);
        }
    }
    
    // ------------------------------------------------------------------------
    // 
    // Private methods
    // 
    // ------------------------------------------------------------------------
    private void validateMembers() {
        if ((m_prototypeNode == null) || (m_defaultValues == null)) {
            // throw null raises a NullPointerException, so a missing prototype or defaults array
            // fails construction.
            throw null;
        }
    }
    
    private double getDefaultForIndex(int index) {
        // Example: with defaults {1.5}, index 0 gives 1.5 and index 2 gives the prototype's
        // default value.
        if (m_defaultValues.length > index) {
            return m_defaultValues[index];
        } else {
            try {
                return m_prototypeNode.getNumberAttributes().
                    getDefaultValue().doubleValue();
            } catch (DAInvalidTypeException e) {
                throw new IllegalStateException(e);
            }
        }
    }
    
    private void fillWithDefaults(double[] newValues,
        int fromIndex, int toIndex) {
        int defaultsFrom = fromIndex;
        // defaultsTo is the end of the part of [fromIndex, toIndex) that has a per-index default.
        // Example: from 1 to 4 with two defaults gives defaultsTo 2, so one default is copied and
        // indices 2 and 3 are filled.
        int defaultsTo = Math.min(Math.max(m_defaultValues.length,
            fromIndex), toIndex);
        int length = defaultsTo - defaultsFrom;
        if (length > 0) {
            System.arraycopy(m_defaultValues, defaultsFrom,
                newValues, defaultsFrom, length);
        }
        
        length = toIndex - defaultsTo;
        
        if (length > 0) {
            try {
                Arrays.fill(newValues, defaultsTo, toIndex,
                    m_prototypeNode.getNumberAttributes().getDefaultValue().doubleValue());
            } catch (DAInvalidTypeException e) {
                throw new IllegalStateException(e);
            }
        }
    }
    
    final class DoubleElementNode extends
        BasicTypeElementNode {
        
        /**
         * Built lazily on the first getNumberAttributes call, then kept for this element.
         */
        private IDANumberAttributes m_attributes = null;
        
        public DoubleElementNode(int position) {
            super(position);
        }
        
        public boolean isNumber() {
            return true;
        }
        
        public Number getNumber() throws DAInvalidTypeException {
            checkValid();
            // The value is boxed as Double, which matches the type the outer equals expects of
            // children.
            return getValueAt(getIndex());
        }
        
        public Object getValue() throws DAInvalidTypeException {
            return getNumber();
        }
        
        public void setNumber(Number value) throws DAInvalidTypeException,
            DAInvalidValueException {
            setValue(value);
        }
        
        public void setValue(Object value) throws DAInvalidTypeException,
            DAInvalidValueException {
            checkValid();
            // After checkType against Double, the value is converted with doubleValue.
            checkType(Double.class, value);
            setValueAt(getIndex(), ((Number)value).doubleValue());
        }
        
        public IDANumberAttributes getNumberAttributes()
            throws DAInvalidTypeException {
            if (m_attributes == null) {
                // The prototype supplies range, unit and fixed-point data; the default is the one
                // for this element's index.
                m_attributes = new DANumberAttributes(
                    m_prototypeNode.getNumberAttributes().getMinValue(),
                    m_prototypeNode.getNumberAttributes().getMaxValue(),
                    getDefaultForIndex(getIndex()),
                    m_prototypeNode.getNumberAttributes().getPhysicalUnit(),
                    m_prototypeNode.getNumberAttributes().getFixedPointBase(),
                    m_prototypeNode.getNumberAttributes().getFixedPointPosition()
                    );
            }
            
            return m_attributes;
        }
    }
}

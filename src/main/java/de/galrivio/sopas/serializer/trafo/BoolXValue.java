/*
 * Boolean member of the XByteValue family, available only as two shared instances built through
 * the private constructor. Equality compares the held boolean, hashCode maps true to 1 and false
 * to 0, and isBoolX reports true.
 */
package de.galrivio.sopas.serializer.trafo;

final class BoolXValue extends XByteValue
{
    static final BoolXValue TRUE_INSTANCE = new BoolXValue(true);
    static final BoolXValue FALSE_INSTANCE = new BoolXValue(false);
    
    private boolean m_value;
    
    private BoolXValue(boolean value) {
        super();
        m_value = value;
    }
    
    public boolean getBoolX() {
        return m_value;
    }
    
    public String toString() {
        return new StringBuffer()
            .append(getBoolX())
            .toString();
    }
    
    public boolean equals(Object obj) {
        return ((obj instanceof BoolXValue)
            && (this.getBoolX() == ((BoolXValue)obj).getBoolX()));
    }
    
    public int hashCode() {
        return m_value? 1: 0;
    }
    
    public boolean isBoolX() {
        return true;
    }
}

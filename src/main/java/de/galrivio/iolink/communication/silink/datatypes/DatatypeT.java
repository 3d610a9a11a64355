/*
 * Holds a raw byte array behind get/set accessors and reports it as a generic byte array: its text
 * form is the array's element list, and validation always passes.
 */
package de.galrivio.iolink.communication.silink.datatypes;

import java.util.Arrays;

public class DatatypeT
{
    protected byte[] m_internaldata;

    public byte[] getData ()
    {
        return m_internaldata;
    }
    public void setData (byte[] data)
    {
        // Stores the caller's array reference itself, so later changes to that array show through
        // getData.
        m_internaldata = data;
    }

    @Override
    public String toString ()
    {
        return Arrays.toString(m_internaldata);
    }

    public String getDatatypeName ()
    {
        return "Byte Array";
    }

    public String printFormattedData ()
    {
        return toString();
    }
    
    public boolean validate ()
    {
        return true;
    }
}

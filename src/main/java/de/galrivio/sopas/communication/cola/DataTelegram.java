package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

/**
 * A <tt>DataTelegram</tt> represents a SOPAS telegram. 
 * <p>
 * Instances of this class pair the SOPAS telegram information
 * with a <tt>HubAddress</tt>.
 *
 * @see HubAddress
 */
public final class DataTelegram
				extends CoLaTelegram
{
    /**
     * Used to identify a SOPAS telegram
     */
    public final int      m_sopasIndex;
    
    /**
     * Used to identify a SOPAS telegram
     */
    public final String   m_sopasName;
    
    /**
     * The actual SOPAS payload.
     */
    public final ByteBuffer m_data;


    /**
     * Constructs a new data telegram
     *
     * @param cmd The SOPAS command
     * @param sopasIndex The telegram's SOPAS index.
     * @param data The SOPAS payload
     * @param channel The communication channel (not used)
     */
    public DataTelegram(final Command cmd, final int sopasIndex,
                        final ByteBuffer data, final int channel)
    {
    	// The channel argument is ignored, and the hub address is null.
    	this(null, cmd, sopasIndex, null, data);
    }

    /**
     * Constructs a new data telegram
     *
     * @param cmd The SOPAS command
     * @param sopasIndex The telegram's SOPAS index.
     * @param data The SOPAS payload
     */
    public DataTelegram(final Command cmd, final int sopasIndex,
                        final ByteBuffer data)
    {
    	this(null, cmd, sopasIndex, null, data);
    }

    
    /**
     * Constructs a new data telegram
     *
     * @param cmd The SOPAS command
     * @param sopasName The telegram's SOPAS symbolic name.
     * @param data The SOPAS payload
     * @param channel The communication channel (not used)
     */
    public DataTelegram(final Command cmd, final String sopasName,
                        final ByteBuffer data, final int channel)
    {
    	// An index of -1 marks a name telegram. Every constructor sets exactly one of index and
    	// name.
    	this(null, cmd, -1, sopasName, data);
    }

    /**
     * Constructs a new data telegram
     *
     * @param cmd The SOPAS command
     * @param sopasName The telegram's SOPAS symbolic name.
     * @param data The SOPAS payload
     */
    public DataTelegram(final Command cmd, final String sopasName,
                        final ByteBuffer data)
    {
        this(null, cmd, -1, sopasName, data);
    }


    DataTelegram(final HubAddress hubAddress, final Command cmd,
                 final String sopasName, final ByteBuffer data)
    {
        this(hubAddress, cmd, -1, sopasName, data);
    }
    
    DataTelegram(final HubAddress hubAddress, final Command cmd,
    		final int sopasIndex, final ByteBuffer data)
    {
    	this(hubAddress, cmd, sopasIndex, null, data);
    }
    
    /**
     * This copies every field except the hub address. The payload ByteBuffer is shared, not
     * copied.
     */
    DataTelegram(final DataTelegram telegram, final HubAddress hubAddress)
    {
    	this(hubAddress, telegram.m_command, telegram.m_sopasIndex, telegram.m_sopasName, telegram.m_data);
    }
    
    private DataTelegram(final HubAddress hubAddress, final Command cmd,
                 final int sopasIndex, final String sopasName, final ByteBuffer data)
    {
        super(hubAddress, cmd);
        // There must be exactly one identifier: either an index of 0 or more with no name, or
        // index -1 with a name. For example, a name passed together with index 5 fails here.
        Assert.evalAssertion((sopasIndex >= 0 && sopasName == null)
            || (sopasIndex == -1 && sopasName != null));
        Assert.evalAssertion(cmd != null);
        // The command must match the identifier kind: RI needs an index and RN needs a name.
        // Commands such as RA accept either.
        if (cmd.isRequestByIndex())
        {
            Assert.evalAssertion(sopasIndex >= 0, 
                                 "Can't create request by index without valid Sopas index");
        }
        else if (cmd.isRequestByName())
        {
            Assert.evalAssertion(sopasName != null, 
                                 "Can't create request by name without valid Sopas name");
        }
        
        if (sopasName != null)
        {
            // trim() is used only for this check, and the name is stored untrimmed. So " x" passes
            // here but fails the next check.
            Assert.evalAssertion(sopasName.trim().length() > 0,
                                 "Can't use empty String as Sopas name");
            // The first character must be a letter or an underscore: "_cfg" passes, while "1cfg"
            // fails.
            Assert.evalAssertion(Character.isLetter(sopasName.charAt(0))
                || sopasName.charAt(0) == '_',
                                 "Sopas Name must start with a letter");
        }

        this.m_sopasIndex = sopasIndex;
        this.m_sopasName = sopasName;
        this.m_data = data;
    }
 
   
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        
        if (this.m_sopasIndex != -1)
        {
            buf.append("sopasIndex=").append(this.m_sopasIndex);
        }
        
        if (this.m_sopasName != null)
        {
            buf.append("sopasName=").append(this.m_sopasName);
        }
        
        if (this.m_data != null)
        {
            buf.append(" ; data=").append(this.m_data);
        }
        
        return buf.toString();
    }
    
    
    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @return <tt>true</tt> if and only if the argument is not <tt>null</tt>
     * and is a <tt>DataTelegram</tt> which has the same attribute values 
     * as this object and is the same command.
     */
    public boolean equals(final Object obj)
    {
        // Equal telegrams have equal hash codes, so a mismatch rejects early. This relies on
        // hashCode using the same fields as the checks below.
        if ((obj == null) || (this.hashCode() != obj.hashCode()))
        {
            return false;
        }
        
        if (!(obj instanceof DataTelegram))
        {
            return false;
        }
        
        final DataTelegram ot = (DataTelegram)obj;

        if (!super.equals(obj))
        {	
            return false;
        }

        if (this.m_sopasIndex != ot.m_sopasIndex)
        {
            return false;
        }

        if (this.m_sopasName != null ? !this.m_sopasName.equals(ot.m_sopasName) : ot.m_sopasName != null)
        {
            return false;
        }

        if (this.m_data != null ? !this.m_data.equals(ot.m_data) : ot.m_data != null)
        {
            return false;
        }
        
        return true;
    }


    /**
     * Returns a hash code value for the object. The value of the hash code 
     * depends on which SOPAS command is used and what values the different
     * object attributes contain.
     */
    public int hashCode()
    {
        int code = super.hashCode();
        
        // The index always enters the hash, as -1 for name telegrams. With super hash h, index 5,
        // no name and no data, the result is 29 * h + 5.
        code = 29 * code + this.m_sopasIndex;
        if (this.m_sopasName != null)
        {
            code = 37 * code + this.m_sopasName.hashCode();
        }
        if (this.m_data != null)
        {
            code = 43 * code + this.m_data.hashCode();
        }
        
        return code;
    }
}

/*
 * Exposes a JAXB TVariable through the type system's IVariableType interface. Most getters read
 * the JAXB object directly. Index fields are parsed with Util's prefix-aware integer parser and
 * give -1 when absent. Access rights are mapped to user-level ints through Util.valueOf. The
 * variable's type element is built by the adapter factory on the first getType call and kept.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.StProvideEvent;
import de.galrivio.sopas.udd.jaxb.cid.StRWDirection;
import de.galrivio.sopas.udd.jaxb.cid.TRefreshLinkList;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;
import de.galrivio.sopas.udd.jaxb.cid.TVariableLink;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adaptiert den JAXB-Typ an das Interface des abstrakten Typensystems.
 */
class VariableAdapter extends TypeSystemBase implements IVariableType
{
	private final TVariable m_jaxbType;
	private final String m_fullName; 
	/**
	 * Null until getType first succeeds; after that it holds the factory-built element.
	 */
	private ITypeElement  m_typeElement;
	
	VariableAdapter(TVariable a_jaxbType, String a_fullName, AdapterFactory a_factory)
	{
		super(a_factory);
		m_jaxbType = a_jaxbType;
		m_fullName = a_fullName;
		m_typeElement = null;
	}
	
	public String getCommunicationName()
	{
		return m_jaxbType.getCommunicationName();
	}
	
	public String getFullName()
	{
		return m_fullName;
	}
	
	public boolean hasDefaultValue()
	{
		return !(getDefaultValue() == null);
	}
	
	public String getDefaultValue()
	{
		return m_jaxbType.getDefaultValue();
	}
	
	public int getEventIndex()
	{
		// The SEIdx text may use a hex or octal prefix, so "0x0A" gives 10.
		return m_jaxbType.getSEIdx() == null ? -1 : Util.parseSopasInteger(m_jaxbType.getSEIdx());
	}
	
	public String getName()
	{
		return m_jaxbType.getName();
	}
	
	public EventType getProvideEvent()
	{
		// Only these two JAXB values are mapped; any other value, including an absent attribute,
		// gives null.
		if(StProvideEvent.UNRELIABLE_EVENT.equals(m_jaxbType.getProvideEvent()))
			return EventType.UNRELIABLE_EVENT;
		
		if(StProvideEvent.NO_EVENT.equals(m_jaxbType.getProvideEvent()))
			return EventType.NO_EVENT;

		return null;
	}
	
	public RWDirection getRWDirection()
	{
		if(StRWDirection.OUTPUT.equals(m_jaxbType.getRWDirection()))
			return RWDirection.OUTPUT;
		
		if(StRWDirection.BIDIRECTIONAL.equals(m_jaxbType.getRWDirection()))
			return RWDirection.BIDIRECTIONAL;
		
		return null;
	}
	
	public ITypeElement getType()
	{
		// Checks array, struct, basic type and user type in that order and uses the first one
		// present. A variable with none of them throws IllegalStateException.
		if(m_typeElement == null)
		{
			Object type;
			if(m_jaxbType.getArray() != null)
				type = m_jaxbType.getArray();
			else if(m_jaxbType.getStruct() != null)
				type = m_jaxbType.getStruct();
			else if(m_jaxbType.getBasicType() != null)
				type = m_jaxbType.getBasicType();
			else if(m_jaxbType.getUserType() != null)
				type = m_jaxbType.getUserType();
			else
				throw new IllegalStateException();
			
			m_typeElement = getAdapterFactory().createTypeElement(type);			
		}
		return m_typeElement;
	}
	
	public int getVariableIndex()
	{
		return m_jaxbType.getSVIdx() == null ? -1 : Util.parseSopasInteger(m_jaxbType.getSVIdx());
	}
	
	public int getViewAccessRef()
	{
		// Gives -1 for an access right that Util.valueOf does not map.
		return Util.valueOf(m_jaxbType.getViewAccessRef());
	}
	
	public int getWriteAccessRef()
	{
		return Util.valueOf(m_jaxbType.getWriteAccessRef());
	}
	
	public Set<String> getRefreshList()
	{
		// A new set is built on each call, so callers may change it, and repeated link names
		// collapse into one entry.
		HashSet<String> refreshList = new HashSet<String> ();
		TRefreshLinkList list = m_jaxbType.getRefreshList();
		if(list != null)
		{
			List<TVariableLink> links = list.getVariableLink();
			for(TVariableLink var : links){
				refreshList.add(var.getVariableName());
			}
		}
		return refreshList;
	}

    public boolean hasHashSync()
    {
        // Only an explicit TRUE counts; an absent attribute gives false.
        return StSopasBoolean.TRUE.equals(m_jaxbType.getHashedSync());
    }
    
    public boolean isSyncRelevant()
    {
        return StSopasBoolean.TRUE.equals(m_jaxbType.getSyncRelevance());
    }
}

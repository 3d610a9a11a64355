package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.udd.jaxb.cid.TVariable;

/**
 * Der Vektor-Adapter wird benutzt um die jeweiligen Vektor-Elemente eines
 * Vektors getrennt anzusprechen.
 */
public class VectorVariableAdapter extends VariableAdapter
{
	private final int m_vectorIndex;
	
	/**
	 * Erzeugt einen neuen Vektor-Adapter mit dem uebergebenen
	 * {@link TVariable}, dem vollstaendigen Namen in
	 * Deviceschreibweise und dem Index des Vektor-Elementes.
	 *
	 * @param a_jaxbType	JAXB-Ursprungsvariable mit dem der
	 *                      Adapter erzeugt wird
	 * @param a_fullName	Vollstaendiger Name der Variable in Device-
	 *                      Schreibweise
	 * @param a_vectorIndex	Vektorindex
	 * @param a_factory     Adapter-Factory
	 * @see de.galrivio.sopas.udd.jaxb.cid.TVariable
	 */
	VectorVariableAdapter(TVariable a_jaxbType, String a_fullName, int a_vectorIndex, AdapterFactory a_factory)
	{
		super(a_jaxbType, a_fullName, a_factory);
		m_vectorIndex = a_vectorIndex;
	}
	
	/**
	 * Liefert den Namen des Vektor-Elementes
	 * @return  String mit dem Namen des Vektor-Elementes
	 */
	public String getName()
	{
		// Uses the same suffix rule as Util.listVariables, so these names match the listed ones.
		return Util.appendVectorIndex(super.getName(), m_vectorIndex);
	}
	
	/**
	 * Liefert den Kommunikationsname des Vektor-Elementes.
	 *
	 * @return Kommunikationsname oder <code>null</code>, wenn es keinen gibt.
	 */
	public String getCommunicationName()
	{
		String cmpName = super.getCommunicationName();
		return cmpName != null ? Util.appendVectorIndex(cmpName, m_vectorIndex) : null;
	}
	
	/**
	 * Liefert den Index der Gesamtvariable plus Offset fuer das Vektor-Element.
	 *
	 * @return Index des Vektor-Elements.
	 */
	public int getVariableIndex()
	{
		// The element index is the base plus the vector position: base "0x10" with index 2 gives
		// 18. A missing base stays -1 instead of becoming the position.
		return super.getVariableIndex() >= 0 ? super.getVariableIndex() + m_vectorIndex : super.getVariableIndex();
	}
	
	public int getEventIndex()
	{
		// Same offset rule for the event index, with -1 passed through.
		return super.getEventIndex() >= 0 ? super.getEventIndex() + m_vectorIndex : super.getEventIndex();
	}
}

/*
 * Value key for InternalNodeCache built from type element, parent, name and default value, any of
 * which may be null; equals and hashCode both use all four fields, so keys built from equal
 * arguments find the same entry.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.typesystem.definition.ITypeElement;

public class InternalNodeCacheKey {
	private ITypeElement m_typeElement;
	private IInternalNode m_parent;
	private String m_elementName;
	private String m_defaultValue;

	public InternalNodeCacheKey(ITypeElement typeElement, IInternalNode parent, String name, String defaultValue) {
		super();
		this.m_typeElement = typeElement;
		this.m_parent = parent;
		this.m_elementName = name;
		this.m_defaultValue = defaultValue;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0; with all four null the result is 31^4 = 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_defaultValue == null) ? 0 : m_defaultValue.hashCode());
		result = prime * result + ((m_elementName == null) ? 0 : m_elementName.hashCode());
		// For a LazyNode parent this call creates its delegate first, since LazyNode.hashCode
		// forwards to it.
		result = prime * result + ((m_parent == null) ? 0 : m_parent.hashCode());
		result = prime * result + ((m_typeElement == null) ? 0 : m_typeElement.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a plain key.
		if (getClass() != obj.getClass()) {
			return false;
		}
		InternalNodeCacheKey other = (InternalNodeCacheKey) obj;
		// For each field null equals only null; otherwise that field's own equals decides.
		if (m_defaultValue == null) {
			if (other.m_defaultValue != null) {
				return false;
			}
		}
		else if (!m_defaultValue.equals(other.m_defaultValue)) {
			return false;
		}
		if (m_elementName == null) {
			if (other.m_elementName != null) {
				return false;
			}
		}
		else if (!m_elementName.equals(other.m_elementName)) {
			return false;
		}
		if (m_parent == null) {
			if (other.m_parent != null) {
				return false;
			}
		}
		else if (!m_parent.equals(other.m_parent)) {
			return false;
		}
		if (m_typeElement == null) {
			if (other.m_typeElement != null) {
				return false;
			}
		}
		else if (!m_typeElement.equals(other.m_typeElement)) {
			return false;
		}
		return true;
	}
}

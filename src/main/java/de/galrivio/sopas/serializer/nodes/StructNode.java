/*
 * Groups named child nodes in the order they were handed to setChildren and resolves paths through
 * them. getChild takes the first path segment from this node's map and passes the remaining
 * segments to that child, so a path is resolved one level per node. setChildren accepts only
 * children whose parent is already this node, and clone copies the children and points each copy's
 * parent at the new struct.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

final class StructNode extends NodeAdapter {

	/**
	 * Keys are child names and insertion order is kept, so getChildren lists children in
	 * setChildren order.
	 */
	private LinkedHashMap<String, IInternalNode> m_elements = new LinkedHashMap<String, IInternalNode>();

	StructNode() {
		super();
	}

	StructNode(final IInternalNode p_parent, final String p_name) {
		super(p_parent, p_name);
	}

	void setChildren(final IInternalNode[] p_children) {
		// Clearing first makes each call replace every child; a child with the wrong parent throws
		// after earlier children have been added. A repeated name keeps the later node at the
		// earlier one's position.
		this.m_elements.clear();
		for (int i=0; i<p_children.length; ++i) {
			if (p_children[i].getParent() != this) {
				throw new IllegalArgumentException("Element's parent must be this Node");
			}
			this.m_elements.put(p_children[i].getName(), p_children[i]);
		}
	}

	@Override
	public List<IDANode> getChildren() {
		// A fresh list is returned, so callers cannot change the children through it.
		return new ArrayList<IDANode>(this.m_elements.values());
	}

	@Override
	public IDANode getChild(final String[] p_path) throws DAInvalidPathException, DAInvalidTypeException {
		// An empty path names no child and is rejected.
		if (p_path.length<1) {
			throw new DAInvalidPathException();
		}
		final IDANode node = this.m_elements.get(p_path[0]);
		if (node== null) {
			throw new DAInvalidPathException("Invalid path: " + Arrays.toString(p_path));
		}
		if (p_path.length==1) {
			return node;
		}
		// For the path a, b, c this node looks up a and hands the path b, c to it.
		final String[] subPath = new String[p_path.length-1];
		System.arraycopy(p_path, 1, subPath, 0, subPath.length);
		return node.getChild(subPath);
	}

	@Override
	public IDANode getChild(final String p_path) throws DAInvalidPathException, DAInvalidTypeException {
		// resolvePath turns the string form into segments, then lookup follows the array form.
		return this.getChild(resolvePath(p_path));
	}

	@Override
	public Object clone() {
		final StructNode struct = (StructNode) super.clone();
		// super.clone leaves the copy sharing this map, so the map is cloned and every value
		// swapped for a cloned child reparented to the copy. Replacing the value of an existing
		// key is not a structural change, so doing it while iterating the key set is allowed.
		struct.m_elements = (LinkedHashMap<String, IInternalNode>) this.m_elements.clone();
		for (final String key : struct.m_elements.keySet()) {
			final IInternalNode child = (IInternalNode) struct.m_elements.get(key).clone();
			child.setParent(struct);
			struct.m_elements.put(key, child);
		}
		return struct;
	}

	@Override
	public boolean isStruct() {
		return true;
	}

}

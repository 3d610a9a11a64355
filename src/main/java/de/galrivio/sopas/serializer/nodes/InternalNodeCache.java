/*
 * Keeps one shared map from a four-part key (type element, parent, name, default value) to cached
 * nodes. addToCache stores a clone of the given node and hands the given node back. getFromCache
 * returns the stored object itself, or null when nothing was stored under an equal key.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides a static cache of internal nodes, keyed by type element,
 * parent, name and default value.
 */
public class InternalNodeCache {
	private static InternalNodeCache ms_instance = null;
	private Map<InternalNodeCacheKey, IInternalNode> m_cache = new ConcurrentHashMap<InternalNodeCacheKey, IInternalNode>();

	/**
	 * Lazily creates the single instance; synchronized so that two first callers cannot each build
	 * their own cache.
	 */
	public static synchronized InternalNodeCache getInstance() {
		if (ms_instance == null) {
			ms_instance = new InternalNodeCache();
		}
		return ms_instance;
	}

	public IInternalNode getFromCache(ITypeElement typeElement, IInternalNode parent, String name, String defaultValue) {
		return m_cache.get(new InternalNodeCacheKey(typeElement, parent, name, defaultValue));
	}

	public IInternalNode addToCache(ITypeElement typeElement, IInternalNode parent, String name, String defaultValue,
			IInternalNode node) {
		// The map holds the clone, not the passed node, and the passed node is what the caller
		// gets back.
		IInternalNode cachedObject = (IInternalNode) node.clone();
		m_cache.put(new InternalNodeCacheKey(typeElement, parent, name, defaultValue), cachedObject);
		return node;
	}
}

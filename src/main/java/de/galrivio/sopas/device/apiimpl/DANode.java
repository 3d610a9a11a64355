package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.device.apiimpl.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The implementation of a simple node in a data tree.
 */
public abstract class DANode implements IDANode
{
  private static final Logger LOG = Logger.getLogger(DANode.class.getName());
  
  /**
   * Const definition of the empty {@link IDANode IDANodes}.
   */
  protected static final IDANode[] EMPTY_IDANODE_ARRAY = new IDANode[0];

  /**
   * The parent of this node in a node tree.
   */
  private final IDANode m_parent;
  /**
   * The name of this node.
   */
  private final String  m_name;
  /**
   * The path of this node, i.e. the names of all parents from the root node to this node.
   */
  private String[]      m_path;
  
  /**
   * Construct a new node that belongs to the passed-in parent and has the given name.
   * 
   * @param parent The parent of the newly constructed node. Can be
   * <code>null</code> to indicate the root node.
   * @param name The name of the new node. A <code>null</code> name is treated
   * as an empty string. Must be empty for the root node and non-empty for
   * all other nodes.
   * 
   * @throws IllegalArgumentException If a non-empty name is set for the
   * root node or an empty name is given for a child node
   */
  protected DANode(IDANode parent, String name)
  {
    // A null name is turned into an empty string before the checks, so null and "" are treated
    // alike in both rules below.
    if (name == null)
    {
      name = "";
    }
    
    // check if name is not empty in case of non-root-node
    if ((parent != null) && (name.length() == 0))
    {
      LOG.log(Level.SEVERE, "Cannot create ChildNode with empty path.");
      throw new IllegalArgumentException("DANode.ChildNodeWithoutPathError");
    }
    // check if name is empty in case of root node
    if ((parent == null) && (name.length() > 0))
    {
      LOG.log(Level.SEVERE, "Cannot create RootNode with a non-empty path.");
      throw new IllegalArgumentException("DANode.RootNodeWithPathError");
    }
    
    m_parent = parent;
    m_name = name;
    // The path is left unset here and is built on the first call to getPath.
    m_path = null;
  }
  
  /**
   * Resolves a child node with the given name.
   * This method implements caching of children. That is, any child that
   * was ever queried for is kept in the children cache until it is removed
   * by {@link #updateChildrenCache()}. The object returned here is either
   * a cached object or a newly created one.
   * @param name the (nonempty) name of the child to retrieve
   * @return the child with the given name. Must be castable to DANode.
   * @throws DAInvalidTypeException the subclass does not support the retrieval of children
   * @throws DAInvalidPathException The name is empty or the child requested does not exist
   * according to {@link #containsChild(String)}.
   */
  protected final DANode resolveChild(String name) throws DAInvalidTypeException, DAInvalidPathException
  {
    DANode child;
    // The name must not be null; a null name throws NullPointerException at this check.
    if (name.length() == 0)
    {
      LOG.log(Level.WARNING, "Trying to resolve a child using an empty name.");
      throw new DAInvalidPathException("DANode.EmptyPathError");
    }
    else if (!containsChild(name))
    {
      // Existence is checked before the cache, so a cached child that containsChild no longer
      // reports is rejected even before updateChildrenCache removes it.
      throw new DAInvalidPathException();
    }
    else if (getChildrenCache().containsKey(name))
    {
      // The cache holds IDANode values. Entries that subclasses put into the map directly must
      // also be DANodes, or this cast throws ClassCastException.
      child = (DANode)getChildrenCache().get(name);
    }
    else
    {
      // With the default getChildInternal this throws DAInvalidTypeException. A null result is
      // returned to the caller but not cached, so the next call asks again.
      child = getChildInternal(name);
      if (child != null)
        getChildrenCache().put(name, child);
    }
    return child;
  }
  
  /**
   * {@inheritDoc}
   */
  public final IDANode getChild(String path) throws DAInvalidTypeException, DAInvalidPathException
  {
    // The path is split at '/', so "a/b" resolves child "a" of this node and then child "b" of
    // that node.
    return getChild(StringUtil.tokenize(path, '/'));
  }

  /**
   * {@inheritDoc}
   */
  public final IDANode getChild(String[] path) throws DAInvalidTypeException, DAInvalidPathException
  {
    // The walk starts at this node, so an empty path array returns this node itself.
    DANode child = this;
    for (int ii = 0; ii < path.length; ii++)
    {
      // Each segment goes through resolveChild, so each one is checked and cached. A failure at
      // any segment throws and no partial result is returned.
      child = child.resolveChild(path[ii]);
    }
    return child;
  }

  /**
   * Default implementation of {@link IDANode#getChildren()}. Throws an exception
   * that indicates that this type does not have children (e.g. basic types). Subclasses
   * can override this to return a proper list of children.
   * @return a list of children of this node
   * @throws DAInvalidTypeException If that operation is not possible with the current {@link IDANode}
   */
  public List<IDANode> getChildren() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type does not support children.");
  }
  
  /**
   * This method is called by {@link #resolveChild(String)}, if the desired child
   * is not found in the cache. Thus, this method has the only task to retrieve
   * a child with the given name from the parent.
   * @param name the name of the child to return. Is guaranteed to be not <code>null</code>
   * and not empty.
   * @return the child with the given name. Must be castable to DANode.
   */
  protected DANode getChildInternal(String name) throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type does not support children.");
  }
  
  /**
   * Removes all cached children that no longer exist according to
   * {@link #containsChild(String)}.
   * @see #getChildrenCache()
   */
  protected void updateChildrenCache()
  {
    // The keys are copied to an array first so entries can be removed from the map inside the
    // loop.
    String[] keys = getChildrenCache().keySet().toArray(new String[]{});
    for (int ii = 0; ii < keys.length; ii++)
    {
      if (!containsChild(keys[ii]))
      {
        getChildrenCache().remove(keys[ii]);
      }
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public final IDANode getParent()
  {
    return m_parent;
  }

  /**
   * {@inheritDoc}
   */
  public final String getName()
  {
    return m_name;
  }
  
  /**
   * {@inheritDoc}
   */
  public final String[] getPath()
  {
    // Computed once and cached. The cached array itself is returned, so a caller that changes it
    // changes this node's path.
    if (m_path == null)
    {
      if (getParent() == null)
      {
        // The root contributes no segment, so its empty name never appears in a path.
        m_path = new String[]{};
      }
      else
      {
        String[] parentPath = getParent().getPath();
        // Parent path plus this name, e.g. root [], child "a" gives ["a"], its child "b" gives
        // ["a", "b"].
        m_path = new String[parentPath.length + 1];
        System.arraycopy(parentPath,0, m_path,0, parentPath.length);
        m_path[m_path.length -1] = m_name;
      }
    }
    return m_path;
  }

  /**
   * {@inheritDoc}
   */
  public int getArrayLength() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not an array.");
  }
  
  /**
   * {@inheritDoc}
   */
  public void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not an array.");
  }
  
  /**
   * {@inheritDoc}
   */
  public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not an array.");
  }

  /**
   * Default implementation of {@link IDANode#getValue()}. Throws an exception
   * that indicates that this type does not support values. Subclasses
   * can override this to return the variable's current value.
   * @return the current value of this node
   * @throws DAInvalidTypeException If that operation is not possible with the current {@link IDANode}
   */
  public Object getValue() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type does not support values.");
  }
  
  /**
   * Default implementation of {@link IDANode#setValue(Object)}. Throws an exception
   * that indicates that this type does not support values. Subclasses
   * can override this to set the variable's current value.
   * @param value the new value to set
   * 
   * @throws DAInvalidTypeException If that operation is not possible with the current {@link IDANode}
   * @throws DAInvalidValueException If the value to be set is not supported by this node.
   */
  public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException
  {
    throw new DAInvalidTypeException("This type does not support values.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean getBoolean() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a boolean.");
  }
  
  /**
   * {@inheritDoc}
   */
  public void setBoolean(boolean value) throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a boolean.");
  }
  
  /**
   * {@inheritDoc}
   */
  public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a boolean.");
  }

  /**
   * {@inheritDoc}
   */
  public Number getNumber() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a number.");
  }
  
  /**
   * {@inheritDoc}
   */
  public void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException
  {
    throw new DAInvalidTypeException("This type is not a number.");
  }
  
  /**
   * {@inheritDoc}
   */
  public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a number.");
  }

  /**
   * {@inheritDoc}
   */
  public String getString() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a string.");
  }
  
  /**
   * {@inheritDoc}
   */
  public byte[] getStringAsBytes() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a string.");
  }
  
  /**
   * {@inheritDoc}
   */
  public void setString(String string) throws DAInvalidTypeException, DAInvalidValueException
  {
    throw new DAInvalidTypeException("This type is not a string.");
  }
  
  /**
   * {@inheritDoc}
   */
  public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not a string.");
  }
  
  /**
   * {@inheritDoc}
   */
  public IDAChoice getChoice() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not an enum.");
  }

  /**
   * {@inheritDoc}
   */
  public void setChoice(IDAChoice choice) throws DAInvalidTypeException, DAInvalidValueException
  {
    throw new DAInvalidTypeException("This type is not an enum.");
  }

  /**
   * {@inheritDoc}
   */
  public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException
  {
    throw new DAInvalidTypeException("This type is not an enum.");
  }

  /**
   * This method must be implemented by derived classes to create a new node.
   */
  public abstract Object clone() throws CloneNotSupportedException;

  /**
   * Checks whether a child with the given name exists. The default
   * implementation reports no children.
   * @param name the name of the child to check
   * @return <code>true</code> if a child with the given name exists,
   * <code>false</code> otherwise
   */
  protected boolean containsChild(String name)
  {
    // With this default, resolveChild rejects every name with DAInvalidPathException before
    // getChildInternal is reached.
    return false;
  }

  /**
   * This method must be implemented by subclasses in order to return
   * the map that maps child names to child nodes. It is used by
   * {@link #resolveChild(String)} and {@link #updateChildrenCache()}.
   * 
   * @return the internal map that maps children names to children
   */
  protected abstract Map<String, IDANode> getChildrenCache();

  /**
   * {@inheritDoc}
   */
  public boolean isArray()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isBasicType()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isBoolean()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isChoice()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isNumber()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isString()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isStruct()
  {
    return false;
  }
}

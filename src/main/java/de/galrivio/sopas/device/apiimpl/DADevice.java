package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents the container of device items.
 * Items are created on demand by the item factory and cached by name.
 */
public abstract class DADevice implements IDADevice
{
  /**
   * Shared logger for a failed initialize and for listener exceptions caught while firing device
   * events.
   */
  private static final Logger LOG = Logger.getLogger(DADevice.class.getName());
  
  /**
   * reference to item factory
   */
  private IDAItemFactory m_itemFactory;
  /**
   * Caches all well-known device user levels.
   */
  private List<DAUserLevel> m_userLevels;
  
  /**
   * Maps variable param strings to variables.
   */
  private Map<String, IDAVariable> m_variables = new HashMap<String, IDAVariable>();
  /**
   * Maps file param strings to files.
   */
  private Map<String, IDAFile> m_files = new HashMap<String, IDAFile>();
  /**
   * Maps event param strings to events.
   */
  private Map<String, IDAEvent> m_events = new HashMap<String, IDAEvent>();
  /**
   * Map param strings to device methods
   */
  private Map<String, IDAMethod> m_methods = new HashMap<String, IDAMethod>();
  /**
   * Map param strings to device conditions
   */
  private Map<String, IDACondition> m_conditions = new HashMap<String, IDACondition>();
  /**
   * Map param strings to device blocks
   */
  private Map<String, IDABlock> m_blocks = new HashMap<String, IDABlock>();
  
  /**
   * The list of {@link DADeviceListener}s registered with this device.
   */
  private DADeviceListenerSupport m_listeners = new DADeviceListenerSupport();
  
  /**
   * Create a new device. Subclasses must call {@link #initialize(IDAItemFactory)}
   * before items can be created.
   */
  protected DADevice()
  {
  }
  
  /**
   * Sets up infrastructure to create device members.
   * This method is intended to be called by subclasses only, which
   * means implicitly that this method can be accessed at the same
   * place where the construction of a subclass is started.
   * 
   * This method should be called before the actual contents
   * of the device are filled in, ie the device variables.
   *
   * @param itemFactory A non-null item factory that will be used to create the device itself
   * and its children.
   * 
   * @throws NullPointerException If the passed-in item factory is <code>null</code>
   */
  protected void initialize(IDAItemFactory itemFactory)
  {
    // A null factory is rejected here rather than on first use, because every lookup of an
    // uncached name calls into m_itemFactory.
    if (itemFactory == null)
    {
      LOG.log(Level.SEVERE, "initialize with null itemfactory");
      throw new NullPointerException("DADevice.ItemFactoryNullError");
    }
    // Until this runs, a lookup of a name that is not cached yet fails with a NullPointerException
    // on the factory.
    m_itemFactory = itemFactory;
  }
  
  /**
   * <p>
   *   Clears the cached variables, events, methods and conditions and
   *   drops the registered listeners and the item factory.
   * </p>
   */
  public void terminate()
  {
    m_variables.clear();
    m_events.clear();
    m_methods.clear();
    m_conditions.clear();
    m_files.clear();
    m_blocks.clear();
    // Replacing the support object rather than emptying it drops every registered listener at
    // once; later fires reach only listeners added after this call.
    m_listeners = new DADeviceListenerSupport();
    // After this, a lookup of any name that is not cached throws NullPointerException until
    // initialize is called again.
    m_itemFactory = null;
  }
  
  /**
   * Checks a lookup string for <code>null</code> values.
   * @param name The string to check
   * @throws NullPointerException If the passed-in string is <code>null</code>
   */
  private void checkForNull(String name)
  {
    // Every lookup passes through here, so a null name fails before the cache or the factory is
    // used; a HashMap would otherwise accept null as a key.
    if (name == null)
    {
      throw new NullPointerException("name must not be null");
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public List<DAUserLevel> getUserLevels()
  {
    // Built once on the first call and then kept, so the subclass is asked for its levels only
    // once per device object.
    if (m_userLevels == null)
    {
      int[] listOfUserLevels = getListOfUserLevels();
      List<DAUserLevel> list = new ArrayList<DAUserLevel>();
      // The integers are converted in order, so the result has the same length and order as the
      // array from getListOfUserLevels.
      for (int ii=0; ii<listOfUserLevels.length; ++ii)
      {
        list.add(DAUserLevel.fromInteger(listOfUserLevels[ii]));
      }
      // Callers share the cached list but cannot change it.
      m_userLevels = Collections.unmodifiableList(list);
    }
    return m_userLevels;
  }  

  /**
   * {@inheritDoc}
   */
  public IDAVariable getVariable(String name)
  {
    checkForNull(name);
    IDAVariable var;
    // A name maps to one cached object, so repeated calls with the same name return the same
    // instance.
    if (m_variables.containsKey(name))
    {
      var = m_variables.get(name);
    }
    else
    {
      var = m_itemFactory.createVariable(name);
      // Only non-null results are cached, so a name the factory cannot create is passed to the
      // factory again on every call and null is returned each time.
      if (var != null)
      {
        m_variables.put(name, var);
      }
    }
    return var;
  }
  
  /**
   * {@inheritDoc}
   */
  public IDAFile getFile(String name)
  {
    checkForNull(name);
    IDAFile file;
    if (m_files.containsKey(name))
    {
      file = m_files.get(name);
    }
    else
    {
      file = m_itemFactory.createFile(name);
      if (file != null)
      {
        m_files.put(name, file);
      }
    }
    return file;
  }
  
  /**
   * {@inheritDoc}
   */
  public IDAEvent getEvent(String name)
  {
    checkForNull(name);
    IDAEvent event;
    if (m_events.containsKey(name))
    {
      event = m_events.get(name);
    }
    else
    {
      event = m_itemFactory.createEvent(name);
      if (event != null)
      {
        m_events.put(name, event);
      }
    }
    return event;
  }
  
  /**
   * {@inheritDoc}
   */
  public IDAMethod getMethod(String name)
  {
    checkForNull(name);
    IDAMethod method;
    if (m_methods.containsKey(name))
    {
      method = m_methods.get(name);
    }
    else
    {
      method = m_itemFactory.createMethod(name);
      if (method != null)
      {
        m_methods.put(name, method);
      }
    }
    return method;
  }

  /**
   * Same rules as getVariable: exact-name cache, factory call on the first miss, null results not
   * cached.
   */
  public IDACondition getCondition(String name)
  {
    checkForNull(name);
    IDACondition condition;
    if (m_conditions.containsKey(name))
    {
      condition = m_conditions.get(name);
    }
    else
    {
      condition = m_itemFactory.createCondition(name);
      if (condition != null)
      {
        m_conditions.put(name, condition);
      }
    }
    return condition;
  }

  /**
   * Same rules as getVariable: exact-name cache, factory call on the first miss, null results not
   * cached.
   */
  public IDABlock getBlock(String name)
  {
    checkForNull(name);
    IDABlock block;
    if (m_blocks.containsKey(name))
    {
      block = m_blocks.get(name);
    }
    else
    {
      block = m_itemFactory.createBlock(name);
      if (block != null)
      {
        m_blocks.put(name, block);
      }
    }
    return block;
  }

  /**
   * Fires an "onlineChanged" event on all registered {@link DADeviceListener}s.
   * @param newValue the new value for the "online" property. 
   */
  protected final void fireOnlineChanged(boolean newValue)
  {
    // Each listener is called in turn; an exception from one is logged and the remaining listeners
    // are still notified.
    m_listeners.fireOnlineChanged(newValue);
  }
  
  /**
   * Fires an "userLevelChanged" event on all registered {@link DADeviceListener}s.
   * @param newValue the new value for the "user level" property.
   */
  protected final void fireUserLevelChanged(DAUserLevel newValue)
  {
    m_listeners.fireUserLevelChanged(newValue);
  }
  
  /**
   * Fires an "exclusiveAccessChanged" event on all registered {@link DADeviceListener}s.
   * @param newValue the new value for the "exclusive access" property.
   */
  protected final void fireExclusiveAccessChanged(boolean newValue)
  {
    m_listeners.fireExclusiveAccessChanged(newValue);
  }
  
  /**
   * Fires an "synchronChanged" event on all registered {@link DADeviceListener}s.
   * @param newValue the new value for the "synchronous" property.
   */
  protected final void fireSynchronChanged(boolean newValue)
  {
    m_listeners.fireSynchronChanged(newValue);
  }

  /**
   * {@inheritDoc}
   */
  public final void addDeviceListener(DADeviceListener listener)
  {
    m_listeners.addListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  public final void removeDeviceListener(DADeviceListener listener)
  {
    m_listeners.removeListener(listener);
  }

  /**
   * Reads the well-known user levels from the device.
   * The user levels are converted with {@link DAUserLevel#fromInteger(int)}.
   * @return the user levels read from the device
   */
  protected abstract int[] getListOfUserLevels();
  
  /**
   * The listener mechanism for {@link DADeviceListener}.
   */
  private class DADeviceListenerSupport extends ListenerSupport<DADeviceListener>
  {
    /**
     * Fires an "onlineChanged" event to all registered {@link DADeviceListener}s.
     * @param newValue the new value for the "online" property
     */
    public void fireOnlineChanged(boolean newValue)
    {
      // Listeners are notified in the order of this array.
      Object[] theListeners = getListenerArray();
      
      if (theListeners.length > 0)
      {
        for (int listenerIndex = 0; listenerIndex < theListeners.length; ++ listenerIndex)
        {
          DADeviceListener alistener = (DADeviceListener)theListeners[listenerIndex];
          try
          {
            // DADevice.this passes the outer device as the source, not this support object.
            alistener.onlineChanged(DADevice.this, newValue);
          }
          catch (Exception exception)
          {
            // Only Exception is caught; an Error thrown by a listener ends the loop and reaches
            // the caller.
            LOG.log(Level.SEVERE, "Error while notifying DADeviceListener " + alistener + ":", exception);
          }
        }
      }      
    }
    
    /**
     * Fires an "userLevelChanged" event to all registered {@link DADeviceListener}s.
     * @param newValue the new value for the "user level" property
     */
    public void fireUserLevelChanged(DAUserLevel newValue)
    {
      // Same delivery rules as fireOnlineChanged: array order, per-listener Exception logged,
      // outer device as source.
      Object[] theListeners = getListenerArray();
      
      if (theListeners.length > 0)
      {
        for (int listenerIndex = 0; listenerIndex < theListeners.length; ++ listenerIndex)
        {
          DADeviceListener alistener = (DADeviceListener)theListeners[listenerIndex];
          try
          {
            alistener.userLevelChanged(DADevice.this, newValue);
          }
          catch (Exception exception)
          {
            LOG.log(Level.SEVERE, "Error while notifying DADeviceListener " + alistener + ":", exception);
          }
        }
      }
    }
    
    /**
     * Fires an "exclusiveAccessChanged" event to all registered {@link DADeviceListener}s.
     * @param newValue the new value for the "exclusive access" property
     */
    public void fireExclusiveAccessChanged(boolean newValue)
    {
      // Same delivery rules as fireOnlineChanged: array order, per-listener Exception logged,
      // outer device as source.
      Object[] theListeners = getListenerArray();
      
      if (theListeners.length > 0)
      {
        for (int listenerIndex = 0; listenerIndex < theListeners.length; ++ listenerIndex)
        {
          DADeviceListener alistener = (DADeviceListener)theListeners[listenerIndex];
          try
          {
            alistener.exclusiveAccessChanged(DADevice.this, newValue);
          }
          catch (Exception exception)
          {
            LOG.log(Level.SEVERE, "Error while notifying DADeviceListener " + alistener + ":", exception);
          }
        }
      }
    }

    /**
     * Fires an "synchronChanged" event to all registered {@link DADeviceListener}s.
     * @param newValue the new value for the "synchron" property
     */
    public void fireSynchronChanged(boolean newValue)
    {
      // Same delivery rules as fireOnlineChanged: array order, per-listener Exception logged,
      // outer device as source.
      Object[] theListeners = getListenerArray();
      
      if (theListeners.length > 0)
      {
        for (int listenerIndex = 0; listenerIndex < theListeners.length; ++ listenerIndex)
        {
          DADeviceListener alistener = (DADeviceListener)theListeners[listenerIndex];
          try
          {
            alistener.synchronChanged(DADevice.this, newValue);
          }
          catch (Exception exception)
          {
            LOG.log(Level.SEVERE, "Error while notifying DADeviceListener " + alistener + ":", exception);
          }
        }
      }
    }
  }
}

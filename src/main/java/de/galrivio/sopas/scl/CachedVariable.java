package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Abstract base class of all cached variables extending {@link IDAVariable} by methods to notify
 * {@link DAVariableListener}.
 */
public abstract class CachedVariable implements IDAVariable {

  /** The connected variable to wrap. **/
  private IDAVariable m_delegate;
  /**
   * These listeners belong to this wrapper and are kept apart from the delegate's listeners.
   */
  private final VarListenerSupport m_listenerSupport = new VarListenerSupport();

  private final class VarListenerSupport extends ListenerSupport<DAVariableListener> {
    void fireValueChanged (final IDANode newValue) {
      for (DAVariableListener listener : getListeners()) {
        // The wrapper, not the delegate, is passed as the source, so listeners only ever see this
        // object.
        listener.valueChanged(CachedVariable.this, newValue);
      }
    }

    void fireModifiedChanged (final boolean modified) {
      for (DAVariableListener listener : getListeners()) {
        listener.modifiedChanged(CachedVariable.this, modified);
      }
    }

    void fireSynchronChanged (final boolean synchron) {
      for (DAVariableListener listener : getListeners()) {
        listener.synchronChanged(CachedVariable.this, synchron);
      }
    }
  }

  /**
   * Only value changes are forwarded from the delegate. Modified and synchron changes must be
   * fired by subclasses through the fire methods.
   */
  private final class DelegateListener extends DAVariableListener {
    @Override
    public void valueChanged (final IDAVariable variable, final IDANode newValue) {
      CachedVariable.this.valueChanged(newValue);
    }
  }

  /** The listener on the delegate. **/
  private final DelegateListener m_delegateListener = new DelegateListener();

  /**
   * Create a new cached variable.
   * @param delegate The down stream variable to delegate to.
   */
  public CachedVariable (final IDAVariable delegate) {
    m_delegate = delegate;
    // Registration happens here, so valueChanged can be called on a subclass whose own constructor
    // has not finished yet.
    m_delegate.addVariableListener(m_delegateListener);
  }

  protected final IDAVariable getDelegate() {
    return m_delegate;
  }

  protected final void fireValueChanged(final IDANode newValue) {
    m_listenerSupport.fireValueChanged(newValue);
  }

  protected final void fireSynchronChanged(final boolean synchron) {
    m_listenerSupport.fireSynchronChanged(synchron);
  }

  protected final void fireModifiedChanged(final boolean modified) {
    m_listenerSupport.fireModifiedChanged(modified);
  }

  @Override
  public IDANode createValue () {
    return m_delegate.createValue();
  }

  @Override
  public final void addRefreshInstruction (final DARefreshInstruction instr) throws DAInvalidTypeException {
    // Refresh instructions go straight to the delegate. Caching here does not change what gets
    // refreshed.
    m_delegate.addRefreshInstruction(instr);
  }

  @Override
  public final void removeRefreshInstruction (final DARefreshInstruction instr) throws DAInvalidTypeException {
    m_delegate.removeRefreshInstruction(instr);
  }

  @Override
  public final void addVariableListener (final DAVariableListener listener) {
    // Listeners are held by this wrapper and are never added to the delegate.
    m_listenerSupport.addListener(listener);
  }

  @Override
  public final void removeVariableListener (final DAVariableListener listener) {
    m_listenerSupport.removeListener(listener);
  }

  @Override
  public final String getName () {
    return m_delegate.getName();
  }

  @Override
  public final DAUserLevel getUserLevel () {
    return m_delegate.getUserLevel();
  }

  @Override
  public final DAUserLevel getVisibilityUserLevel () {
    return m_delegate.getVisibilityUserLevel();
  }

  @Override
  public final boolean isAvailable () {
    return m_delegate.isAvailable();
  }

  @Override
  public final boolean isConsistent() {
    return m_delegate.isConsistent();
  }

  @Override
  public final boolean isReplayActive() {
    return m_delegate.isReplayActive();
  }

  @Override
  public final boolean isWritable() {
    return m_delegate.isWritable();
  }

  /**
   * Unlike the other delegating queries this one is not final, so subclasses may override it.
   */
  @Override
  public boolean isEventProvided() {
    return m_delegate.isEventProvided();
  }

  /**
   * {@inheritDoc}<br/>
   * <b>Note:</b> This method returns only {@link IDAVariable#getName()} of the delegate.
   */
  @Override
  public String toString () {
    // Only the name is returned, so two wrappers of the same delegate print alike.
    return m_delegate.getName();
  }

  /**
   * Modified, synchron, read and write state is kept by the subclass cache, not by the delegate.
   */
  @Override
  public abstract boolean isModified ();

  @Override
  public abstract boolean isSynchron ();

  @Override
  public abstract void write (final IDANode data) throws DAException;

  @Override
  public abstract IDANode read () throws DAException;

  /**
   * This method must be called when the value of the variable changed. Internally if changed in the 
   * polled cache the (new) value is just stored and in the direct cache the listeners so notified.
   * @param newValue The changed value of the variable.
   */
  public abstract void valueChanged(final IDANode newValue);
}

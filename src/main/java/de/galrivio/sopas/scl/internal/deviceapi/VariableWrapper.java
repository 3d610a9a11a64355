package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;

/**
 * Wrapper class for IDAVariable objects. Reads and writes go through this class, which checks
 * the online state of the device and consults the connection observer.
 */
final class VariableWrapper implements IDAVariable {

  /*************************************************************************
   * instance and class fields
   ************************************************************************/

  private final IDAVariable m_delegate;
  /**
   * Every write reads the online state, connection observer and hub address from this context.
   */
  private final IDeviceContext m_context;

  /*************************************************************************
   * constructors and initialization
   ************************************************************************/

  /**
   * Creates a new wrapper around the given IDAVariable instance that will access the device
   * referenced by the given context instance. 
   */
  VariableWrapper(IDAVariable variable, IDeviceContext ctx) {
    m_delegate = variable;
    m_context = ctx;
  }

  /*************************************************************************
   * instance methods implementing IDAVariable
   ************************************************************************/

  /**
   * Performs a read request on the variable through a single-strategy variable reader.
   * 
   * @see IDAVariable#read()
   */
  @Override
  public IDANode read() throws DAException {
    // A new reader is created per call. The wrapper itself is passed along with the delegate.
    return new VariableReader().readVariable(m_context, this, m_delegate, VariableReader.Strategy.SINGLE);
  }

  /**
   * Performs a read request on the variable through a single-strategy variable reader and
   * returns the value as a byte array.
   * 
   * @see IDAVariable#read()
   */
  @Override
  public byte[] readAsBytes() throws DAException {
    return new VariableReader().readVariableAsBytes(m_context, this, m_delegate, VariableReader.Strategy.SINGLE);
  }

  /**
   * Performs a write request on the variable. The connection observer, if any, decides whether
   * to return, throw or retry.
   * 
   * @see IDAVariable#write(de.galrivio.sopas.device.api.IDANode)
   */
  @Override
  public void write(IDANode value) throws DAException {
    // Each pass is one write attempt. The loop ends only when there is no observer, or when the
    // observer answers PASS or THROW.
    DAException eToThrow = null;
    while (true) {
      try {
        // don't even try to send request if device is not online
        if (!m_context.getOnlineState())
          throw new DAException("The device " + m_context.getDeviceInfo() + " has the online state " + m_context.getOnlineState());
        // this means simply forward the write request
        m_delegate.write(value);
        // Cleared so that a successful retry reports null to the observer instead of an earlier
        // failure.
        eToThrow = null;
      }
      // in the case of an exception, collect the write exception
      catch (DAException e) {
        eToThrow = e;
      }
      // afterwards report the outcome to the observer
      ConnectionObserver observer = m_context.getConnectionObserver();
      // Without an observer the loop breaks, and any collected exception is thrown below.
      if (observer == null) {
        break;
      }
      // eToThrow is null when the write succeeded and holds the failure otherwise.
      ConnectionObserver.Instruction instruction = observer.reportWriteVariable(Util.fromHubAddress(m_context.getHubAddress()),
          this, value, eToThrow);
      switch (instruction) {
        // PASS returns normally even if the write failed, so the exception is dropped.
        case PASS: return;
        // If the write succeeded, eToThrow is null, and throwing null raises a
        // NullPointerException.
        case THROW: throw eToThrow;
        // Any other instruction repeats the whole attempt, including the online check, with no
        // delay or retry limit.
        default: continue;
      }
    }
    // Reached only when no connection observer is set.
    if (eToThrow != null)
      throw eToThrow;
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#createValue()
   */
  @Override
  public IDANode createValue() {
    return m_delegate.createValue();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#addRefreshInstruction(de.galrivio.sopas.device.api.DARefreshInstruction)
   */
  @Override
  public void addRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException {
    m_delegate.addRefreshInstruction(instruction);
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#addVariableListener(de.galrivio.sopas.device.api.DAVariableListener)
   */
  @Override
  public void addVariableListener(DAVariableListener listener) {
    m_delegate.addVariableListener(listener);
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#getName()
   */
  @Override
  public String getName() {
    return m_delegate.getName();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#getUserLevel()
   */
  @Override
  public DAUserLevel getUserLevel() {
    return m_delegate.getUserLevel();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#getVisibilityUserLevel()
   */
  @Override
  public DAUserLevel getVisibilityUserLevel() {
    return m_delegate.getVisibilityUserLevel();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isAvailable()
   */
  @Override
  public boolean isAvailable() {
    return m_delegate.isAvailable();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isConsistent()
   */
  @Override
  public boolean isConsistent() {
    return m_delegate.isConsistent();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isModified()
   */
  @Override
  public boolean isModified() {
    return m_delegate.isModified();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isReplayActive()
   */
  @Override
  public boolean isReplayActive() {
    return m_delegate.isReplayActive();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isSynchron()
   */
  @Override
  public boolean isSynchron() {
    return m_delegate.isSynchron();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isWritable()
   */
  @Override
  public boolean isWritable() {
    return m_delegate.isWritable();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#isEventProvided()
   */
  @Override
  public boolean isEventProvided() {
    return m_delegate.isEventProvided();
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#removeRefreshInstruction(de.galrivio.sopas.device.api.DARefreshInstruction)
   */
  @Override
  public void removeRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException {
    m_delegate.removeRefreshInstruction(instruction);
  }

  /**
   * Does nothing but forwarding the call to the delegate, which does all the work for this method.
   * 
   * @see IDAVariable#removeVariableListener(de.galrivio.sopas.device.api.DAVariableListener)
   */
  @Override
  public void removeVariableListener(DAVariableListener listener) {
    m_delegate.removeVariableListener(listener);
  }

  /*************************************************************************
   * accessor methods
   ************************************************************************/

  /**
   * Returns the IDAVariable instance that is delegated to.
   */
  IDAVariable getDelegate() {
    // VariableUploadOperation uses this to reach the VariableImpl behind the wrapper.
    return m_delegate;
  }

}

/*
 * Reads a batch of device variables in one transaction and fills each read job with either a
 * deserialized value or an exception. doUpload resolves each job's variable by name to its
 * identifier and registers this instance as a transaction listener, so progress() forwards counts
 * to the progress listener. It then runs the read transaction with the stored timeout and pairs
 * result i with job i. The device field is set only inside doUpload, so getDevice returns null
 * until an upload with at least one job has run.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.apiimpl.DAReadVariableJob;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class VariableUploadOperation extends TransactionListener {
    
  private static final Logger LOG = Logger.getLogger(VariableUploadOperation.class.getName());
  private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

  private final List<IDAReadVariableJob> m_jobs;
  private final DAProgressListener m_progressListener;
  private AbstractDeviceImpl m_device;
  private int m_timeout;

  private final NodeFactory m_nodeFactory = new NodeFactory();

  /**
   * Creates a new upload operation for the given variable jobs. Progress of the transaction is
   * forwarded to the given progress listener.
   */
  VariableUploadOperation(List<IDAReadVariableJob> jobs, int timeout, DAProgressListener progressListener) {
    m_jobs = jobs;
    m_progressListener = progressListener;
    // The timeout must be positive; the assertion is checked before the value is stored.
    Assert.evalAssertion(timeout > 0);
    m_timeout = timeout;
  }
    
  void doUpload(ITransactionSequence seq, AbstractDeviceImpl device) throws SerializerException, DAException {
    // With no jobs, no transaction is sent and the device field stays unset.
    if (m_jobs.size() == 0) {
      return;
    }
    m_device = device;
    // compile variable ID array and add this instance as listener
    ItemIdentifier[] varIDs = new ItemIdentifier[m_jobs.size()];
    for (int i = 0; i < m_jobs.size(); i++) {
      // The casts require the device to hand back a VariableWrapper around a VariableImpl; any
      // other type throws ClassCastException before the transaction starts.
      VariableImpl wi = (VariableImpl)((VariableWrapper)m_device.getVariable(m_jobs.get(i).getVariable().getName())).getDelegate();
      varIDs[i] = wi.getVariableIdentifier();
    }
    // Registering before the transaction lets its progress events reach progress(). The finally
    // block removes the listener even when the transaction throws, so a failed call does not leave
    // this instance attached to the sequence.
    seq.addTransactionListener(this);
    // perform upload/transaction
    List<? extends TransactionResult> resultList;
    try {
      resultList = seq.executeReadVariablesTransaction(varIDs, m_timeout);
    } finally {
      seq.removeTransactionListener(this);
    }
    // interpret results
    Map<DAReadVariableJob, DAException> results = new HashMap<DAReadVariableJob, DAException>();
    // results are processed in reverse order
    for (int i = resultList.size() - 1; i >= 0; i--) {
      TransactionResult result = resultList.get(i);
      VariableImpl wi = (VariableImpl)((VariableWrapper)m_device.getVariable(m_jobs.get(i).getVariable().getName())).getDelegate();
      DAReadVariableJob job = (DAReadVariableJob)m_jobs.get(i);
      switch (result.getType()) {
        // handle regular result, i.e. deserialize data and provide result in job
        case TransactionResult.TYPE_REGULAR: {
          RegularResult rres = (RegularResult)result;
          ByteBuffer bb = (ByteBuffer)RECYCLE_BIN.getObject();
          rres.getDataInto(bb);
          try {
            IDANode node;
            // A type with a default value passes it on to the node factory; otherwise the
            // three-argument form is used.
            if (wi.getVariableType().hasDefaultValue())
              node = m_nodeFactory.createNode(wi.getTypeElement(), bb, m_device.getContext().getSerializer(), wi.getVariableType().getDefaultValue());
            else
              node = m_nodeFactory.createNode(wi.getTypeElement(), bb, m_device.getContext().getSerializer());
            // A job result built with a null exception marks success, and success is recorded as a
            // null entry in the results map.
            job.setResult(new DAJobResult(null));
            job.setValue(node);
            results.put(job, null);
          }
          catch (SerializerException e) {
            LOG.log(Level.SEVERE, "Could not serialize data for variable " + varIDs[i]);
            // Rethrowing ends doUpload at this job, so no later iteration runs.
            throw e;
          }
          break;
        }
          // forward exception, i.e. add error result to job
        case TransactionResult.TYPE_ERROR: LOG.log(Level.FINE,"Error while uploading variables: " + result);
          // The error is stored on the job instead of being thrown, so the remaining jobs are
          // still processed.
          DAException expt = Util.buildException(Collections.singletonList((ErrorResult)result));
          job.setResult(new DAJobResult(expt));
          results.put(job, expt);
          break;
          // error in implementation, i.e. missed a result type
        default: LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", new Object[] { result.getType() });
          // An unrecognised result type aborts the whole upload.
          throw new IllegalStateException();
      }
    }
  }
    
  /**
   * Listener method to keep track of the progress. Just forwards the event to the 
   * progress listener given in the constructor. 
   */
  @Override
  public void progress(int current) {
    // The total passed along is the job count, so progress is measured against the number of
    // variables requested.
    m_progressListener.progress(current, m_jobs.size());
  }

  public AbstractDeviceImpl getDevice() {
    return m_device;
  }
    
}

package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Download operation writing the values of several variables in one transaction.
 * 
 *
 */
final class VariableDownloadOperation extends TransactionListener {

   /** {@link Logger} for this class. */
   private static final Logger LOG = Logger.getLogger(VariableDownloadOperation.class.getName());
   
   /** Recycle Bin for recycling ByteBuffers. */
   private static final RecycleBin recycleBin = RecycleBin.getInstance(0);
   
   /** Associated device. */
   private AbstractDeviceImpl m_device;
   
   /** All write jobs. */
   private final List<IDAWriteVariableJob> m_jobs;
   
   /** Listener to report progress to. */
   private final DAProgressListener m_progressListener;
   
   /** Time-Out for writing all variables in ms. */
   private int m_timeout;
   
   /**
    * Create a new download operation.
    * @param jobs All jobs to download.
    * @param timeout timeout for the request.
    * @param progressListener Listener to notify about progress.
    */
   VariableDownloadOperation(List<IDAWriteVariableJob> jobs, int timeout, DAProgressListener progressListener) {
      m_jobs = jobs;
      m_progressListener = progressListener;
      // The timeout must be positive. It covers the whole transaction for all variables, not each
      // variable separately.
      Assert.evalAssertion(timeout > 0);
      m_timeout = timeout;
   }
   

   /**
    * Do the actual download request.
    * 
    * @param sequence Sequence for transaction.
    * @param device Device associated with the download.
    * @throws SerializerException if IDANodes cannot be serialized accordingly.
    * @throws DAException In the case of errors during variable download.
    */
   void doDownload(ITransactionSequence sequence, AbstractDeviceImpl device) throws SerializerException, DAException {
      // With no jobs, nothing is sent, no progress is reported and m_device stays unset.
      if (m_jobs.size() == 0) {
         return;  
      }
      
      m_device = device;
      
      // These arrays are parallel to m_jobs: index n in identifiers, data and results belongs to
      // job n.
      ItemIdentifier[] itemIdentifiers = new ItemIdentifier[m_jobs.size()];
      ByteBuffer[] data = new ByteBuffer[m_jobs.size()];
      
      // Create write instruction array
      for (int n = 0; n < m_jobs.size(); n++) {
         final IDAWriteVariableJob job = m_jobs.get(n);
         
         // getVariableIdentifier
         VariableWrapper variableWrapper = (VariableWrapper) device.getVariable(job.getVariable().getName());
         VariableImpl vi = (VariableImpl) variableWrapper.getDelegate();
         itemIdentifiers[n] = vi.getVariableIdentifier();
         
         // getData
         ByteBuffer buffer = (ByteBuffer) recycleBin.getObject();
         IDANode idaNode = job.getValue();
         ITypeElement typeElement = vi.getTypeElement();
         try {
            device.getContext().getSerializer().serialize(idaNode, buffer, typeElement);
         } catch (SerializerException e) {
            // A serialization failure aborts before anything is sent, so jobs serialized earlier
            // are not transmitted either.
            LOG.log(Level.SEVERE, "Could not serialize data for variable " + itemIdentifiers[n]);
            throw e;
         }
         data[n] = buffer;
      }

      // Install the listener
      sequence.addTransactionListener(this);
      List<? extends TransactionResult> resultList;
      try {
         resultList = sequence.executeWriteVariablesTransaction(itemIdentifiers, data, m_timeout); 
      } finally {
         sequence.removeTransactionListener(this);
      }
      
      Map<IDAWriteVariableJob, Throwable> errorMap = new HashMap<IDAWriteVariableJob, Throwable>();
      // Process results
      for (int n = resultList.size() - 1; n >= 0; n--) {
         TransactionResult result = resultList.get(n);
         DAWriteVariableJob job = (DAWriteVariableJob) m_jobs.get(n);
         switch (result.getType()) {
         // Each outcome is stored in the job's result, with a null cause for success and the
         // device's cause for an error.
         case TransactionResult.TYPE_REGULAR: // regular result
            job.setResult(new DAJobResult(null));
            errorMap.put(job, null);
            break;
         case TransactionResult.TYPE_ERROR: // error result
            ErrorResult errorResult = (ErrorResult) result;
            System.err.println("Error while downloading variables: " + errorResult);
            job.setResult(new DAJobResult(errorResult.getCause()));
            errorMap.put(job, errorResult.getCause());
            break;
         default:
            // An unknown type aborts processing, so jobs at lower indices are left without a
            // result.
            LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", result.getType());
            throw new IllegalStateException();
         }
      }
      
      // If an error occured it will not be communicated from here.
   }
   
   
   
   /** {@inheritDoc} */
   @Override
   public void progress(int numberOfFinishedRequests) {
      // Reports finished requests against the total number of jobs.
      m_progressListener.progress(numberOfFinishedRequests, m_jobs.size());
   }
   
   /**
    * @return The {@link #m_device device}.
    */
   public AbstractDeviceImpl getDevice() {
      // Null until doDownload has run with at least one job.
      return m_device;
   }

}

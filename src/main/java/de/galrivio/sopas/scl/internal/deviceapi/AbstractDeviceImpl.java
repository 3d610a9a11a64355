/*
 * Models a device reached over a synchronous connection. It keeps the login state, exclusive
 * access and online state, and it turns variable and file jobs into device transactions.
 * Construction takes the connection, serializer and item factory from an IDeviceContext and starts
 * at user level RUN. Reads and job batches fetch the context's transaction pool on each call and
 * fail with DAConnectionException when it is null. Login either checks the password through the
 * login provider or tries an access mode change and then restores the previous mode. The inner
 * AccessModeHelper serializes the stored level and password for such changes, and concrete
 * subclasses state which CoLa flavour they are.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DADevice;
import de.galrivio.sopas.device.apiimpl.IDAArrayHelperProvider;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.CommunicationLoadClassification;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.scl.internal.communication.ODSeriesConnection;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.FlexArrayHelper;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * does all the serialisations within the device scope
 * (reading/writing variables)
 */
public abstract class AbstractDeviceImpl
    extends DADevice
    implements IDAArrayHelperProvider, IConnectionStateListener
{
    
    /**
     * Default timeout handed to transactions. It is the floor when no timeout provider gives a
     * larger value, and it is the duration reported when rate measurement fails.
     */
    protected static final int DEFAULT_TIMEOUT = 2000;

    private static final Logger LOG = Logger.getLogger(AbstractDeviceImpl.class.getName());
    
    /**
     * Argument and result layouts for the access mode change request, built once and shared by all
     * devices: a struct of a signed NewMode and an unsigned Password, and a single boolean answer.
     */
    private static final IStructType ACCESSHELPER_ARGUMENT_TYPE;
    private static final IBasicTypeType ACCESSHELPER_RESULT_TYPE;
    
    static
    {
        // The element order NewMode then Password defines the layout that AccessModeHelper fills
        // by child name and serializes.
        ACCESSHELPER_ARGUMENT_TYPE = new StructType.Builder().element(
                new BasicTypeType.Builder(new SIntType.Builder().build()).name("NewMode").build()).element(
                        new BasicTypeType.Builder(new UDIntType.Builder().build()).name("Password").build()).build();
        ACCESSHELPER_RESULT_TYPE = new BasicTypeType.Builder(new BooleanType.Builder().build()).build();
    }

    private final IDAArrayHelper m_arrayHelper = new ArrayHelper();
    private final AccessModeHelper m_accessModeHelper = new AccessModeHelper();
    
    // it would be good to remove the "protected" out of the following fields:
    protected DAUserLevel m_currentUserLevel;
    /**
     * Must be set through setLoginProvider before login, obtainExclusiveAccess or
     * releaseExclusiveAccess is called, since those use it without a null check.
     */
    protected ILoginProvider m_loginProvider;
    /**
     * Password of the current level. It is kept after a successful login so that
     * obtainExclusiveAccess and AccessModeHelper can resend it, and logout clears it to null.
     */
    protected String m_password;
    /**
     * True only between a successful obtainExclusiveAccess and the next releaseExclusiveAccess or
     * logout.
     */
    protected boolean m_hasExclusiveAccess;

    /**
     * Counter for device UIDs, seeded with a random long so IDs differ between runs; nextUID hands
     * out consecutive values from it.
     */
    private static long ms_nextUID = new Random().nextLong();
    private final Long m_uid;
    private final IDeviceContext m_context;
    private IConnection m_connection;
    private final ISerializer m_serializer;
    private final TransferRate m_transferRate;

    /**
     * logout runs before any other field is set and only resets the login fields.
     * m_currentUserLevel is still null at that point, so no user level event is fired. The device
     * registers itself as a state listener so that connection changes become online events, and it
     * marks the context online.
     */
    public AbstractDeviceImpl(IDeviceContext context)
    {
        m_uid = nextUID();
        logout();
        initialize(new ItemFactory(this, context, context.getRefreshController()));
        m_context = context;
        m_connection = m_context.getConnection();
        m_connection.addStateChangedListener(this);
        m_context.setOnlineState(true);
        m_serializer = m_context.getSerializer();
        m_transferRate = new TransferRate(new TransferRate.MeasureProcedureImpl());
    }
    
    /**
     * Creates a device whose items are created by the given factory.
     * It does not register itself as connection state listener.
     */
    AbstractDeviceImpl(IDeviceContext context, final IDAItemFactory factory)
    {
        m_uid = nextUID();
        logout();
        initialize(factory);
        m_context = context;
        m_connection = m_context.getConnection();
        
        // Without listener registration, online events for a device built this way come only from
        // setOnlineState.
        m_context.setOnlineState(true);
        m_serializer = m_context.getSerializer();
        m_transferRate = new TransferRate(new TransferRate.MeasureProcedureImpl());
    }
    
    public void setLoginProvider(ILoginProvider loginProvider)
    {
        m_loginProvider = loginProvider;
    }
    
    
    @Override
    public InputStream getCID()
    {
        throw new UnsupportedOperationException("NIY - Not implemented yet");
    }
    

    /**
     * Returns 0 when the connection is not ONLINE or the pool is null, so callers get no estimate
     * rather than an exception. The rate is measured over the transaction pool on the first call
     * that finds it uninitialized, and later calls reuse it. A MeasurementFailedException yields
     * DEFAULT_TIMEOUT (2000) instead of a computed value, while other throwables propagate
     * unchanged.
     */
    public int getExpectedTransferDuration(CommunicationLoadClassification classification)
    {
        if (m_connection.getState() != IConnection.State.ONLINE)
        {
            LOG.info("Can not measure transfer duration on non-online connection.");
            return 0;
        }

        if (m_context.getTransactionPool() == null)
        {
            LOG.info("Can not measure transfer duration on non-initialized connection.");
            return 0;
        }
        if (!m_transferRate.isInitialized())
        {
            try
            {
                m_transferRate.measureTransferRate(m_context.getTransactionPool());
            }
            catch (MeasurementFailedException e)
            {
                return DEFAULT_TIMEOUT;
            }
            catch (Throwable t)
            {
                throw t;
            }
            LOG.log(Level.FINER, "measured transfer rate: " + m_transferRate.getValue());
        }
        
        return m_transferRate.getExpectedTransferDuration(classification);
    }
    
    /**
     * Looks the name up in the base class. When the found variable's own name differs from the
     * requested one, a second lookup by its own name decides the result. Returns null when the
     * first lookup finds nothing.
     */
    @Override
    public IDAVariable getVariable( String name )
    {
        IDAVariable var = super.getVariable(name);
        
        if( var != null )
        {
            if( var.getName().equals(name) )
            {
                return var;
            }
            else
            {
                // variable was found under a differing name, look it up by its own name
                return super.getVariable( var.getName() );
            }
        }
        // variable was not found
        return null;
    }

    /**
     * Same two-step lookup as getVariable, applied to methods.
     */
    @Override
    public IDAMethod getMethod( String name )
    {
        IDAMethod method = super.getMethod(name);
        
        if( method != null )
        {
            if( method.getName().equals(name) )
            {
                return method;
            }
            else
            {
                // method was found under a differing name, look it up by its own name
                return super.getMethod( method.getName() );
            }
        }
        // method was not found
        return null;
    }
    
    /**
     * Same two-step lookup as getVariable, applied to events.
     */
    @Override
    public IDAEvent getEvent( String name)
    {
        IDAEvent event = super.getEvent(name);
        
        if( event != null )
        {
            if( event.getName().equals(name) )
            {
                return event;
            }
            else
            {
                // event was found under a differing name, look it up by its own name
                return super.getEvent( event.getName() );
            }
        }
        // event was not found
        return null;
    }
    
    /**
     * Returns a fresh view on each call. Both values are read from the context's device info when
     * they are queried, not when the view is created, and the display info has the form "name /
     * version".
     */
    @Override
    public IDAChannelInfo getChannelInfo()
    {
        return new IDAChannelInfo()
        {
            @Override
            public String getHubAddress()
            {
                return HubAddress.create( m_context.getDeviceInfo().getHubAddress() ).toString();
            }
            
            @Override
            public String getDisplayInfo()
            {
                return m_context.getDeviceInfo().getDeviceIdent().getName() + " / " +
                    m_context.getDeviceInfo().getDeviceIdent().getVersion();
            }
        };
    }
    
    @Override
    public IDALegacyMethodRegister getMethodRegister()
    {
        throw new UnsupportedOperationException("NIY - Not implemented yet");
    }
    
    @Override
    public Long getUID()
    {
        return m_uid;
    }
    
    @Override
    public DAUserLevel getUserLevel()
    {
        return m_currentUserLevel;
    }
    
    /**
     * Online requires the connection to report ONLINE and the context flag set through
     * setOnlineState to be true; if either is false, the device is offline.
     */
    @Override
    public boolean isOnline() 
    {
        return (m_connection.getState() == IConnection.State.ONLINE) && m_context.getOnlineState();
    }
    
    /**
     * Change the online state of this device.
     * 
     * @param newOnlineState
     *          true  - ONLINE
     *          false - OFFLINE
     */
    public void setOnlineState(final boolean newOnlineState)
    {
        // Firing only on an actual change avoids duplicate online events when the same state is
        // set twice.
        if (newOnlineState != m_context.getOnlineState()) {
            m_context.setOnlineState(newOnlineState);
            fireOnlineChanged(m_context.getOnlineState());
        }
    }

    /**
     * Always rejected, whatever mode is passed.
     */
    @Override
    public void setDeviceMode(final DADeviceMode mode) throws DAException
    {
        throw new DAException(
                "The \"notifyModeChange\" method is not accessible for CoLa A/B devices.");
    }    
    
    /**
     * Takes one of two paths depending on the login provider. With a password check, the password
     * is only verified, except that ODSeries accepts OPERATOR with no check. Otherwise the
     * device's access mode is switched as a test and then set back to the level held before the
     * call, even when an exception occurs. On success the new level and password are stored, and
     * an event fires only if the level changed.
     */
    @Override
    public boolean login(final DAUserLevel userLevel, final String password) throws DAException
    {
        final boolean result;
        final DAUserLevel previousLevel = m_currentUserLevel;
        
        if (m_loginProvider.hasCheckPassword())
        {
            // For an IOLink connection the level becomes OPERATOR before the check. Because IOLink
            // is not ODSeries, the check below still runs, and a failed check resets the level to
            // previousLevel.
            if (m_connection instanceof IOLinkConnection && userLevel == DAUserLevel.OPERATOR)
            {
                m_currentUserLevel = DAUserLevel.OPERATOR;
            }
            
            if (m_connection instanceof ODSeriesConnection && userLevel == DAUserLevel.OPERATOR)
            {
                m_currentUserLevel = DAUserLevel.OPERATOR;
                result = true;
            }
            else
            {
                result = m_loginProvider.checkPassword(userLevel, password);
                if (!result)
                {
                    m_currentUserLevel = previousLevel;
                }
            }
        }
        else
        {
            try
            {
                // setAccessMode's answer is the login result. The finally block restores the mode
                // for m_currentUserLevel, which still holds the old level here, so a successful
                // login leaves the device in the previous mode until obtainExclusiveAccess
                // switches it.
                result = m_loginProvider.setAccessMode(userLevel, password);
            }
            finally
            {
                // restore the access mode of the current user level
                if (DAUserLevel.RUN.equals(m_currentUserLevel))
                {
                    m_loginProvider.run();
                }
                else
                {
                    m_loginProvider.setAccessMode(m_currentUserLevel, m_password);
                }
            }
        }

        if (result)
        {
            if (!userLevel.equals(previousLevel))
            {
                // The event fires before m_currentUserLevel changes, so listeners calling
                // getUserLevel during it still see the previous level.
                fireUserLevelChanged(userLevel);
            }
            m_currentUserLevel = userLevel;
            m_password = password;
        }

        return result;
    }

    @Override
    public void logout()
    {
        // Fires a RUN event only when a level other than RUN was set; the null check covers the
        // calls from the constructors. Logout also drops exclusive access without asking the login
        // provider and without firing an exclusive access event.
        if((m_currentUserLevel != null) && !DAUserLevel.RUN.equals(m_currentUserLevel))
        {
            this.fireUserLevelChanged(DAUserLevel.RUN);
        }
        m_currentUserLevel = DAUserLevel.RUN;
        m_password = null;
        m_hasExclusiveAccess = false;
    }
    
    /**
     * Requires a login above RUN, and a call made while access is already exclusive returns at
     * once. The device's access mode is switched to the stored level and password, except for an
     * ODSeries connection at OPERATOR, where no device request is made. Listeners hear about the
     * change only after success.
     */
    @Override
    public void obtainExclusiveAccess() throws DAException
    {
        if (DAUserLevel.RUN.equals(m_currentUserLevel))
        {
            throw new DAAccessException();
        }

        if (m_hasExclusiveAccess)
        {
            return;
        }

        if ((!(m_connection instanceof ODSeriesConnection) ||
             (m_currentUserLevel != DAUserLevel.OPERATOR)))
        {
            if (!m_loginProvider.setAccessMode(m_currentUserLevel, m_password))
            {
                throw new DAAccessException();
            }
        }

        m_hasExclusiveAccess = true;
        fireExclusiveAccessChanged(true);
    }

    /**
     * Reads all variables in one transaction and returns nodes in the same order as the input
     * list. An empty list returns an immutable empty list without touching the connection. Every
     * entry must resolve through getVariable to a VariableImpl. The timeout is the largest of
     * DEFAULT_TIMEOUT and every provider value; for example, provider values 500 and 5000 give
     * 5000.
     */
    public List<IDANode> read(final List<IDAVariable> list) throws DAException
    {
        final int size = list.size();
        if (size == 0)
        {
            return Collections.emptyList();
        }

        final ITransactionPool pool = getContext().getTransactionPool();
        if (pool == null)
        {
            throw new DAConnectionException("Disconnected.");
        }
        
        
        ItemIdentifier[] indices = new ItemIdentifier[size];
        
        int timeout = DEFAULT_TIMEOUT;
        for (int i = 0; i < size; ++i)
        {
            IDAVariable da = list.get(i);
            VariableImpl impl = (VariableImpl) getVariable(da.getName());
            
            indices[i] = impl.getIdentifier(impl.getVariableType().getVariableIndex() );
            if (getContext().getTimeoutProvider() != null)
            {
                final int providerTimeout = getContext().getTimeoutProvider().getReadVariableTimeout(this,
                        da.getName(),
                        DEFAULT_TIMEOUT);
                if (providerTimeout > timeout)
                {
                    timeout = providerTimeout;
                }
            }
        }

        ITransaction transaction = pool.getReadVariablesTransaction(indices, timeout);
        if (LOG.isLoggable(Level.FINEST))
        {
            final StringBuffer buffer = new StringBuffer("Execute ReadVariablesTransaction for indices:\n");
            for (int i = 0; i < size; ++i)
            {
                buffer.append("    Index["+i+"] = " + indices[i] + "\n");
            }
            LOG.log(Level.FINEST, buffer.toString());
        }
        
        List serializedData = transaction.execute();
        // A result list that fails Util.isValid for the expected count is turned into the
        // exception that Util.buildException builds from it.
        if (!Util.isValid(serializedData, size))
        {
            throw Util.buildException(serializedData);
        }

        final List<IDANode> result = new ArrayList<IDANode>();
        for (int i = 0; i < size; ++i)
        {
            // Each result is copied into its own buffer and decoded with the variable's type, and
            // a type that carries a default value also passes that value to the node factory. A
            // SerializerException aborts the whole read as DAInvalidTypeException, and nodes
            // already decoded are discarded.
            final ByteBuffer buffer = new ByteBuffer();
            ((RegularResult) serializedData.get(i)).getDataInto(buffer);
            VariableImpl variableImpl = 
                    (VariableImpl) getVariable(list.get(i).getName());
                
            try{
                IVariableType variable = variableImpl.getVariableType();
                result.add((variable.hasDefaultValue()) ?
                    getContext().getNodeFactory().createNode(variable.getType(), buffer, getContext().getSerializer(), variable.getDefaultValue()) :
                    getContext().getNodeFactory().createNode(variable.getType(), buffer, getContext().getSerializer()));
            } catch (SerializerException e)
            {
                throw new DAInvalidTypeException(e);
            }
        }
        
        return result;
    }

    /**
     * Mirrors obtainExclusiveAccess. RUN is refused, and a device that is not exclusive returns at
     * once. Giving up access means asking the login provider to return the device to run mode, and
     * only a true answer clears the flag and fires the event.
     */
    @Override
    public void releaseExclusiveAccess() throws DAException
    {
        if (DAUserLevel.RUN.equals(m_currentUserLevel))
        {
            throw new DAAccessException();
        }

        if (!m_hasExclusiveAccess)
        {
            return;
        }

        if (!m_loginProvider.run())
        {
            throw new DAAccessException();
        }

        m_hasExclusiveAccess = false;
        fireExclusiveAccessChanged(false);
    }

    @Override
    public boolean hasExclusiveAccess()
    {
        return m_hasExclusiveAccess;
    }
    
    public IDeviceContext getContext()
    {
        return m_context;
    }

    @Override
    public IDAArrayHelper getArrayHelper()
    {
        return m_arrayHelper;
    }
    
    @Override
    public IDAFlexArrayHelper getFlexArrayHelper(IDANode node) throws DAInvalidTypeException
    {
        return new FlexArrayHelper(node);
    }
    
    public IAccessModeHelper getAccessModehelper()
    {
        return m_accessModeHelper;
    }
    
    public IConnection getConnection()
    {
        return m_connection;
    }
    
    /**
     * Based on the UID, which is fixed per instance, so it agrees with the identity equality in
     * equals.
     */
    @Override
    public int hashCode()
    {
        return this.getUID().intValue();
    }
        
    /**
     * Levels 0 and 1 are always included, followed by those from the device description, and the
     * whole array is sorted ascending. For example, a definition listing 4 and 3 gives [0, 1, 3,
     * 4]. Duplicates are kept, so a definition that contains 1 yields it twice.
     */
    @Override
    protected int[] getListOfUserLevels()
    {
        IUserLevelDefinition ulDef = m_context.getDescription().getUserLevelDefinition();
        int[] result = new int[ulDef.listUserLevels().size()+2];
        result[0] = 0;
        result[1] = 1;
        int index = 2;
        Iterator<Integer> iterator = ulDef.listUserLevels().iterator();
        while (iterator.hasNext())
        {
        	result[index] = iterator.next().intValue();
        	++index;
        }
        
        Arrays.sort(result);
        return result;
    }
    
    /**
     * The finally block increments after the return value has been taken, so each call gets the
     * current value and leaves the next one for the following call; on overflow the long wraps
     * around.
     */
    private static long nextUID()
    {
        try
        {
            return ms_nextUID;
        }
        finally
        {
            ++ms_nextUID;
        }
    }
    
    /**
     * Only transitions into OFFLINE or ONLINE fire events, and other states or repeated states are
     * ignored. This leaves the context's online flag untouched.
     */
    @Override
    public void connectionStateChanged(IConnection.State oldState, IConnection.State newState)
    {        
        if (oldState != newState)
        {
            if (newState == IConnection.State.OFFLINE)
            {
                fireOnlineChanged(false);
            }
            else if (newState == IConnection.State.ONLINE)
            {
                fireOnlineChanged(true);
            }
        }
    }

    /**
     * Sorts jobs by type and builds one operation per type. The operations run in a single
     * transaction sequence in a fixed order: write variables, read variables, write files, read
     * files. The sequence asks for elevated handling when any written variable or file has a level
     * above RUN. The timeout is collected from write variable jobs only but is used for both
     * variable operations. Unknown job types throw IllegalArgumentException before any transfer,
     * and the given collection is returned as is.
     */
    @Override
    public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs,
                                                    DAProgressListener progressListener)
        throws DAException
    {
        final List<IDAWriteVariableJob> writeVariableJobs = new ArrayList<IDAWriteVariableJob>();
        final List<IDAReadVariableJob> readVariableJobs = new ArrayList<IDAReadVariableJob>();
        final List<IDAReadFileJob> readFileJobs = new ArrayList<IDAReadFileJob>();
        final List<IDAWriteFileJob> writeFileJobs = new ArrayList<IDAWriteFileJob>();

        boolean containsUserlevel3Variable = false;
        int timeout = DEFAULT_TIMEOUT;

        /*
         * Now add all the jobs in the correct list
         */
        for (IDAJob job : jobs)
        {
            if (job instanceof IDAWriteVariableJob)
            {
                IDAWriteVariableJob writeVariableJob = (IDAWriteVariableJob)job;
                DAUserLevel userLevel = writeVariableJob.getVariable().getUserLevel();
                if (userLevel == DAUserLevel.READONLY)
                {
                    // Writes to READONLY variables are still sent; only a warning is logged here.
                    LOG.warning("Attempt to write readonly variable: "+writeVariableJob.getVariable().getName()+". This will lead to an error on the device.");
                }
                containsUserlevel3Variable = containsUserlevel3Variable | (userLevel.compareTo(DAUserLevel.RUN) > 0);

                timeout = calculateTimeout(writeVariableJob, timeout);

                writeVariableJobs.add(writeVariableJob);
            }
            else if (job instanceof IDAReadVariableJob)
            {
                IDAReadVariableJob readVariableJob = (IDAReadVariableJob)job;
                readVariableJobs.add(readVariableJob);
            }
            else if (job instanceof IDAWriteFileJob)
            {
                IDAWriteFileJob writeFileJob = (IDAWriteFileJob)job;
                containsUserlevel3Variable = containsUserlevel3Variable | (writeFileJob.getFile().getUserLevel().compareTo(DAUserLevel.RUN) > 0);
                writeFileJobs.add(writeFileJob);
            }
            else if (job instanceof IDAReadFileJob)
            {
                IDAReadFileJob readFileJob = (IDAReadFileJob)job;
                readFileJobs.add( readFileJob );
            }
            else
            {
                throw new IllegalArgumentException("The job of the type: "+job.getClass().getSimpleName()+" is unsupported");
            }
        }

        VariableDownloadOperation downloadVariables = new VariableDownloadOperation(writeVariableJobs, timeout, progressListener);
        VariableUploadOperation uploadVariables = new VariableUploadOperation(readVariableJobs, timeout, progressListener);

        FileDownloadOperation downloadFiles = new FileDownloadOperation(writeFileJobs, progressListener);
        FileUploadOperation uploadFiles = new FileUploadOperation(readFileJobs, progressListener);
        
        /*
         * Now try to get a ITransactionSequence and execute all transactions...
         */
        ITransactionPool transactionPool;
        transactionPool = getContext().getTransactionPool();
        
        if (transactionPool == null)
        {
            throw new DAConnectionException("Disconnected.");
        }
        
        // The sequence itself uses DEFAULT_TIMEOUT. endSequence runs in finally, so the sequence
        // is closed even when an operation throws, and serializer and Napi4 errors are rethrown as
        // DA exceptions that carry only their message.
        ITransactionSequence sequence = transactionPool.getTransactionSequence(DEFAULT_TIMEOUT, containsUserlevel3Variable);
        try
        {
            sequence.beginSequence();
            downloadVariables.doDownload(sequence, this);
            uploadVariables.doUpload(sequence, this);

            downloadFiles.doDownload(sequence, this);
            uploadFiles.doUpload(sequence, this);
        }
        catch (SerializerException ex)
        {
            throw new DAInvalidTypeException(ex.getMessage());
        }
        catch (Napi4Exception ex)
        {
            throw new DAException(ex.getMessage());
        }
        finally
        {
            sequence.endSequence();
        }
        
        return jobs;
    }

    /**
     * Returns the larger of the running timeout and the provider's value for this write, passing
     * the value to the provider as an unmodifiable node. Without a provider the running timeout is
     * returned unchanged; for example, a running 3000 and a provider value of 2500 give 3000.
     */
    private int calculateTimeout(IDAWriteVariableJob writeVariableJob, int timeout)
    {
        int resultTimeout = timeout;
        if (getContext().getTimeoutProvider() != null)
        {
            int providerTimeout = getContext().getTimeoutProvider().getWriteVariableTimeout(this,
                    writeVariableJob.getVariable().getName(),
                    getContext().getNodeFactory().unmodifiableNode(writeVariableJob.getValue()),
                    DEFAULT_TIMEOUT);
            if (providerTimeout > timeout)
            {
                resultTimeout = providerTimeout;
            }
        }
        return resultTimeout;
    }

    /**
     * Identity equality, so two distinct device instances are never equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        return obj == this;
    }

    /**
     * returns if this device is a cola A/B device and therefore "castable" to a {@link DeviceImpl} via {@link #toColaABDevice()}.
     * @return true if it can be casted, otherwise false
     */
    public abstract boolean isColaABDevice();

    /**
     * returns if this device is a cola 2 device and therefore "castable" to a {@link Cola2DeviceImpl} via {@link #toCola2Device()}.
     * @return true if it can be casted, otherwise false
     */
    public abstract boolean isCola2Device();
    
    /**
     * ask if this Device is accessed synchronously
     * @return always true
     */
    @Override
    public boolean isSynchron()
    {
        return true;
    }
    
    public abstract DeviceImpl toColaABDevice();
    
    public abstract Cola2DeviceImpl toCola2Device();
    
    /**
     * Supplies the transaction layer with the login request body and interprets the reply, reading
     * the outer device's current level and password at call time. Both methods log errors instead
     * of throwing. On failure the argument buffer may be left incomplete, or the result is
     * reported as false.
     */
    final class AccessModeHelper implements IAccessModeHelper
    {
        @Override
        public void getLoginArgumentsInto(ByteBuffer buffer)
        {
            try
            {
                IDANode node = AbstractDeviceImpl.this.m_context.getNodeFactory().createNode(ACCESSHELPER_ARGUMENT_TYPE);
                node.getChild("NewMode").setNumber((byte) m_currentUserLevel.intValue());
                // Level 1 sends a password of 0 instead of a hash; every other level sends
                // Util.calcMD5 of the stored password.
                if (1 == m_currentUserLevel.intValue())
                {
                    node.getChild("Password").setNumber(0);
                }
                else
                {
                    node.getChild("Password").setNumber(Util.calcMD5(m_password));
                }

                AbstractDeviceImpl.this.m_serializer.serialize(node, buffer, ACCESSHELPER_ARGUMENT_TYPE);
            }
            catch (DAException e)
            {
                LOG.log(Level.SEVERE, e.toString());
            }
            catch (SerializerException e)
            {
                LOG.log(Level.SEVERE, e.toString());
            }
        }
    
        @Override
        public boolean evaluateLoginResult(ByteBuffer buffer)
        {
            try
            {
                // The reply is decoded as a single boolean, and its value is the login result.
                IDANode result = AbstractDeviceImpl.this.m_context.getNodeFactory().createNode(ACCESSHELPER_RESULT_TYPE);
                AbstractDeviceImpl.this.m_serializer.deserialize(buffer, result, ACCESSHELPER_RESULT_TYPE);
                
                return result.getBoolean();
            }
            catch (DAException e)
            {
                LOG.log(Level.SEVERE, e.toString());
            }
            catch (SerializerException e)
            {
                LOG.log(Level.SEVERE, e.toString());
            }
            return false;
        }
    }
}

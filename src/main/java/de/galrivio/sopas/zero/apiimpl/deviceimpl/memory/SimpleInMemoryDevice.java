/*
 * Emulates a device entirely in memory. Variables, files, events, methods and conditions are built
 * on demand by an InMemoryItemFactory from the device description and cached by name, so repeated
 * lookups return the same object and therefore the same stored value. executeJobs applies
 * write-variable and write-file jobs directly to those items and records a success or failure
 * result on each job instead of throwing. Login and logout only change the user level that is
 * reported, and the connection queries describe a device that is always online and synchronous.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.deviceapi.DAJobResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimpleInMemoryDevice implements IDADevice
{
    /**
     * Five plain HashMaps with no locking; an entry stays cached for the whole lifetime of the
     * device.
     */
    private final Map<String, IDAVariable> m_variableCache = new HashMap<>();
    private final Map<String, IDAFile> m_fileCache = new HashMap<>();
    private final Map<String, IDACondition> m_conditionCache = new HashMap<>();
    private final Map<String, IDAMethod> m_methodCache = new HashMap<>();
    private final Map<String, IDAEvent> m_eventCache = new HashMap<>();
    
    /**
     * A single register for the device's lifetime, so argument and result values persist across
     * getMethodRegister calls.
     */
    private final IDALegacyMethodRegister m_legacyMethodRegister = new InMemoryMethodRegister();
    private final IDAItemFactory m_itemFactory;
    private DAUserLevel m_currentUserLevel;
    
    public SimpleInMemoryDevice(IDeviceDescription deviceDescription) throws IOException
    {
        // Big-endian is the default target byte order.
        this(deviceDescription, ByteOrder.BIG_ENDIAN);
    }
    
    public SimpleInMemoryDevice(IDeviceDescription deviceDescription, ByteOrder targetByteOrder) throws IOException
    {
        m_itemFactory = new InMemoryItemFactory(deviceDescription, targetByteOrder);
        // Starts at RUN, the same level that logout restores.
        m_currentUserLevel = DAUserLevel.RUN;
    }

    @Override
    public IDAChannelInfo getChannelInfo()
    {
        // Builds a new anonymous info object on every call.
        return new IDAChannelInfo()
        {
            @Override
            public String getHubAddress()
            {
                return "";
            }
            @Override
            public String getDisplayInfo()
            {
                return "In Memory Device";
            }
        };
    }

    @Override
    public IDAVariable getVariable(String name)
    {
        // Uses containsKey rather than a null check, so a factory that returns null for a name
        // gets that null cached and is never asked about the name again; for example, a first
        // getVariable("x") creates and stores the variable, and a second call returns that same
        // object.
        if(!m_variableCache.containsKey(name))
        {
            m_variableCache.put(name, m_itemFactory.createVariable(name));
        }
        return m_variableCache.get(name);
    }

    @Override
    public IDAFile getFile(String name)
    {
        if(!m_fileCache.containsKey(name))
        {
            m_fileCache.put(name, m_itemFactory.createFile(name));
        }
        return m_fileCache.get(name);
    }
    
    @Override
    public IDAEvent getEvent(String name)
    {
        if(!m_eventCache.containsKey(name))
        {
            m_eventCache.put(name, m_itemFactory.createEvent(name));
        }
        return m_eventCache.get(name);
    }

    @Override
    public IDAMethod getMethod(String name)
    {
        if(!m_methodCache.containsKey(name))
        {
            m_methodCache.put(name, m_itemFactory.createMethod(name));
        }
        return m_methodCache.get(name);
    }

    @Override
    public IDACondition getCondition(String name)
    {
        if(!m_conditionCache.containsKey(name))
        {
            m_conditionCache.put(name, m_itemFactory.createCondition(name));
        }
        return m_conditionCache.get(name);
    }

    @Override
    public IDALegacyMethodRegister getMethodRegister()
    {
        return m_legacyMethodRegister;
    }

    @Override
    public List<DAUserLevel> getUserLevels()
    {
        // A fixed list of eight levels that does not depend on the device description;
        // Arrays.asList returns a list whose size cannot change.
        return Arrays.asList(new DAUserLevel[] {DAUserLevel.AUTHORIZEDCLIENT, DAUserLevel.DEVELOPER, DAUserLevel.MAINTENANCE, DAUserLevel.OPERATOR, DAUserLevel.PRODUCTION, DAUserLevel.RUN, DAUserLevel.SERVICE, DAUserLevel.SICKSERVICE});
    }

    @Override
    public DAUserLevel getUserLevel()
    {
        return m_currentUserLevel;
    }

    @Override
    public boolean login(DAUserLevel userLevel, String password) throws DAException
    {
        // The password is never checked: every level is accepted and reported by getUserLevel
        // until logout.
        m_currentUserLevel = userLevel;
        return true;
    }

    @Override
    public void logout()
    {
        m_currentUserLevel = DAUserLevel.RUN;
    }

    @Override   
    public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener) throws DAException
    {
        // Jobs run one after another in the collection's iteration order; a job of any other type
        // is passed over and gets no result set.
        for (IDAJob job : jobs)
        {
            if(job instanceof IDAWriteVariableJob)
            {
                IDAWriteVariableJob variableJob = (IDAWriteVariableJob) job;
                try
                {
                    // A DAException from the write becomes the job's failure result; on success
                    // the result carries a null exception.
                    variableJob.getVariable().write(variableJob.getValue());
                    ((DAWriteVariableJob) variableJob).setResult(new DAJobResult(null));
                }
                catch (DAException e)
                {
                    ((DAWriteVariableJob) variableJob).setResult(new DAJobResult(e));
                }
            }
            else if(job instanceof IDAWriteFileJob)
            {
                IDAWriteFileJob fileJob = (IDAWriteFileJob) job;
                try
                {
                    // Try-with-resources closes the output stream even when a read or write fails,
                    // and an IOException thrown while closing also ends up as the job's failure
                    // result.
                    try (OutputStream outputStream = fileJob.getFile().createOutputStream())
                    {
                        byte[] data = new byte[16384];
                        int bytesRead;
                        // read returns -1 at end of stream and may fill only part of the
                        // 16384-byte chunk, so only bytesRead bytes are written each pass.
                        while((bytesRead = fileJob.getInputStream().read(data)) != -1)
                        {
                            outputStream.write(data, 0, bytesRead);
                        }
                    }
                    ((DAWriteFileJob) fileJob).setResult(new DAJobResult(null));
                }
                catch (IOException e)
                {
                    ((DAWriteFileJob) fileJob).setResult(new DAJobResult(e));
                }
            }
        }
        // Returns the same collection it was given; outcomes are reported only through the results
        // set on those job objects.
        return jobs;
    }

    @Override
    public void addDeviceListener(DADeviceListener listener)
    {
        
    }

    @Override
    public InputStream getCID()
    {
        return null;
    }

    @Override
    public Long getUID()
    {
        return null;
    }

    @Override
    public boolean hasExclusiveAccess()
    {
        return false;
    }

    @Override
    public boolean isOnline()
    {
        // Constant: this device has no connection state that could change.
        return true;
    }

    @Override
    public boolean isSynchron()
    {
        return true;
    }

    @Override
    public void obtainExclusiveAccess() throws DAException
    {
        
    }

    @Override
    public void releaseExclusiveAccess() throws DAException
    {
        
    }

    @Override
    public void removeDeviceListener(DADeviceListener listener)
    {
        
    }

    @Override
    public void setDeviceMode(DADeviceMode mode) throws DAException
    {
        
    }
}

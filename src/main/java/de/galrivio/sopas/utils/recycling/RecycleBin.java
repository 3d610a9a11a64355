package de.galrivio.sopas.utils.recycling;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyceBin works as a pool for one specific class.
 * Provides methods to put instances into the RecyceBin for being reused later and
 * to get an instance from the RecyceBin created previously.
 * The Poolsize is limited; the pool is cleared when it is full and a further
 * instance is put into it.
 */
public final class RecycleBin
{

	/**
	 * clazzID must lie in 0..MAX_CLAZZ_ID-1; one bin is created lazily per ID and then reused.
	 */
	public static final synchronized RecycleBin getInstance(int clazzID) {
		
		if (ms_instances[clazzID] == null) {
			
			ms_instances[clazzID] = new RecycleBin(clazzID);
		}
		return ms_instances[clazzID];
	}


	/**
	 * Returns the next instance in the RecyceBin.
	 * Creates a new instance if the RecyceBin is empty.
	 *
	 * @return IRecycleable
	 */
	public IRecycleable getObject(int clazzID) {
		
		// The argument is ignored; this bin's own class ID decides what gets created.
		return getObject();
	}
	
	
	public synchronized IRecycleable getObject() {

		// getCnt counts every request, missCnt only those the pool could not serve.
		m_getCnt++;
		IRecycleable result = lookup();
		if (result == null) {
			
			m_missCnt++;
			// The factory is loaded on the first miss only, so a bin that is always hit never
			// loads it.
			if (m_factory == null) {
			    
				createFactory();
			}
			result = m_factory.createInstance(m_klazzID);
		}
		return result;
	}


	/**
	 * Puts the instance into the RecyceBin.
	 *
	 * @param	obj		instance to be put into the pool
	 */
	public synchronized void putObject(IRecycleable obj)
	{
		// When full, all POOL_CAPACITY (16) pooled objects are dropped before adding, so the pool
		// never holds more than 16.
		if (m_pool.size() >= RecycleBin.POOL_CAPACITY) {
			
			m_pool.clear();
		}
		m_pool.add(obj);
		m_putCnt++;
	}

	
	/**
	 * Prints the size and the usage counters of the RecycleBin
	 * 
	 * @param	out		stream for printing the stats
	 */
	public synchronized void printStatistics(PrintStream out) {
	
		out.println("size = " + m_pool.size());
		out.println("putCnt = " + m_putCnt);
		out.println("getCnt = " + m_getCnt);
		out.println("missCnt = " + m_missCnt);		
	}
	


	/**
	 * RecyceBins are only accessed through getInstance() static method.
	 *
	 * @param	klazzID	      class ID of the pooled instances
	 */
	private RecycleBin(int klazzID) {

		m_klazzID = klazzID;
		m_pool = new ArrayList<IRecycleable>(POOL_CAPACITY);
	}


	
	private final void createFactory() {

		// The factory class is found by name and built reflectively; any failure, including an
		// unknown ID, ends up as InstantiationError.
		String factoryClassName = FACTORY_DIRECTORY.get(m_klazzID);
		try {
			
			m_factory = (IRecycleableFactory<IRecycleable>)Class.forName(factoryClassName).newInstance();
		} catch(Exception ex) {
			
			throw new InstantiationError("Can't load IRecycleable factory for klazz ID " + m_klazzID + " ["+ factoryClassName + "]");
		}
	}


	private IRecycleable lookup() {

		IRecycleable obj = null;
		// Takes from the end, so removal shifts nothing and the most recently put object is reused
		// first.
		int idx = m_pool.size()-1;
		if (idx >= 0) {
		
			obj = m_pool.get(idx);
			m_pool.remove(idx);
			// Objects are reset when taken out, not when put in.
			obj.reset();
		}
		return obj;
	}
	
	
	void clear() {
		
		m_pool.clear();
	}
	
	List<IRecycleable> getContent() {
		
		// Read-only view of the live pool, so later puts and gets show through it.
		return Collections.unmodifiableList(m_pool);
	}
	
	
	private IRecycleableFactory<IRecycleable> m_factory = null;
	
	private final static int POOL_CAPACITY = 16;
	
	private final int m_klazzID;

	private final ArrayList<IRecycleable> m_pool; 
	
	private int m_getCnt;
	private int m_missCnt;
	private int m_putCnt;

	private final static Map<Integer, String> FACTORY_DIRECTORY;
	static {
		Map<Integer, String> m = new HashMap<Integer, String>();
		String RECYCLEABLE_FACTORY_NAME = RecycleableFactory.class.getName();
		m.put(IRecycleable.CLAZZ_BYTEBUFFER, 	    RECYCLEABLE_FACTORY_NAME);
		m.put(IRecycleable.CLAZZ_RLIST, 	  		RECYCLEABLE_FACTORY_NAME);
		m.put(IRecycleable.CLAZZ_RSTRINGBUFFER, 	RECYCLEABLE_FACTORY_NAME);
		// This factory is loaded by name only, so this package does not depend on its class at
		// compile time.
		m.put(IRecycleable.CLAZZ_NAPI4_MESSAGE,		"de.galrivio.sopas.communication.sync.napi4.RecycleableFactory");
		FACTORY_DIRECTORY = Collections.unmodifiableMap(m); 
	};
	
	private static RecycleBin[] ms_instances = new RecycleBin[IRecycleable.MAX_CLAZZ_ID];
};

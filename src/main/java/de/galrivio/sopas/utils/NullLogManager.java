package de.galrivio.sopas.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This log manager can be used to suppress log output to get a clean terminal
 * window. Only the loggers listed by name in the file <code>logger.list</code>
 * print their output to {@link System#out}.
 */
public final class NullLogManager extends LogManager {

  private static final String GLOBAL_LOGGER = "global";
  private static final String POOR_LOGGER_LIST = "logger.list";

  private final NullLogger m_nullLogger = new NullLogger();
  private final Map<String, PoorLogger> m_poorLoggers;

  /**
   * Configures this class statically (no global configuration file) and creates
   * the logger instances.
   */
  public NullLogManager() {
    super();

    m_poorLoggers = createPoorLoggers(System.out);
  }

  /**
   * Reads the logger names from the logger list file and creates a printing
   * logger for each of them.
   * 
   * @param out
   *          The stream the created loggers print to
   * @return The loggers by name, or an empty map if the file cannot be read
   */
  private Map<String, PoorLogger> createPoorLoggers(final PrintStream out) {
    try {
      final BufferedReader br = new BufferedReader(new FileReader(POOR_LOGGER_LIST));
      final HashMap<String, PoorLogger> loggers = new HashMap<String, PoorLogger>();
      while (true) {
        final String name = br.readLine();
        if (name == null) {
          break;
        }
        loggers.put(name, new PoorLogger(name, out));
      }
      br.close();
      return loggers;
    } catch (final IOException e) {
      return Collections.emptyMap();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized boolean addLogger(final Logger logger) {
    return true; // I manage the loggers my own way
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized Logger getLogger(final String name) {
    if (name.equals(GLOBAL_LOGGER)) {
      return null; // Must be NULL
    } else if (m_poorLoggers.containsKey(name)) {
      return m_poorLoggers.get(name);
    } else {
      return m_nullLogger;
    }
  }

  /**
   * Do nothing here.
   * 
   * @throws IOException
   *           Never
   */
  @Override
  public void readConfiguration() throws IOException, SecurityException {
    // ignore
  }

  /**
   * Do nothing here.
   * 
   * @throws IOException
   *           Never
   */
  @Override
  public void readConfiguration(final InputStream ins) throws IOException, SecurityException {
    // ignore
  }

  /**
   * Logger that prints every message with its parameters to a stream.
   */
  private static final class PoorLogger extends Logger {

    private static final Object[] EMPTY_ARRAY = {};
    private static final Object[] SINGLETON_ARRAY = { null };

    private final PrintStream m_out;

    /**
     * Creates a logger printing to the given stream.
     * 
     * @param name
     *          The logger name
     * @param out
     *          The stream to print to
     */
    protected PoorLogger(final String name, final PrintStream out) {
      super(name, null);
      m_out = out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Level level, final String string) {
      log(level, string, EMPTY_ARRAY); // Thread safe
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Level level, final String string, final Object object) {
      synchronized (SINGLETON_ARRAY) { // Thread safety
        SINGLETON_ARRAY[0] = object;
        log(level, string, SINGLETON_ARRAY);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Level level, final String string, final Object[] objs) {
      m_out.print("["); //$NON-NLS-1$
      m_out.print(getName());
      m_out.print("] "); //$NON-NLS-1$
      m_out.print(string);
      for (int n = 0; n < objs.length; ++n) {
        m_out.print(" {"); //$NON-NLS-1$
        m_out.print(n);
        m_out.print("=\""); //$NON-NLS-1$
        m_out.print(objs[n]);
        m_out.print("\"}"); //$NON-NLS-1$
      }
      m_out.println();

      // Flushing is eccessive here, but you want to see everything online
      m_out.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String getResourceBundleName() {
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoggable(final Level level) {
      return true;
    }
  }

  /**
   * This <code>Logger</code> implementation does nothing.
   */
  private static final class NullLogger extends Logger {

    /**
     * Creates an logger instance that does nothing.
     */
    protected NullLogger() {
      super(null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String getResourceBundleName() {
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoggable(final Level level) {
      return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Level level, final String string) {
      // ignore
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Level level, final String string, final Object object) {
      // ignore
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Level level, final String string, final Object[] os) {
      // ignore
    }
  }
}

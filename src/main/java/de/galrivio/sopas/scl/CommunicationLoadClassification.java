package de.galrivio.sopas.scl;

/**
 * The communication load classification of a device method. Can be used to classify methods that
 * create more or complex traffic.
 */
public final class CommunicationLoadClassification {

  /** This device method does not create (much) communication traffic. */
  public static final CommunicationLoadClassification SIMPLE = new CommunicationLoadClassification("Simple");

  /** This device method does create more communication traffic. */
  public static final CommunicationLoadClassification COMPLEX = new CommunicationLoadClassification("Complex");

  /** Unknown CommunicationLoadClassification. */
  public static final CommunicationLoadClassification UNDEFINED = new CommunicationLoadClassification("Undefined");

  private final String m_name;

  /**
   * The constructor is private, so the three constants are the only instances and can be compared
   * with ==.
   */
  private CommunicationLoadClassification(String name) {
    m_name = name;
  }

  /**
   * Returns the display name, such as "Simple".
   */
  @Override
  public String toString() {
    return m_name;
  }
}

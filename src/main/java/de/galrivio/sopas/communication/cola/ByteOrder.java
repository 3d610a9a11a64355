package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * ByteOrder define if the host communicates in the Big or Little endian format.
 */
public final class ByteOrder extends EnumerationBase
  {
  /**
   * Least significant byte first start followed by the byte with the
   * next to highest significance.
   */
  public static final ByteOrder LITTLE_ENDIAN = new ByteOrder("LITTLE_ENDIAN");

  /**
   * Most significant byte first, followed by byte with the next to lowest
   * significance.
   */
  public static final ByteOrder BIG_ENDIAN = new ByteOrder("BIG_ENDIAN");

  /**
   * The default ByteOrder is BIG_ENDIAN.
   */
  public static final ByteOrder DEFAULT_ORDER = BIG_ENDIAN;

  /**
   * Private, so the two constants are the only instances.
   */
  private ByteOrder(String name)
    {
    super(name);
    }

  /**
   * Get the <tt>ByteOrder</tt> with the given <tt>name</tt>. If the name is
   * wrong, the default byteOrder will be returned.
   *
   * @param name
   *          the name of the demanded <tt>ByteOrder</tt>.
   * @return <tt>BIG_ENDIAN</tt> or <tt>LITTLE_ENDIAN</tt> according to the
   *         name
   * @see #DEFAULT_ORDER
   */
  public static ByteOrder findInstance(final String name)
    {
    // The constant's name is compared first, so a null name falls through to DEFAULT_ORDER instead
    // of throwing.
    if (LITTLE_ENDIAN.m_name.equals(name))
      {
      return LITTLE_ENDIAN;
      }
    if (BIG_ENDIAN.m_name.equals(name))
      {
      return BIG_ENDIAN;
      }
    return DEFAULT_ORDER;
    }
  }

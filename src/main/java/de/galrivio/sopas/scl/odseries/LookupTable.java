/*
 * Answers lookups for a fixed set of standard variable and method names, keyed only by the item
 * name. Both maps are filled once in the static initializer and wrapped unmodifiable, so every
 * instance shares the same entries.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IStandardMethod;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup table for standard variables and methods.
 */
public final class LookupTable implements ILookupTable {
  /**
   * Keys are exact item names; values are the text bytes that getStandardVariable builds its
   * results from.
   */
  private static final Map<String, ByteBuffer> STANDARD_VARIABLES;
  private static final Map<String, IStandardMethod> STANDARD_METHODS;
  static {
    Map<String, ByteBuffer> map = new HashMap<>();
    map.put("DeviceIdent", toBuffer("\"ODPrecision\" \"1.0.0.0\""));
    map.put("SOPASVersion", toBuffer("2 22 333"));
    map.put("SerialNumber", toBuffer("\"\""));
    map.put("SopasInfo", toBuffer("False False False False SegSize4 False False False False noSubDevices False False False False False False"));
    map.put("CIDChecksum", toBuffer("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0"));
    STANDARD_VARIABLES = Collections.unmodifiableMap(map);
    
    Map<String, IStandardMethod> methods = new HashMap<>();
    // CheckPassword and SetAccessLevel get their own MthSetAccessMode instances, so they accept
    // exactly the same arguments as SetAccessMode.
    methods.put("SetAccessMode", new MthSetAccessMode());
    methods.put("Run", new MthRun());
    methods.put("CheckPassword", new MthSetAccessMode());
    methods.put("SetAccessLevel", new MthSetAccessMode());
    STANDARD_METHODS = Collections.unmodifiableMap(methods);
  }

  /**
   * String.getBytes() without an argument encodes with the platform default charset.
   */
  private static ByteBuffer toBuffer(String text) {
    return new ByteBuffer().append(text.getBytes());
  }

  /**
   * {@inheritDoc}
   * 
   * @param variableIdentifier {@inheritDoc}
   */
  @Override
  public boolean isStandardVariable(ItemIdentifier variableIdentifier) {
    // Matching is exact and case-sensitive on the name, so "deviceident" is not a standard
    // variable.
    return STANDARD_VARIABLES.keySet().contains(variableIdentifier.getName());
  }

  /**
   * {@inheritDoc}
   * 
   * @param variableIdentifier {@inheritDoc}
   */
  @Override
  public ByteBuffer getStandardVariable(ItemIdentifier variableIdentifier) {
    ByteBuffer buffer = STANDARD_VARIABLES.get(variableIdentifier.getName());
    if (buffer != null) {
      // Returns a new buffer with the stored bytes appended rather than the shared static
      // instance; an unknown name gives null.
      return new ByteBuffer().append(buffer);
    } else {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @param methodIdentifier {@inheritDoc}
   */
  @Override
  public boolean isStandardMethod(ItemIdentifier methodIdentifier) {
    return STANDARD_METHODS.keySet().contains(methodIdentifier.getName());
  }

  /**
   * {@inheritDoc}
   * 
   * @param methodIdentifier {@inheritDoc}
   */
  @Override
  public IStandardMethod getStandardMethod(ItemIdentifier methodIdentifier) {
    // Unlike getStandardVariable, this hands out the shared method object itself; unknown names
    // give null.
    return STANDARD_METHODS.get(methodIdentifier.getName());
  }

}

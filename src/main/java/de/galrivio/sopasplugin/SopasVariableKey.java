/*
 * Identifies a device variable by name and cascade device type so it can key maps and be sorted.
 * Equality, hash and ordering all use both fields, so neither may be null.
 */
package de.galrivio.sopasplugin;

import de.galrivio.sopasplugin.enums.CascadeDeviceType;

public class SopasVariableKey implements
    Comparable<SopasVariableKey> {
  private String variableName;
  private CascadeDeviceType cascadeDeviceType;

  public SopasVariableKey(String variableName, CascadeDeviceType cascadeDeviceType) {
    this.variableName = variableName;
    this.cascadeDeviceType = cascadeDeviceType;
  }

  public String getVariableName() {
    return variableName;
  }

  public CascadeDeviceType getCascadeDeviceType() {
    return cascadeDeviceType;
  }

  @Override
  public String toString() {
    // Enum toString gives the constant name, so a key reads like "speed:::IO_BOX".
    return variableName + ":::" + cascadeDeviceType;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SopasVariableKey that = (SopasVariableKey) o;

    if (!variableName.equals(that.variableName)) return false;

    return cascadeDeviceType == that.cascadeDeviceType;

  }

  @Override
  public int hashCode() {
    int result = variableName.hashCode();
    result = 31 * result + cascadeDeviceType.hashCode();
    return result;
  }

  @Override
  public int compareTo(SopasVariableKey another) {
    int nameCompare = this.variableName.compareTo(another.getVariableName());
    // Ties on name fall back to enum declaration order, not to the byte id: RECEIVER_HOST (0x06)
    // sorts before RECEIVER_GUEST_1 (0x05).
    if(nameCompare == 0)
      return this.cascadeDeviceType.compareTo(another.getCascadeDeviceType());
    return nameCompare;
  }
}

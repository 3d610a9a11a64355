package de.galrivio.hiperface.types;

/**
 * Supply voltage range of an encoder, see {@link Type#getSupplyVoltage()}.
 */
public enum SupplyVoltage {
    UNKNOWN,
    VOLTAGE_4_5_TO_5_5,
    VOLTAGE_10_TO_32,
    VOLTAGE_4_5_TO_32
}

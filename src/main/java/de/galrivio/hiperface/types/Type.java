/*
 * Turns an encoder type-code string into enum properties: supply voltage, mechanical interface,
 * connector plug and whether the device is multi-turn. The constructor keeps the raw string and
 * resolves its family once through EncoderType.fromTypeString. The voltage, interface and plug
 * getters then read characters at fixed positions of that string. Each picks a lookup table by
 * comparing the stored family against DFS2X, DFS60I, DFS60R and AHX36, and every other family
 * shares a default table. Nothing changes after construction, so getters can be called in any
 * order and repeatedly. The same character often decodes differently per family, and a character
 * no table lists yields UNKNOWN.
 */
package de.galrivio.hiperface.types;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SICK Encoders contain {@link Type} descriptions.
 */
public class Type {

  /**
   * Class-named logger; only getMechanicalInterface writes to it, and only at FINE level, so its
   * messages appear only when that level is enabled for this logger name.
   */
  private static final Logger LOG = Logger.getLogger(Type.class.getName());

  /**
   * Raw type code exactly as passed to the constructor. All decoding indexes into it by position:
   * index 9 for voltage, 7 and 8 for the interface, and 10 or 11 for the plug.
   */
  private final String m_type;
  /**
   * Family resolved once from m_type; it selects which lookup table every decoding getter uses, so
   * two codes with the same character at a position can decode differently when their families
   * differ.
   */
  private final EncoderType m_encoder;

  /**
   * The constructor body adds no length check of its own, so if a short string gets past
   * construction, the mismatch surfaces only when a getter runs and String.charAt or substring
   * throws StringIndexOutOfBoundsException.
   */
  public Type(String type) {
    this.m_type = type;
    // Resolved before any getter can run, so m_encoder is set for the object's whole life and all
    // getters of one instance agree on the family.
    this.m_encoder = EncoderType.fromTypeString(type);
  }

  /**
   * Decodes the supply voltage range from the single character at index 9, using one table for
   * AHX36 and a shared table for every other family. Any character not listed, including lowercase
   * letters, gives SupplyVoltage.UNKNOWN.
   */
  public SupplyVoltage getSupplyVoltage() {
    // charAt(9) is the tenth character; a code of nine or fewer characters throws
    // StringIndexOutOfBoundsException here before any table is consulted.
    final char c = m_type.charAt(9);
    final SupplyVoltage voltage;
    // AHX36 accepts only 'P' and 'A', both giving VOLTAGE_4_5_TO_32. 'A' differs from the shared
    // table below, where it gives VOLTAGE_4_5_TO_5_5, so an 'A' at index 9 means the wide range
    // only when the family is AHX36.
    if (EncoderType.AHX36 == this.m_encoder) {
      switch (c) {
        case 'P':
        case 'A':
          voltage = SupplyVoltage.VOLTAGE_4_5_TO_32;
          break;
        default:
          voltage = SupplyVoltage.UNKNOWN;
      }
    } else {
      // Shared table for all non-AHX36 families, the DFS ones included. Letters fall into three
      // ranges: A and U give 4.5 to 5.5, C, E, V and W give 10 to 32, and K, R, L, P, S, M, Z and
      // T give 4.5 to 32.
      switch (c) {
        // 'A' and 'U' sit in separate cases but yield the same value, as C/E and V/W do below;
        // grouping them differently does not change any result.
        case 'A':
          voltage = SupplyVoltage.VOLTAGE_4_5_TO_5_5;
          break;
        case 'U':
          voltage = SupplyVoltage.VOLTAGE_4_5_TO_5_5;
          break;
        case 'C':
        case 'E':
          voltage = SupplyVoltage.VOLTAGE_10_TO_32;
          break;
        case 'V':
        case 'W':
          voltage = SupplyVoltage.VOLTAGE_10_TO_32;
          break;
        // Eight letters map to the wide 4.5 to 32 range; 'P' also appears in the AHX36 table with
        // the same meaning.
        case 'K':
        case 'R':
        case 'L':
        case 'P':
        case 'S':
        case 'M':
        case 'Z':
        case 'T':
          voltage = SupplyVoltage.VOLTAGE_4_5_TO_32;
          break;
        // Everything else, for example 'B' or a digit, returns UNKNOWN rather than throwing, so an
        // unrecognised code reaches callers only as that value.
        default:
          voltage = SupplyVoltage.UNKNOWN;
      }
    }
    // Every switch path assigns voltage, which is why the final local needs no initial value.
    return voltage;
  }

  /**
   * Returns the code unchanged, not a normalised form.
   */
  public String getTypeString() {
    return m_type;
  }

  /**
   * Delegates to getTypeString, so printing or concatenating a Type shows exactly the string given
   * to the constructor.
   */
  @Override
  public String toString() {
    return this.getTypeString();
  }

  /**
   * Family computed in the constructor and never recomputed, so it is the same value the decoding
   * getters branch on.
   */
  public EncoderType getEncoder() {
    return m_encoder;
  }

  /**
   * Decodes the two-character code at indices 7 and 8 into a mount and shaft combination, using
   * one of three tables chosen by family. Matching uses String.equals, so it is case-sensitive:
   * "a0" returns UNKNOWN even where "A0" is known. The code must have at least 9 characters.
   */
  public MechanicalInterface getMechanicalInterface() {
    // The end index of substring is exclusive, so this takes exactly the characters at indices 7
    // and 8; if those are 'B' and '3' the key is "B3".
    final String code = this.m_type.substring(7, 9);
    // The logged family and key are the two inputs that decide the result, so together they
    // explain any UNKNOWN returned below.
    LOG.log(Level.FINE, "Encoder Type: " + m_encoder);
    LOG.log(Level.FINE, "Mechanical Interface Type: " + code);
    // DFS2X, DFS60I and DFS60R share one grid. The first character picks the mount: A square
    // flange, B servo mount, C and D metric servo mounts on 42 and 48 mm bolt circles, E 70 mm
    // servo flange, F 90 mm servo mount, G servo mount without face holes, H tachometer mount, Z
    // special. Nine letters times eleven second characters give 99 codes, and anything else
    // returns UNKNOWN at the end of this branch.
    if (EncoderType.DFS2X == m_encoder || EncoderType.DFS60I == m_encoder || EncoderType.DFS60R == m_encoder) {
      // The second character follows the same order in every row. 0 names the mount alone. 1 and 5
      // are 1/4 inch, 2 and 6 are 3/8 inch, 3 and 7 are 6 mm, and 4 and 8 are 10 mm. 1 to 4 have a
      // flat, 5 to 8 have none, and 9 is a 3/8 inch shaft with double flat. For example "C7" gives
      // SERVO_MOUNT_METRIC_42MM_BC_6MM_SOLID_NO_FLAT.
      if (code.equals("A0")) {
        return MechanicalInterface.SQUARE_FLANGE;
      }
      if (code.equals("A1")) {
        return MechanicalInterface.SQUARE_FLANGE_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("A2")) {
        return MechanicalInterface.SQUARE_FLANGE_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("A3")) {
        return MechanicalInterface.SQUARE_FLANGE_6MM_SOLID_W_FLAT;
      }
      if (code.equals("A4")) {
        return MechanicalInterface.SQUARE_FLANGE_10MM_SOLID_W_FLAT;
      }
      if (code.equals("A5")) {
        return MechanicalInterface.SQUARE_FLANGE_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("A6")) {
        return MechanicalInterface.SQUARE_FLANGE_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("A7")) {
        return MechanicalInterface.SQUARE_FLANGE_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("A8")) {
        return MechanicalInterface.SQUARE_FLANGE_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("A9")) {
        return MechanicalInterface.SQUARE_FLANGE_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      // A 'Z' second character means a special shaft in every row of this grid.
      if (code.equals("AZ")) {
        return MechanicalInterface.SQUARE_FLANGE_SPECIAL_MECHANICAL_SHAFT;
      }
      // Row B repeats the A pattern for servo mounts. "B1" here is a servo mount with a 1/4 inch
      // flatted shaft, whereas for families outside the DFS group and AHX36, "B1" is a 6 mm
      // plastic blind hollow shaft.
      if (code.equals("B0")) {
        return MechanicalInterface.SERVO_MOUNT;
      }
      if (code.equals("B1")) {
        return MechanicalInterface.SERVO_MOUNT_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("B2")) {
        return MechanicalInterface.SERVO_MOUNT_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("B3")) {
        return MechanicalInterface.SERVO_MOUNT_6MM_SOLID_W_FLAT;
      }
      if (code.equals("B4")) {
        return MechanicalInterface.SERVO_MOUNT_10MM_SOLID_W_FLAT;
      }
      if (code.equals("B5")) {
        return MechanicalInterface.SERVO_MOUNT_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("B6")) {
        return MechanicalInterface.SERVO_MOUNT_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("B7")) {
        return MechanicalInterface.SERVO_MOUNT_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("B8")) {
        return MechanicalInterface.SERVO_MOUNT_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("B9")) {
        return MechanicalInterface.SERVO_MOUNT_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("BZ")) {
        return MechanicalInterface.SERVO_MOUNT_SPECIAL_MECHANICAL_SHAFT;
      }
      // Rows C and D differ only in the bolt circle in the constant name, 42 mm versus 48 mm.
      if (code.equals("C0")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC;
      }
      if (code.equals("C1")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("C2")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("C3")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_6MM_SOLID_W_FLAT;
      }
      if (code.equals("C4")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_10MM_SOLID_W_FLAT;
      }
      if (code.equals("C5")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("C6")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("C7")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("C8")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("C9")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("CZ")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_42MM_BC_SPECIAL_MECHANICAL_SHAFT;
      }
      if (code.equals("D0")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC;
      }
      if (code.equals("D1")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("D2")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("D3")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_6MM_SOLID_W_FLAT;
      }
      if (code.equals("D4")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_10MM_SOLID_W_FLAT;
      }
      if (code.equals("D5")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("D6")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("D7")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("D8")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("D9")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("DZ")) {
        return MechanicalInterface.SERVO_MOUNT_METRIC_48MM_BC_SPECIAL_MECHANICAL_SHAFT;
      }
      if (code.equals("E0")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE;
      }
      if (code.equals("E1")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("E2")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("E3")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_6MM_SOLID_W_FLAT;
      }
      if (code.equals("E4")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_10MM_SOLID_W_FLAT;
      }
      if (code.equals("E5")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("E6")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("E7")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("E8")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("E9")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("EZ")) {
        return MechanicalInterface.SERVO_FLANGE_70MM_DIAMETER_FLANGE_SPECIAL_MECHANICAL_SHAFT;
      }
      if (code.equals("F0")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE;
      }
      if (code.equals("F1")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("F2")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("F3")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_6MM_SOLID_W_FLAT;
      }
      if (code.equals("F4")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_10MM_SOLID_W_FLAT;
      }
      if (code.equals("F5")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("F6")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("F7")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("F8")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("F9")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("FZ")) {
        return MechanicalInterface.SERVO_MOUNT_90MM_FLANGE_SPECIAL_MECHANICAL_SHAFT;
      }
      if (code.equals("G0")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES;
      }
      if (code.equals("G1")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("G2")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("G3")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_6MM_SOLID_W_FLAT;
      }
      if (code.equals("G4")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_10MM_SOLID_W_FLAT;
      }
      if (code.equals("G5")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("G6")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("G7")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("G8")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("G9")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("GZ")) {
        return MechanicalInterface.SERVO_MOUNT_WITHOUT_FACE_HOLES_SPECIAL_MECHANICAL_SHAFT;
      }
      if (code.equals("H0")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT;
      }
      if (code.equals("H1")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("H2")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("H3")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_6MM_SOLID_W_FLAT;
      }
      if (code.equals("H4")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_10MM_SOLID_W_FLAT;
      }
      if (code.equals("H5")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("H6")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("H7")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("H8")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("H9")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("HZ")) {
        return MechanicalInterface.PY_TACHOMETER_MOUNT_SPECIAL_MECHANICAL_SHAFT;
      }
      // Row Z combines special mounting with each shaft variant; "ZZ" is special on both.
      if (code.equals("Z0")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING;
      }
      if (code.equals("Z1")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_1_4_INCH_SOLID_W_FLAT;
      }
      if (code.equals("Z2")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_3_8_INCH_SOLID_W_FLAT;
      }
      if (code.equals("Z3")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_6MM_SOLID_W_FLAT;
      }
      if (code.equals("Z4")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_10MM_SOLID_W_FLAT;
      }
      if (code.equals("Z5")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_1_4_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("Z6")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_3_8_INCH_SOLID_NO_FLAT;
      }
      if (code.equals("Z7")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_6MM_SOLID_NO_FLAT;
      }
      if (code.equals("Z8")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_10MM_SOLID_NO_FLAT;
      }
      if (code.equals("Z9")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_3_8_INCH_SOLID_W_DOUBLE_FLAT;
      }
      if (code.equals("ZZ")) {
        return MechanicalInterface.SPECIAL_MECHANICAL_MOUNTING_SPECIAL_MECHANICAL_SHAFT;
      }
      // DFS codes missing from the grid return here, so this branch never falls through to the
      // shared UNKNOWN at the end of the method.
      return MechanicalInterface.UNKNOWN;
    } else if (EncoderType.AHX36 == m_encoder) {
      // The AHX36 table has metal blind hollow shafts (BA to BD and BK), servo flanges (S1, S9,
      // S2, SA, SB, SD) and face-mount flanges (S3, S5, S4, S8, S7, SC). It lists no plastic
      // shafts, no BE to BJ and no T codes.
      if (code.equals("BA")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_6MM;
      }
      if (code.equals("BB")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_8MM;
      }
      if (code.equals("BC")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_3_8TH_INCH;
      }
      if (code.equals("BD")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_10MM;
      }
      if (code.equals("BK")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_1_4TH_INCH;
      }
      // "S1" and "S4" also exist in the default table with other sizes, SERVO_FLANGE_6_X_10MM and
      // FACE_MOUNT_FLANGE_10_X_19MM, so the family check above decides which meaning applies.
      if (code.equals("S1")) {
        return MechanicalInterface.SERVO_FLANGE_6_X_12MM;
      }
      if (code.equals("S9")) {
        return MechanicalInterface.SERVO_FLANGE_8_X_10MM;
      }
      if (code.equals("S2")) {
        return MechanicalInterface.SERVO_FLANGE_10_X_10MM;
      }
      if (code.equals("SA")) {
        return MechanicalInterface.SERVO_FLANGE_1_4_INCH;
      }
      if (code.equals("SB")) {
        return MechanicalInterface.SERVO_FLANGE_3_8_INCH;
      }
      if (code.equals("S3")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_6_X_19MM;
      }
      if (code.equals("S5")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_8_X_19MM;
      }
      if (code.equals("S4")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_10_X_12MM;
      }
      if (code.equals("S8")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_1_4_INCH;
      }
      if (code.equals("S7")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_3_8_INCH;
      }
      if (code.equals("SC")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_10MM_TO_60MM_ADAPT;
      }
      if (code.equals("SD")) {
        // This branch has no return after its last test, so an unmatched AHX36 code continues to
        // the method's final UNKNOWN.
        return MechanicalInterface.SERVO_FLANGE_6MM_TO_1_25M_WIRE_ADAPT;
      }
    } else {
      // Default table for every family not matched above. It lists "22", B1 to B9 plastic and BA
      // to BJ metal blind hollow shafts, T1 to T9 and TA to TJ for through hollow shafts, and the
      // S1 and S4 flanges. The letter sequences skip 'I'.
      if (code.equals("22")) {
        return MechanicalInterface.MI_2_WHEELS_O_RING_NBR70;
      }
      // Plastic and metal rows use the same size order, digit against letter. The sizes run 6 mm,
      // 8 mm, 3/8 inch, 10 mm, 12 mm, the 1_2F inch size, 14 mm, 15 mm and 5/8 inch. For example
      // "B5" is the 12 mm plastic blind shaft and "BE" the 12 mm metal one.
      if (code.equals("B1")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_6MM;
      }
      if (code.equals("B2")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_8MM;
      }
      if (code.equals("B3")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_3_8TH_INCH;
      }
      if (code.equals("B4")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_10MM;
      }
      if (code.equals("B5")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_12MM;
      }
      if (code.equals("B6")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_1_2F_INCH;
      }
      if (code.equals("B7")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_14MM;
      }
      if (code.equals("B8")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_15MM;
      }
      if (code.equals("B9")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_5_8TH_INCH;
      }
      // "BA" to "BD" give the same constants as in the AHX36 table, while "BE" onward are known
      // only here and "BK" only there.
      if (code.equals("BA")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_6MM;
      }
      if (code.equals("BB")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_8MM;
      }
      if (code.equals("BC")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_3_8TH_INCH;
      }
      if (code.equals("BD")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_10MM;
      }
      if (code.equals("BE")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_12MM;
      }
      if (code.equals("BF")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_1_2F_INCH;
      }
      if (code.equals("BG")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_14MM;
      }
      if (code.equals("BH")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_15MM;
      }
      if (code.equals("BJ")) {
        return MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_5_8TH_INCH;
      }
      // Flange codes share keys with AHX36 but not sizes; "S1" is 6 x 10 mm here against 6 x 12 mm
      // there.
      if (code.equals("S1")) {
        return MechanicalInterface.SERVO_FLANGE_6_X_10MM;
      }
      if (code.equals("S4")) {
        return MechanicalInterface.FACE_MOUNT_FLANGE_10_X_19MM;
      }
      // T rows mirror the B rows for through hollow shafts; for example "T4" is 10 mm plastic and
      // "TD" is 10 mm metal.
      if (code.equals("T1")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_6MM;
      }
      if (code.equals("T2")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_8MM;
      }
      if (code.equals("T3")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_3_8TH_INCH;
      }
      if (code.equals("T4")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_10MM;
      }
      if (code.equals("T5")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_12MM;
      }
      if (code.equals("T6")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_1_2F_INCH;
      }
      if (code.equals("T7")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_14MM;
      }
      if (code.equals("T8")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_15MM;
      }
      if (code.equals("T9")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_PLASTIC_5_8TH_INCH;
      }
      if (code.equals("TA")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_6MM;
      }
      if (code.equals("TB")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_8MM;
      }
      if (code.equals("TC")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_3_8TH_INCH;
      }
      if (code.equals("TD")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_10MM;
      }
      if (code.equals("TE")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_12MM;
      }
      if (code.equals("TF")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_1_2F_INCH;
      }
      if (code.equals("TG")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_14MM;
      }
      if (code.equals("TH")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_15MM;
      }
      if (code.equals("TJ")) {
        return MechanicalInterface.THROUGH_HOLLOW_SHAFT_METAL_5_8TH_INCH;
      }
    }
    // Reached by AHX36 and default-family keys with no match, such as a lowercase key or a
    // DFS-only key like "A0" on a non-DFS family.
    return MechanicalInterface.UNKNOWN;
  }

  /**
   * Decodes the connector or cable outlet from one character whose position depends on family.
   * DFS2X, DFS60I and DFS60R read index 11 and need at least 12 characters; every other family
   * reads index 10 and needs at least 11.
   */
  public ConnectorPlug getConnectorPlug() {
    final char c;
    final ConnectorPlug connectorPlug;
    // AHX36 and the default branch both read index 10; only the DFS group reads one position
    // further.
    if (EncoderType.DFS2X == this.m_encoder || EncoderType.DFS60I == this.m_encoder || EncoderType.DFS60R == this.m_encoder) {
      c = this.m_type.charAt(11);
    } else if (EncoderType.AHX36 == this.m_encoder) {
      c = this.m_type.charAt(10);
    } else {
      c = this.m_type.charAt(10);
    }
    // This repeats the family test so the character is read and interpreted for the same family;
    // the two conditions must stay identical.
    if (EncoderType.DFS2X == this.m_encoder || EncoderType.DFS60I == this.m_encoder || EncoderType.DFS60R == this.m_encoder) {
      switch (c) {
        // In the DFS table, C, D, E and F are radial connectors: M12 8-pin, MS 10-pin, MS 7-pin
        // and MS 6-pin. J to P are radial cables, increasing in length except that O is 10 m and P
        // is 9 m. Z is a special connector.
        case 'Z':
          connectorPlug = ConnectorPlug.SPECIAL_CONNECTOR;
          break;
        case 'C':
          connectorPlug = ConnectorPlug.CONNECTOR_M12_8PIN_RADIAL;
          break;
        case 'F':
          connectorPlug = ConnectorPlug.CONNECTOR_MS_6PIN_RADIAL;
          break;
        case 'J':
          connectorPlug = ConnectorPlug.CABLE_0_5M_RADIAL;
          break;
        case 'K':
          connectorPlug = ConnectorPlug.CABLE_1_0M_RADIAL;
          break;
        case 'D':
          connectorPlug = ConnectorPlug.CONNECTOR_MS_10PIN_RADIAL;
          break;
        case 'E':
          connectorPlug = ConnectorPlug.CONNECTOR_MS_7PIN_RADIAL;
          break;
        case 'L':
          connectorPlug = ConnectorPlug.CABLE_1_5M_RADIAL;
          break;
        case 'M':
          connectorPlug = ConnectorPlug.CABLE_3M_RADIAL;
          break;
        case 'N':
          connectorPlug = ConnectorPlug.CABLE_5M_RADIAL;
          break;
        case 'O':
          connectorPlug = ConnectorPlug.CABLE_10M_RADIAL;
          break;
        case 'P':
          connectorPlug = ConnectorPlug.CABLE_9M_RADIAL;
          break;
        default:
          connectorPlug = ConnectorPlug.UNKNOWN;
      }
    } else if (EncoderType.AHX36 == this.m_encoder) {
      // AHX36 knows only five codes. C is an M12 8-pin universal connector, and J, K, L and M are
      // 8-core universal cables of 0.5, 1.5, 3 and 5 m. Here K means 1.5 m, whereas for the DFS
      // group K is a 1.0 m radial cable.
      switch (c) {
        case 'C':
          connectorPlug = ConnectorPlug.CONNECTOR_M12_8PIN_UNIVERSAL;
          break;
        case 'J':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_0_5M;
          break;
        case 'K':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_1_5M;
          break;
        case 'L':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_3M;
          break;
        case 'M':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_5M;
          break;
        default:
          connectorPlug = ConnectorPlug.UNKNOWN;
      }
    } else {
      // The default table adds axial variants. A and B are M23 12-pin radial and axial, C and D
      // are M12 8-pin radial and axial, J to N are 8-core universal cables of 0.5 to 10 m, and Z
      // is special. For example, 'D' is an axial M12 connector here but an MS 10-pin radial
      // connector for the DFS group.
      switch (c) {
        case 'A':
          connectorPlug = ConnectorPlug.CONNECTOR_M23_12PIN_RADIAL;
          break;
        case 'Z':
          connectorPlug = ConnectorPlug.SPECIAL_CONNECTOR;
          break;
        case 'B':
          connectorPlug = ConnectorPlug.CONNECTOR_M23_12PIN_AXIAL;
          break;
        case 'C':
          connectorPlug = ConnectorPlug.CONNECTOR_M12_8PIN_RADIAL;
          break;
        case 'D':
          connectorPlug = ConnectorPlug.CONNECTOR_M12_8PIN_AXIAL;
          break;
        // J to M match the AHX36 cable codes, and N adds a 10 m length known only to this table.
        case 'J':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_0_5M;
          break;
        case 'K':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_1_5M;
          break;
        case 'L':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_3M;
          break;
        case 'M':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_5M;
          break;
        case 'N':
          connectorPlug = ConnectorPlug.CABLE_8_CORE_UNIVERSAL_10M;
          break;
        // Any unlisted character, including lowercase, returns UNKNOWN; once the character has
        // been read, no branch throws.
        default:
          connectorPlug = ConnectorPlug.UNKNOWN;
      }
    }
    return connectorPlug;
  }

  /**
   * Classifies by the raw string's prefix alone, ignoring m_encoder. Only codes starting with
   * "AFM" or "AHM" count as multi-turn, and the test is case-sensitive. No minimum length applies,
   * because startsWith returns false for a shorter string.
   */
  public boolean isMultiTurn() {
    return m_type.startsWith("AFM") || m_type.startsWith("AHM");
  }

  /**
   * Plain negation of isMultiTurn, so every code without those two prefixes reports single-turn,
   * including codes whose family or other fields decode to UNKNOWN.
   */
  public boolean isSingleTurn() {
    return !isMultiTurn();
  }

}

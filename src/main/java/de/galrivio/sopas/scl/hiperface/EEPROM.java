/*
 * Reads and writes the configuration stored in a Hiperface encoder's EEPROM through one
 * connection, and decides for each encoder family which settings exist. The firmware/serial data,
 * the encoder type and the zero pulse width kind are read from the device on first use and then
 * kept in fields that are never reset. The cached type drives every has... check, and those checks
 * gate the matching read and write methods, which throw UnsupportedOperationException when a
 * feature is absent. Writes also require isProgrammable. They then either patch EEPROM ranges
 * directly and afterwards recompute the affected checksums, or, on firmware 7 and newer, use a
 * dedicated connection command. Most writes end with quickReset so the device picks up the new
 * values.
 */
package de.galrivio.sopas.scl.hiperface;

import de.galrivio.hiperface.types.CountingDirection;
import de.galrivio.hiperface.types.ElectricalInterface;
import de.galrivio.hiperface.types.EncoderType;
import de.galrivio.hiperface.types.FirmwareAndSerial;
import de.galrivio.hiperface.types.Type;
import de.galrivio.hiperface.types.ZeroPulsWidthType;
import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.ErrorCode;
import de.galrivio.hiperface.usbbox.common.ErrorResponseException;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.sopas.scl.internal.communication.HiperfaceConnection;
import de.galrivio.sopas.serializer.trafo.PackedAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EEPROM {

	private static final Logger LOG = Logger.getLogger(EEPROM.class.getName());

	/**
	 * Every conversion of EEPROM bytes to text in this class uses this charset, so type strings,
	 * part numbers and serials are read as 7-bit ASCII.
	 */
	private static final Charset ENCODER_CHARSET = Charset.forName("US-ASCII");

	/**
	 * All device access goes through this connection. The class opens no other I/O and does not
	 * close the connection.
	 */
	private final HiperfaceConnection<HiperfaceSettings> m_connection;
	/**
	 * Lazily filled caches. A null value means "not read yet", and a failed read leaves the field
	 * null so the next getter call retries. Nothing clears them, so a type or firmware change on
	 * the device is not seen by an existing instance.
	 */
	private FirmwareAndSerial m_firmwareAndSerial;
	/**
	 * Boxed Character rather than char so that null can mark the flag as not yet read.
	 */
	private Character m_programmableFlag;
	private Type m_type;
	private ZeroPulsWidthType m_zeroPulseWidthType;

	public EEPROM(HiperfaceConnection<HiperfaceSettings> aConnection) {
		m_connection = aConnection;
	}

	/**
	 * The first call does a device round trip. Later calls return the cached object even if the
	 * device changed.
	 */
	public FirmwareAndSerial getFirmwareAndSerial() throws ConnectionProblemException, ErrorResponseException {
		if (m_firmwareAndSerial == null) {
			m_firmwareAndSerial = readFirmwareAndSerial();
		}
		return m_firmwareAndSerial;
	}

	private FirmwareAndSerial readFirmwareAndSerial() throws ConnectionProblemException, ErrorResponseException {
		byte[] response = m_connection.readFirmwareAndSerial();
		return new FirmwareAndSerial(response, ENCODER_CHARSET);
	}

	/**
	 * Parses the cached firmware string on every call; only the device read itself is cached.
	 */
	public int getFirmwareVersion() throws ConnectionProblemException, ErrorResponseException {
		return extractVersionNumber(getFirmwareAndSerial().getFirmwareVersion());
	}

	/**
	 * Because the leading ".*" is greedy, the digits after the last 'V' are taken. For example "XY
	 * V07 B" gives 7. A string with no 'V' gives 0. If the last 'V' has no digit after it, the
	 * group is empty and Integer.parseInt throws NumberFormatException.
	 */
	public int extractVersionNumber(String s) {
		Matcher matcher = Pattern.compile("^.*V(\\d*).*$").matcher(s);
		if (matcher.matches()) {
			return Integer.parseInt(matcher.group(1));
		} else {
			return 0;
		}
	}

	public ZeroPulsWidthType getZeroPulseWidthType() throws ConnectionProblemException, ErrorResponseException {
		if (m_zeroPulseWidthType == null) {
			m_zeroPulseWidthType = readZeroPulseWidthType();
		}
		return m_zeroPulseWidthType;
	}

	/**
	 * The listed families support only an electrical width below firmware 7, and electrical or
	 * mechanical from firmware 7 on. All other families report NONE, which makes zero pulse width
	 * reads return 0 and writes do nothing.
	 */
	private ZeroPulsWidthType readZeroPulseWidthType() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFS2X:
		case DFV:
		case VFS60A:
			if (getFirmwareVersion() < 7) {
				return ZeroPulsWidthType.ELECTRICAL;
			} else {
				return ZeroPulsWidthType.ELECTRICAL_OR_MECHANICAL;
			}
		default:
			return ZeroPulsWidthType.NONE;
		}
	}

	/**
	 * Not cached: every call reads the range again. trim removes the padding around the stored
	 * text.
	 */
	public String readPartNumber() throws ConnectionProblemException, ErrorResponseException {
		byte[] response = m_connection.readEEPromRange(EEPROMPosition.PART_NUMBER);
		return new String(response, ENCODER_CHARSET).trim();
	}

	public Type getType() throws ConnectionProblemException, ErrorResponseException {
		if (m_type == null) {
			m_type = readType();
		}
		return m_type;
	}

	/**
	 * Calls readType instead of getType so that a real device round trip happens even when the
	 * type is cached. The result is discarded; any problem surfaces only as an exception.
	 */
	public void checkConnection() throws ConnectionProblemException, ErrorResponseException {
		readType();
	}

	/**
	 * The base type range decides whether a suffix range must be appended. AFM/AFS/AHS/AHM types
	 * get the one-character suffix and DFS2 types get the two-character one; a blank suffix adds
	 * nothing after trim. The substring calls need at least 3 characters, and at least 4 when the
	 * first test fails, or they throw StringIndexOutOfBoundsException.
	 */
	private Type readType() throws ConnectionProblemException, ErrorResponseException {
		StringBuilder typeString = new StringBuilder();
		typeString.append(new String(m_connection.readEEPromRange(EEPROMPosition.TYPE), ENCODER_CHARSET));
		String shortTypeString = typeString.substring(0, 3);
		if (shortTypeString.equals("AFM") || shortTypeString.equals("AFS") || shortTypeString.equals("AHS")
				|| shortTypeString.equals("AHM")) {
			byte[] response = m_connection.readEEPromRange(EEPROMPosition.TYPE_OPTIONAL_1CHAR);
			String suffix = new String(response, ENCODER_CHARSET).trim();
			typeString.append(suffix);
		} else if (typeString.substring(0, 4).equals("DFS2")) {
			byte[] response = m_connection.readEEPromRange(EEPROMPosition.TYPE_OPTIONAL_2CHAR);
			String suffix = new String(response, ENCODER_CHARSET).trim();
			typeString.append(suffix);
		}
		return new Type(typeString.toString());
	}

	public boolean hasDateCode() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFS2X:
		case DFV:
		case AFX60A:
		case AFX60B:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
		case AHX36:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Joins the trimmed SERIAL_NUMBER_B and SERIAL_NUMBER_A_SHORT texts with '-'. For example
	 * "1234" and "56" give "1234-56".
	 */
	public String readDateCode() throws ConnectionProblemException, ErrorResponseException {
		if (!hasDateCode()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support DateCode.", getType());
			throw new UnsupportedOperationException();
		}
		String dateCode = new String(m_connection.readEEPromRange(EEPROMPosition.SERIAL_NUMBER_B),
				ENCODER_CHARSET).trim()
				+ "-"
				+ new String(m_connection.readEEPromRange(EEPROMPosition.SERIAL_NUMBER_A_SHORT),
						ENCODER_CHARSET).trim();
		return dateCode;
	}

	public boolean hasProgrammableFlag() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case AFX60A:
		case AFX60B:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Throws for families without the flag. Only the first character of the range is used, and it
	 * is cached after the first successful read.
	 */
	public char getProgrammableFlag() throws ConnectionProblemException, ErrorResponseException {
		if (!hasProgrammableFlag()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support SerialNumberAndDateCode.", getType());
			throw new UnsupportedOperationException();
		}
		if (m_programmableFlag == null) {
			m_programmableFlag = new String(m_connection.readEEPromRange(EEPROMPosition.PROGRAMMABLE_FLAG),
					ENCODER_CHARSET).charAt(0);
		}
		return m_programmableFlag;
	}

	/**
	 * String.matches must match the whole type string, so length matters. For example "AFM60A-"
	 * followed by two characters, 'P' and seven more characters matches the first pattern. Only
	 * types with 'Z' in that position fall back to the EEPROM flag, which costs a device read and
	 * requires hasProgrammableFlag, because getProgrammableFlag throws otherwise.
	 */
	public boolean isProgrammable() throws ConnectionProblemException, ErrorResponseException {
		String typeString = getType().getTypeString();
		String[] patterns = new String[] { "AF[MS]60[ABIR]-.{2}P.{7}", "AFM60[ABIR]-.{2}[RS].{7}",
				"AH[MS]36A-.{2}P.{7}", "DFS[56][05][ABIR]-.{2}[PMZ].{6}", "DFS2.A-.{2}P.{8}",
				"DFV60[AIR]-.{2}[PMZ].{6}", "VFS60A-.{2}P.{6}", };
		for (int i = 0; i < patterns.length; i++) {
			if (typeString.matches(patterns[i])) {
				return true;
			}
		}
		if (typeString.matches("AF[MS]60[AB]-.{2}Z.{7}")) {
			return getProgrammableFlag() == 'P';
		}
		return false;
	}

	public boolean hasSerialNumberAndDateCode() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case VFS60A:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Joins the trimmed SERIAL_NUMBER_A_LONG and SERIAL_NUMBER_B texts with '/'. For example
	 * "12345678" and "1234" give "12345678/1234".
	 */
	public String readSerialNumberAndDateCode() throws ConnectionProblemException, ErrorResponseException {
		if (!hasSerialNumberAndDateCode()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support SerialNumberAndDateCode.", getType());
			throw new UnsupportedOperationException();
		}
		String snAndDc = new String(m_connection.readEEPromRange(EEPROMPosition.SERIAL_NUMBER_A_LONG),
				ENCODER_CHARSET).trim()
				+ "/"
				+ new String(m_connection.readEEPromRange(EEPROMPosition.SERIAL_NUMBER_B), ENCODER_CHARSET).trim();
		return snAndDc;
	}

	// CUSTOMER FUNCTIONS

	// NUMBER OF LINES
	public boolean hasNumberOfLines() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFS2X:
		case DFV:
		case VFS60A:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The range is read in reversed byte order. The 18-bit field holds four times the line count
	 * minus one. For example a stored 4095 gives (4095 + 1) / 4 = 1024 lines; the division
	 * truncates.
	 */
	public int readNumberOfLines() throws ConnectionProblemException, ErrorResponseException {
		if (!hasNumberOfLines()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
			throw new UnsupportedOperationException();
		}
		PackedAccess pa = PackedAccess.initReversed(m_connection.readEEPromRange(EEPROMPosition.NUMBER_OF_LINES),
				false);
		int res = (pa.getUInt(0, 18) + 1) / 4;
		return res;
	}

	/**
	 * Needs the family check and programmability first. Firmware below 7 is configured register by
	 * register, and newer firmware takes a single writeResolution command. Both paths end in
	 * quickReset.
	 */
	public void writeNumberOfLines(int aLines) throws ConnectionProblemException, ErrorResponseException {
		if (!hasNumberOfLines()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}
		if (getFirmwareVersion() < 7) {
			// Step code chosen by line count. Below 64 gives 8; 64 to 255 keeps 7; 256 to 1023
			// gives 6; up to 4095 gives 5; up to 16383 gives 4; up to 65535 gives 3; exactly 65536
			// gives 2; anything larger gives 0. For example 1024 lines fall in the 1024 to 4095
			// band and give 5.
			int steps = 7;
			if (aLines < 64) {
				steps = 8;
			} else if (aLines >= 256) {
				if (aLines < 1024) {
					steps = 6;
				} else if (aLines < 4096) {
					steps = 5;
				} else if (aLines < 16384) {
					steps = 4;
				} else if (aLines < 65536) {
					steps = 3;
				} else if (aLines == 65536) {
					steps = 2;
				} else {
					steps = 0;
				}
			}
			final ICLYConfig config = new ICLYConfig(4 * aLines, steps);
			byte[] configData = config.getConfigData();
			// first write the step configuration.
			m_connection.writeEEPromRange(EEPROMPosition.STEPS_0X0C, configData);
			// then put the step bits into the upper 3 bits of the zero pulse width byte.
			byte[] byte0x0C = m_connection.readEEPromRange(EEPROMPosition.ZERO_PULSE_WIDTH);
			// Keeps the low 5 bits and stores steps - 1 in bits 5 to 7. For steps 5, 4 << 5 =
			// 0x80. For steps 0, -1 << 5 = -32, which sets all three upper bits (0xE0).
			byte0x0C[0] = (byte) ((byte0x0C[0] & 0x1F) | ((steps - 1) << 5));
			m_connection.writeEEPromRange(EEPROMPosition.ZERO_PULSE_WIDTH, byte0x0C);
			m_connection.writeEEPromRange(EEPROMPosition.SSI_CLOCK_MULTIBITRES, new byte[] { 12 });
			byte b = (byte) ICLYConfig.ceil(ICLYConfig.log2(aLines));
			m_connection.writeEEPromRange(EEPROMPosition.SSI_CLOCK_SINGLEBITRES, new byte[] { b });
			// The checksums are recomputed last because updateChecksum reads the ranges as they
			// now stand in the EEPROM. Updating them before the writes above would leave stale
			// checksums.
			updateChecksum(EEPROMCheckSum.CS_01_IC_LY);
			updateChecksum(EEPROMCheckSum.CS_12);
		} else {
			m_connection.writeResolution(aLines);
		}
		m_connection.quickReset();
	}

	// STEPS PER REVOLUTION for AFM60 and AFX60
	public boolean hasStepsPerRevolution() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case AFX60A:
		case AFX60B:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The 18-bit field stores steps - 1, which is why 1 is added back. A stored 0 means 1 step.
	 */
	public int readStepsPerRevolution() throws ConnectionProblemException, ErrorResponseException {
		if (!hasStepsPerRevolution()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
			throw new UnsupportedOperationException();
		}
		PackedAccess pa = PackedAccess.initReversed(m_connection
				.readEEPromRange(EEPROMPosition.NUMBER_OF_STEPS_PER_REVOLUTION), false);
		int res = (int) pa.getValue(0, 18, false);
		return res + 1;
	}

	/**
	 * Rewrites several dependent ranges in a fixed order: step configuration, SSI clock, filter,
	 * number set and a zeroed offset position. Then it refreshes four checksums, writes and
	 * verifies the steps field, and finally resets the device. An exception part way through
	 * leaves the earlier ranges already written.
	 */
	public void writeStepsPerRevolution(int aSteps) throws ConnectionProblemException, ErrorResponseException {
		if (!hasStepsPerRevolution()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support NumberOfLines.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}

		final ICLYConfig config = new ICLYConfig(aSteps, 2);
		byte[] configData = config.getConfigData();
		// first write the step configuration.
		m_connection.writeEEPromRange(EEPROMPosition.STEPS_0X0C, configData);

		// SSI_CLOCK, FILTER_BIT

		byte[] ssi = new byte[] { (byte) (aSteps >> 16), (byte) (aSteps >> 8), (byte) aSteps,
				(byte) ICLYConfig.ceil(ICLYConfig.log2(aSteps)) };
		// The first three bytes first hold aSteps but are replaced by 2^n, where n is stored in
		// ssi[3]. For example n = 10 gives ssiHigh = 1024, written as 0x00 0x04 0x00 followed by
		// 10.
		long ssiHigh = 1l << (ssi[3] & 0xff);
		ssi[0] = (byte) (ssiHigh >> 16);
		ssi[1] = (byte) (ssiHigh >> 8);
		ssi[2] = (byte) (ssiHigh);
		m_connection.writeEEPromRange(EEPROMPosition.SSI_CLOCK, ssi);

		byte[] single_Multi = m_connection.readEEPromRange(EEPROMPosition.SINGLE_MULTI);
		byte[] filter = new byte[1];
		boolean filterOn = false;
		// Bit 6 of the single/multi byte selects the filter value: a fixed 0x21 when set,
		// otherwise the bit count from ICLYConfig plus 3.
		if ((single_Multi[0] & 0b01000000) != 0) filterOn = true;

		if (filterOn) {
			filter[0] = 0x21;
		} else {
			filter[0] = (byte) (ICLYConfig.ceil(ICLYConfig.log2(aSteps)) + 3);
		}
		m_connection.writeEEPromRange(EEPROMPosition.FILTER_BIT, filter);

		// Six zero bytes, then byte 6 copied from SI_OFF_SYNC and byte 7 holding only bits 1 and 2
		// (mask 0x06) of the flag register.
		byte[] numberSet = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		numberSet[6] = m_connection.readEEPromRange(EEPROMPosition.SI_OFF_SYNC)[0];
		numberSet[7] = (byte) (m_connection.readEEPromRange(EEPROMPosition.FLAG_REGISTER)[0] & 0x06);

		m_connection.writeEEPromRange(EEPROMPosition.NUMBER_SET, numberSet);

		m_connection.writeEEPromRange(EEPROMPosition.OFFSET_POSITION, new byte[] { 0, 0, 0, 0 });

		updateChecksum(EEPROMCheckSum.CS_01_IC_LY);
		updateChecksum(EEPROMCheckSum.CS_07_POS_OFFSET);
		updateChecksum(EEPROMCheckSum.CS_12);
		updateChecksum(EEPROMCheckSum.CS_14_NUMBER_SET);

		// Encodes aSteps - 1 into an 18-bit field of a fresh 3-byte buffer, mirroring the decoding
		// in readStepsPerRevolution.
		PackedAccess pa3 = PackedAccess.initReversed(new byte[3], false);
		pa3.setValue(0, 18, aSteps - 1, false);

		writeAndVerifyEEPromRange(EEPROMPosition.NUMBER_OF_STEPS_PER_REVOLUTION, pa3.getBuffer());

		m_connection.quickReset();
	}

	// SINGLE STEP
	public boolean hasSingleSteps() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case AHX36:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Scaling parameter 0x02 holds the single-turn steps as a 32-bit field that starts after the
	 * response's first 8 bits.
	 */
	public int readSingleSteps() throws ConnectionProblemException, ErrorResponseException {
		if (!hasSingleSteps()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
			throw new UnsupportedOperationException();
		}
		PackedAccess fromBytes = PackedAccess.init(m_connection.readScalingParameters((byte) 0x02), false);
		return (int) fromBytes.getValue(8, 32, false);
	}

	/**
	 * Sends the value as 4 bytes, most significant first. For example 4096 becomes 00 00 10 00.
	 */
	public void writeSingleSteps(int aSteps) throws ConnectionProblemException, ErrorResponseException {
		if (!hasSingleSteps()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}
		byte[] bytes = new byte[] { (byte) (aSteps >> 24), (byte) (aSteps >> 16), (byte) (aSteps >> 8),
				(byte) (aSteps) };
		m_connection.writeScalingParameters((byte) 0x02, bytes);
	}

	// MULTI STEP
	public boolean hasMultiSteps() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case AHX36:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Parameter 0x03 holds the total step count, so the turn count is total / single. For example
	 * 16777216 / 4096 = 4096. The division truncates, and a stored single-step count of 0 throws
	 * ArithmeticException.
	 */
	public int readMultiSteps() throws ConnectionProblemException, ErrorResponseException {
		if (!hasMultiSteps()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
			throw new UnsupportedOperationException();
		}
		PackedAccess fromBytes = PackedAccess.init(m_connection.readScalingParameters((byte) 0x02), false);
		int singleSteps = (int) fromBytes.getValue(8, 32, false);
		fromBytes = PackedAccess.init(m_connection.readScalingParameters((byte) 0x03), false);
		int multiSteps = (int) fromBytes.getValue(8, 32, true);
		int result = multiSteps / singleSteps;
		return result;
	}

	/**
	 * Scales the turn count by the single steps currently on the device, so writeSingleSteps must
	 * run first when both change. The int product wraps on overflow; for example 4096 * 1048576 =
	 * 2^32 wraps to 0.
	 */
	public void writeMultiSteps(int aSteps) throws ConnectionProblemException, ErrorResponseException {
		if (!hasMultiSteps()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support SingleSteps.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}
		PackedAccess fromBytes = PackedAccess.init(m_connection.readScalingParameters((byte) 0x02), false);
		int singleSteps = (int) fromBytes.getValue(8, 32, false);
		aSteps = aSteps * singleSteps;
		byte[] bytes = new byte[] { (byte) (aSteps >> 24), (byte) (aSteps >> 16), (byte) (aSteps >> 8),
				(byte) (aSteps) };
		m_connection.writeScalingParameters((byte) 0x03, bytes);
	}

	// ELECTRICAL INTERFACE
	public boolean hasElectricalInterface() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFS2X:
		case DFV:
		case VFS60A:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only bit 0 of the range is used: set means HTL push-pull, clear means TTL/RS422.
	 */
	public ElectricalInterface readElectricalInterface() throws ConnectionProblemException, ErrorResponseException {
		if (!hasElectricalInterface()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support ElectricalInterface.", getType());
			throw new UnsupportedOperationException();
		}

		PackedAccess cw0x0f = PackedAccess
				.init(m_connection.readEEPromRange(EEPROMPosition.ELECTRICAL_INTERFACE), false);
		if (cw0x0f.getBool(0)) {
			return ElectricalInterface.HTL_PUSH_PULL;
		}
		return ElectricalInterface.TTL_RS422;
	}

	/**
	 * Firmware below 7 sets bit 0 in the EEPROM range, verifies it by readback and refreshes
	 * CS_05. Newer firmware uses the connection's dedicated command instead. Either way the device
	 * is reset afterwards.
	 */
	public void writeElectricalInterface(ElectricalInterface aElectricalInterface) throws ConnectionProblemException,
			ErrorResponseException {
		if (!hasElectricalInterface()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support ElectricalInterface.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}
		if (getFirmwareVersion() < 7) {
			byte[] epr = m_connection.readEEPromRange(EEPROMPosition.ELECTRICAL_INTERFACE);
			final PackedAccess cw0x0f = PackedAccess.init(epr, false);
			switch (aElectricalInterface) {
			case HTL_PUSH_PULL:
				cw0x0f.setBool(0, true);
				break;
			case TTL_RS422:
				cw0x0f.setBool(0, false);
				break;
			default:
				LOG.log(Level.WARNING, "Invalid value for ElectricalInterface.");
				throw new ErrorResponseException("Invalid value for ElectricalInterface.", ErrorCode.INVALID_DATA);
			}
			writeAndVerifyEEPromRange(EEPROMPosition.ELECTRICAL_INTERFACE, epr);
			updateChecksum(EEPROMCheckSum.CS_05_ENCODER_DATA);
		} else {
			m_connection.writeElectricalInterface(aElectricalInterface);
		}
		m_connection.quickReset();
	}

	/**
	 * Electrical widths come back with 0x200 added to the stored 2-bit code, giving 512 to 515.
	 * For example a stored 2 gives 514. This lets callers tell them apart from mechanical widths,
	 * which the device reports directly. NONE returns 0.
	 */
	public int readZeroPulseWidth() throws ConnectionProblemException, ErrorResponseException {
		switch (getZeroPulseWidthType()) {
		case ELECTRICAL:
			final PackedAccess pa = PackedAccess.init(
					m_connection.readEEPromRange(EEPROMPosition.ELECTRICAL_ZERO_PULSE_WIDTH), false);
			return (int) pa.getValue(0, 2, false) | 0x200;
		case ELECTRICAL_OR_MECHANICAL:
			return m_connection.readZeroPulseWidthElectricalMechanical();
		case NONE:
		default:
			return 0;
		}
	}

	/*
	 * aWidth 512 - 515 selects an electrical zero pulse width, 1 - 359 a mechanical one (only if the encoder
	 * supports electrical or mechanical zero pulse widths).
	 */
	public void writeZeroPulseWidth(int aWidth) throws ConnectionProblemException, ErrorResponseException {
		// Programmability is checked before the width kind, so an unprogrammable encoder throws
		// even when its kind is NONE and the call would otherwise do nothing.
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}

		switch (getZeroPulseWidthType()) {
		case ELECTRICAL:
			if (aWidth < 0x200 || aWidth > 0x203) {
				LOG.log(Level.INFO, "Invalid electrical zero pulse width.");
				throw new ErrorResponseException("Invalid electrical zero pulse width.", ErrorCode.UNKNOWN_ERROR);
			}
			byte[] epb = m_connection.readEEPromRange(EEPROMPosition.ELECTRICAL_ZERO_PULSE_WIDTH);
			PackedAccess pa = PackedAccess.init(epb, false);
			// Only the low 2 bits are stored. For example 0x202 stores 2, and readZeroPulseWidth
			// adds 0x200 back.
			pa.setValue(0, 2, aWidth & 3, false);
			writeAndVerifyEEPromRange(EEPROMPosition.ELECTRICAL_ZERO_PULSE_WIDTH, pa.getBuffer());
			updateChecksum(EEPROMCheckSum.CS_01_IC_LY);
			break;

		case ELECTRICAL_OR_MECHANICAL:
			// Any value with bit 0x200 set takes the electrical branch. 0x300 (768) has that bit
			// set and then fails the 0x200 to 0x203 range check.
			if ((aWidth & 0x200) == 0x200) {
				if (aWidth < 0x200 || aWidth > 0x203) {
					LOG.log(Level.INFO, "Invalid electrical zero pulse width.");
					throw new ErrorResponseException("Invalid electrical zero pulse width.", ErrorCode.UNKNOWN_ERROR);
				}
				m_connection.writeElectricalZeroPulseWidth(aWidth & 3);
				// The reset comes before the readback so that the comparison sees the value the
				// device now uses. A mismatch throws after the write has already happened.
				m_connection.quickReset();
				int w = readZeroPulseWidth();
				if (aWidth != w) {
					System.err.println("Error: " + aWidth + " != " + w);
					throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
				}
			} else {
				// mechanical
				if (aWidth < 1 || aWidth > 359) {
					LOG.log(Level.INFO, "Invalid mechanical zero pulse width.");
					throw new ErrorResponseException("Invalid mechanical zero pulse width.", ErrorCode.UNKNOWN_ERROR);
				}
				m_connection.writeMechanicalZeroPulseWidth(aWidth);
				m_connection.quickReset();
				int w = readZeroPulseWidth();
				if (aWidth != w) {
					System.err.println("Error: " + aWidth + " != " + w);
					throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
				}
			}
			break;
		case NONE:
		default:
			break;
		}
	}

	// CW / CCW
	public boolean hasCountingDirection() throws ConnectionProblemException, ErrorResponseException {
		// DFS60 and DFV support this only from firmware 10; the other listed families always do.
		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFV:
			return getFirmwareVersion() >= 10;
		case DFS2X:
		case AFX60A:
		case AFX60B:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
			return true;
		default:
			return false;
		}
	}

	public CountingDirection readCountingDirection() throws ConnectionProblemException, ErrorResponseException {
		if (!hasCountingDirection()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support CountingDirection.", getType());
			throw new UnsupportedOperationException();
		}
		// All encodings are mapped to one code from 0 to 3. DFS60/DFV bit 0 and DFS2X bit 7 are
		// inverted, so a raw 1 gives code 0 (counter-clockwise). Other families read the 2-bit
		// field at bit 1 directly, where 3 means external wire active, clockwise.
		int value = 0;
		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFV:
			value = (int) PackedAccess.init(m_connection.readCwCCw(), false).getValue(0, 1, false); // bit 0
			value = value == 1 ? 0 : 1; // CW / CCW
			break;
		case DFS2X:
			value = (int) PackedAccess.init(
					m_connection.readEEPromRange(EEPROMPosition.COUNTING_DIRECTION_LY_REGISTER), false).getValue(7, 1, false); // bit 7
			value = value == 1 ? 0 : 1; // CW / CCW
			break;
		default:
			value = (int) PackedAccess.init(m_connection.readEEPromRange(EEPROMPosition.COUNTING_DIRECTION), false)
					.getValue(1, 2, false); // 2-1
			break;
		}
		switch (value) {
		case 0:
			return CountingDirection.CCW_EXTERNAL_WIRE_INACTIVE;
		case 1:
			return CountingDirection.CW_EXTERNAL_WIRE_INACTIVE;
		case 2:
			return CountingDirection.EXTERNAL_WIRE_ACTIVE_CCW;
		case 3:
			return CountingDirection.EXTERNAL_WIRE_ACTIVE_CW;
		default:
			LOG.log(Level.SEVERE, "Read an invalid value for CountingDirection.");
			throw new ErrorResponseException("Read an invalid value for CountingDirection.", ErrorCode.INTERNAL);
		}
	}

	public void writeCountingDirection(CountingDirection aCountingDirection) throws ConnectionProblemException,
			ErrorResponseException {
		if (!hasCountingDirection()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support CountingDirection.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}

		// is not supported by DFS2
		if (getType().getEncoder() == EncoderType.DFS2X
				&& aCountingDirection == CountingDirection.EXTERNAL_WIRE_ACTIVE_CW) {
			String msg = MessageFormat.format("Invalid CountingDirection for DFS2x: {0}", aCountingDirection);
			LOG.log(Level.WARNING, msg);
			throw new ErrorResponseException(msg, ErrorCode.INVALID_DATA);
		}

		switch (getType().getEncoder()) {
		case DFS60A:
		case DFS60B:
		case DFS60I:
		case DFS60R:
		case DFV:
			// Writes the inverse of what readCountingDirection decodes: counter-clockwise sends 1.
			// These cases return after their own reset and skip the reset at the end of the
			// method.
			switch (aCountingDirection) {
			case CCW_EXTERNAL_WIRE_INACTIVE:
				m_connection.writeCwCCw((byte) 1);
				m_connection.quickReset();
				return;
			case CW_EXTERNAL_WIRE_INACTIVE:
				m_connection.writeCwCCw((byte) 0);
				m_connection.quickReset();
				return;
			default:
				LOG.log(Level.INFO, "Invalid value for counting direction");
				throw new ErrorResponseException("Invalid value for counting direction", ErrorCode.INVALID_DATA);
			}
		case DFS2X:
			PackedAccess offsetPos0x17 = PackedAccess.init(
					m_connection.readEEPromRange(EEPROMPosition.COUNTING_DIRECTION_LY_REGISTER), false);
			switch (aCountingDirection) {
			case CCW_EXTERNAL_WIRE_INACTIVE:
				offsetPos0x17.setBool(7, true);
				break;
			case CW_EXTERNAL_WIRE_INACTIVE:
				offsetPos0x17.setBool(7, false);
				break;
			default:
				LOG.log(Level.INFO, "Invalid value for counting direction");
				throw new ErrorResponseException("Invalid value for counting direction", ErrorCode.INVALID_DATA);
			}
			writeAndVerifyEEPromRange(EEPROMPosition.COUNTING_DIRECTION_LY_REGISTER, offsetPos0x17.getBuffer());
			updateChecksum(EEPROMCheckSum.CS_01_IC_LY);
			break;

		default:
			// Two ranges must agree. The 2-bit field gets the direction code that
			// readCountingDirection decodes, and bit 7 of the LY register is set for both
			// counter-clockwise variants. Both ranges are verified by readback before their
			// checksums are recomputed.
			PackedAccess cw0x0e = PackedAccess.init(m_connection.readEEPromRange(EEPROMPosition.COUNTING_DIRECTION),
					false);
			PackedAccess offsetPos0x18 = PackedAccess.init(
					m_connection.readEEPromRange(EEPROMPosition.COUNTING_DIRECTION_LY_REGISTER), false);
			switch (aCountingDirection) {
			case CCW_EXTERNAL_WIRE_INACTIVE:
				cw0x0e.setValue(1, 2, 0, false);
				offsetPos0x18.setBool(7, true);
				break;
			case CW_EXTERNAL_WIRE_INACTIVE:
				cw0x0e.setValue(1, 2, 1, false);
				offsetPos0x18.setBool(7, false);
				break;
			case EXTERNAL_WIRE_ACTIVE_CW:
				cw0x0e.setBool(1, true);
				cw0x0e.setBool(2, true);
				offsetPos0x18.setBool(7, false);
				break;
			case EXTERNAL_WIRE_ACTIVE_CCW:
				cw0x0e.setBool(1, false);
				cw0x0e.setBool(2, true);
				offsetPos0x18.setBool(7, true);
				break;
			default:
				LOG.log(Level.INFO, "Invalid value for counting direction");
				throw new ErrorResponseException("Invalid value for counting direction", ErrorCode.INVALID_DATA);
			}
			writeAndVerifyEEPromRange(EEPROMPosition.COUNTING_DIRECTION, cw0x0e.getBuffer());
			writeAndVerifyEEPromRange(EEPROMPosition.COUNTING_DIRECTION_LY_REGISTER, offsetPos0x18.getBuffer());
			updateChecksum(EEPROMCheckSum.CS_01_IC_LY);
			updateChecksum(EEPROMCheckSum.CS_14_NUMBER_SET);
			break;
		}
		m_connection.quickReset();
	}

	// OFFSET POSITION VALUE for AFM60, AFX60, AHX36
	public boolean hasOffsetPosition() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case AFX60A:
		case AFX60B:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
		case AHX36:
			return true;
		default:
			return false;
		}
	}

	/**
	 * AHX36 keeps the offset in scaling parameter 0x04, as a 32-bit field after the first byte.
	 * Other families keep it as a 32-bit EEPROM field.
	 */
	public long readOffsetPosition() throws ConnectionProblemException, ErrorResponseException {
		if (!hasOffsetPosition()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support OffsetPosition.", getType());
			throw new UnsupportedOperationException();
		}
		long result = 0;
		switch (getType().getEncoder()) {
		case AHX36:
			PackedAccess fromBytes = PackedAccess.init(m_connection.readScalingParameters((byte) 0x04), false);
			result = (int) fromBytes.getValue(8, 32, false);
			break;
		default:
			PackedAccess eprAccess = PackedAccess.init(m_connection.readEEPromRange(EEPROMPosition.OFFSET_POSITION),
					false);
			result = eprAccess.getValue(0, 32, false);
			break;
		}
		return result;
	}

	/**
	 * Both paths read the offset back and compare it with aOffset. A value that a 32-bit field
	 * cannot hold can therefore never verify, and it fails only after it has been written.
	 */
	public void writeOffsetPosition(long aOffset) throws ConnectionProblemException, ErrorResponseException {
		if (!hasOffsetPosition()) {
			LOG.log(Level.SEVERE, "EncoderType {0} does not support OffsetPosition.", getType());
			throw new UnsupportedOperationException();
		}
		if (!isProgrammable()) {
			throw new ErrorResponseException("The encoder is not programmable.", ErrorCode.VARIABLE_WRITE_ACCESSDENIED);
		}

		long value = 0;
		switch (getType().getEncoder()) {

		case AHX36:
			byte[] bytes = new byte[] { (byte) (aOffset >> 24), (byte) (aOffset >> 16), (byte) (aOffset >> 8),
					(byte) (aOffset) };
			m_connection.writeScalingParameters((byte) 0x04, bytes);
			PackedAccess fromBytes = PackedAccess.init(m_connection.readScalingParameters((byte) 0x04), false);
			value = fromBytes.getValue(8, 32, false);
			break;

		default:

			// These checksum reports cost extra device reads, so they run only when FINE logging
			// is enabled.
			if (LOG.isLoggable(Level.FINE)) {
				validateCheckSums(String.format("before W_Pos (%d)", aOffset), new EEPROMCheckSum[] {
						EEPROMCheckSum.CS_01_IC_LY, EEPROMCheckSum.CS_07_POS_OFFSET,
						EEPROMCheckSum.CS_10_OFFSET_AND_AMPLITUDE, EEPROMCheckSum.CS_11_SYNCHRONISATION });
			}
			m_connection.writePosition(aOffset);
			if (LOG.isLoggable(Level.FINE)) {
				validateCheckSums(String.format("after W_Pos (%d)", aOffset), new EEPROMCheckSum[] {
						EEPROMCheckSum.CS_01_IC_LY, EEPROMCheckSum.CS_07_POS_OFFSET,
						EEPROMCheckSum.CS_10_OFFSET_AND_AMPLITUDE, EEPROMCheckSum.CS_11_SYNCHRONISATION });
			}
			value = readOffsetPosition();
			break;
		}
		if (value != aOffset) {
			throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
		}
	}

	/**
	 * For diagnostics only: it only logs, and it swallows connection and response errors. Because
	 * the loop is inside the try, the first failing read stops the checks that remain.
	 */
	public void validateCheckSums(String aMessage, EEPROMCheckSum... aCheckSums) {

		LOG.log(Level.FINE, "Validating checkSums: {0}", aMessage);
		try {
			for (EEPROMCheckSum checkSum : aCheckSums) {
				byte[] checkedData = m_connection.readEEPromRange(checkSum.getCheckedRange());
				byte cs = m_connection.readEEPromRange(checkSum.getCheckSumPosition())[0];
				byte calcCS = UsbUtils.calculateChecksum(checkedData, 0, checkedData.length);
				String eprPos = String.format("0x%02x", checkSum.getCheckSumPosition().getOffset());
				if (cs != calcCS) {
					String readCS = String.format("0x%02x", cs);
					String expectedCS = String.format("0x%02x", calcCS);
					LOG.log(Level.FINE, "Checksum {0} at {1} is invalid: should be {2} but is {3}.", new Object[] {
							checkSum.name(), eprPos, expectedCS, readCS });
				} else {
					LOG.log(Level.FINE, "Checksum {0} at {1} is valid.", new Object[] { checkSum.name(), eprPos });
				}
			}
		} catch (ConnectionProblemException e) {
			LOG.log(Level.FINE, "Error validating checksums", e);
		} catch (ErrorResponseException e) {
			LOG.log(Level.FINE, "Error validating checksums", e);
		}
	}

	// POSITION
	public boolean hasPosition() throws ConnectionProblemException, ErrorResponseException {
		switch (getType().getEncoder()) {
		case AFX60A:
		case AFX60B:
		case AFM60A_SSI_INC:
		case AFM60B_SSI_INC:
		case AHX36:
			return true;
		default:
			return false;
		}
	}

	// CUSTOMER ICLY
	public boolean hasICLY() throws ConnectionProblemException, ErrorResponseException {
		// The exact complement of hasPosition, so each family has exactly one of the two.
		return !hasPosition();
	}

	public byte[] readCompleteEEPROM(byte aPages) throws ConnectionProblemException, ErrorResponseException {
		String msg = "Write to EEPROM page number" + aPages;
		LOG.log(Level.WARNING, msg);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int length = 0;
		// Reads two 0x80-byte chunks at offsets 0 and 0x80 of the given page, 256 bytes in all;
		// the loop stops once the offset reaches 0x100. The IOException comes from
		// ByteArrayOutputStream.write(byte[]) and is rethrown as a response error.
		while (length <= 0xff) {
			EEPROMPosition pos;
			try {
				pos = EEPROMPosition.create(length, 0x80);
				os.write(m_connection.readEEPromRangePage(aPages, pos));
			} catch (IOException e) {
				throw new ErrorResponseException("Error processing received data.", ErrorCode.FLEX_OUT_OF_BOUNDS);
			}
			length += 0x80;
		}
		return os.toByteArray();
	}

	public void writeCompleteEEPROM(byte aPages, byte[] aEEPROM) throws ConnectionProblemException,
			ErrorResponseException {
		// Only a full 256-byte image is accepted. It is written in four 64-byte chunks at offsets
		// 0, 64, 128 and 192.
		if (aEEPROM == null || aEEPROM.length != 256) {
			LOG.log(Level.WARNING, "The eeprom data must be 256 bytes long.");
			throw new ErrorResponseException("The eeprom data must be 256 bytes long.",
					ErrorCode.FLEX_OUT_OF_BOUNDS);
		}
		int lengthToWrite = 64;
		// A single buffer is reused for every chunk. Each chunk is written and read back before
		// the next copy overwrites it. A failure part way through leaves the earlier chunks
		// written.
		byte[] buffer = new byte[lengthToWrite];
		for (int i = 0; i <= 0xff; i += lengthToWrite) {
			System.out.println("Write " + i);
			System.arraycopy(aEEPROM, i, buffer, 0, lengthToWrite);
			writeAndVerifyEEPromRangePage(aPages, EEPROMPosition.create(i, lengthToWrite), buffer);
		}

		m_connection.quickReset();
	}

	// EEPROM WRITE

	private void writeAndVerifyEEPromRange(EEPROMPosition aEEPROMPosition, byte[] aData)
			throws ConnectionProblemException, ErrorResponseException {
		m_connection.writeEEPromRange(aEEPROMPosition, aData);
		byte[] data = m_connection.readEEPromRange(aEEPROMPosition);
		if (!Arrays.equals(aData, data)) {
			throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
		}
	}

	private void writeAndVerifyEEPromRangePage(byte aPages, EEPROMPosition aEEPROMPosition, byte[] aData)
			throws ConnectionProblemException, ErrorResponseException {
		m_connection.writeEEPromRangePage(aPages, aEEPROMPosition, aData);
		byte[] data = m_connection.readEEPromRangePage(aPages, aEEPROMPosition);
		if (!Arrays.equals(aData, data)) {
			throw new ErrorResponseException("Error verifying the written data.", ErrorCode.UNKNOWN_ERROR);
		}
	}

	// determine checksum
	public void updateChecksum(EEPROMCheckSum aCheckSum) throws ConnectionProblemException, ErrorResponseException {
		byte[] bytes = m_connection.readEEPromRange(aCheckSum.getCheckedRange());
		int csByte = UsbUtils.calculateChecksum(bytes, 0, bytes.length);
		m_connection.writeEEPromRange(aCheckSum.getCheckSumPosition(), new byte[] { (byte) csByte });
	}

	// verify checksum
	public boolean validateChecksum(EEPROMCheckSum aCheckSum) throws ConnectionProblemException,
			ErrorResponseException {
		byte[] bytes = m_connection.readEEPromRange(aCheckSum.getCheckedRange());
		byte[] csByte = m_connection.readEEPromRange(aCheckSum.getCheckSumPosition());
		int calculatedChecksum = UsbUtils.calculateChecksum(bytes, 0, bytes.length);
		return csByte[0] == ((byte) calculatedChecksum);
	}

	public boolean hasScalingParameters() throws ConnectionProblemException, ErrorResponseException {
		// True only for AHX36, the one family whose step and offset accessors use scaling
		// parameters.
		return EncoderType.AHX36 == getType().getEncoder();
	}

}

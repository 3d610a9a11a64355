/*
 * Answers NAPI requests for a Hiperface encoder by reading and writing its EEPROM and issuing
 * encoder commands through a HiperfaceConnection. Each request handler calls a private dispatcher
 * (readVariable, writeVariable, callMethod, setEventState) that selects on the item index and
 * builds the reply with one shared MiniSerializer. The handlers then send the result or an error
 * code back through the INapi4Client. ErrorResponseException becomes an error response to the
 * client, while ConnectionProblemException becomes a ConnectException thrown to the caller. Device
 * status changes come in through reportDeviceStatus and are forwarded as an event only after the
 * client has enabled that event.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.hiperface.types.CountingDirection;
import de.galrivio.hiperface.types.ElectricalInterface;
import de.galrivio.hiperface.types.EncoderType;
import de.galrivio.hiperface.types.ZeroPulsWidthType;
import de.galrivio.hiperface.usbbox.IUsbStatusCallback;
import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.ErrorCode;
import de.galrivio.hiperface.usbbox.common.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.NotSupportedException;
import de.galrivio.sopas.scl.hiperface.EEPROM;
import de.galrivio.sopas.scl.hiperface.EEPROMCheckSum;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.utils.ByteBuffer;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class returns Hiperface values using NAPI helpers. It processes data transmitted
 * from a serial to a NAPI interface.
 */
public class HiperfaceNapiServer implements INapi4Server, IUsbStatusCallback {

    /**
     * Fixed values for this server: the version triple returned by variable index 1, and the
     * number of EEPROM bytes expected by the full-EEPROM write method.
     */
    private static class Constants {
        static final short SOPASVERSION_RELEASE = 126;
        static final short SOPASVERSION_VERSION = 1;
        static final int SOPASVERSION_BUILD = 0;
        final static int EEPROM_SIZE = 256;
    }

    /**
     * Warnings are logged for every rejected index; FINE level also turns on the checksum
     * validation around the position write in callMethod.
     */
    private static final Logger LOG = Logger.getLogger(HiperfaceNapiServer.class.getName());

    
    /**
     * Index 10 is the only event accepted by setEventState, and it is the identifier on which
     * device status changes are sent.
     */
    private final static ItemIdentifier STATUS_EVENT_IDENTIFIER = ItemIdentifier.createInstance(10);

    /**
     * One serializer is reused for every reply; each builder chain starts with init(), so a
     * reply's data must be taken with getData() before the next reply is built.
     */
    private final MiniSerializer m_serializer;
    /**
     * Reused like the serializer: each request that carries arguments calls init(data) on it
     * before reading any field.
     */
    private final MiniDeserializer m_deserializer;

    private final EEPROM m_eeprom;

    private final HiperfaceConnection<HiperfaceSettings> m_connection;
    private final INapi4Client m_client;
    /**
     * Set by setEventState and read by reportDeviceStatus; it starts false, so no status events
     * are sent until the client enables them.
     */
    private boolean m_isStatusEventRegistered;
    /**
     * Current login level: it starts at 0, is set by a successful login or by method index 5, and
     * is reset to 0 by method index 2.
     */
    private byte m_accessMode;

    /**
     * Creates a HiperfaceNapiServer that uses an provided hiperfaceConnection and a napi client
     * instance to communicate. This instance is also registered as status callback for the hiperface
     * connection, so status changes are transmitted over this server.
     * 
     * @param hiperfaceConnection - the connection used to communicate with the hiperface encoder
     * @param newClientSide - NAPI client instance for updates
     * @param trafo - trafo used e.g. for little endian/big endian settings
     */
    public HiperfaceNapiServer(HiperfaceConnection<HiperfaceSettings> hiperfaceConnection, INapi4Client newClientSide,
            IByteArrayTransformer trafo) {

        // The EEPROM helper is built on the same connection, so EEPROM reads and direct encoder
        // commands all go over one link.
        m_connection = hiperfaceConnection;
        m_client = newClientSide;
        m_eeprom = new EEPROM(m_connection);
        m_serializer = new MiniSerializer(trafo);
        m_deserializer = new MiniDeserializer(trafo);

        // Registered last, after all fields are set, because a status callback may arrive as soon
        // as this is called and reportDeviceStatus uses the serializer and the client.
        m_connection.setStatusCallback(this);
    }

    /**
     * Reads the variable and sends either its bytes or the error code carried by the
     * ErrorResponseException; a lost connection is rethrown as ConnectException with the original
     * cause attached.
     */
    @Override
    public void readVariableRequest(ItemIdentifier itemId) throws Napi4Exception {

        ByteBuffer data;
        try {
            data = readVariable(itemId);
            m_client.readVariableResponse(itemId, data);
        } catch (ErrorResponseException ex) {
            String msg = String.format("Error reading variable %s", itemId);
            LOG.log(Level.WARNING, msg, ex);
            m_client.errorResponse(ex.getNapiErrorCode().getErrorCode());
        } catch (ConnectionProblemException ex) {
            throw new ConnectException("Connection problem", ex);
        }
    }

    /**
     * Writes the variable and confirms it with a write response, which carries no data; indices
     * that are skipped by writeVariable are still confirmed as successful.
     */
    @Override
    public void writeVariableRequest(ItemIdentifier itemId, ByteBuffer data) throws Napi4Exception {
        try {
            writeVariable(itemId, data);
            m_client.writeVariableResponse(itemId);
        } catch (ErrorResponseException ex) {
            String msg = String.format("Error writing variable %s", itemId);
            LOG.log(Level.WARNING, msg, ex);
            m_client.errorResponse(ex.getNapiErrorCode().getErrorCode());
        } catch (ConnectionProblemException ex) {
            throw new ConnectException(ex.getMessage());
        }
    }

    /**
     * Methods run to completion inside callMethod, so the invocation acknowledgement and the
     * result are sent one after the other, acknowledgement first, only after the encoder work has
     * finished.
     */
    @Override
    public void methodInvocationRequest(ItemIdentifier itemId, ByteBuffer data) throws Napi4Exception {
        ByteBuffer methodResponse;
        try {
            methodResponse = callMethod(itemId, data);

            m_client.methodInvocationResponse(itemId);
            m_client.methodResultRequest(itemId, methodResponse);
        } catch (ErrorResponseException ex) {
            String msg = String.format("Error calling method %s", itemId);
            LOG.log(Level.WARNING, msg, ex);
            m_client.errorResponse(ex.getNapiErrorCode().getErrorCode());
        } catch (ConnectionProblemException ex) {
            throw new ConnectException("Connection problem", ex);
        }
    }

    /**
     * Method calls are handled synchronously in methodInvocationRequest, so by the time a
     * terminate request arrives there is nothing to stop and it is only acknowledged.
     */
    @Override
    public void terminateMethodRequest(ItemIdentifier itemId) throws Napi4Exception {
        m_client.terminateMethodResponse(itemId);
    }

    /**
     * No ConnectionProblemException is caught here because setEventState only changes local state
     * and never reaches the encoder.
     */
    @Override
    public void setEventStateRequest(ItemIdentifier itemId, ByteBuffer data) throws Napi4Exception {
        try {
            setEventState(itemId, data);
        } catch (ErrorResponseException ex) {
            String msg = String.format("Error (setting state of event %s", itemId);
            LOG.log(Level.WARNING, msg, ex);
            m_client.errorResponse(ex.getNapiErrorCode().getErrorCode());
        }
    }

    /**
     * Throws for every call; this server sends events itself through the client instead of being
     * polled.
     */
    @Override
    public void pollAsyncRequest() throws Napi4Exception {
        throw new NotSupportedException("AsyncPolling is not supported");
    }

    /**
     * Callback indicating that the Hiperface status has changed.
     */
    @Override
    public void reportDeviceStatus(int deviceStatus) {

        // Drops the status change while the event is disabled, so nothing is buffered for later.
        if (m_isStatusEventRegistered) {

            // Only the low eight bits are sent as an unsigned byte; for example a status of 0x1A3
            // is sent as 0xA3.
            m_serializer.init().appendUSInt((short) (deviceStatus & 0xFF));

            m_client.setEventRequest(STATUS_EVENT_IDENTIFIER, m_serializer.getData());
        }
    }

    /**
     * Maps a variable index to its serialized value; a case that lacks the backing EEPROM field
     * breaks out of the switch and ends in an unknown-index error.
     */
    private ByteBuffer readVariable(ItemIdentifier iid) throws ConnectionProblemException,
            ErrorResponseException {

        // @formatter:off
        switch (iid.getIndex()) {

        // The connection is checked before the device name is read; the reply is the encoder type
        // string followed by a fixed "2.0" string.
        case 0:
            m_eeprom.checkConnection();
            String deviceName = m_eeprom.getType().getTypeString();
            return m_serializer.init().appendFlexString(deviceName).appendFlexString("2.0").getData();

        // Replies with version 1, release 126 and build 0 from Constants, in that order.
        case 1:
            return m_serializer.init().appendUSInt(Constants.SOPASVERSION_VERSION)
                    .appendUSInt(Constants.SOPASVERSION_RELEASE).appendUInt(Constants.SOPASVERSION_BUILD).getData();

        case 2:
            return m_serializer.init().appendFlexString("").getData();

        // The serial number from the firmware record is the default. A date code replaces it when
        // present, and the combined serial number and date code is used only when no date code
        // exists.
        case 3:
            String psValue = m_eeprom.getFirmwareAndSerial().getSerialNumber();

            if (m_eeprom.hasDateCode()) {
                psValue = m_eeprom.readDateCode();
            } else if (m_eeprom.hasSerialNumberAndDateCode()) {
                psValue = m_eeprom.readSerialNumberAndDateCode();
            }
            return m_serializer.init().appendFlexString(psValue).getData();

        case 4:
            String firmwareVersion = m_eeprom.getFirmwareAndSerial().getFirmwareVersion();
            return m_serializer.init().appendFlexString(firmwareVersion).getData();

        // Every status and diagnosis flag here is a constant false or zero, so this reply is the
        // same on each read and never reflects the encoder.
        case 6:
            return m_serializer.init().beginXByte()//

                    // VersionStatusType
                    .addBoolX(false) // Configured In
                    .addBoolX(false) // Configuration State
                    .addBoolX(false) // Configuration Safemode
                    .addBoolX(false) // Timer Operation

                    // AppliedConfigurationType
                    .addEnumX(4, 0) // AppliedConfigurationType

                    // Reserved
                    .addBoolX(false) // extended 0 inserted

                    // Device Diagnosis
                    .addBoolX(false) // Over Heat
                    .addBoolX(false) // Inverse Voltage
                    .addBoolX(false) // Parametrization Error

                    .addEnumX(2, 0) // 0: off, 1: short time, 2: medium time, 3: long time

                    // Guard Diagnostic
                    .addBoolX(false) // Temperature Warning
                    .addBoolX(false) // Feedback Warning
                    .addBoolX(false) // Communication Warning

                    // Guard Diagnostic - For timer only
                    .addBoolX(false) // cannot be initialized
                    .addBoolX(false) // internal error (cannot be used)
                    .addBoolX(false) // hardwareerror

                    .appendXByteAsDWord().getData();

        // Sixteen zero bytes, all reserved.
        case 9:
            return m_serializer.init().appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0) //
                    .appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0) //
                    .appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0) //
                    .appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0).appendUSInt((short) 0) //
                    .getData();// Reserved

        case 10:
            String firmwareDate = m_eeprom.getFirmwareAndSerial().getFirmwareDate();
            return m_serializer.init().appendFlexString(firmwareDate).getData();

        case 11:
            // Encoders without a position field fall to the unknown-variable error instead of
            // returning a value.
            if (m_eeprom.hasPosition()) {
                long pos = m_connection.readPosition();
                return m_serializer.init().appendUDInt(pos).getData();
            }

            break;

        case 12:
            if (m_eeprom.hasICLY()) {
                long icly = m_connection.readICLY();
                return m_serializer.init().appendUDInt(icly).getData();
            }
            break;

        // Returns a one-character string: the EEPROM flag when it exists, otherwise a single
        // space, so this index never raises an error.
        case 13:
            if (m_eeprom.hasProgrammableFlag()) {
                char flag = m_eeprom.getProgrammableFlag();
                return m_serializer.init().appendFlexString(new String(new char[] { flag })).getData();
            }
            return m_serializer.init().appendFlexString(new String(new char[] { ' ' })).getData();

        case 14:
            return m_serializer.init().appendBool(m_eeprom.isProgrammable()).getData();

        case 20:
            String partNumber = m_eeprom.readPartNumber();
            return m_serializer.init().appendFlexString(partNumber).getData();

        case 21:
            return m_serializer.init().appendFlexString(m_eeprom.getType().getTypeString()).getData();

        case 22:
            if (m_eeprom.hasDateCode()) {
                String dateCode = m_eeprom.readDateCode();
                return m_serializer.init().appendFlexString(dateCode).getData();
            }
            break;

        case 23:
            if (m_eeprom.hasSerialNumberAndDateCode()) {
                String serialNumber = m_eeprom.readSerialNumberAndDateCode();
                return m_serializer.init().appendFlexString(serialNumber).getData();
            }
            break;

        // Indices 24 to 26 send the enum ordinal, so reordering the constants of these enum types
        // changes the values seen by the client.
        case 24:
            return m_serializer.init().appendEnum8((short) m_eeprom.getType().getSupplyVoltage().ordinal()).getData();

        case 25:
            return m_serializer.init().appendEnum8((short) m_eeprom.getType().getMechanicalInterface().ordinal())
                    .getData();

        case 26:
            return m_serializer.init().appendEnum8((short) m_eeprom.getType().getConnectorPlug().ordinal()).getData();

        case 29:
            if (m_eeprom.hasNumberOfLines()) {
                int cpr = m_eeprom.readNumberOfLines();
                return m_serializer.init().appendUDInt(cpr).getData();
            }

            break;

        case 30:
            if (m_eeprom.hasStepsPerRevolution()) {
                int stepsPerCPR = m_eeprom.readStepsPerRevolution();
                return m_serializer.init().appendUDInt(stepsPerCPR).getData();
            }

            break;

        case 31:

            // Sends the EEPROM encoding of the interface instead of its ordinal, matching the
            // fromEEPROMValue decoding used when index 31 is written.
            if (m_eeprom.hasElectricalInterface()) {
                int ei = m_eeprom.readElectricalInterface().getEepromValue();
                return m_serializer.init().appendEnum8((short) ei).getData();
            }
            break;

        // Sent for every encoder, including the NONE type, since only index 33 depends on the type
        // being defined.
        case 32:
            ZeroPulsWidthType zpwt = m_eeprom.getZeroPulseWidthType();
            return m_serializer.init().appendEnum8((short) zpwt.ordinal()).getData();

        case 33:
            if (m_eeprom.getZeroPulseWidthType() != ZeroPulsWidthType.NONE) { // don't access field when it isn't
                                                                              // defined.
                int rawZPW = m_eeprom.readZeroPulseWidth();
                // Bit 0x200 selects the width format: electrical widths keep the low two bits (0
                // to 3), others the low nine bits (0 to 511). For example raw 0x202 gives
                // electrical width 2, and raw 0x0FA gives non-electrical width 250.
                boolean isElectrical = ((rawZPW & 0x200) == 0x200); // bit 0x200 marks an electrical width
                int value = isElectrical ? rawZPW & 0x3 : rawZPW & 0x1FF; // only extract LSBs

                return m_serializer.init().addZeroPulseWidth(isElectrical, value).getData();
            }
            // falls through when no zero pulse width is defined

        case 34:
        case 35:
            // both indices address the counting direction

            if (m_eeprom.hasCountingDirection()) {
                // Sends the enum ordinal of the counting direction; with no EEPROM field, 0 is
                // returned instead of an error.
                CountingDirection ccwdir = m_eeprom.readCountingDirection();
                return m_serializer.init().appendEnum8((short) (ccwdir.ordinal())).getData();
            }

            // default value if not set
            return m_serializer.init().appendEnum8((short) (0)).getData();

        case 36:
            if (m_eeprom.hasOffsetPosition()) {
                long offset = m_eeprom.readOffsetPosition();
                return m_serializer.init().appendUDInt(offset).getData();
            }
            break;

        case 37:
            if (m_eeprom.hasSingleSteps()) {
                int steps = m_eeprom.readSingleSteps();
                return m_serializer.init().appendUDInt(steps).getData();
            }
            break;

        case 38:
            if (m_eeprom.hasMultiSteps()) {
                int steps = m_eeprom.readMultiSteps();
                return m_serializer.init().appendUDInt(steps).getData();
            }
            break;

         // @formatter:on

        }

        // Reached by unknown indices and by every case that broke out because its field is absent.
        // The call always throws, so the null return is never reached and is there only for the
        // compiler.
        throwUnknownVariableOrCannotBeRead(iid);
        return null;
    }

    /**
     * Used for every read failure in readVariable, including a known index whose field the encoder
     * lacks; both are reported as an unknown index.
     */
    private void throwUnknownVariableOrCannotBeRead(ItemIdentifier iid) throws ErrorResponseException {
        String msg = MessageFormat.format("ReadVariable: {0} is an unknown variable.", iid);
        LOG.log(Level.WARNING, msg);

        throw new ErrorResponseException(msg, ErrorCode.VARIABLE_UNKNOWNINDEX);
    }

    /**
     * Used when writeVariable finds an unknown index or a field the encoder does not have; both
     * are reported with the same unknown-index code as reads.
     */
    private void throwUnknownVariableOrCannotBeWritten(ItemIdentifier iid) throws ErrorResponseException {
        String msg = MessageFormat.format("WriteVariable: {0} is an unknown variable or cannot be written.", iid);
        LOG.log(Level.WARNING, msg);

        throw new ErrorResponseException(msg, ErrorCode.VARIABLE_UNKNOWNINDEX);
    }

    /**
     * Maps a method index to an action, reading arguments from data and returning the serialized
     * result. Indices not handled here, and the scaling methods on encoders without scaling
     * parameters, end in a method-unknown error.
     */
    private ByteBuffer callMethod(ItemIdentifier iid, ByteBuffer data) throws ConnectionProblemException,
            ErrorResponseException {

        // @formatter:off
        switch (iid.getIndex()) {

        case 0:

            // Arguments are a signed byte mode followed by a 32-bit code.
            m_deserializer.init(data);
            byte requestedMode = m_deserializer.getSInt();
            long accessCode = m_deserializer.getUDInt();


            // Mode 1 is accepted only with code 0, and any other mode only with the fixed
            // constant. A rejected login leaves the previous mode unchanged and still returns a
            // normal reply, with false as its value.
            boolean isLoginAccepted = (requestedMode == 1) ? accessCode == 0 : accessCode == 0xD372A58DL;
            if (isLoginAccepted) {
                m_accessMode = requestedMode;
            }
            return m_serializer.init().appendBool(isLoginAccepted).getData();

        case 1:
            return m_serializer.init().appendSInt(m_accessMode).getData();

        case 2:
            // Logout resets the mode to 0 and always reports success.
            m_accessMode = 0;
            return m_serializer.init().appendBool(true).getData();

        case 5:

            m_deserializer.init(data);
            // Sets the mode straight from the argument, with no code check, and reports success.
            m_accessMode = m_deserializer.getSInt();
            return m_serializer.init().appendBool(true).getData();

        case 21:
            if (!m_eeprom.hasScalingParameters()) {
                break;
            }

            byte[] newScalingParameters;

            // Expects exactly 40 bytes, each sent as an unsigned byte; values above 255 are cut to
            // their low eight bits by the cast.
            m_deserializer.init(data);
            // Set Scaling Parameters

            newScalingParameters = new byte[40];
            for (int i = 0; i < 40; i++) {
                newScalingParameters[i] = (byte) m_deserializer.getUSInt();
            }

            // The connection returns bytes after the write, and these are sent back to the client
            // with each one masked to 0 to 255.
            byte[] scaledParameters = m_connection.writeScalingParameters((byte) 0, newScalingParameters);

            m_serializer.init();
            for (byte parameterByte : scaledParameters) {
                m_serializer.appendUSInt((short) (parameterByte & 0xFF));
            }
            return m_serializer.getData();

        case 10:
            m_deserializer.init(data);

            // The offset argument is a single signed byte, read before anything else.
            byte offset = m_deserializer.getSInt();
            byte[] completeEEPROMImage = m_eeprom.readCompleteEEPROM(offset);

            m_serializer.init();
            for (byte readByte : completeEEPROMImage) {
                m_serializer.appendUSInt(readByte);
            }

            return m_serializer.getData();

        case 11:

            // Reads exactly 256 data bytes first and then the offset byte, so the client must send
            // the offset after the image, unlike the read method at index 10 where it comes alone.
            m_deserializer.init(data);
            final int EEPROMLength = Constants.EEPROM_SIZE;
            byte[] bytes = new byte[EEPROMLength];

            for (int i = 0; i < EEPROMLength; ++i) {
                bytes[i] = (byte) m_deserializer.getUSInt();
            }
            offset = m_deserializer.getSInt();
            m_eeprom.writeCompleteEEPROM(offset, bytes);

            return m_serializer.init().getData();

        case 12:
            m_deserializer.init(data);

            // Argument layout is a 16-bit length followed by that many bytes.
            int commandLength = m_deserializer.getUInt();

            // a Hiperface command needs at least two bytes
            final int minSizeofReturnValue = 2;

            // Lengths 0 and 1 are rejected before any bytes are read or sent to the encoder.
            if (commandLength < minSizeofReturnValue) {
                throw new ErrorResponseException(
                        "Argument is too short. Are you using the default arguments? That doesn't work for this method. Please give a proper Hiperface Command.",
                        ErrorCode.INVALID_DATA);
            }

            byte[] direct_requestData = new byte[commandLength];

            for (int i = 0; i < commandLength; ++i) {
                direct_requestData[i] = (byte) m_deserializer.getUSInt();
            }

            // The raw command is sent unchanged. The encoder is reset afterwards whatever the
            // command did, and the reply is the response length followed by its bytes.
            byte[] direct_responseData = m_connection.directCommand(direct_requestData);

            // reset the encoder!
            m_connection.quickReset();

            m_serializer.init();
            m_serializer.appendUInt(direct_responseData.length);
            for (byte dataByte : direct_responseData) {
                m_serializer.appendUSInt(dataByte);
            }

            return m_serializer.getData();


        case 13:
            // Sets the current position as zero, then resets the encoder; the result carries no
            // data.
            m_connection.setZero();
            // reset the encoder!
            m_connection.quickReset();
            return m_serializer.init().getData();


        case 14:
            // The offset position stored in the EEPROM is read back and written as the encoder
            // position.
            long relPos = m_eeprom.readOffsetPosition();

            // Checksums are validated before and after the write only when FINE logging is
            // enabled, so those extra EEPROM reads do not happen at higher log levels.
            if (LOG.isLoggable(Level.FINE)) {
                m_eeprom.validateCheckSums(String.format("before W_Pos (%d)", relPos),
                        EEPROMCheckSum.CS_01_IC_LY, //
                        EEPROMCheckSum.CS_07_POS_OFFSET, //
                        EEPROMCheckSum.CS_10_OFFSET_AND_AMPLITUDE, //
                        EEPROMCheckSum.CS_11_SYNCHRONISATION);
            }

            m_connection.writePosition(relPos);

            if (LOG.isLoggable(Level.FINE)) {
                m_eeprom.validateCheckSums(String.format("after W_Pos (%d)", relPos), //
                        EEPROMCheckSum.CS_01_IC_LY, //
                        EEPROMCheckSum.CS_07_POS_OFFSET, //
                        EEPROMCheckSum.CS_10_OFFSET_AND_AMPLITUDE, //
                        EEPROMCheckSum.CS_11_SYNCHRONISATION);
            }

            return m_serializer.init().getData();

        case 15:
            // The reset is logged at FINE, then the encoder is quick-reset; the result is empty.
            m_connection.doFactoryReset((byte) 0x01);

            LOG.log(Level.FINE, "Factory Reset invoked by NapiServer");

            // reset the encoder!
            m_connection.quickReset();
            return m_serializer.init().getData();

        case 16:
            // Like index 15, this ends with a quick reset and an empty result.
            m_connection.setFactorySettings();
            // reset the encoder!
            m_connection.quickReset();
            return m_serializer.init().getData();

        case 20:
            if (!m_eeprom.hasScalingParameters()) {
                break;
            }
            // Each scaling byte is masked to 0 to 255 before it is sent, so negative Java bytes
            // reach the client as unsigned values.
            byte[] scalingParameters = m_connection.readScalingParameters((byte) 0);
            m_serializer.init();
            for (byte parameterByte : scalingParameters) {
                m_serializer.appendUSInt((short) (parameterByte & 0xFF));
            }
            return m_serializer.getData();

         // @formatter:on

        }

        // Also reached by the scaling cases that break when the encoder has no scaling parameters.
        String msg = MessageFormat.format("CallMethod: {0} is an unknown method.", iid);
        LOG.log(Level.WARNING, msg);
        throw new ErrorResponseException(msg, ErrorCode.METHODIN_UNKNOWNINDEX);
    }

    /**
     * Decodes the new value for a variable index and stores it in the EEPROM. An index with no
     * matching field ends in the unknown-variable error, while some indices return without
     * writing.
     */
    private void writeVariable(ItemIdentifier iid, ByteBuffer data) throws ConnectionProblemException, ErrorResponseException{

        // @formatter:off
        MiniDeserializer md = m_deserializer;

        switch (iid.getIndex()) {

        case 3:
            // Returns without an error, so the client gets a normal write response even though
            // nothing was stored.
            LOG.info("Attempt to write the serial number, this is not allowed for Hiperface encoder. Skipping.");
            return;

        case 29:
            if (m_eeprom.hasNumberOfLines()) {
                // The unsigned 32-bit value is cast to int, so values above Integer.MAX_VALUE
                // become negative, for example 0x80000000 becomes -2147483648; the same holds for
                // indices 30, 37 and 38.
                int newNumberOfLines = (int) md.init(data).getUDInt();
                m_eeprom.writeNumberOfLines(newNumberOfLines);
                return;
            }
            break;

        case 30:
            if (m_eeprom.hasStepsPerRevolution()) {
                int newValue = (int) md.init(data).getUDInt();
                m_eeprom.writeStepsPerRevolution(newValue);
                return;
            }
            break;

        case 31:

            if (m_eeprom.hasElectricalInterface()) {
                // The byte is decoded with the EEPROM encoding, the same one readVariable sends
                // for index 31.
                ElectricalInterface ei = ElectricalInterface.fromEEPROMValue(md.init(data).getEnum8());
                m_eeprom.writeElectricalInterface(ei);
                return;
            }
            break;

        case 33:
            if (m_eeprom.getZeroPulseWidthType() != ZeroPulsWidthType.NONE) { // don't access field when it isn't
                                                                              // defined.
                MiniDeserializer.ZPWInfo zpwInfo = md.init(data).getZeroPulseWidth();

                int value = zpwInfo.getValue();
                // Sets bit 0x200 for an electrical width, the reverse of the read in readVariable;
                // for example electrical width 2 is stored as 0x202.
                int toWriteInt = zpwInfo.isElectrical() ? (value | 0x200) : value;
                m_eeprom.writeZeroPulseWidth(toWriteInt);
                return;
            }

            break;

        case 34:
            // Unlike most indices, a missing counting-direction field still returns normally
            // instead of raising the unknown-variable error.
            if (m_eeprom.hasCountingDirection()) {
                short newCountInDirInt = md.init(data).getEnum8();
                CountingDirection countingDirection = CountingDirection.fromEEPROMValue(newCountInDirInt);
                m_eeprom.writeCountingDirection(countingDirection);
            }
            return;

        case 35:
            // DFS2X encoders ignore writes to this index without an error
            if (m_eeprom.getType().getEncoder() == EncoderType.DFS2X) {
                return;
            }

            // Every encoder type other than DFS2X is handled exactly like index 34.
            if (m_eeprom.hasCountingDirection()) {
                short newCountInDirInt = md.init(data).getEnum8();
                CountingDirection countingDirection = CountingDirection.fromEEPROMValue(newCountInDirInt);
                m_eeprom.writeCountingDirection(countingDirection);
            }
            return;

        case 36:
            // The offset keeps its full unsigned 32-bit range in a long, unlike the int casts used
            // for the other counts.
            if (m_eeprom.hasOffsetPosition()) {
                long newOffset = md.init(data).getUDInt();
                m_eeprom.writeOffsetPosition(newOffset);
                return;
            }
            break;

        case 37:
            if (m_eeprom.hasSingleSteps()) {
                int newSteps = (int) md.init(data).getUDInt();
                m_eeprom.writeSingleSteps(newSteps);
                return;
            }
            break;

        case 38:
            if (m_eeprom.hasMultiSteps()) {
                int newSteps = (int) md.init(data).getUDInt();
                m_eeprom.writeMultiSteps(newSteps);
                return;
            }
            break;

         // @formatter:on

        }

        // Reached by unknown indices and by cases whose EEPROM field is missing; it always throws.
        throwUnknownVariableOrCannotBeWritten(iid);

    }

    /**
     * Only the index is compared, so any identifier with index 10 enables or disables the status
     * event.
     */
    private void setEventState(ItemIdentifier identifier, ByteBuffer data) throws ErrorResponseException {

        if (identifier.getIndex() != STATUS_EVENT_IDENTIFIER.getIndex()) {
            String msg = MessageFormat.format("SetEventState: {0} is an unknown event.", identifier);
            LOG.log(Level.WARNING, msg);
            throw new ErrorResponseException(msg, ErrorCode.EVENTREG_UNKNOWNINDEX);
        }

        // The single boolean argument turns status forwarding on or off for all later
        // reportDeviceStatus calls.
        m_isStatusEventRegistered = m_deserializer.init(data).getBool();
    }

}

/*
 * Reads a dataset's byte row one entry at a time. For each entry it looks up the SopasVariable by
 * index and the scan's device key by id, then has the SOPAS serializer build a node of the
 * variable's type from the bytes. The entry's length comes from writing that node again, which
 * fixes where the CRC sits, and the checked node is stored as JSON in ScanData under device key
 * and variable name. Entries stored before a failing one stay in the ScanData, because parse
 * throws without undoing them.
 */
package com.galrivio.safetyassistant.domain.ndef.data;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.ndef.NdefChecksumException;
import com.galrivio.safetyassistant.domain.ndef.NdefContentException;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

import de.galrivio.nfcplugin.Util;
import de.galrivio.nfcplugin.enums.CascadeDevice;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.defvalue.StandardDefaultValueProvider;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads a dataset of the tag into the scan's SOPAS variables. A dataset is a row of variables, each
 * its 16-bit little-endian index, the id of the cascade device it belongs to, its value in CoLa-B
 * and a CRC16 over all of these; four 0xFF bytes, or the end of the data, close the row.
 */
public final class SopasDatasetParser {

    /**
     * Bytes in front of each value: two for the index, one for the device id.
     */
    private static final int HEADER_SIZE = 3;
    private static final int CRC_SIZE = 2;

    private SopasDatasetParser() {
    }

    public static void parse(byte[] data, ScanData scanData) throws NdefContentException {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Serializer serializer = new Serializer(new TransformerFactory().createColaBTransformer());
        NodeFactory factory = new NodeFactory(new StandardDefaultValueProvider());
        int offset = 0;
        // At least four bytes must remain, so a tail of three or fewer is ignored. With 10 bytes
        // and offset 7, 7 + 3 is not below 10, so the loop ends. An int of -1 is the four 0xFF
        // bytes that close the row.
        while (offset + HEADER_SIZE < data.length && !(offset + 4 <= data.length && bb.getInt(offset) == -1)) {
            int index = bb.getShort(offset) & 0xFFFF;
            SopasVariable variable = SopasVariable.fromIndex(index);
            // An id that maps to no device key gives null here and ends the parse with the
            // exception below.
            String device = deviceKey(CascadeDevice.fromId(data[offset + 2]));
            if (variable == null || device == null) {
                throw new NdefContentException("Unknown variable " + index + " of device " + data[offset + 2] + " at offset " + offset);
            }
            try {
                ByteBuffer value = new ByteBuffer();
                // The value's length is only known once it has been read, so the deserializer gets
                // every byte from the value's start to the end of the data.
                value.append(data, offset + HEADER_SIZE, data.length - offset - HEADER_SIZE);
                IDANode node = factory.createNode(variable.getType());
                serializer.deserialize(value, node, variable.getType());
                // the variable is as long as its value written again
                ByteBuffer written = new ByteBuffer();
                serializer.serialize(node, written, variable.getType());
                // Example with Resolution (UInt, two bytes) at offset 0: the value is bytes 3 and
                // 4, end is 5, the CRC is bytes 5 and 6, and the next entry starts at 7.
                int end = offset + HEADER_SIZE + written.getSize();
                // The size check comes first because copyOfRange past the end pads with zeros,
                // which would hide a cut-off entry. The CRC covers the header and the value, bytes
                // offset up to end.
                if (end + CRC_SIZE > data.length
                        || !Arrays.equals(Util.calculate(Arrays.copyOfRange(data, offset, end)), Arrays.copyOfRange(data, end, end + CRC_SIZE))) {
                    throw new NdefChecksumException(variable.name());
                }
                scanData.put(device, variable.name(), toJson(node));
                offset = end + CRC_SIZE;
            } catch (SerializerException | DAException | JSONException | RuntimeException e) {
                // Serializer, JSON and runtime failures all become one NdefContentException that
                // names the variable and its offset.
                throw new NdefContentException("Variable " + variable + " at offset " + offset + " could not be read", e);
            }
        }
    }

    /**
     * The name of the cascade device in the scan, e.g. receiver_host; null for an unknown id.
     */
    private static String deviceKey(CascadeDevice device) {
        // Tries each SenderReceiverType with each CascadeType and returns the first key that
        // fromJsonString maps back to the device. With a null device, no key matches.
        for (SenderReceiverType senderReceiverType : SenderReceiverType.values()) {
            for (CascadeType cascadeType : CascadeType.values()) {
                String key = ScanData.deviceKey(senderReceiverType, cascadeType);
                if (device != null && CascadeDevice.fromJsonString(key) == device) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Turns the node tree into org.json values: structs become objects keyed by child names, and
     * arrays become arrays in child order. Choices are tested before the number fallback, so an
     * enumeration yields its label rather than its raw value.
     */
    private static Object toJson(IDANode node) throws DAException, JSONException {
        if (node.isStruct()) {
            JSONObject struct = new JSONObject();
            for (IDANode child : node.getChildren()) {
                struct.put(child.getName(), toJson(child));
            }
            return struct;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (IDANode child : node.getChildren()) {
                array.put(toJson(child));
            }
            return array;
        }
        if (node.isChoice()) {
            return node.getChoice().getLabel();
        }
        if (node.isString()) {
            return node.getString();
        }
        if (node.isBoolean()) {
            return node.getBoolean();
        }
        return node.getNumber();
    }
}

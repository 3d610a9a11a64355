package com.galrivio.safetyassistant.domain.ndef.data;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChange;
import com.galrivio.safetyassistant.domain.ndef.NdefContentException;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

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
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The data block of the command EXECUTE_LIST_OF_SUBCOMMANDS, which the device carries out in
 * order: a row of sub-commands, each its id, the 16-bit little-endian length of its arguments and
 * the arguments; four 0xFF bytes close the row, as they close a dataset. The device names a refused
 * sub-command in its response by its index, counted from 1.
 */
public class NdefSubCommandList {

    public enum Type {
        /** Arguments: the user level, the password (UTF-8). */
        LOGIN(0x01),
        /** Arguments: a dataset entry, [u16 LE index][device id][CoLa-B value][CRC16]. */
        WRITE_VARIABLE(0x02),
        /** Arguments: the user level, 1 active or 0 not, the new password (UTF-8; none when not active). */
        SET_USER_LEVEL(0x03);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private final List<Type> types = new ArrayList<>();
    private final Serializer serializer = new Serializer(new TransformerFactory().createColaBTransformer());
    private final NodeFactory factory = new NodeFactory(new StandardDefaultValueProvider());

    public NdefSubCommandList login(SopasUserLevel userLevel, String password) {
        return add(Type.LOGIN, concat(new byte[]{(byte) userLevel.getLevel()}, password.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Writes each variable of each device that the tag's datasets know.
     */
    public NdefSubCommandList writeVariables(ScanData variables) throws NdefContentException {
        for (String device : variables.getDevices()) {
            for (String name : variables.getVariables(device)) {
                for (SopasVariable variable : SopasVariable.values()) {
                    if (variable.name().equals(name)) {
                        add(Type.WRITE_VARIABLE, entry(CascadeDevice.fromJsonString(device), variable, variables.get(device, name)));
                    }
                }
            }
        }
        return this;
    }

    public NdefSubCommandList setUserLevel(UserLevelChange change) {
        byte[] password = change.isActive() ? change.getPassword().getBytes(StandardCharsets.UTF_8) : new byte[0];
        return add(Type.SET_USER_LEVEL, concat(new byte[]{(byte) change.getUserLevel().getLevel(), (byte) (change.isActive() ? 1 : 0)}, password));
    }

    /**
     * The sub-command with the given index, counted from 1.
     */
    public Type get(int index) {
        return types.get(index - 1);
    }

    public byte[] toByteArray() {
        return concat(data.toByteArray(), new byte[]{-1, -1, -1, -1});
    }

    private NdefSubCommandList add(Type type, byte[] arguments) {
        types.add(type);
        data.write(type.getId());
        data.write(arguments.length);
        data.write(arguments.length >> 8);
        data.write(arguments, 0, arguments.length);
        return this;
    }

    private byte[] entry(CascadeDevice device, SopasVariable variable, Object value) throws NdefContentException {
        try {
            IDANode node = factory.createNode(variable.getType());
            fromJson(node, value);
            ByteBuffer written = new ByteBuffer();
            serializer.serialize(node, written, variable.getType());
            byte[] entry = java.nio.ByteBuffer.allocate(3 + written.getSize()).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) variable.getIndex()).put(device.getId()).array();
            written.copyInto(entry, 0, 3, written.getSize());
            return concat(entry, Util.calculate(entry));
        } catch (SerializerException | DAException | RuntimeException e) {
            throw new NdefContentException("Variable " + variable + " could not be written", e);
        }
    }

    /**
     * Sets the node to the value as the scan keeps it (SopasDatasetParser.toJson).
     */
    private static void fromJson(IDANode node, Object value) throws DAException {
        if (node.isStruct()) {
            for (IDANode child : node.getChildren()) {
                fromJson(child, ((JSONObject) value).opt(child.getName()));
            }
        } else if (node.isArray()) {
            JSONArray array = (JSONArray) value;
            node.setArrayLength(array.length());
            for (int i = 0; i < array.length(); i++) {
                fromJson(node.getChildren().get(i), array.opt(i));
            }
        } else if (node.isChoice()) {
            node.setChoice(node.getChoiceAttributes().getEnum().getChoice((String) value));
        } else if (node.isString()) {
            node.setString((String) value);
        } else if (node.isBoolean()) {
            node.setBoolean((Boolean) value);
        } else {
            node.setNumber((Number) value);
        }
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
}

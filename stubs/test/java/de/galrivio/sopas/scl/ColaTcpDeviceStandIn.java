/*
 * Imitates a SOPAS device that speaks CoLa B over a loopback TCP port, so its behaviour proves
 * nothing about real devices. An acceptor thread starts one daemon thread per client. Each thread
 * unwraps framed telegrams and passes their payload to the synchronized answer method. That method
 * serves reads, writes and method calls from two in-memory devices: one for the description's own
 * items, tried first, and one for the standard block. Only SetAccessMode and Run change the access
 * mode that writes are checked against.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for a SOPAS device on a CoLa B TCP port of 127.0.0.1: it decodes the read, write and
 * method telegrams (by name and by index), serves them from a SimpleInMemoryDevice built from a
 * device description (standard-block items from StandardBlockDescription) and answers with CoLa B
 * telegrams, or with an error telegram for an item it does not have. SetAccessMode checks the
 * password's MD5 value; writes above the current access mode are refused.
 */
public final class ColaTcpDeviceStandIn implements AutoCloseable {

    private static final int ERR_METHOD_UNKNOWN = 2;
    private static final int ERR_VARIABLE_UNKNOWN = 3;
    private static final int ERR_WRITE_ACCESS_DENIED = 10;

    private final IDeviceDescription m_description;
    private final SimpleInMemoryDevice m_device;
    private final SimpleInMemoryDevice m_standardBlock;
    private final Serializer m_serializer = new Serializer(new TransformerFactory().createColaBTransformer());
    private final NodeFactory m_nodeFactory = new NodeFactory();
    private final String m_password;
    private final Set<String> m_removed = new HashSet<>();
    private final ServerSocket m_server;
    private volatile boolean m_silent;
    private int m_accessMode;

    public ColaTcpDeviceStandIn(IDeviceDescription description, String password) throws IOException, DAException {
        m_description = description;
        m_device = new SimpleInMemoryDevice(description);
        m_standardBlock = new SimpleInMemoryDevice(StandardBlockDescription.getInstance());
        m_password = password;
        IDAVariable ident = variable("DeviceIdent");
        IDANode value = ident.read();
        value.getChild("Name").setString(description.getDeviceIdent().getName());
        value.getChild("Version").setString(description.getDeviceIdent().getVersion());
        ident.write(value);
        m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::serve, "ColaTcpDeviceStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return m_server.getLocalPort();
    }

    /** The device as the stand-in holds it; tests read what a client wrote. */
    public SimpleInMemoryDevice getDevice() {
        return m_device;
    }

    /** A device whose firmware lacks this item: requests for it get an error telegram. */
    public void remove(String itemName) {
        m_removed.add(itemName);
    }

    /** While silent, the device reads telegrams but answers none. */
    public void setSilent(boolean silent) {
        m_silent = silent;
    }

    @Override
    public void close() throws IOException {
        m_server.close();
    }

    private void serve() {
        try {
            while (true) {
                Socket socket = m_server.accept();
                Thread client = new Thread(() -> talk(socket), "ColaTcpDeviceStandIn-client");
                client.setDaemon(true);
                client.start();
            }
        } catch (IOException closed) {
            // server closed
        }
    }

    private void talk(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                for (int i = 0; i < 4; i++) {
                    if (in.readUnsignedByte() != 0x02) {
                        throw new IOException("no CoLa B start");
                    }
                }
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                in.readUnsignedByte(); // checksum
                byte[] answer = answer(payload);
                if (!m_silent) {
                    out.write(frame(answer));
                    out.flush();
                }
            }
        } catch (EOFException closed) {
            // client disconnected
        } catch (IOException e) {
            // connection dropped
        }
    }

    private synchronized byte[] answer(byte[] payload) {
        if (payload[0] != 's') {
            return error(ERR_VARIABLE_UNKNOWN);
        }
        String command = new String(payload, 1, 2, StandardCharsets.US_ASCII);
        boolean byName = command.charAt(1) == 'N';
        String name;
        int dataStart;
        if (byName) {
            int end = 4;
            while (end < payload.length && payload[end] != ' ') {
                end++;
            }
            name = new String(payload, 4, end - 4, StandardCharsets.US_ASCII);
            dataStart = Math.min(end + 1, payload.length);
        } else {
            int index = ((payload[3] & 0xff) << 8) | (payload[4] & 0xff);
            name = command.charAt(0) == 'M' ? methodName(index) : variableName(index);
            dataStart = 5;
        }
        ByteBuffer data = new ByteBuffer();
        data.append(payload, dataStart, payload.length - dataStart);
        try {
            switch (command.charAt(0)) {
                case 'R':
                    return read(name, payload, byName);
                case 'W':
                    return write(name, data, payload, byName);
                case 'M':
                    return invoke(name, data, payload, byName);
                default:
                    return error(ERR_VARIABLE_UNKNOWN);
            }
        } catch (DAException | SerializerException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] read(String name, byte[] request, boolean byName) throws DAException {
        IVariableType type = variableType(name);
        if (type == null) {
            return error(ERR_VARIABLE_UNKNOWN);
        }
        return reply("RA", request, byName, variable(type.getName()).readAsBytes());
    }

    private byte[] write(String name, ByteBuffer data, byte[] request, boolean byName)
            throws DAException, SerializerException {
        IVariableType type = variableType(name);
        if (type == null) {
            return error(ERR_VARIABLE_UNKNOWN);
        }
        if (type.getWriteAccessRef() > m_accessMode) {
            return error(ERR_WRITE_ACCESS_DENIED);
        }
        variable(type.getName()).write(m_nodeFactory.createNode(type.getType(), data, m_serializer));
        return reply("WA", request, byName, new byte[0]);
    }

    private byte[] invoke(String name, ByteBuffer data, byte[] request, boolean byName)
            throws DAException, SerializerException {
        IMethodInType type = methodType(name);
        if (type == null) {
            return error(ERR_METHOD_UNKNOWN);
        }
        IDAMethod method = m_device.getMethod(type.getName()) != null
                ? m_device.getMethod(type.getName()) : m_standardBlock.getMethod(type.getName());
        IDANode args = type.hasParameter()
                ? m_nodeFactory.createNode(type.getParameter().getStruct(), data, m_serializer) : null;
        IDANode result = method.invoke(args);
        if ("SetAccessMode".equals(type.getName())) {
            int mode = args.getChild("NewMode").getNumber().intValue();
            long password = args.getChild("Password").getNumber().longValue();
            boolean accepted = mode == 0 || password == Util.calcMD5(m_password);
            if (accepted) {
                m_accessMode = mode;
            }
            result.getChildren().get(0).setBoolean(accepted);
        } else if ("Run".equals(type.getName())) {
            m_accessMode = 0;
            result.getChildren().get(0).setBoolean(true);
        }
        ByteBuffer bytes = new ByteBuffer();
        if (type.hasReturnValue()) {
            m_serializer.serialize(result, bytes, type.getReturnValue().getStruct());
        }
        byte[] out = new byte[bytes.getSize()];
        bytes.copyInto(out, 0, 0, out.length);
        return reply(byName ? "AN" : "AI", request, byName, out);
    }

    private IDAVariable variable(String name) {
        return m_device.getVariable(name) != null ? m_device.getVariable(name) : m_standardBlock.getVariable(name);
    }

    private IVariableType variableType(String name) {
        if (name == null || m_removed.contains(name)) {
            return null;
        }
        IVariableType type = m_description.getVariable(name);
        return type != null ? type : StandardBlockDescription.getInstance().getVariable(name);
    }

    private IMethodInType methodType(String name) {
        if (name == null || m_removed.contains(name)) {
            return null;
        }
        IMethodInType type = m_description.getMethod(name);
        return type != null ? type : StandardBlockDescription.getInstance().getMethod(name);
    }

    private String variableName(int index) {
        for (IDeviceDescription d : new IDeviceDescription[] {m_description, StandardBlockDescription.getInstance()}) {
            for (String name : d.listVariables()) {
                if (d.getVariable(name).getVariableIndex() == index) {
                    return name;
                }
            }
        }
        return null;
    }

    private String methodName(int index) {
        for (IDeviceDescription d : new IDeviceDescription[] {m_description, StandardBlockDescription.getInstance()}) {
            for (String name : d.listMethods()) {
                if (d.getMethod(name).getMethodIndex() == index) {
                    return name;
                }
            }
        }
        return null;
    }

    /** "s" + answer command + the request's address (blank-framed name or two index bytes) + data. */
    private static byte[] reply(String command, byte[] request, boolean byName, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('s');
        out.writeBytes(command.getBytes(StandardCharsets.US_ASCII));
        if (byName) {
            int end = 4;
            while (end < request.length && request[end] != ' ') {
                end++;
            }
            out.write(request, 3, end - 3);
            out.write(' ');
        } else {
            out.write(request, 3, 2);
        }
        out.writeBytes(data);
        return out.toByteArray();
    }

    private static byte[] error(int number) {
        return new byte[] {'s', 'F', 'A', (byte) (number >> 8), (byte) number};
    }

    private static byte[] frame(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {2, 2, 2, 2});
        out.write(payload.length >>> 24);
        out.write(payload.length >>> 16);
        out.write(payload.length >>> 8);
        out.write(payload.length);
        out.writeBytes(payload);
        byte checksum = 0;
        for (byte b : payload) {
            checksum ^= b;
        }
        out.write(checksum);
        return out.toByteArray();
    }
}

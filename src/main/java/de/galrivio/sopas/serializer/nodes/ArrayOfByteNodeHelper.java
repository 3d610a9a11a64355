/*
 * Moves whole byte arrays between ArrayOfByteNode instances, a ByteBuffer and Java streams by
 * copying straight into or out of a node's backing array. Each method resolves its node, either
 * directly or through an IDelegator. Where a node is written, its length is set before getValues()
 * is fetched, so the copy targets the array that exists after any resize. These copies skip
 * setValueAt, so no per-value prototype call or listener notification happens here.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to efficiently process byte arrays and streams.
 */
public final class ArrayOfByteNodeHelper {
            
    public void merge(IDANode dest, List<IDANode> srcNodes) throws DAInvalidTypeException {
        ArrayOfByteNode destNode = resolveDelegate(dest);
        
        // Create destination array
        int destLength = 0;
        // Each source is copied before the destination is resized, so the destination may also be
        // one of the sources. Sources must be ArrayOfByteNode instances themselves; delegators are
        // rejected. Example: sources of lengths 2 and 3 give a destination of length 5, with the
        // second source starting at offset 2; an empty list gives length 0.
        final byte[][] srcValues = new byte[srcNodes.size()][];
        int srcIndex = 0;
        for (IDANode src : srcNodes) {
            if (!(src instanceof ArrayOfByteNode)) {
                throw new IllegalArgumentException("Source nodes must be of type ArrayOfByteNode");
            }
            srcValues[srcIndex++] = Arrays.copyOf(((ArrayOfByteNode) src).getValues(), src.getArrayLength());
            destLength += src.getArrayLength();
        }
        destNode.setArrayLength0(destLength);
                    
        int destOffset = 0;
        for (byte[] srcValue : srcValues) {
            final int srcLength = srcValue.length;            
            System.arraycopy(srcValue, 0, destNode.getValues(), destOffset, srcLength);
            destOffset += srcLength;
        }        
    }
    
    public void split(IDANode src, int srcOffset, int length, IDANode dest)
            throws DAInvalidValueException, DAInvalidTypeException {
        
        final ArrayOfByteNode srcNode = resolveDelegate(src);
        final ArrayOfByteNode destNode = resolveDelegate(dest);
        
        // The destination is resized before the copy, so if srcOffset plus length passes the end
        // of the source, arraycopy throws IndexOutOfBoundsException after the destination has
        // already changed length.
        destNode.setArrayLength(length);
        System.arraycopy(srcNode.getValues(), srcOffset, destNode.getValues(), 0, length); 
    }
        
    public void copyToNode(ByteBuffer buffer, IDANode node) throws DAInvalidValueException, DAInvalidTypeException {
        ArrayOfByteNode byteNode = resolveDelegate(node);
        byteNode.setArrayLength(buffer.getSize());
        final int length = buffer.getSize();
        // The buffer's contents are staged in a temporary array of exactly buffer.getSize() bytes.
        final byte[] data = new byte[length];
        buffer.copyInto(data, 0, 0, buffer.getSize());
        System.arraycopy(data, 0, byteNode.getValues(), 0, length);
    }
    
    public void readFromStream(InputStream istream, int dataLength, IDANode dest) throws DAException,
            IOException {
        ArrayOfByteNode byteNode = resolveDelegate(dest);        
                
        // Reads until dataLength bytes or the end of the stream, whichever comes first. Slots the
        // stream does not reach keep the values set by resizing.
        byteNode.setArrayLength(dataLength);
        
        int read = 0;
        // Reads in chunks of at most 16384 bytes, each capped to the bytes still wanted; for
        // dataLength 40000 the chunks are at most 16384, 16384 and 7232. A read that returns 0
        // simply loops again.
        final byte[] tmp = new byte[16384];
        int offset = 0;
        // read until dataLength bytes or the end of the stream
        while (read != -1 && offset < dataLength) {
            read = istream.read(tmp, 0, Math.min(tmp.length, dataLength - offset));
            if (read > 0) {                
                System.arraycopy(tmp, 0, byteNode.getValues(), offset, read);
                offset += read;
            }
        }
    }
    
    public void writeToStream(IDANode src, OutputStream ostream) throws IOException {
        ArrayOfByteNode srcNode = resolveDelegate(src);
        // Writes the full backing array, which holds exactly getArrayLength() bytes.
        ostream.write(srcNode.getValues());        
    }
    
    public InputStream createInputStream(IDANode src) {
        ArrayOfByteNode byteNode = resolveDelegate(src);
        // ByteArrayInputStream reads the backing array itself, not a copy, so changes to values
        // before the next resize show through the stream.
        return new ByteArrayInputStream(byteNode.getValues());
    }
    
    public OutputStream createOutputStream(final IDAVariable variable, final IDANode dst) {
        final ArrayOfByteNode destination = resolveDelegate(dst);
        
        // Writes are only buffered in memory; the node and the variable change only in close, and
        // each later close repeats that update.
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                super.close();
                byte[] data = toByteArray();
                try {
                    destination.setArrayLength(data.length);
                    System.arraycopy(data, 0, destination.getValues(), 0, data.length);
                    // Pushes the updated node through the variable; DAException from this call or
                    // from resizing is rethrown as IOException, the only checked type close may
                    // throw.
                    variable.write(dst);
                } catch (DAException e) {
                    throw new IOException(e);
                }
            };
        };
    }
    
    /**
     * Accepts the node itself, or a delegator whose delegate is a byte array node; anything else
     * raises IllegalArgumentException.
     */
    private ArrayOfByteNode resolveDelegate(IDANode node) {
        if (node instanceof ArrayOfByteNode) {
            return (ArrayOfByteNode) node;
        } else if (node instanceof IDelegator) {
            final IDelegator delegator = (IDelegator) node;
            if (delegator.getDelegate() instanceof ArrayOfByteNode) {
                return (ArrayOfByteNode) delegator.getDelegate();
            }
        }
        
        throw new IllegalArgumentException(
            "Destination node must be of type ArrayOfByteNode");        
    }    
}

/*
 * Contract for bounded byte ring buffers: put adds data, peek reads without removing, deallocate
 * discards bytes, and getMaxSize gives the capacity.
 */
package de.galrivio.sopas.utils;

public interface IByteRingBuffer {
    public void reset();

    public int getSize();

    public int getMaxSize();

    public void put(ByteBuffer buffer);

    public void peek(ByteBuffer buffer, int offset, int length);

    public void deallocate(int length);

}

package de.galrivio.odseries;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * A method that the OD series device description provides, run with its serialized arguments.
 */
public interface IStandardMethod {

    /**
     * @param args the serialized arguments
     * @return the serialized result
     */
    ByteBuffer invoke(ByteBuffer args);
}

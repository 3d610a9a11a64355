/*
 * Carries the inputs and outputs of one AsciiParser.parse call. The caller sets the buffer, start
 * position and maximum width in bytes beforehand. Afterwards it reads the parsed value and the new
 * position, which points at the terminating space or the buffer end.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

final class AsciiParserContext
{
    private ByteBuffer m_buf;   /* in, input */
    private int m_pos;          /* in/out, offset/new offset */
    private int m_maxWidth;     /* in, maximum width (in bytes) */
    private long m_result;      /* out, resulting value */
    
    AsciiParserContext() {}
    
    ByteBuffer getBuf() {
        return m_buf;
    }
    
    void setBuf(ByteBuffer buf) {
        m_buf = buf;
    }

    int getPos() {
        return m_pos;
    }
    
    void setPos(int pos) {
        m_pos = pos;
    }
    
    int getMaxWidth() {
        return m_maxWidth;
    }
    
    void setMaxWidth(int maxWidth) {
        m_maxWidth = maxWidth;
    }
    
    long getResult() {
        return m_result;
    }
    
    void setResult(long result) {
        m_result = result;
    }
}

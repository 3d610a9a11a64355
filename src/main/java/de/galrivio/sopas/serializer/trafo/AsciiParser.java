/*
 * Reads one integer token from a byte buffer at the context's position, skipping leading spaces
 * first. A leading '+' or '-' selects decimal parsing; any other byte starts an uppercase
 * hexadecimal token. Either path checks the value against the context's byte width and stores it
 * as the result. It then moves the position to the space that ends the token or to the buffer end.
 */
package de.galrivio.sopas.serializer.trafo;

final class AsciiParser implements IAsciiParser
{
    private static final String ILLEGAL_CHARACTER = "Illegal character: ";
    private static final String MISSING_SIGN = "Missing sign";
    private static final String ERR_OUT_OF_RANGE = "Out of range";
    
    private static final int LOCALBUF_SIZE = 16;
    
    AsciiParser() {}
    
    public void parse(AsciiParserContext ctx)
    {
        int pos = ctx.getPos();
        
        byte readByte;
        do {
            readByte = ctx.getBuf().getByteAt(pos);
            pos++;
        } while (readByte == ' ');
        // pos has already moved past the first non-space byte, so stepping back leaves the context
        // at that byte, which the sub-parsers then read again.
        ctx.setPos(pos - 1);
        
        if (readByte == '+' || readByte == '-')
            parseDecimal(ctx);
        else
            parseHex(ctx);
    }
    
    private void parseDecimal(AsciiParserContext ctx)
    {
        int ix = ctx.getPos();
        int channelBufSize = ctx.getBuf().getSize();
        boolean anyDigit = false;
        Boolean signNegative = null;
        long result = 0;
        
        // Signs may appear anywhere in the token and the last one read decides, so "+5-" yields
        // -5. A sign counts as content, so a space after it ends the token.
        while (ix < channelBufSize) {
            byte readByte = ctx.getBuf().getByteAt(ix++);
            if (readByte >= '0' && readByte <= '9') {
                int digitVal = (int)(readByte - '0');
                result = result * 10 + digitVal;
                anyDigit = true;
            }
            else if (readByte == ' ') {
                if (anyDigit) {
                    ix--; /* stop at the separator */
                    break;
                }
                else continue;
            }
            else if (readByte == '+') {
                signNegative = Boolean.FALSE;
                anyDigit = true;
            }
            else if (readByte == '-') {
                signNegative = Boolean.TRUE;
                anyDigit = true;
            }
            else {
                final String msg = new StringBuffer()
                    .append(ILLEGAL_CHARACTER)
                    .toString();
                throw new IllegalArgumentException(msg);
            }
        }
        
        if (Boolean.TRUE.equals(signNegative))
            result = -result;
        else if (signNegative == null) {
            final String msg = new StringBuffer()
                .append(MISSING_SIGN)
                .toString();
            throw new IllegalArgumentException(msg);
        }
        
        // The value must fit in maxWidth bytes as two's complement. Shifting right by width*8-1
        // leaves 0 for a fitting non-negative value and -1 for a fitting negative one. With
        // maxWidth 1, 127 and -128 pass, while 128 (gives 1) and -129 (gives -2) fail. Widths of 8
        // or more skip the check.
        if ((result >= 0 && ctx.getMaxWidth() < 8
                && (result >> ctx.getMaxWidth() * 8 - 1) != 0)
                || (result < 0 && ctx.getMaxWidth() < 8
                && (result >> ctx.getMaxWidth() * 8 - 1) != -1L)) {
            throw new IllegalArgumentException(ERR_OUT_OF_RANGE);
        }
        
        ctx.setResult(result);
        // ix is either the buffer size or the index of the separating space, because the break
        // undoes the last increment.
        ctx.setPos(ix);
    }
    
    private void parseHex(AsciiParserContext ctx)
    {
        byte[] localBuf = new byte[LOCALBUF_SIZE];
        int localBufSize;
        int ix = ctx.getPos();
        int channelBufSize = ctx.getBuf().getSize();
        long result = 0;
        boolean anyDigit = false;
        int digitCount = 0;
        
        while (true) {
            // Bytes are copied from the channel buffer in blocks of LOCALBUF_SIZE. The index into
            // the block is the distance from the start position modulo 16, so a new block is
            // fetched each time that distance reaches a multiple of 16.
            int localBufIx = (ix - ctx.getPos()) % LOCALBUF_SIZE;
            
            // fill local buffer if need further bytes
            if (localBufIx == 0) {
                localBufSize = Math.min(LOCALBUF_SIZE, channelBufSize - ix);
                ctx.getBuf().copyInto(localBuf, ix, 0, localBufSize);
            }
            
            // break if end of buffer approached, conversion done
            if (ix >= channelBufSize)
                break;
            
            // get byte from buffer
            int readByte = (int)localBuf[localBufIx];
            ix++;
            
            if (readByte >= '0' && readByte <= '9') {
                // Leading zeros are not counted, so "00FF" has two counted digits and fits a width
                // of one byte.
                if (readByte != '0' || result != 0) digitCount++;
                int digitVal = readByte - '0';
                result = (result << 4) | (digitVal & 0x0F);
                anyDigit = true;
            }
            else if (readByte >= 'A' && readByte <= 'F') {
                // Maps 'A'..'F' to 10..15; lowercase letters fall through to the illegal-character
                // case.
                int digitVal = readByte - ('A' - 0xA);
                result = (result << 4) | (digitVal & 0x0F);
                digitCount++;
                anyDigit = true;
            }
            else if (readByte == ' ') {
                if (anyDigit) {
                    ix--; /* stop at the separator */
                    break;
                }
                else continue;
            }
            else {
                final String msg = new StringBuffer()
                    .append(ILLEGAL_CHARACTER)
                    .toString();
                throw new IllegalArgumentException(msg);
            }
        }
        
        // Each byte holds two hex digits, so a width of 2 allows at most four significant digits.
        if (digitCount > ctx.getMaxWidth() * 2)
            throw new IllegalArgumentException(ERR_OUT_OF_RANGE);
        
        ctx.setResult(result);
        ctx.setPos(ix);
    }
}

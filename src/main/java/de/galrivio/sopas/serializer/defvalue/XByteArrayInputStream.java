package de.galrivio.sopas.serializer.defvalue;

import java.io.ByteArrayInputStream;

/**
 * Workaround for bit-wise streams.
 */
public class XByteArrayInputStream extends ByteArrayInputStream
{
	protected int m_initialPos;
	protected int m_bitPos;

	public XByteArrayInputStream()
	{
		super(new byte[0]);

		m_bitPos = 0;
	}

	/**
	 * Read a given amount of bits from the array.
	 *
	 * @param count The amount of bits.
	 * @return The read value as array of bytes (BigEndian).
	 */
	public byte[] read(int count)
	{
		// Rounds up to whole bytes, so 13 bits gives 2. Bits are taken from the low end of each
		// source byte. The last result byte gets the first bits read.
		int nbr = (count + 7) / 8;
		byte[] result = new byte[nbr];
		int idx = nbr - 1;

		while (count >= 8)
		{
			// The byte shift sign-extends, so the upper bits are masked before the next byte's low
			// bits are ORed in. With m_bitPos 3, 5 bits come from buf[pos] and 3 from buf[pos+1].
			result[idx] = (byte) (buf[pos] >> m_bitPos);
			pos++; // <- Side effect of ByteArrayInputStream
			if (m_bitPos > 0)
			{
				result[idx] &= (1 << (8 - m_bitPos)) - 1; // cut upper bits
				result[idx] |= buf[pos] << (8 - m_bitPos);
			}
			idx--;
			count -= 8;
		}

		if (count > 0)
		{
			result[idx] = (byte) (buf[pos] >> m_bitPos);
			// pos advances only once the partial read uses up the rest of the current byte.
			if (count >= (8 - m_bitPos))
				pos++;
			if (count > (8 - m_bitPos))
			{
				result[idx] &= (1 << (8 - m_bitPos)) - 1; // cut upper bits
				result[idx] |= buf[pos] << (8 - m_bitPos);
			}
			// Keeps exactly count bits in the leading result byte.
			result[idx] &= (1 << count) - 1; // cut upper bits
		}

		// update bit position
		m_bitPos = (m_bitPos + count) % 8;

		return result;
	}

	/**
	 * The input stream will forget old buffer data, reset the given one.
	 *
	 * @param buf A reference to a new byte array.
	 * @param initialPos An index offset in the given buffer.
	 */
	public void replaceBuffer(byte[] buf, int initialPos)
	{
		this.buf = buf;
		pos = initialPos;
		// Base for getBytesUsed.
		m_initialPos = initialPos;
		count = buf.length;
		// Reading restarts at bit 0 of buf[initialPos].
		m_bitPos = 0;
	}

	/**
	 * Get the count of bytes used from the stream since construction/refresh.
	 * To make an assumption about the current position - try this -> getBytesUsed() * 8 + m_bitPos
	 *
	 * @return The difference between the current and initial position.
	 */
	public int getBytesUsed()
	{
		return pos - m_initialPos;
	}

	@Override
	public boolean markSupported()
	{
		// reset would restore pos but not m_bitPos, so marking is refused.
		return false;
	}
}

/*
 * Growable char buffer that can be reset and reused through a recycle bin instead of being
 * reallocated. Appends grow the array by doubling, and searches walk it by index. A sampled hash
 * is cached and recomputed only after a mutation marks it dirty.
 */
package de.galrivio.sopas.utils.recycling;

import de.galrivio.sopas.utils.Assert;

public class RStringBuffer implements IRecyceableContainer, CharSequence {

	private static final int INITIAL_CAPACITY = 64;
	
	private char[] m_buf;
	
	private int m_length;
	
	/**
	 * Valid only while m_dirty is false; every mutating method sets that flag so the next hashCode
	 * call recomputes it.
	 */
	private int m_cachedHashCode;
	
	private boolean m_dirty;

	public RStringBuffer() {
		this(INITIAL_CAPACITY);
	}
	
	public RStringBuffer(int initialCapacity) {
		
		m_buf = new char[ initialCapacity ];
		m_length = 0;
		setDirty();
	}
	
	
	/**
	 * Doubles from the current length until the capacity fits, e.g. 64 with 130 needed gives 128,
	 * then 256, and copies only the used chars.
	 */
	private void ensureCapacity(int capacity) {
	
		int requiredCapacity = m_buf.length;
		while (requiredCapacity < capacity) {
			requiredCapacity *= 2;
		}
		char[] newBuf = new char[ requiredCapacity ];
		System.arraycopy(m_buf, 0, newBuf, 0, m_length);
		m_buf = newBuf;
	}
	

	private void setDirty()
	{
		m_dirty = true;
	}


	public void reset() {
		
		setDirty();
		m_length = 0;
	}
			
	public RStringBuffer append(CharSequence s) {
		
		return append(s, 0, s.length()-1);
	}
	
	/**
	 * end is inclusive, so numToCopy is end+1-start; another RStringBuffer is copied straight from
	 * its backing array, other sequences char by char.
	 */
	public RStringBuffer append(CharSequence s, int start, int end) {
		
		setDirty();
		int numToCopy = end+1-start;
		int newLen = m_length+numToCopy;
		if (newLen >= m_buf.length) {
			ensureCapacity(newLen);
		}
		if (s instanceof RStringBuffer) {
			
			RStringBuffer rs = (RStringBuffer)s;
			System.arraycopy(rs.m_buf, start, m_buf, m_length, numToCopy);
			m_length += numToCopy;
			
		} else {
			
			for (int i = start; i <= end; i++) {
				
				m_buf[m_length++] = s.charAt(i);
			}
		}
		return this;
	}
	
	public RStringBuffer append(char c) {
		
		setDirty();
		if (m_length >= m_buf.length) {
			ensureCapacity(m_length+1);
		}
		m_buf[m_length++] = c;
		return this;
	}

	
	public int lastIndexOf(char c) {
		
		return indexOfChar(c, m_length-1, 0, -1);
	}
	
	public int indexOf(char c) {
		
		return indexOf(c, 0);
	}
	
	public int indexOf(char c, int startPos) {
		
		return indexOfChar(c, startPos, m_length-1, 1);
	}
	
	/**
	 * Walks from startPos to endPos inclusive in steps of incr; on an empty buffer indexOf stops
	 * at once because endPos+1 equals 0, and returns -1.
	 */
	private int indexOfChar(char c, int startPos, int endPos, int incr) {
		
		Assert.evalAssertion(incr == 1 || incr == -1);
		int pos = startPos;
		while (pos != endPos+incr) {
		
			if (charAt(pos) == c) {
				
				return pos;
			}
			pos += incr;
		}
		return -1;
	}
	
	
	public CharSequence subSequence(int i, int j) {
		throw new UnsupportedOperationException();
	}

	
	public int length() {
		
		return m_length;
	}

	
	public char charAt(int index) {
		
		return m_buf[index];
	}

	
	public String toString() {
		
		return new String(m_buf, 0, m_length);
	}

	public int getCapacity() {
		return m_buf.length;
	}


	/**
	 * Hashes at most the first 31 chars, sampling every fourth one from the end, e.g. length 10
	 * uses indexes 9, 5 and 1; an empty buffer hashes to 0.
	 */
	public int hashCode() {
	
		if (m_dirty) {
			
			int hash = 0;
			m_dirty = false;
			int hashlen = Math.min(30, length()-1);
			for (int i = hashlen; i >= 0; i-=4) {
				hash = (hash + charAt(i))*17;
			}
			m_cachedHashCode = hash;
		}
		return m_cachedHashCode;
	}


	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The cached hash rejects most mismatches before the length and char-by-char comparison.
		if (obj.hashCode() != hashCode()) {
			return false;
		}
		if (!(obj instanceof RStringBuffer)) {
			return false;
		}
		RStringBuffer rs = (RStringBuffer)obj;
		if (rs.length() != length()) {
			return false;
		}
		for (int i = length()-1; i >= 0; i--) {
			if (rs.charAt(i) != charAt(i)) {
				return false;
			}
		}
		return true;
	}


	public int getClazzID() {
		return IRecycleable.CLAZZ_RSTRINGBUFFER;
	}

}

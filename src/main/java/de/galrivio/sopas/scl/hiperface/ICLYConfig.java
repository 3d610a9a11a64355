package de.galrivio.sopas.scl.hiperface;

/**
 * Help struct for generating CreateConfig values for IC-LY devices.
 */
public class ICLYConfig
{
	private static final int MAX_RESOLUTION = 262144;

	/** max used sine/cosine signal */
	private final int m_maxUST;

	/** number of locations per revolution*/
	private final int m_cntUST;

	/** sine/cosine multiplier of the sub address*/
	private final int m_incUCN;

	/** number of addressable sub sines */
	private final int m_cntUC;

	/** increment of sub address*/
	private final int m_inc0N;

	/** increment of the repetition*/
	private final int m_inc1N;

	/** sine/cosine multiplier of the sub-address on the positional offset basis */
	private final int m_incUCSO;

	/** increment of sub-address on the position offset basis*/
	private final int m_inc0SO;

	/** increment of the repetition on the position offset basis*/
	private final int m_inc1SO;

	/** max Multiplikator pro Umdrehung*/
	private final int m_maxUC;

	/** epsilon */
	private final int m_eps;

	/** STAuf value */
	private final int m_stAuf;

	ICLYConfig(final int cntUST, final int delta)
	{
		// The range 1..2^18 keeps cntUST * 1024 at most 2^28, so the int arithmetic below cannot
		// overflow.
		if (cntUST < 1 || cntUST > MAX_RESOLUTION)
		{
			throw new IllegalArgumentException("CntUST is not in the allowed range: " + cntUST);
		}
		if (delta < 0 || delta > 8)
		{
			throw new IllegalArgumentException("delta is not in the allowed range: " + delta);
		}

		// Auflösung = 2^18
		// Anzahl Signalperioden
		m_cntUST = cntUST; // Inkremente
		// Max. verwendetes Sin-/Cos-Signal
		m_maxUST = cntUST - 1;

		// Below 4096, IncUCN is 2^(floor(log2 cntUST) - 2): 1000 gives 2^7 = 128. For cntUST under
		// 4 the exponent is negative, the cast yields 0, and 1 is used instead.
		if (cntUST < 4096)
		{
			final int incUCNPow = (int)pow(2, (int)log2(cntUST) - 2);
			m_incUCN = incUCNPow == 0 ? 1 : incUCNPow;
		}
		else
		{
			m_incUCN = 1024;
		}
		// Anzahl Adressierbarer Sub-Sinus
		m_cntUC = (cntUST * 1024 / m_incUCN);
		// Inkrement der Sub-Addresse
		m_inc0N = MAX_RESOLUTION % m_cntUC;
		// Inkrement der Wiederholung
		m_inc1N = MAX_RESOLUTION / m_cntUC;

		// Maximale Auflösung der Nachkommastellen
		final int incSOFactor = ((m_cntUC * 256) - 1) / MAX_RESOLUTION;
		final int incSONTotal = MAX_RESOLUTION * incSOFactor;
		// Multiplikator für Sub-Sinus
		m_incUCSO = (m_incUCN * incSOFactor);
		// Inkrement für Sub-Addresse
		m_inc0SO = (incSONTotal % m_cntUC);
		// Inkrement für Wiederholung
		m_inc1SO = (incSONTotal / m_cntUC);
		// Maximalwert der Multiplikatoren
		m_maxUC = m_cntUC - 1;

		// CntUC is at least 1024 (reached at cntUST 1), so maxUC is never zero. For cntUST 1000
		// and delta 2: CntUC 8000, maxUC 7999, EPS 262144 / 7999 + 2 = 34.
		m_eps = (MAX_RESOLUTION / m_maxUC) + delta;
		// For 1000: ceil(9.97) + 3 = 13, which is written to bits 2-6 of byte 3.
		m_stAuf = (int)(ceil(log2(cntUST)) + 3);
	}

	static double ceil(final double d)
	{
		return Math.ceil(d);
	}

	static double log2(final double d)
	{
		return Math.log(d) / Math.log(2);
	}

	static double pow(final double d, final double e)
	{
		return Math.pow(d, e);
	}

	byte[] getConfigData()
	{
		// Fields are packed low bits first. A new array is all zero, and each compound |= narrows
		// the int to a byte.
		final byte[] config = new byte[24];

		// EPS
		config[0] &= 0x00; // LSB
		config[0] |= m_eps & 0x000000FF;

		final int maxUC = m_maxUC;
		config[1] &= 0x000; // MID
		config[1] |= maxUC & 0x000000FF;

		config[2] &= 0x000; // MSB
		config[2] |= maxUC >> 8 & 0x000000FF;
		config[3] &= 0x000000FC; // STAuf
		config[3] |= maxUC >> 16 & 0x00000003;
		config[3] |= m_stAuf << 2 & 0x0000007C;

		config[4] &= 0x000; // Inc0N
		config[4] |= m_inc0N & 0x000000FF;

		config[5] &= 0x000; // Inc0N
		config[5] |= m_inc0N >> 8 & 0x000000FF;

		config[6] &= 0x000000FC; // Inc0N
		config[6] |= m_inc0N >> 16 & 0x00000003;

		// Byte 6 is shared: bits 0-1 carry Inc0N bits 16-17 and bits 2-7 carry the low six bits of
		// Inc1N. This mask keeps the Inc0N bits.
		config[6] &= 0x00000003; // Inc1N
		config[6] |= m_inc1N << 2 & 0x000000FC;

		config[7] &= 0x000000FC;// Inc1N
		config[7] |= m_inc1N >> 6 & 0x00000003;

		// IncUCN is at most 1024, so its bits 14-15, which no byte holds, are always zero.
		config[7] &= 0x00000003; // UcN
		config[7] |= m_incUCN << 2 & 0x000000FC;

		config[8] &= 0x000; // UcN
		config[8] |= m_incUCN >> 6 & 0x000000FF;

		config[9] &= 0x000000F0; // UcN
		config[9] |= m_incUCN >> 16 & 0x0000000F;

		config[10] &= 0x000; // Inc0SO
		config[10] |= m_inc0SO & 0x000000FF;

		config[11] &= 0x000; // Inc0SO
		config[11] |= m_inc0SO >> 8 & 0x000000FF;

		config[12] &= 0x000000FC; // Inc0SO
		config[12] |= m_inc0SO >> 16 & 0x00000003;

		config[12] &= 0x00000003; // Inc1SO
		config[12] |= m_inc1SO << 2 & 0x000000FC;

		config[13] &= 0x000000FC;// Inc1SO
		config[13] |= m_inc1SO >> 6 & 0x00000003;

		config[13] &= 0x00000003; // UCSO
		config[13] |= m_incUCSO << 2 & 0x000000FC;

		config[14] |= m_incUCSO >> 6 & 0x000000FF; // UCSO

		config[15] &= 0x000000F0; // UCSO
		config[15] |= m_incUCSO >> 14 & 0x0000000F;

		// Fixed values
		config[16] = 0x00;
		config[17] = 0x00;
		config[18] = 0x00;
		config[19] = 0x04;
		config[20] = 0x20;

		final int maxUST = m_maxUST;
		config[21] |= maxUST & 0x000000FF;
		config[22] |= maxUST >> 8 & 0x000000FF;
		config[23] |= maxUST >> 16 & 0x00000003;

		return config;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder("[ICLYConfig ");
		builder.append("maxUST=").append(m_maxUST);
		builder.append(", CntUST=").append(m_cntUST);
		builder.append(", IncUCN=").append(m_incUCN);
		builder.append(", CntUC=").append(m_cntUC);
		builder.append(", Inc0N=").append(m_inc0N);
		builder.append(", Inc1N=").append(m_inc1N);
		builder.append(", IncUCSO=").append(m_incUCSO);
		builder.append(", Inc0SO=").append(m_inc0SO);
		builder.append(", Inc1SO=").append(m_inc1SO);
		builder.append(", maxUC=").append(m_maxUC);
		builder.append(", EPS=").append(m_eps);
		builder.append(", STAuf=").append(m_stAuf);
		builder.append("]");

		return builder.toString();
	}

	public static void main(final String[] args)
	{
		new ICLYConfig(MAX_RESOLUTION, 2);
		for (int i = 1; i <= 3; i++)
		{
			System.out.println(new ICLYConfig(i, 2));
		}
		for (int i = MAX_RESOLUTION - 2; i <= MAX_RESOLUTION; i++)
		{
			System.out.println(new ICLYConfig(i, 2));
		}
	}
}

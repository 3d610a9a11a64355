/*
 * Memoizes the results of turning input text into typed values, with one map per kind of result.
 * Numbers, strings and enum choices are keyed by the input together with its type definition,
 * while BigInteger, Long and Double values are keyed by the input string alone. Callers look up
 * with a get method, which returns null on a miss, and then store the parsed result with the
 * matching add method, which replaces any earlier entry for an equal key. getInstance lazily
 * creates one shared instance, but the public constructor still allows separate caches.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStringType;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class ValueReaderCache
{
	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static ValueReaderCache ms_instance;

	/**
	 * Two keys match when their input, type class and min/max bounds match, so different number
	 * type objects with equal bounds share entries.
	 */
	private Map<ValueReaderCacheNumberKey, Number> m_numberKeyCache;
	private Map<String, BigInteger> m_bigintKeyCache;
	private Map<String, Long> m_longKeyCache;
	private Map<String, Double> m_doubleKeyCache;
	private Map<ValueReaderCacheStringKey, String> m_stringKeyCache;
	private Map<ValueReaderCacheEnumKey, IChoiceType> m_enumKeyCache;

	public static synchronized ValueReaderCache getInstance()
	{
		if (ms_instance == null)
			ms_instance = new ValueReaderCache();
		return ms_instance;
	}

	public ValueReaderCache()
	{
		m_numberKeyCache = new HashMap<ValueReaderCacheNumberKey, Number>();
		m_bigintKeyCache = new HashMap<String, BigInteger>();
		m_longKeyCache = new HashMap<String, Long>();
		m_doubleKeyCache = new HashMap<String, Double>();
		m_stringKeyCache = new HashMap<ValueReaderCacheStringKey, String>();
		m_enumKeyCache = new HashMap<ValueReaderCacheEnumKey, IChoiceType>();
	}

	public Number getNumberFromCache(String input, INumberType numberType)
	{
		// A fresh key is built for each lookup, and only its equals and hashCode decide the hit.
		return m_numberKeyCache.get(new ValueReaderCacheNumberKey(input, numberType));
	}

	public void addNumberToCache(String input, INumberType numberType, Number number)
	{
		m_numberKeyCache.put(new ValueReaderCacheNumberKey(input, numberType), number);
	}

	public BigInteger getBigIntFromCache(String input)
	{
		return m_bigintKeyCache.get(input);
	}

	public void addBigIntToCache(String input, BigInteger bigInt)
	{
		m_bigintKeyCache.put(input, bigInt);
	}

	public Double getDoubleFromCache(String input)
	{
		return m_doubleKeyCache.get(input);
	}

	public void addDoubleToCache(String input, Double value)
	{
		m_doubleKeyCache.put(input, value);
	}

	public Long getLongFromCache(String input)
	{
		return m_longKeyCache.get(input);
	}

	public void addLongToCache(String input, Long value)
	{
		m_longKeyCache.put(input, value);
	}

	public String getStringFromCache(String input, IStringType type)
	{
		return m_stringKeyCache.get(new ValueReaderCacheStringKey(input, type));
	}

	public void addStringToCache(String inputString, IStringType type, String outputString)
	{
		m_stringKeyCache.put(new ValueReaderCacheStringKey(inputString, type), outputString);
	}

	public IChoiceType getChoiceFromCache(String input, IEnumType type)
	{
		return m_enumKeyCache.get(new ValueReaderCacheEnumKey(input, type));
	}

	public void addChoiceToCache(String inputString, IEnumType enumType, IChoiceType choice)
	{
		m_enumKeyCache.put(new ValueReaderCacheEnumKey(inputString, enumType), choice);
	}
}

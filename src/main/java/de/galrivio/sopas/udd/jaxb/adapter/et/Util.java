/*
 * Gathers the static helpers the adapter classes share for reading device descriptions. Numeric
 * text is parsed by prefix: "0x" or "0X" selects base 16, a leading "0" on text longer than one
 * character selects base 8, and anything else is base 10. Three JAXB contexts are built lazily
 * under a lock, and the create*FromStream methods unmarshal through them, turning JAXBException
 * into IOException. A CID is flattened into elements with dotted block.group.item names;
 * getCIDElement caches that list per CID and searches it, while the list* methods rebuild it on
 * every call.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.cid.TBlock;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TEventOut;
import de.galrivio.sopas.udd.jaxb.cid.TFile;
import de.galrivio.sopas.udd.jaxb.cid.TGroup;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions;
import de.galrivio.sopas.udd.jaxb.sddpackage.JarDescription;
import de.galrivio.sopas.zero.apiimpl.Crypt;
import de.galrivio.sopas.utils.numberformats.SopasHexFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * in dieser Klasse werden Hilfsfunktionen zusammengefasst. 
 */
public final class Util
{

	/**
	 * One context per JAXB package, each null until its init method runs; the create*FromStream
	 * methods call that init method before reading the field.
	 */
	private static JAXBContext ms_conditionsContext;
	private static JAXBContext ms_sddpackageContext;
	private static JAXBContext ms_uddContext;

	private Util() {}

	/**
	 * Example: "0x1F" drops two characters and parses "1F" in base 16 to 31, and "017" drops one
	 * and parses "17" in base 8 to 15. The parse must fit the signed byte range, so "0xFF" (255)
	 * throws NumberFormatException.
	 */
	static byte parseSopasByte(String a_str)
	{

		if(isHex(a_str)) {
			return Byte.parseByte( a_str.substring(2), 16 );
		}
		else if (isOctal( a_str))
		{
			// Digits 8 or 9 after the leading zero, as in "09", make the base-8 parse throw
			// NumberFormatException.
			return Byte.parseByte( a_str.substring(1), 8 );
		}
		else
		{
			return Byte.parseByte( a_str);
		}

	}
	
	/**
	 * Same prefix rules as parseSopasByte, limited to the short range.
	 */
	static short parseSopasShort(String a_str)
	{
		if(isHex(a_str)) {
			return Short.parseShort( a_str.substring(2), 16);
		}
		else if (isOctal(a_str)) {
			return Short.parseShort( a_str.substring(1), 8);
		} else
		{
			return Short.parseShort( a_str);
		}
	}
	
	static int parseSopasInteger(String a_str)
	{

		if(isHex(a_str)) {
			return Integer.parseInt( a_str.substring(2), 16);
		}
		else if (isOctal( a_str))
		{
			return Integer.parseInt( a_str.substring(1), 8);
		} else
		{
			return Integer.parseInt( a_str);
		}
	}
	
	/**
	 * One trailing "L" or "l" is stripped before the prefix check, so "0x10L" becomes "0x10" and
	 * parses to 16.
	 */
	static long parseSopasLong(String a_str)
	{
		String numberText;

		if ( (a_str.endsWith("L")) || (a_str.endsWith("l")) ) {
			numberText = a_str.substring(0, a_str.length() -1);
		} else {
			numberText = a_str;
		}

		if (isHex(numberText)) {
			return Long.parseLong( numberText.substring(2), 16);
		}
		else if (isOctal( numberText))
		{
			return Long.parseLong( numberText.substring(1), 8);
		} else
		{
			return Long.parseLong( numberText);
		}
	}
	
	/**
	 * The prefix rules are the same, but there is no range limit, so values too large for a long
	 * still parse.
	 */
	static BigInteger parseSopasBigInteger(String a_str)
	{
		if(isHex(a_str))
		{
			return new BigInteger(a_str.substring(2),16);
		}
		else if (isOctal(a_str))
		{
			return new BigInteger(a_str.substring(1),8);
		}
		else
		{
			return new BigInteger(a_str);
		}
	}
	
	/**
	 * Maps each access-right constant to the int level of the matching DAUserLevel. A constant
	 * with no case leaves the result at -1.
	 */
	static int valueOf(StStandardAccessRight a_eAccess)
	{
		int ret = -1;
		switch (a_eAccess)
		{
		case AUTHORIZED_CLIENT:
			ret = DAUserLevel.AUTHORIZEDCLIENT.intValue();
			break;
		case DEVELOPER:
			ret = DAUserLevel.DEVELOPER.intValue();
			break;
		case MAINTENANCE:
			ret = DAUserLevel.MAINTENANCE.intValue();
			break;
		case OPERATOR:
			ret = DAUserLevel.OPERATOR.intValue();
			break;
		case PRODUCTION:
			ret = DAUserLevel.PRODUCTION.intValue();
			break;
		case RUN:
			ret = DAUserLevel.RUN.intValue();
			break;
		case SERVICE:
			ret = DAUserLevel.SERVICE.intValue();
			break;
		case SICK_SERVICE:
			ret = DAUserLevel.SICKSERVICE.intValue();
			break;
		}
		return ret;
	}

	/**
	 * Builds the context only on the first call; the lock makes concurrent first callers wait, so
	 * only one context is created.
	 */
	public static synchronized void initUddJaxbContext() throws JAXBException
	{
		if (ms_uddContext == null)
		{
			// JAXBContext.newInstance(String) looks classes up through the thread's context class
			// loader, so one must be set before the call.
			initClassloader();
			ms_uddContext = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.cid");
		}
	}

	public static synchronized void initConditionsJaxbContext() throws JAXBException
	{
		if (ms_conditionsContext == null)
		{
			initClassloader();
			ms_conditionsContext = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.conditions");
		}

	}

	public static synchronized void initSddPackageJaxbContext() throws JAXBException
	{
		if (ms_sddpackageContext == null)
		{
			initClassloader();
			ms_sddpackageContext = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.sddpackage");
		}
	}

	/**
	 * When a_isEncrypted is true, the stream is wrapped in a decrypting stream first, and a
	 * GeneralSecurityException from that step is reported as an IOException.
	 */
	public static Device createDeviceFromStream(InputStream a_stream, boolean a_isEncrypted) throws IOException
	{
		InputStream is = a_stream;

		if (a_isEncrypted)
		{
			try
			{
				is = Crypt.createDecryptingInputStream(is);
			} catch (GeneralSecurityException e)
			{
				throw new IOException("Can\'t read encrypted device description", e);
			}

		}

		try
		{
			initUddJaxbContext();
			Unmarshaller um = ms_uddContext.createUnmarshaller();

			// gesamten Stream in den Speicher lesen, danach unmarshallen
			ByteArrayOutputStream ba_os = new ByteArrayOutputStream(1024 * 1000);
			byte[] buf = new byte[1024 * 1000];
			int count;
			while ((count = is.read(buf)) != -1)
			{
				ba_os.write(buf, 0, count);
			}
			// The cast expects the document's root element to unmarshal to Device; any other root
			// throws ClassCastException.
			return (Device) um.unmarshal(new ByteArrayInputStream(ba_os.toByteArray()));
		} catch (JAXBException e)
		{
			// The JAXB message and its cause are copied into the IOException text so callers that
			// only log the message still see why parsing failed.
			throw new IOException("Can\'t read Device Description(" + e.getMessage() + " / Cause: "+ e.getCause(), e);
		}
	}

	public static Conditions createConditionsFromStream(InputStream a_is) throws IOException
	{
		Conditions ret = null;
		try
		{
			initConditionsJaxbContext();
			Unmarshaller um = ms_conditionsContext.createUnmarshaller();
			ret = (Conditions) um.unmarshal(a_is);
		} catch (JAXBException e)
		{
			throw new IOException("Can\'t read Device Description", e);
		}
		return ret;
	}

	public static JarDescription createJarDescriptionFromStream(InputStream a_is) throws IOException
	{
		JarDescription ret = null;

		try
		{
			initSddPackageJaxbContext();
			Unmarshaller um = ms_sddpackageContext.createUnmarshaller();
			ret = (JarDescription) um.unmarshal(a_is);
		} catch (JAXBException e)
		{
			throw new IOException("Can\'t read Jar Description", e);
		}

		return ret;
	}

	/**
	 * The element list is built once per TCID and stored in the shared cache. A first pass matches
	 * a_name against the plain name of variables, methods, events and files. A second pass matches
	 * it against the communication name of the first three kinds only. In both passes the variant
	 * filter must also accept the element's variants map, which stays null for files. The first
	 * hit in list order wins.
	 */
	static CIDElement getCIDElement(TCID a_cid, String a_name, IVariantFilter a_variantFilter)
	{

		List<CIDElement> elements = ms_cidCache.get(a_cid);
		if(elements == null)
		{
			elements = getCIDElements(a_cid);
			ms_cidCache.put(a_cid, elements);
		}

		String currentCmpName;
		String currentName;
		String currentVM;
		for(CIDElement element : elements)
		{
			Object cidelement = element.m_cidElement;
			
			currentCmpName = null;
			currentVM = null;
			currentName = null;
			
			if(cidelement instanceof TVariable)
			{
				TVariable var = (TVariable)cidelement;
				currentName = var.getName();
				currentVM = var.getVariantsMap();
			}
			else if(cidelement instanceof TMethodIn)
			{
				TMethodIn method = (TMethodIn)cidelement;
				currentName = method.getName();
				currentVM = method.getVariantsMap();
				
			}
			else if(cidelement instanceof TEventOut)
			{
				TEventOut event = (TEventOut)cidelement;
				currentName = event.getName();
				currentVM = event.getVariantsMap();
			}
			else if (cidelement instanceof TFile)
			{
				TFile file = (TFile)cidelement;
				currentName = file.getName();
			}
			
			if(a_name.equals(currentName) && a_variantFilter.accept(currentVM ))
			{
				return element;
			}
			
		}
		
		
		for(CIDElement element : elements)
		{
			Object cidelement = element.m_cidElement;
			
			currentCmpName = null;
			currentVM = null;
			currentName = null;
			
			if(cidelement instanceof TVariable)
			{
				TVariable var = (TVariable)cidelement;
				currentCmpName = var.getCommunicationName();
				currentVM = var.getVariantsMap();
			}
			else if(cidelement instanceof TMethodIn)
			{
				TMethodIn method = (TMethodIn)cidelement;
				currentCmpName = method.getCommunicationName();
				currentVM = method.getVariantsMap();
				
			}
			else if(cidelement instanceof TEventOut)
			{
				TEventOut event = (TEventOut)cidelement;
				currentCmpName = event.getCommunicationName();
				currentVM = event.getVariantsMap();
			}
			
			if(a_name.equals(currentCmpName) && a_variantFilter.accept(currentVM ))
			{
				return element;
			}
			
		}

		// When nothing matches, the method returns an element whose name and payload are both null
		// rather than returning null.
		return new CIDElement(null,null);
	}

	/**
	 * A variable with a vector attribute contributes one name per element, for example name_
	 * followed by the formatted indices 0, 1 and 2 for a vector of "3", instead of its plain name.
	 */
	public static List<String> listVariables(TCID a_cid, IVariantFilter a_filter)
	{
		List<String> list = new ArrayList<String>();
		List<CIDElement> elements = getCIDElements(a_cid);
		for(CIDElement element : elements)
		{
			Object cidconetnt = element.m_cidElement;
			if(cidconetnt instanceof TVariable){
				TVariable var = (TVariable)cidconetnt;
				if(a_filter.accept(var.getVariantsMap())){
					if(var.getVector() != null)
					{
						resolveVectorNames(var, list);
					}
					else
					{
						list.add(var.getName());
					}
				}
			}
		}
		return Collections.unmodifiableList(list);
	}

	public static List<String> listFiles(TCID a_cid, IVariantFilter a_filter)
	{
		List<String> list = new ArrayList<String>();
		List<CIDElement> elements = getCIDElements(a_cid);
		for(CIDElement element : elements)
		{
			Object cidconetnt = element.m_cidElement;
			if(cidconetnt instanceof TFile){
				TFile file = (TFile)cidconetnt;
				list.add(file.getName());

			}
		}
		return Collections.unmodifiableList(list);
	}

	public static List<String> listMethods(TCID a_cid, IVariantFilter a_filter)
	{
		List<String> list = new ArrayList<String>();
		List<CIDElement> elements = getCIDElements(a_cid);
		for(CIDElement element : elements)
		{
			Object cidconetnt = element.m_cidElement;
			if(cidconetnt instanceof TMethodIn){
				TMethodIn method = (TMethodIn)cidconetnt;
				if(a_filter.accept(method.getVariantsMap())){
					list.add(method.getName());
				}
			}
		}
		return Collections.unmodifiableList(list);
	}

	public static List<String> listEvents(TCID a_cid, IVariantFilter a_filter)
	{
		List<String> list = new ArrayList<String>();
		List<CIDElement> elements = getCIDElements(a_cid);
		for(CIDElement element : elements)
		{
			Object cidconetnt = element.m_cidElement;
			if(cidconetnt instanceof TEventOut){
				TEventOut event = (TEventOut)cidconetnt;
				if(a_filter.accept(event.getVariantsMap())){
					list.add(event.getName());
				}
			}
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * The vector size is parsed as plain decimal, not through parseSopasInteger, so a prefixed
	 * value such as "0x3" throws NumberFormatException.
	 */
	static void resolveVectorNames(TVariable a_var, List<String> a_list)
	{
		int size = Integer.parseInt(a_var.getVector());
		for(int i  = 0; i < size; i++)
		{
			a_list.add(appendVectorIndex(a_var.getName(),i));
		}
	}
	
	static String appendVectorIndex(String a_name, int a_index)
	{
		// The index is formatted by SopasHexFormat with the pattern "0000" and joined to the name
		// with "_". VectorVariableAdapter builds element names the same way, so its names match
		// those listed here.
		NumberFormat nf = new SopasHexFormat("0000");
		
		return new StringBuilder(a_name).append("_").append(nf.format(a_index)).toString();
	}

	private static void initClassloader()
	{
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Fills in the system class loader only when the thread has none; an existing context
		// loader is left unchanged.
		if(cl == null)
		{
			cl = ClassLoader.getSystemClassLoader();
			Thread.currentThread().setContextClassLoader(cl);
		}
	}
	
	private static boolean isHex(String a_str)
	{
		return a_str.startsWith("0x") || a_str.startsWith("0X");
	}
	
	private static boolean isOctal(String a_str)
	{
		boolean ret = false;
		// The length check keeps a lone "0" on the decimal path; without it the substring would be
		// empty and the base-8 parse would throw.
		if(a_str.length() > 1 && a_str.startsWith("0"))
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Pairs an item's dotted block.group.item name with the raw JAXB object, which getCIDElement
	 * and the list* methods test with instanceof.
	 */
	static final class CIDElement{

		final String m_fullName;
		final Object m_cidElement;

		private CIDElement(String a_fullName, Object a_cidelement){
			m_fullName = a_fullName;
			m_cidElement = a_cidelement;
		}
	}

	/**
	 * Keyed by TCID instance. The synchronized wrapper makes single get and put calls thread-safe,
	 * but entries are never removed.
	 */
	private static Map<TCID, List<CIDElement>> ms_cidCache = Collections.synchronizedMap(new HashMap<TCID, List<CIDElement>>());

	private static List<CIDElement> getCIDElements(TCID a_cid){
		List<CIDElement> names = new ArrayList<CIDElement>();
		List<TBlock> blocks = a_cid.getBlock();
		for(TBlock block : blocks){
			// The instanceof tests on the declared element types only skip null entries in the
			// block and group lists.
			if(block instanceof TBlock){
				List<TGroup> groups =  block.getGroup();
				for(TGroup group : groups){
					if(group instanceof TGroup){
						List<Object> objects = group.getVariableOrEventOutOrMethodIn();
						for(Object object : objects){
							if(object instanceof TVariable){
								// Each matching item becomes one entry named block.group.item, in
								// document order of blocks, groups and items.
								String name = block.getName() + "." + group.getName() + "." + ((TVariable)object).getName();
								CIDElement cidItem = new CIDElement(name, object);
								names.add(cidItem);
							}

							if(object instanceof TMethodIn){
								String name = block.getName() + "." + group.getName() + "." + ((TMethodIn)object).getName();
								CIDElement cidItem = new CIDElement(name, object);
								names.add(cidItem);
							}

							if(object instanceof TEventOut){
								String name = block.getName() + "." + group.getName() + "." + ((TEventOut)object).getName();
								CIDElement cidItem = new CIDElement(name, object);
								names.add(cidItem);
							}

							if(object instanceof TFile){
								String name = block.getName() + "." + group.getName() + "." + ((TFile)object).getName();
								CIDElement cidItem = new CIDElement(name, object);
								names.add(cidItem);
							}
						}
					}
				}
			}
		}
		return names;
	}
}

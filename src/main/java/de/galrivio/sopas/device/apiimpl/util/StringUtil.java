package de.galrivio.sopas.device.apiimpl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing helper-function for string manipulation.
 */
public class StringUtil {

	private static final String[] EMPTY_STRING_ARRAY_PROTOTYPE = new String[0];

	/**
	 * Create a tokenized string array for a string. Empty tokens
	 * are kept, unlike with String.split().
	 */
	public static String[] tokenize(String argPath, char argSeparator){
		String subPath = null;
		List<String> tokenBuffer = new ArrayList<String>();
		int start = 0;
		int end = -1;
		// Always yields at least one token. For example, "a..b" with '.' gives ["a", "", "b"],
		// "a." gives ["a", ""], and "" gives [""]. A null path throws.
		do {
			end = argPath.indexOf(argSeparator, start);
			// none found, last part
			if(end == -1) {
				subPath = argPath.substring(start);
			} else {
				subPath = argPath.substring(start, end);
				start = end + 1; // skip token char
			}
			
			// split: add string before argument seperation char
			tokenBuffer.add(subPath);        
		}while (end != -1);
	
		return tokenBuffer.toArray(EMPTY_STRING_ARRAY_PROTOTYPE);
	}
}

package org.torretix.util;

public class ChkNull {
	/**
	 * null or empty("") check
	 * 
	 * @param str
	 * @return
	 */
	public static String chkStr(String str) {
		// Only null and "" map to ""; a whitespace-only string passes the check and comes back
		// trimmed to "".
		if (str == null || str.equals(""))
			return "";
		else
			return str.trim();
	}
	/**
	 * null or empty("") check
	 * 
	 * @param str
	 * @return
	 */
	public static int chkInt(String str) {
		// Strings starting with "<script>" count as absent and give 0; any other non-numeric text,
		// including surrounding spaces, throws NumberFormatException.
		if (str == null || str.equals("") || str.startsWith("<script>"))
			return 0;
		else 
			return Integer.parseInt(str);
	}
	
	/**
	 * null or empty("") check
	 * 
	 * @param str
	 * @return
	 */
	public static long chkLong(String str) {
		// Same rules as chkInt(String), but values outside the int range up to the long range are
		// accepted.
		if (str == null || str.equals("") || str.startsWith("<script>"))
			return 0;
		else 
			return Long.parseLong(str);
	}
	/**
	 * null or empty("") check
	 * 
	 * @param str
	 * @param defaultInt
	 * @return
	 */
	public static int chkInt(String str, int defaultInt) {
		try {
		// Unlike the one-argument form, a non-numeric or out-of-range string yields defaultInt
		// instead of throwing.
		if (str == null || str.equals("") || str.startsWith("<script>"))
			return defaultInt;
		else 
			return Integer.parseInt(str);
		} catch(NumberFormatException ne) {
			return defaultInt;
		}
	}
	
	/**
	 * null or empty("") check
	 * 
	 * @param str			Long type String
	 * @param defaultInt	Default Value
	 * @return
	 */
	public static long chkLong(String str, int defaultInt) {
		try {
			// The default is an int widened to long, so a default outside the int range cannot be
			// given.
			if (str == null || str.equals("") || str.startsWith("<script>"))
				return defaultInt;
			else 
				return Long.parseLong(str);
		} catch(NumberFormatException ne) {
			return defaultInt;
		}
	}
	
	/**
	 * Null check, String.trim
	 * 
	 * @param str
	 * @param defaultStr
	 * @return
	 */
	public static String chkStr(String str, String defaultStr) {
		// The default is returned untrimmed, and a whitespace-only input returns "" rather than
		// the default.
		if (str == null || str.equals(""))
			return defaultStr;
		else
			return str.trim();
	}
	
	/**
	 * Null check for String Array
	 * null or String.trim
	 * 
	 * @param str
	 * @return
	 */
	public static String[] chkStr(String[] str) {
		// The array is changed in place and the same reference is returned; a null array throws
		// NullPointerException.
		for (int i = 0 ; i < str.length ; i++) {
			str[i] = ChkNull.chkStr(str[i]);
		}
		return str;
	}
	
	public static int[] chkInt(String[] str) {
		int[] returnInt = new int[str.length];
		for (int i = 0 ; i < str.length ; i++) {
			// Each element follows chkInt(String), so one bad element throws and no partial result
			// is returned.
			returnInt[i] = ChkNull.chkInt(str[i]);
		}
		return returnInt;
	}
	
	public static boolean chkNumber(String str){
		try{
			if(str != null){
				if(str.length()>0){
					// The parsed value is discarded; only a parse failure matters, so "-5" and
					// "+5" count as numbers.
					Long.valueOf(str);
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		} catch(NumberFormatException nf){
			return false;
		}		
	}
	
	public static boolean getIntegerTypeCheck(String str){
		char[] ch = null;
		int index = 0;
		boolean bFlag = true;
		if(str != null && str.length() > 0){
			ch = str.toCharArray();
			for(int i = 0; i < ch.length; i++){
				index = ch[i];
				// Only ASCII '0' to '9' pass, so a sign, a space or a decimal point makes the
				// result false; null or "" is also false.
				if(!(index >= 48 && index <= 57)){
					bFlag = false;
					break;
				}
			}			
		} else {
			bFlag = false;
		}
		return bFlag;
	}
	
	public static int getCharCount(String str, char ch){
		int count = 0;
		if(str != null && str.length() > 0){
			for(int i = 0 ; i < str.length(); i++){
				// A null or empty string counts 0.
				if(str.charAt(i) == ch) 				count++;
			}
		}
		return count;
	}
}

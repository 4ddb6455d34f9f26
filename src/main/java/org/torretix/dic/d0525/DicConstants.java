/*
 * Holds the shared values used when composing dictionary rows: context ids, cost defaults and
 * strings, cost scaling numbers, and the part-of-speech and entry-type tags that DicCoumpound
 * writes and compares against.
 */
package org.torretix.dic.d0525;

public class DicConstants {
	
	public static final String DIC_LEFT_CONTEXT_ID  = "";
	public static final String DIC_RIGHT_CONTEXT_ID = "";
	
	public static final String DEFAULT_COST_USERDIC = "0";
	public static final String DEFAULT_COST_COMPOUND = "0";
	
	public static final String COST_ONE_LENGTH = "0";
	
	public static final double	COST_LOG_MAX	= 3.3;
	public static final int		COST_LOG_PRODUCT= 3000;
	public static final int		COST_LINEAR_PRODUCT= 1000;
	
	public static final String POS_ID_NNG = "NNG";
	public static final String POS_ID_Compound = "Compound";
	public static final String POS_ID_Inspect = "Inspect";
	public static final String POS_ID_Preanalysis = "Preanalysis";
	
	/**
	 * Carries the same text as POS_ID_Preanalysis, so comparisons against either constant behave
	 * the same.
	 */
	public static final String POS_ID_Default = "Preanalysis";
	
}

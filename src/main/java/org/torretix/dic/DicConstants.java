/*
 * Shared constants for dictionary lines: context ids and default costs kept as text fields,
 * numeric cost factors, and part-of-speech tags.
 */
package org.torretix.dic;

public class DicConstants {

	public final static String DIC_LEFT_CONTEXT_ID	= "";
	public final static String DIC_RIGHT_CONTEXT_ID	= "";
	public final static String DEFAULT_COST_USERDIC = "0";
	public final static String DEFAULT_COST_COMPOUND = "0";
	public final static String COST_ONE_LENGTH = "0";
	
	public final static double COST_LOG_MAX = 3.3;
	public final static int COST_LOG_PRODUCT = 3000;
	public final static int COST_LINEAR_PRODUCT = 1000;

	/**
	 * NNG is written as the POS field of each compound line and in every expression token built
	 * from its parts.
	 */
	public final static String POS_ID_NNG = "NNG";
	public final static String POS_ID_Compound = "Compound";
	public final static String POS_ID_Inspect = "Inspect";
	public final static String POS_ID_Preanalysis = "Preanalysis";
	
	/**
	 * The default tag is an alias, so changing POS_ID_Preanalysis changes it too.
	 */
	public final static String POS_ID_Default = POS_ID_Preanalysis;
	
}

package org.torretix.dic;

import org.apache.log4j.Logger;

public class DicValidate {
	
	static final Logger logger = Logger.getLogger( DicValidate.class );
	
	/**
	 * Returns false for a null or empty lattice, or one containing a slash or a plus, the
	 * separators of an expression.
	 */
	public static boolean validateLattice( String lattice, String word) {
		if( lattice==null || lattice.isEmpty()) {
			logger.warn("* [word] : [" + word + "] : there is no lattice.");
			return false;
		}
		if( "/".equals(lattice) ||
			lattice.contains("/" ) ||
			lattice.contains("+") )
		{
			logger.warn("* expression surface : [" + lattice + "]. 표현식의 표층형에 처리불가 문자 포함됨. * word : " + word);
			return false;
		}
		return true;
	}
	
}

/*
 * Returns false, logging a warning that names the word, when a lattice expression is null, empty,
 * or contains / or +. Any other expression passes.
 */
package org.torretix.dic.d0525;

import org.apache.log4j.Logger;

public class DicValidate {

	static final Logger logger = Logger.getLogger(DicValidate.class);
	
	/**
	 * exp 에 / 혹은 + 포함 되는지 체크
	 */
	public static boolean validateLattice(final String lattice, final String word) {
		if (lattice == null || lattice.isEmpty()) {
			logger.warn("* [word] : [" + word + "] : there is no lattice.");
			return false;
		}
		if ("/".equals(lattice) || lattice.contains("/") || lattice.contains("+")) {
			logger.warn("* expression surface : [" + lattice + "]. 표현식의 표층형에 처리불가 문자 포함됨. * word : " + word);
			return false;
		}

		return true;
	}
}

/*
 * Calls the compound builder and checker of DicCoumpound directly in this JVM, after loading the
 * settings once, and compares whole twelve-field dictionary lines.
 */
package org.torretix.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.torretix.util.PropertyLoader;

public class DicCoumpoundTest {

	@BeforeClass
	public static void loadProperties() throws Exception {
		PropertyLoader.loadProp();
	}

	@Test
	public void buildCompoundFromItsParts() throws Exception {
		assertEquals("잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,*,잠실/NNG/*+야구장/NNG/*",
				DicCoumpound.buildCompound("201", "잠실야구장", "잠실,야구장"));
		// a single part is still written
		assertEquals("야구장,,,,NNG,*,T,야구장,Preanalysis,*,*,야구장/NNG/*",
				DicCoumpound.buildCompound("201", "야구장", "야구장"));
	}

	@Test
	public void buildCompoundRefusesInvalidWordsAndParts() throws Exception {
		// A digit, a symbol in a part, or an empty part from a leading comma each makes the result
		// null.
		assertNull(DicCoumpound.buildCompound("201", "잠실야구장2", "잠실,야구장2"));
		assertNull(DicCoumpound.buildCompound("201", "잠실야구장", "잠실,야구장!"));
		assertNull(DicCoumpound.buildCompound("201", "잠실야구장", ",야구장"));
	}

	@Test
	public void validateCompoundChecksFieldsAndExpressionTokens() {
		assertTrue(DicCoumpound.validateCompound("잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,*,잠실/NNG/*+야구장/NNG/*"));
		assertTrue(DicCoumpound.validateCompound("잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,*,잠실+야구장"));
		// A token with only two slash fields fails, though bare tokens without slashes pass.
		assertFalse(DicCoumpound.validateCompound("잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,*,잠실/NNG+야구장/NNG/*"));
		// Eleven fields instead of twelve fail.
		assertFalse(DicCoumpound.validateCompound("잠실야구장,,,,NNG,*,T,잠실야구장,Preanalysis,*,잠실/NNG/*+야구장/NNG/*"));
	}
}

/*
 * Checks hasLastElement at both ends of the syllable block: 가 has no final consonant, 힣 has one,
 * and a non-Hangul last character gives false.
 */
package org.torretix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HangulUtilTest {

	@Test
	public void finalConsonantOfTheLastSyllable() {
		assertTrue(HangulUtil.hasLastElement("잠실"));
		assertTrue(HangulUtil.hasLastElement("힣"));
		assertFalse(HangulUtil.hasLastElement("야구"));
		assertFalse(HangulUtil.hasLastElement("가"));
		assertFalse(HangulUtil.hasLastElement("kg"));
		assertFalse(HangulUtil.hasLastElement("잠실k"));
		assertFalse(HangulUtil.hasLastElement(""));
	}
}

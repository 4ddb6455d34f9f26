/*
 * Checks convertDicWord: words are lowercased, while null or empty input, a quote, a comma,
 * symbols alone or a character the validator refuses all give null.
 */
package org.torretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void emptyQuoteCommaAndSymbolOnlyWordsAreDropped() {
		assertNull(StringUtil.convertDicWord(null, "Test"));
		assertNull(StringUtil.convertDicWord("", "Test"));
		assertNull(StringUtil.convertDicWord("a\"b", "Test"));
		assertNull(StringUtil.convertDicWord("a,b", "Test"));
		assertNull(StringUtil.convertDicWord("!@*+", "Test"));
		// Symbols stay when the word also has letters.
		assertEquals("c++", StringUtil.convertDicWord("C++", "Test"));
	}

	@Test
	public void validatorsKeepOnlyTheirCharacters() {
		assertEquals("잠실", StringUtil.convertDicWord("잠실", "Test", StringUtil.validatorHangulOnly));
		assertNull(StringUtil.convertDicWord("잠실1", "Test", StringUtil.validatorHangulOnly));
		assertEquals("kg", StringUtil.convertDicWord("KG", "Test", StringUtil.validatorAlphabetOnly));
		assertNull(StringUtil.convertDicWord("킬로", "Test", StringUtil.validatorAlphabetOnly));
		assertEquals("tv", StringUtil.convertDicWord("TV", "Test", StringUtil.validatorHangulOrAlphabetOnly));
		// A word mixing alphabet and Hangul is refused.
		assertNull(StringUtil.convertDicWord("tv잠실", "Test", StringUtil.validatorHangulOrAlphabetOnly));
	}
}

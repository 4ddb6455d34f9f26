package org.torretix.util;

public class HangulUtil {

  private static final char HANGUL_SYLLABLE_FIRST = '가';
  private static final char HANGUL_SYLLABLE_LAST = '힣';
  // 한글 음절 하나에 종성 자리는 28개(종성 없음 포함)
  private static final int FINAL_CONSONANT_COUNT = 28;

  /**
   * 단어의 마지막 글자가 종성(받침)이 있는 한글 음절인지 판단한다.
   * 예) 잠실 : true, 야구 : false. 한글 음절로 끝나지 않으면 false.
   *
   * @param word
   * @return
   */
  public static boolean hasLastElement(String word) {
    if (word == null || word.isEmpty()) {
      return false;
    }

    char last = word.charAt(word.length() - 1);
    if (last < HANGUL_SYLLABLE_FIRST || last > HANGUL_SYLLABLE_LAST) {
      return false;
    }

    // Syllables from '가' come in runs of 28, and offset 0 in a run means no final consonant: '각'
    // is 1, so true; '개' is 28, so false.
    return (last - HANGUL_SYLLABLE_FIRST) % FINAL_CONSONANT_COUNT != 0;
  }
}

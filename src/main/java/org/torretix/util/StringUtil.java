package org.torretix.util;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class StringUtil {

    // logger 객체 생성
    final static Logger logger = Logger.getLogger(StringUtil.class);

    /**
     * Public fields typed with a package-private interface, so code outside the package cannot
     * name their type.
     */
    public static StringValidator 	validatorHangulOnly 			= str -> isHangul(str);
    public static StringValidator 	validatorAlphabetOnly 		= str -> isAlphabet(str);
    public static StringValidator 	validatorHangulOrAlphabetOnly 	= str -> (isHangul(str) || isAlphabet(str));

    public static StringConvertor 	convertorLowerCase 			= str -> str.toLowerCase();

    /**
     * 각종 사전의 데이터 단어를 변환 하고 필터 한다.
     * - 대소문자
     * - 한글/영어/숫자 or 한글/영어 or 한글
     * - Escape 처리하면 위험한 특수 문자
     *
     * @param str
     * @return
     */
    public static String convertDicWord(String str) {
        return convertDicWord(str, "All");
    }

    /**
     * 각종 사전의 데이터 단어를 변환 하고 필터 한다.
     * - 대소문자
     * - 한글/영어/숫자 or 한글/영어 or 한글
     * - Escape 처리하면 위험한 특수 문자
     *
     * @param str
     * @param dicType
     * @return
     */
    public static String convertDicWord(String str, String dicType) {
        return convertDicWord(str, dicType, null);
    }

    /**
     * 각종 사전의 데이터 단어를 변환 하고 필터 한다.
     * - 대소문자
     * - 한글/영어/숫자 or 한글/영어 or 한글
     * - Escape 처리하면 위험한 특수 문자
     *
     * @param str
     * @param dicType
     * @param validator
     * @return
     */
    public static String convertDicWord(String str, String dicType, StringValidator validator) {
        return convertDicWord(str, dicType, validator, null);
    }

    /**
     * 각종 사전의 데이터 단어를 변환 하고 필터 한다.
     * - 대소문자
     * - 한글/영어/숫자 or 한글/영어 or 한글
     * - Escape 처리하면 위험한 특수 문자
     *
     * @param word
     * @param dicType
     * @param validator
     * @param convertor
     * @return
     */
    public static String convertDicWord(String word, String dicType, StringValidator validator, StringConvertor convertor) {

        // Null or Empty
        if(word == null || word.isEmpty()) {
            logger.warn("# ["+dicType+"] 단어가  비어있습니다. word: "+ word);
            return null;
        }

        // 특수문자 "	," 토큰화 불가
        if(word.indexOf("\"") != -1 || word.indexOf(",") != -1) {
            logger.warn("# ["+dicType+"] 단어에  필수 제외 문자 [\"] [,]가 존재합니다. 단어설정에서 제외됩니다. word: "+ word);
            return null;
        }

        // Escape 되는 특수문자로만 이루어진 단어는 제외
        if(hasEscapeSymbol(word)){
            logger.warn("# ["+dicType+"]단어에  Escape되는 특수문자가 존재합니다. 단어설정에서 제외됩니다. word: "+ word);
            return null;
        }

        // 한글/영어/숫자 /한글/영어 /한글 등 유효성 검사
        if(validator != null && !validator.validate(word)) {
            logger.warn("# ["+dicType+"] 단어가 유효하지 않습니다. 단어설정에서 제외됩니다. word: "+ word);
            return null;
        }


        String result = word;

        // 소문자
        result = convertorLowerCase.convert(result);

        if(convertor != null) result = convertor.convert(result);

        return result;

    }

    /**
     *
     * 숫자 여부 판단
     *
     * @param word
     * @return
     */
    public static boolean isNumber(String word) {
        // "*" also matches the empty string, so "" gives true; a null word throws.
        return 	Pattern.matches("^[0-9]*$" , word);
    }

    /**
     *
     * 영문자 여부 판단
     *
     * @param word
     * @return
     */
    public static boolean isAlphabet(String word) {
        return 	Pattern.matches("^[a-zA-Z]*$" , word);
    }

    /**
     *
     * 영문과특수문자 여부 판단
     *
     * @param word
     * @return
     */
    public static boolean isAlphabetSymbol(String word) {
        // ',' is in this class, and "^" inside the brackets is a literal.
        return 	Pattern.matches("^[a-z|A-Z|'|^|~|!|@|$|%|\\*|\\+|=|\\\\|{|}|\\[|\\]|;|/|<|>|?|(|)|'|_|\\-|`|\\||,]*$" , word);
    }

    /**
     *
     * Escape 되는 특수문자 여부 판단
     *
     * @param word
     * @return
     */
    public static boolean hasEscapeSymbol(String word) {
        return 	Pattern.matches("^['|^|~|!|@|$|%|\\*|\\+|=|\\\\|{|}|\\[|\\]|;|/|<|>|?|(|)|'|_|\\-|`|\\||,]*$" , word);
    }

    /**
     *
     * 한글 여부 판단
     *
     * @param word
     * @return
     */
    public static boolean isHangul(String word) {
        // Covers compatibility consonants and precomposed syllables only; standalone vowels such
        // as ㅏ fail.
        return Pattern.matches("^[ㄱ-ㅎ가-힣]*$" , word);
    }

    /**
     *
     * 영문+숫자 여부 판단..
     *
     * @param word
     * @return
     */
    public static boolean isAlphaNumeric(String word) {
        return 	Pattern.matches("^[0-9a-zA-Z]*$" , word);
    }
}

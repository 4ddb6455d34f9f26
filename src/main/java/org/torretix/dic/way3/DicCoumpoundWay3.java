/*
 * Turns compound-word rows from TB_SRCH_KWD_DIC2 into dictionary CSV lines, one per line in the
 * output file. buildQuery and rewriteQuery produce the SQL, and makeFile reads the inherited
 * result set rs. Each row passes through buildCompound, which uses getCompoundExpression to join
 * the comma-separated parts into a '+'-joined expression. validateCompound then rechecks the line
 * before it is written to bw. getCompoundExpressionFromMecab is a separate path that builds an
 * expression from MeCab's analysis, using a static Model/Tagger/Lattice that is created on first
 * use. Static counters and the inherited duplicate set are shared across every instance.
 */
package org.torretix.dic.way3;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.chasen.mecab.Lattice;
import org.chasen.mecab.Model;
import org.chasen.mecab.Node;
import org.chasen.mecab.Tagger;
import org.torretix.dic.AbstractDic;
import org.torretix.dic.DicValidate;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicCoumpoundWay3 extends AbstractDic {

    /**
     * Static tagger state is used only by getCompoundExpressionFromMecab, which creates it on its
     * first call.
     */
    private static Model model = null;
    private static Tagger tagger = null;
    private static Lattice lattice = null;

    /**
     * Dictionary name handed to the AbstractDic constructor.
     */
    static final String dicName = "사용자복합어사전";
    /**
     * Name returned by getDefaultFileName.
     */
    private static String FILE_NAME = "compound.csv";
    static final Logger logger = Logger.getLogger(DicCoumpoundWay3.class);

    /**
     * Counts rows whose DIC_WRD2 has no comma. Being static, it keeps growing across every
     * instance and every call in the JVM.
     */
    private static int onewordCount = 0;
    /**
     * Gathers each single-part word followed by CR; like onewordCount it is static and shared.
     */
    private static StringBuffer onewordSb = new StringBuffer();

    public DicCoumpoundWay3(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
        super(dicName, cluIdxNo, outputDirectory, outputFileName);
    }

    @Override
    public String buildQuery() {
        // Two SELECTs on TB_SRCH_KWD_DIC2 are joined with UNION, and every row gets the constant
        // DIC_CD '2'. The first takes the L1 compound codes. The second takes the L2 codes but
        // drops any word that appears under the except-list codes in either TB_SRCH_KWD_DIC or
        // TB_SRCH_KWD_DIC2. UNION removes only whole-row duplicates, so one DIC_WRD with two
        // different DIC_WRD2 values survives, and buildCompound then logs it as a duplicate.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT")                                .append(CR)
        .append("  '2' AS DIC_CD, DIC_WRD, DIC_WRD2")                    .append(CR)
        .append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)")    .append(CR)
        .append("WHERE 2=2")                                        .append(CR)
        .append("  AND CLU_IDX_NO = #CLU_IDX_NO")                        .append(CR)
        .append("  AND DIC_CD IN (#DIC_CD_LIST_L1)")                    .append(CR)
        .append(CR)
        .append("UNION")                                            .append(CR)
        .append(CR)
        .append("SELECT ")                                            .append(CR)
        .append("  '2' AS DIC_CD, DIC_WRD, DIC_WRD2")                    .append(CR)
        .append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)")    .append(CR)
        .append("WHERE 2=2")                                        .append(CR)
        .append("  AND CLU_IDX_NO = #CLU_IDX_NO")                        .append(CR)
        .append("  AND DIC_CD IN (#DIC_CD_LIST_L2)")                    .append(CR)
        .append("  AND DIC_WRD NOT IN (")                                .append(CR)
        .append("    SELECT ")                                            .append(CR)
        .append("      DIC_WRD")                                        .append(CR)
        .append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)")    .append(CR)
        .append("    WHERE 1=1")                                        .append(CR)
        .append("      AND CLU_IDX_NO = #CLU_IDX_NO")                    .append(CR)
        .append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)")            .append(CR)
        .append("      AND DIC_WRD IS NOT NULL")                        .append(CR)
        .append("    )")                                                .append(CR)
        .append("  AND DIC_WRD NOT IN (")                                .append(CR)
        .append("    SELECT ")                                            .append(CR)
        .append("      DIC_WRD")                                        .append(CR)
        .append("    FROM TB_SRCH_KWD_DIC2 with(readuncommitted)")    .append(CR)
        .append("    WHERE 1=1")                                        .append(CR)
        .append("      AND CLU_IDX_NO = #CLU_IDX_NO")                    .append(CR)
        .append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)")            .append(CR)
        .append("      AND DIC_WRD IS NOT NULL")                        .append(CR)
        .append("    )")                                                .append(CR)
        .append(CR)
        .append("ORDER BY DIC_WRD")                                    .append(CR)
        ;
        logger.debug("[buildQuery] query : \n" +  sb.toString());
        return sb.toString();
    }

    @Override
    public void rewriteQuery() {
        // Must run after query holds the text from buildQuery. Values are pasted in as text, so
        // property values end up verbatim inside the IN lists.
        query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
        query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdCompoundL1);
        query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdCompoundL2);
        // L2 words that already exist as an L1 compound or an L1 user-dictionary word are
        // excluded, e.g. "A,B" + "," + "C" gives IN (A,B,C).
        String exceptList = PropertyLoader.diccdCompoundL1 + "," + PropertyLoader.diccdUserdicL1;
        query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
        logger.debug("query ==>\n" + query);
    }

    @Override
    public String getDefaultFileName() {
        return FILE_NAME;
    }

    /**
     * No parameters are bound, because rewriteQuery has already substituted every placeholder into
     * the SQL text.
     */
    @Override
    public void setPrepareStatement() throws SQLException {
    }

    @Override
    public void makeFile() throws SQLException, IOException, Exception {
        int rowcount = 0;
        String word = null;
        String word2 = null;
        String diccd = null;
        String dicWord = null;
        int i = 1;
        boolean bValid = false;
        StringBuffer sb = new StringBuffer();

        logger.debug("--------------------------------------------------");
        // A row is skipped, and not counted, when DIC_WRD is null or empty, when buildCompound
        // returns null, or when validateCompound rejects the line.
        while (rs.next()) {
            diccd = rs.getString("DIC_CD");
            word = rs.getString("DIC_WRD");
            word2 = rs.getString("DIC_WRD2");
            if (word == null || word.isEmpty()) {
                continue;
            }
            dicWord = DicCoumpoundWay3.buildCompound(diccd, word, word2);
            if (dicWord == null) {
                continue;
            }
            bValid = DicCoumpoundWay3.validateCompound(dicWord);
            if (!bValid) {
                continue;
            }

            // rowcount counts only the lines actually written, with a progress log every 50000
            // lines.
            rowcount++;
            if (rowcount % 50000 == 0) {
                logger.info("==> rowcount : " + rowcount);
            }

            // The buffer is reused for every row; setLength(0) keeps the previous line from
            // leaking into this one.
            sb.setLength(0);
            sb.append(dicWord);
            bw.write(sb.toString());
            bw.newLine();

            // The debug copy is prefixed as "n : line". i advances only while logging is on, so it
            // numbers the logged lines.
            if (bLogMakingFile) {
                sb.insert(0, " : ");
                sb.insert(0, i++);
                logger.debug(sb.toString());
            }
        }
        logger.debug("--------------------------------------------------");
        // The writer is flushed but not closed here.
        bw.flush();

        logger.info("");
        logger.info("==> rowcount : " + rowcount);
        logger.info("");
    }

    /**
     * Builds one dictionary line from a word and its comma-separated parts in word2. Returns null
     * when word2 is null, or the converted word or any part is empty or holds a slash or a plus.
     */
    public static String buildCompound(String diccd, String word, String word2) throws Exception {
        // With no DIC_WRD2 there are no parts to build an expression from.
        if (word2 == null) {
            return null;
        }
        String[] words = word2.split(",");
        assert(words.length > 1);

        // A single part is only logged; the row still goes on to become a one-token expression.
        if (words.length == 1) {
            onewordCount++;
            onewordSb.append(word).append(CR);
            logger.warn("* 복합어 단어 : [" + word + "] 해당 단어가 단일 단어임(" +  onewordCount + "). 복합어 형태가 아님. * word2 : " + word2 + "(" + diccd + ")");
        }

        // The surface is converted in "Compound" mode before the checks, so the checks apply to
        // the converted text.
        word = StringUtil.convertDicWord(word, "Compound");
        if (word == null || word.isEmpty()) {
            return null;
        }
        // '/' and '+' are separators inside the expression field, so a surface containing them
        // would corrupt the line and is rejected.
        if ("/".equals(word) || word.contains("/") || word.contains("+")) {
            /*-
             *  (참고)
             *  꼬깔콘/NNP,*,T,꼬깔콘,Compound,*,F,꼬깔+콘/NNP/*+콘/NNG/*,*,*,*
	        */
            logger.warn("* expression surface : [" + word + "] 표현식의 표층형에 처리불가 문자 포함됨. * word2 : " + word2);
            return null;
        }

        // Field 6 is "T" when HangulUtil.hasLastElement reports true for the converted word,
        // otherwise "F".
        String hasLast = "F";
        if (HangulUtil.hasLastElement(word))
            hasLast = "T";

        // Returns null if any part is empty or holds '/' or '+', and then the whole row is
        // dropped.
        String compoundExpression = getCompoundExpression(null, word, words);
        /*-
         *  (참고)
         *  꼬깔콘/NNP,*,T,꼬깔콘,Compound,*,F,꼬깔+콘/NNP/*,*,*,*
	     */
        if (compoundExpression == null) {
            return null;
        }

        // A duplicate is only warned about; the line is still returned and written. The word joins
        // the inherited set only after its expression succeeded.
        if (setCompoundForValidateDuplication.contains(word)) {
            logger.warn(" ==> (중복된 복합어) ===> " + word);
        }
        setCompoundForValidateDuplication.add(word);
        // Cost depends on DIC_CD, which buildQuery sets to the constant '2' for every row.
        String cost = PropertyLoader.getCostCompound(diccd);
        String posIdCompound = PropertyLoader.compoundPosType;
        StringBuffer sb = new StringBuffer();
        sb.append(word)                      .append(",")               // 0.표층형
        .append("")                          .append(",")               // 1.좌문맥 ID
        .append("")                          .append(",")               // 2.우문맥 ID
        .append(cost)                        .append(",")               // 3.비용
        .append("NNG")                       .append(",")               // 4.품사태그 - 색인어로 처리용
        .append("*,")                                                   // 5.의미부류
        .append(hasLast)                     .append(",")               // 6.종성유무
        .append(word)                        .append(",")               // 7.읽기
        .append(posIdCompound)               .append(",")               // 8.타입
        .append("*,")                                                   // 9.첫번째 품사
        .append("*,")                                                   // 10.마지막 품사
        .append(compoundExpression)  ;                                  // 11.표현(분석된 Expression)

        return sb.toString();
    }

    /**
     * line is used only in warning messages; buildCompound passes null.
     */
    public static String getCompoundExpression(String line, String word, String[] words) throws Exception {
        StringBuffer sbExp = new StringBuffer();
        String posIdCompound = PropertyLoader.compoundPosType;
        String expSurface = null;
        int i = 0;
        for (i = 0; i < words.length; i++) {
            expSurface = words[i];
            // Each part is converted in "CompoundExpression" mode. One bad part makes the whole
            // expression null, not just that token.
            expSurface = StringUtil.convertDicWord(expSurface, "CompoundExpression");
            if (expSurface == null || expSurface.isEmpty()) {
                logger.warn("* expression surface : [" + word + "] 표현식의 표층형이 없음. * line : " + line);
                return null;
            }
            if ("/".equals(expSurface) || expSurface.contains("/") || expSurface.contains("+")) {
                /*-
				 *  (참고)
				 *  꼬깔콘/NNP,*,T,꼬깔콘,Compound,*,F,꼬깔+콘/NNP/*+콘/NNG/*,*,*,*
				 */
                logger.warn("* expression surface : [" + expSurface + "] 표현식의 표층형에 처리불가 문자 포함됨. * word: " + word + ", line: " + line);
                return null;
            }

            if (i != 0) {
                //  첫 단어를 제외한 단어 앞에 '+' 기호 처리.
                sbExp.append("+");
            }
            sbExp.append(expSurface)   .append("/")   .append("NNG")   .append("/")  .append("*");
        }
        if (posIdCompound.equals("Preanalysis") && PropertyLoader.needAddCompoundWordSelf) {
            //  compound 형태 등록 시 word 단어 자체도 표현식에 추가할지 여부.
            sbExp.append("+").append(word).append("/").append("NNG").append("/").append("*");
        }
        return sbExp.toString();
    }

    /**
     * Returns null when MeCab fails to parse, and an empty string when no node contributes a
     * token.
     */
    public static String getCompoundExpressionFromMecab(String word) {
        Node node = null;
        // The first call loads the native MeCab library and creates the shared model, tagger and
        // lattice; later calls reuse them.
        if (tagger == null) {
            System.loadLibrary("MeCab");
            model = new Model();
            tagger = model.createTagger();
            lattice = model.createLattice();
        }
        logger.debug("▶ getCompoundExpression2() parse: [" + tagger.parse(word) + "]");

        // The lattice is shared, so it must be cleared before each new sentence.
        lattice.clear();
        lattice.set_sentence(word);
        boolean bSuccess = tagger.parse(lattice);
        if (!bSuccess) {
            //  NOTE: mecab 분석이 되지 않는 단어는 null 반환.
            return null;
        }

        node = lattice.bos_node();
        String surface = null;
        String feature = null;
        short latticeCharType = 0;
        String[] features = null;
        String sLattice = null;
        String latticeClass = null;
        String[] latticeClasses = null;
        String latticeMeaning = null;
        String[] latticeMeanings = null;
        String latticePronounce = null;
        String latticeType = null;
        String latticeCompoundExpression = null;

        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (; node != null; node = node.getNext()) {
            //  NOTE: char type 이 0 이하인 노드(시작노드/종료노드 등)는 무시됨.
            surface = node.getSurface();
            feature = node.getFeature();
            latticeCharType = node.getChar_type();
            logger.debug("* [word] : [" + word + "] " + (i++) + " ->  [surface] : [" + surface + "] [feature] : " + feature + " [char type] : " + latticeCharType);
            // Nodes with char type 0 or below, such as begin and end nodes, are skipped before
            // their feature is split.
            if (latticeCharType <= 0) {
                continue;
            }
            /*-
                  * (참고)
                  * NNG,일반 명사,*,*,*,*,*,*,*,*            운형가
                  * NNG,일반 명사,T,명사,*,*,*,*,*,*
                  * NNG,일반 명사,F,일,*,*,*,*,*,*           예:돈   형(일이 엎어지다)
                  * NNG,일반 명사,T,영화,*,*,*,*,*,*
                  * NNG,일반 명사,F,상봉,*,*,*,*,*,*          EF+ㄹ때  존재함. 상봉/NNG/* 듯.
                  * NNG,일반명사,F,날조,*,*,*,*,*,*
                  * NNP,*,T,남산,*,*,*,*,*,*
                  * NNB,의존 명사,F,것,*,*,*,*,*,*
                  * NNB,의존명사,F,분,인마+F,NNB+JKG,*,T+F,의+것/NNB/*,*,*,*
                  * SL,외국어,*,*,Preanalysis,*,F,fillter/SL+ing/SL,*,*,*
                 */
            sLattice = surface;
            // Reads fields 0, 1, 3, 4 and 7, so a feature with fewer than 8 comma fields throws
            // ArrayIndexOutOfBoundsException.
            features = feature.split(",");
            latticeClass = features[0];
            latticeMeaning = features[1];
            latticePronounce = features[3];
            latticeType = features[4];
            latticeCompoundExpression = features[7];
            // An empty surface falls back to the reading in field 3.
            if (sLattice == null || sLattice.isEmpty()) {
                //  NOTE: surface 정보가 없는 경우 읽기(pronounce) 정보로 대체함.
                //  예: 남산 전망대-> 남산/NNP, 전망대/NNG
                sLattice = latticePronounce;
            }
            if (sLattice == null || sLattice.isEmpty()) {
                logger.warn("* [word] : [" + word + "] " + (i++) + "th. there is no lattice.");
                continue;
            }

            sLattice = StringUtil.convertDicWord(sLattice);
            // Tokens rejected by DicValidate.validateLattice are left out without leaving a gap in
            // the '+' chain.
            if (!DicValidate.validateLattice(sLattice, word)) {
                continue;
            }

            /*-
                  * 열/NNP,영어,T,열,*,*,*,*,*,*
                  * 열/NNG 로 변환되어야 함.
                  * Compound 제외하고는 +가 없어야 됨. 사.일제강점기/NNP+JKG
                 */
            latticeClasses = latticeClass.split("\\+");
            // Only the first tag of a joined class is kept, e.g. NNP+JKG becomes NNP.
            if (latticeClasses.length != 1) {
                latticeClass = latticeClasses[0];
            }
            //  영국/NNP,국가,F,영국,*,*,*,*,*,*
            //  공사/NNG,직업 명사,T,공사,*,*,*,*,*,*
            latticeMeanings = latticeMeaning.split("/");
            // Only the text before the first '/' of the meaning field is kept.
            if (latticeMeanings.length != 1) {
                latticeMeaning = latticeMeanings[0];
            }

            if (sb.length() != 0) {
                sb.append("+");
            }
            // For Compound, Inspect or Preanalysis entries, MeCab's own expression in field 7 is
            // copied as is. Otherwise the token is surface/class/meaning, e.g. 영화 with NNG,일반
            // 명사,... gives 영화/NNG/일반 명사.
            if ("Compound".equals(latticeType) || "Inspect".equals(latticeType) || "Preanalysis".equals(latticeType)) {
                sb.append(latticeCompoundExpression);
            } else {
                sb.append(sLattice) .append("/").append(latticeClass). append("/").append(latticeMeaning);
                /*  안녕하/VA+세요, F0F2 코스
                 *  조회하/VV+시/EP+는, F0F1 코스 (현재 상태 형태소 분석)
                 *  사.일제강점기/NNP+JKG, F1F0 코스
                 */
            }
            /*-
                  * (처리전)
                  * 비행운/NNG/*+형/NNB/*+기/NNB/* 비행운/NNG/*+형/NNB/*+기/NNB/*
                  * * [word] : [비행] 0 ->  [surface] : [비행] [feature] : NNG,일반 명사,F,비행,*,*,*,*,*,*
                  * * [word] : [형] 1 ->  [surface] : [형] [feature] : NNB,의존 명사,F,형,*,*,*,*,*,*
                  * * [word] : [구름] 2 ->  [surface] : [구름] [feature] : NNG,일반 명사,T,구름,*,*,*,*,*,*
                  * * [word] : [형] 3 ->  [surface] : [형] [feature] : NNB,의존 명사,F,형,*,*,*,*,*,*
                  * 
                  * 
                  * (처리 후)
                  * 비행운/NNG/*+형/NNB/*+기/NNB/* 비행운/NNG/*+형/NNB/*+기/NNB/*
                  * * [word] : [비행운] 0 ->  [surface] : [비행운] [feature] : NNG,일반 명사,F,비행+운,*,*,*,*,*,*
                  * * [word] : [형] 1 ->  [surface] : [형] [feature] : NNB,의존 명사,F,형,*,*,*,*,*,*
                  * * [word] : [기] 2 ->  [surface] : [기] [feature] : NNB,의존 명사,F,기,*,*,*,*,*,*
                 */
        } // for
        return sb.toString();
    }

    /**
     * Requires exactly 12 comma fields. A comma inside the surface or the expression shifts the
     * count and fails the line.
     */
    public static boolean validateCompound(String line) {
        final int IDX_POS_ID = 4;
        final int IDX_EXP = 11;
        String[] features = line.split(",");
        if (features.length != IDX_EXP + 1) {
            logger.error("comma(features) Length != 12. line:" + line);
            return false;
        }

        String expression = features[IDX_EXP]; // 꼬깔+콘/NNP/*+콘/NNG/*
        String[] tokens = expression.split("\\+");  // 꼬깔 콘/NNP/* 콘/NNG/*
        // An expression with a single token is accepted without checking its slashes.
        if (tokens.length <= 1) {
            return true;
        }

        for (String token : tokens) {  // 콘/NNG/*
            String[] datas = token.split("/"); // 콘 NNG *
            if (datas.length == 1 || datas.length == 3) { // 표현 없이 단어 하나만 있는 토큰도 허용.
                continue;
            }
            logger.error("expression token[" + token + "] length != 3. use mecab-ko-dic 2.0.0. [line]:" + line);
            return false;
        }
        return true;
    }

}

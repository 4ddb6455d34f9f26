package org.torretix.dic_old;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.chasen.mecab.Lattice;
import org.chasen.mecab.Model;
import org.chasen.mecab.Node;
import org.chasen.mecab.Tagger;
import org.torretix.db.DBconnection;
import org.torretix.util.FileUtil;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;

/**
 * 단어사전 생성을 위한 유틸리티.
 * <pre>
 * 1. DataBase에서 사전정보를 읽어서 사용자사전, 사용자복합어사전, 불용어사전으로 변환한다.
 * 2. DataBase에서 읽은 사전정보로 사전파일을 만든다.  
 * </pre>
 *
 */
public class Word {

    private static String TAB = "\t";
    private static String CR = "\n";
    
    private static Map<Integer, String> FILE_MAP = null;
    private static String DICTIONARY_FILE_EXT = ".csv";

    private static String QUERY_STRING = null;
    
    final static Logger logger = Logger.getLogger(Word.class);
    
    /**
     * Every generated entry uses these fixed left and right context ids, as in the sample line
     * 잠실,1781,3535,-100000,NNG,...
     */
    private final static int DIC_LEFT_CONTEXT_ID = 1781;
    private final static int DIC_RIGHT_CONTEXT_ID = 3535;
    
    /**
     * These MeCab objects are static and are created only for dicCd 2. getCompoundExpression
     * therefore needs a prior dicCd 2 call in this JVM, and because they are shared, calls should
     * not run concurrently.
     */
    private static Model model = null;
    private static Tagger tagger = null;
    private static Lattice lattice = null;


    static {
        
        // The keys are dictionary codes: 1 user dictionary, 2 user compounds, 3 stop words. They
        // give the default base file name.
        FILE_MAP = new HashMap<Integer, String>();
        FILE_MAP.put(1, "nng");
        FILE_MAP.put(2, "compound");
        FILE_MAP.put(3, "stop");
        
        QUERY_STRING = buildQuery();
    }

    
    /**
     * DB에서 사전을 읽기 위한 질의문장을 생성한다.
     * <pre>
     * 1. TB_SRCH_KWD_DIC 테이블에서 지정한 군집과 지정한 사전분류코드에 해당하는
     * 단어를 읽는다.
     * 2. 큰따옴표나 콤마가 포함된 단어는 제외한다.
     * </pre>
     * @return
     */
    public static String buildQuery() {
        
        // SELECT DISTINCT
        //   NULL AS DIC_CD, DIC_WRD
        // FROM TB_SRCH_KWD_DIC with(readuncommitted)
        // WHERE CLU_IDX_NO = ?
        //   AND DIC_CD IN (#DIC_CD_LIST)
        //   AND CHARINDEX('"', DIC_WRD) = 0
        //   AND CHARINDEX(',', DIC_WRD) = 0
        // ORDER BY DIC_WRD
        
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT DISTINCT").append(CR);
        // NULL AS DIC_CD keeps a DIC_CD column in the result so the read loop can call
        // getString("DIC_CD") whichever query produced the rows.
        sb.append(TAB).append("NULL AS DIC_CD, ").append("DIC_WRD").append(CR);
        sb.append("FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
        sb.append("WHERE CLU_IDX_NO = ?").append(CR);
        // "#DIC_CD_LIST" is not a bind parameter. rewriteQuery replaces it by plain text
        // substitution with a configured code list before the statement is prepared.
        sb.append("  AND DIC_CD IN (#DIC_CD_LIST)").append(CR);
        // Words containing a double quote or comma are excluded because each output line is
        // comma-separated, and such a word would shift the fields.
        sb.append("  AND CHARINDEX('\"', DIC_WRD) = 0").append(CR);
        sb.append("  AND CHARINDEX(',', DIC_WRD) = 0").append(CR);
        sb.append("ORDER BY DIC_WRD").append(CR);
        
        logger.debug("[buildQuery] query : \n" + sb.toString());

        return sb.toString();
    }

    
    /**
     * DB에서 사용자사전을 읽기 위한 질의문장을 생성한다.
     * <pre>
     * 1. 사용자 사전에서 사용자 복합어와 중복되는 것을 
     *    제외하기 위해서 별개로 구성한다.
     * 2. 사용자 복합어와 동일한 것을 만들어 빼고 사용한다.
     * 
     * </pre>
     * @return
     */
    public static String buildUserDicQuery() {
        // SELECT DISTINCT
        //   DIC_CD, DIC_WRD
        // FROM TB_SRCH_KWD_DIC with(readuncommitted)
        // WHERE CLU_IDX_NO = ?
        //   AND DIC_CD IN (#DIC_CD_LIST)
        //   AND CHARINDEX('"', DIC_WRD) = 0
        //   AND CHARINDEX(',', DIC_WRD) = 0
        // EXCEPT
        // SELECT
        //   B.DIC_CD, A.DIC_WRD
        // FROM (
        //     SELECT DISTINCT
        //       DIC_WRD
        //     FROM TB_SRCH_KWD_DIC with(readuncommitted)
        //     WHERE CLU_IDX_NO = 1
        //       AND DIC_CD IN (#COMPOUND_CD_LIST)
        //     ) A,
        //     ( 
	    //       #COMPOUND_PRODUCT_QUERY
	    //     ) B
        // ORDER BY DIC_WRD

        StringBuffer sb = new StringBuffer();

        sb.append("SELECT DISTINCT").append(CR);
        sb.append("  DIC_CD, ").append("DIC_WRD").append(CR);
        sb.append("FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
        sb.append("WHERE CLU_IDX_NO = ?").append(CR);
        sb.append("  AND DIC_CD IN (#DIC_CD_LIST)").append(CR);
        sb.append("  AND CHARINDEX('\"', DIC_WRD) = 0").append(CR);
        sb.append("  AND CHARINDEX(',', DIC_WRD) = 0").append(CR);
        
        // EXCEPT removes every (code, word) pair that the compound cross product produces, which
        // drops user words already present as compounds.
        sb.append(CR).append("EXCEPT").append(CR).append(CR);

        sb.append("SELECT").append(CR);
        sb.append("  B.DIC_CD, A.DIC_WRD").append(CR);
        sb.append("FROM (").append(CR);
        sb.append("    SELECT DISTINCT").append(CR);
        sb.append("      DIC_WRD").append(CR);
        sb.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
        // The inner compound lookup is fixed to cluster 1, whatever cluster is bound to the outer
        // "?".
        sb.append("    WHERE CLU_IDX_NO = 1").append(CR);
        sb.append("      AND DIC_CD IN (#COMPOUND_CD_LIST)").append(CR);
        sb.append("    ) A,").append(CR);
        sb.append("    ( ").append(CR);
  	    // The B side is substituted verbatim from configuration, and it must return a single
  	    // DIC_CD column so the EXCEPT column counts match.
  	    sb.append("    #COMPOUND_PRODUCT_QUERY").append(CR);
  	    sb.append("    ) B").append(CR);

        sb.append(CR).append("ORDER BY DIC_WRD").append(CR);
      
        return sb.toString();
    }

    /**
     * 예전 방식의 쿼리를 참고로 구성해 놓은 것.
     * @return
     */
    public static String buildDicQuery_OLD() {
        
        // SELECT DISTINCT
        //   DIC_CD, DIC_WRD
        // FROM TB_SRCH_KWD_DIC with(readuncommitted)
        // WHERE CLU_IDX_NO = ?
        //   AND DIC_CD IN (#DIC_CD_LIST)
        //   AND CHARINDEX('"', DIC_WRD) = 0
        //   AND CHARINDEX(',', DIC_WRD) = 0
        //   AND DIC_WRD NOT IN (
        //   SELECT DISTINCT
        //     DIC_WRD
        //   FROM TB_SRCH_KWD_DIC with(readuncommitted)
        //   WHERE CLU_IDX_NO = 1
        //     AND DIC_CD IN (#COMPOUND_CD_LIST)
        //   )
        // ORDER BY DIC_WRD
        
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT DISTINCT").append(CR);
        sb.append("  DIC_CD, ").append("DIC_WRD").append(CR);
        sb.append("FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
        sb.append("WHERE CLU_IDX_NO = ?").append(CR);
        sb.append("  AND DIC_CD IN (#DIC_CD_LIST)").append(CR);
        sb.append("  AND CHARINDEX('\"', DIC_WRD) = 0").append(CR);
        sb.append("  AND CHARINDEX(',', DIC_WRD) = 0").append(CR);
        // NOT IN yields no rows at all if the subquery returns a NULL DIC_WRD, which is one
        // behavioural difference from the EXCEPT form.
        sb.append("  AND DIC_WRD NOT IN (").append(CR);
        sb.append("    SELECT DISTINCT").append(CR);
        sb.append("      DIC_WRD").append(CR);
        sb.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
        sb.append("    WHERE CLU_IDX_NO = 1").append(CR);
        sb.append("      AND DIC_CD IN (#COMPOUND_CD_LIST)").append(CR);
        sb.append("    )").append(CR);

        sb.append("ORDER BY DIC_WRD").append(CR);
        
        return sb.toString();
    }

    /**
     * 지정한 군집에 해당하는 지정한 사전분류코드의 단어,불용어 사전파일을 만든다.
     * <pre>
     * 1. DB에서 사전을 읽는다.
     *    - 사전 종류별로 여러 개의 분류코드가 존재할 수 있다.
     *    - 사전분류코드를 이용해 읽을 대상 분류코드를 선택한다.
     *    - 설정에 따라 사용자사전에서 사용자 복합어와 중복된 것을 제외한다.
     * 2. 단어 문장을 만든다.
     *    - 불용어인 경우 그대로 쓴다.
     * 3. 파일로 떨어뜨린다.
     * </pre>
     * @param cluIdxNo
     * @param dicCd 사전분류코드. 사용자사전 : 1, 사용자복합어 : 2, 불용어 : 3  
     * @param outputDirectory
     * @param fileName
     * @return 성공여부. false인 경우는 fatal error를 의미한다.
     */
    public boolean makeDictonaryFile(int cluIdxNo, int dicCd, String outputDirectory, String fileName) {
        
        logger.debug("== makeDictonaryFilep [Word] Start.");
        
        // ------------------------------------------
        // 0. 파라메터 체크
        if (dicCd < 1 || dicCd > 3) {
            logger.error("dicCd must be between 1 with 3. dicCd:" + dicCd);
            return false;
        }
        
        // 사용자 복합어 사전의 경우 mecab 라이브러리를 로딩한다.
        if (dicCd == 2) {
            try {
                // The native library must be on the library path; a failure to link returns false
                // rather than propagating the Error.
                System.loadLibrary("MeCab");
            } catch (UnsatisfiedLinkError e) {
                logger.error("Cannot load Mecab Library.\nMake sure your LD_LIBRARY_PATH contains.", e);
                return false;
            }
            model = new Model();
            tagger = model.createTagger();
            lattice = model.createLattice();
        }
        
        BufferedWriter bw = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
       
        // ------------------------------------------
        // 0-1. 파라메터 체크
        if (outputDirectory == null ) outputDirectory = "c" + cluIdxNo;
        if (fileName == null) {
            // Stop words (3) default to a .txt file, while codes 1 and 2 produce .csv, for example
            // "stop.txt" and "compound.csv".
            String ext = dicCd > 2 ? ".txt" : DICTIONARY_FILE_EXT;
            fileName = FILE_MAP.get(dicCd) + ext;
        }
        logger.info("[cluIdxNo] : " + cluIdxNo);
        logger.info("[dicCd] : " + dicCd + " -> " + FILE_MAP.get(dicCd));
        logger.info("[outputDirectory] : " + outputDirectory);
        logger.info("[fileName] : " + fileName);

        
        // ------------------------------------------
        // 1. 사전파일을 만든다.
        bw = FileUtil.getWriter(outputDirectory, fileName);
        if (bw == null) {
            logger.error("File Writer is null. fileName:" + fileName);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        }
        logger.debug("File Writer is opened. fileName:" + fileName);

        
        // ------------------------------------------
        // 2. DB 접속 연결
        try {
            conn = DBconnection.createDBConnection();
            if (conn == null) throw new Exception("Connection is not established.");
        } catch (Exception e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        }

        
        // ------------------------------------------
        // 3. 실행 query를 설정한다.
        try {
            // rewriteQuery can change the statement text for dicCd 1, but every variant still has
            // exactly one "?" for cluIdxNo.
            String queryString = rewriteQuery(dicCd);
            pstmt = conn.prepareStatement(queryString);
            pstmt.clearParameters();
            
            // ** 주의 **
            // SELECT 문장의 매개변수 설정 순서는
            // SELECT 문장의 "?" 항목 순서와 일치해야 한다.
            int seq = 1;
            pstmt.setInt(seq++, cluIdxNo);
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } catch (Exception e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        }

        
        // ------------------------------------------
        // 4. query 실행한다.
        int rowcount = 0;
        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        }
        
        
        // ------------------------------------------
        // 5. query 결과를 파일로 떨어뜨린다.
        try {

            String word = null;
            String diccd = null;
            String dicWord = null;
            int i = 1;
            
            StringBuffer sb = new StringBuffer();
            
            logger.debug("--------------------------------------------------");
            while (rs.next()) {
                
                diccd = rs.getString("DIC_CD");
                word  = rs.getString("DIC_WRD");
                
                // 단어를 조합한다.
                if (dicCd == 1) {
                    dicWord = buildWord(diccd, word);
                } else if (dicCd == 2) {
                    dicWord = buildCompound(diccd, word);
                    // A word MeCab cannot parse is skipped with a warning and is not counted, so
                    // rowcount can be lower than the number of rows read.
                    if (dicWord == null) {
                        logger.warn("word[" + word + "] 파싱 실패.");
                        continue;
                    }
                } else
                    dicWord = word;
                
                rowcount++;
                
                // Progress is logged at info every 10000 written lines, for example at 10000 and
                // 20000.
                if ((rowcount % 10000) == 0) {
                    logger.info("==> rowcount : " + rowcount);
                }
                
                sb.setLength(0);
                sb.append(dicWord);

                bw.write(sb.toString());
                bw.newLine();

                sb.insert(0, " : ");
                sb.insert(0, i++);
                logger.debug(sb.toString());
            
            } // while
            
            logger.debug("--------------------------------------------------");
            bw.flush();
            
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } catch (IOException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } catch (Exception e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } 
        
        logger.info("");
        logger.info("==> rowcount : " + rowcount);
        logger.info("");
        logger.debug("===== makeDictonaryFilep[Word] Completed! =====");

        // ------------------------------------------
        releaseAll(bw, conn, pstmt, rs);

        logger.debug("== makeDictonaryFile [End] ================================================");

        // ------------------------------------------
        // 6. 성공적으로 모두 마쳤다.
        return true;
    }

    ///////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////

    /**
     * 사전정보 종류별로 질의문장을 수정한다.
     * <pre>
     * 사전정보 종류별로 해당 사전정보코드를 적용하기 위해서 SQL문장의 일부를 수정한다.  
     * </pre>
     * @param dicCd
     * @return
     */
    private String rewriteQuery(int dicCd) {

        // Starts from the shared static text; String.replace returns a new string, so QUERY_STRING
        // itself is never altered.
        String queryString = QUERY_STRING;
        String diccds = null;
        
        // 질의문장의 사전분류코드 항목을 수정한다.
        
        if (dicCd == 1) {
        	
        	// 설정된 경우 사용자복합어 사전에 있는 내용은 빼고 추출한다.
        	if (PropertyLoader.needRemoveCompoundForUserdic == true) {
        		// The user-dictionary query is chosen at run time from a property, and its
        		// compound placeholders are filled before the shared "#DIC_CD_LIST" step below.
        		queryString = buildUserDicQuery(); // 교체.
        		queryString = queryString.replace("#COMPOUND_CD_LIST", PropertyLoader.diccdCompound);
        		queryString = queryString.replace("#COMPOUND_PRODUCT_QUERY", PropertyLoader.queryUserDicProduct);
        	}
        	
            diccds = PropertyLoader.diccdUserdic;
        } else if (dicCd == 2) {
            diccds = PropertyLoader.diccdCompound;
        } else if (dicCd == 3) {
            diccds = PropertyLoader.diccdStop;
        }
        
        // diccds comes straight from configuration and is pasted into the SQL, so it must be a
        // valid comma-separated code list. A null value here makes replace throw.
        queryString = queryString.replace("#DIC_CD_LIST", diccds);

        logger.debug("queryString ==>\n" + queryString);
        
        return queryString;
    }

    /**
     * 사용자사전 단어를 조합하여 반환한다.
     * <pre>
     * {surface},{left-id},{right-id},{cost},{part-of-speech},{Conjugation-type},{start-of-conjugation...}
     *     의미 : 형태소,{왼쪽문맥ID},{오른쪽문맥ID},{발생비용(점수가 낮을수록 잘 등장함)},{형태소품사+의미분류},{종성유무 T or F},{문서상의 기본 형태},{활용클래스},{활용유형},{읽기},{발음}
     *     예제 : 잠실,1781,3535,-100000,NNG,*,F,잠실,*,*,*,*
     * </pre>
     * @param diccd
     * @param word
     * @return
     */
    private String buildWord(String diccd, String word) {
        // 예제
        // 잠실,1781,3535,-100000,NNG,*,F,잠실,*,*,*,*
        
        String hasLast = "F";
        // The T/F field records whether the word ends in a final consonant, as decided by
        // HangulUtil.
        if (HangulUtil.hasLastElement(word) == true) {
            hasLast = "T";
        }
        String cost = PropertyLoader.getCostUserdic(diccd);
        StringBuffer sb = new StringBuffer();
        sb.append(word).append(",");
        sb.append(DIC_LEFT_CONTEXT_ID).append(",");
        sb.append(DIC_RIGHT_CONTEXT_ID).append(",");
        sb.append(cost).append(",");
        // Every user word is registered as a common noun (NNG) with its own text as the base form,
        // and unused fields are set to "*".
        sb.append("NNG,");
        sb.append("*,");
        sb.append(hasLast).append(",");
        sb.append(word).append(",");
        sb.append("*,");
        sb.append("*,");
        sb.append("*,");
        sb.append("*");
        
        return sb.toString();
    }
    
    /**
     * 사용자 복합단어 사전 항목을 조합하여 반환한다.
     * <pre>
     * {surface},{left-id},{right-id},{cost},{part-of-speech},{Conjugation-type},
     * {종성유무 T or F},{문서상의 기본 형태},Compound,*,*,{복합어 표현식}
     * 
     * 복합어 표현식은 형태소 분석 결과로 만든다.
     * </pre>
     * @param diccd
     * @param word
     * @return
     * @throws Exception
     */
    private String buildCompound(String diccd, String word) throws Exception {
        
        String hasLast = "F";
        if (HangulUtil.hasLastElement(word) == true) {
            hasLast = "T";
        }
        // A null from getCompoundExpression on a parse failure is passed on, so the caller skips
        // the word.
        String compoundExpression = getCompoundExpression(word);
        if (compoundExpression == null) {
            return null;
        }
        
        String cost = PropertyLoader.getCostCompound(diccd);
        StringBuffer sb = new StringBuffer();
        sb.append(word).append(",");
        sb.append(DIC_LEFT_CONTEXT_ID).append(",");
        sb.append(DIC_RIGHT_CONTEXT_ID).append(",");
        sb.append(cost).append(",");
        sb.append("NNG,");
        sb.append("*,");
        sb.append(hasLast).append(",");
        sb.append(word).append(",");
        // "Compound" in this field is the type that getCompoundExpression later looks for in
        // features[4] to copy an existing expression verbatim.
        sb.append("Compound,");
        sb.append("*,");
        sb.append("*,");
        sb.append(compoundExpression);
        
        return sb.toString();
    }
    
    /**
     * 사용자 복합어가 조합되는 경우 조합의 공식을 반환한다.
     * <pre>
     * 형태소 분석 결과의 각 노드에서 surface와 feature를 읽어
     * "형태소/품사/의미" 를 "+" 로 이어 붙인다.
     * 복합어로 분석된 노드는 feature의 복합어 표현식을 그대로 쓴다.
     * </pre>
     * @param word
     * @return 형태소 분석에 실패한 경우 null
     */
    private String getCompoundExpression(String word) {
        
        Node node = null;
        
        // This extra string parse is done only for the debug log; the lattice parse below produces
        // the result.
        logger.debug("▶ getCompoundExpression2() parse: [" + tagger.parse(word) + "]");
        
        // The shared lattice is cleared before each word so nodes from the previous word do not
        // carry over.
        lattice.clear();
        lattice.set_sentence(word);
        boolean bSuccess = tagger.parse(lattice);
        if (bSuccess == false) {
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
        while (node != null) {
            
            surface = node.getSurface();
            feature = node.getFeature();
            latticeCharType = node.getChar_type();
            
            logger.debug("* [word] : [" + word + "] " + i++ + " ->  [surface] : [" + surface + "] [feature] : "
                    + feature + " [char type] : " + latticeCharType);

            // 0보다 크면 뭔가 해당 사전에 해당되는 것이 있다는 의미임!
            if (latticeCharType > 0) {

                sLattice = surface;

                // The feature must have at least 8 comma-separated fields (indices 0..7); a
                // shorter feature throws ArrayIndexOutOfBoundsException, which the caller catches
                // as a general failure.
                features = feature.split(",");
                
                latticeClass = features[0];
                latticeMeaning = features[1];
                latticePronounce = features[3];
                latticeType = features[4];
                latticeCompoundExpression = features[7];
                
                // 표층형이 비어 있으면 발음으로 대신한다.
                if ((sLattice == null) || sLattice.isEmpty()) {
                	sLattice = latticePronounce;
                }

                if ((sLattice == null) || sLattice.isEmpty()) {
                	
                	// 해석할 문자열을 넣었는데 해석이 잘못된 경우이다.
                	logger.warn("* [word] : [" + word + "] " + i++ +"th. there is no lattice.");
                }
                else {

                    // 해석된 단어가 /(슬래시)인 경우 제외한다.
                    if (!"/".equals(sLattice)) {
                        
                        // [\\+]
                        latticeClasses = latticeClass.split("\\+");
                        // Only the first tag of a tag joined by "+" is kept, for example NNG+JKS
                        // becomes NNG.
                        if (latticeClasses.length != 1) {
                            latticeClass = latticeClasses[0];
                        }
                        
                        // [/]
                        latticeMeanings = latticeMeaning.split("/");
                        // Only the first part of a meaning joined by "/" is kept, so the "/"
                        // separators in the output stay unambiguous.
                        if (latticeMeanings.length != 1) {
                            latticeMeaning = latticeMeanings[0];
                        }
                        
                        // "+" goes only between parts. An input with no qualifying nodes returns
                        // an empty string, not null.
                        if (sb.length() != 0) {
                            sb.append("+");
                        }
                        
                        // 조합어인 경우 대상의 조합어를 넣는다.
                        if ("Compound".equals(latticeType)) {
                            // Nested compounds are flattened by inserting their stored expression
                            // instead of their surface form.
                            sb.append(latticeCompoundExpression);
                        }
                        // 대부분의 일반적인 경우 단어와 형태소, 해석된 형태소를 넣는다.
                        else {
                            sb.append(sLattice).append("/").append(latticeClass).append("/").append(latticeMeaning);
                        }
                    }
                }
            }
            
            node = node.getNext();
        } // end-of-while
        
        return sb.toString();
    }

    private void releaseAll(BufferedWriter bw, Connection conn, PreparedStatement pstmt, ResultSet rs) {
        logger.debug("releaseAll start...");
        DBconnection.release(conn, pstmt, rs);
        FileUtil.release(bw);
    }

    /**
     * Builds cnt tab characters; no method shown in Word calls it.
     */
    private static String Tab(int cnt) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cnt; i++) {
            sb.append(TAB);
        }

        return sb.toString();
    }

}

package org.torretix.dic_old;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.FileUtil;

/**
 * 유사어사전 생성을 위한 유틸리티.
 * <pre>
 * 1. DataBase에서 유사어 사전정보를 읽는다.
 * 2. DataBase에서 읽은 사전정보로 유사어 사전파일을 만든다.  
 * </pre>
 *
 */
public class Synonym {

    private static String TAB = "\t";
    private static String CR = "\n";
    
    private static String SYNONYM_FILE_NAME = "synonym";

    private static String DICTIONARY_FILE_EXT = ".txt";
    
    private static String QUERY_STRING = null;
    
    final static Logger logger = Logger.getLogger(Synonym.class);

    static {
        // QUERY_STRING is built once when the class loads, so every makeDictonaryFile call reuses
        // the same single-parameter statement text.
        QUERY_STRING = buildQuery();
    }

    
    /**
     * DB에서 사전을 읽기 위한 질의문장을 생성한다.
     * <pre>
     * 1. TB_SRCH_ANG_DIC 테이블에서 지정한 군집에서
     *    표준어(STD_WRD)와 영문어(ANG_WRD)를 읽는다.
     * </pre>
     * @return
     */
    public static String buildQuery() {
        // SELECT DISTINCT
        //   STD_WRD, ANG_WRD
        // FROM TB_SRCH_ANG_DIC A with(readuncommitted)
        // WHERE A.CLU_IDX_NO = ?
        // ORDER BY STD_WRD
        
        StringBuffer sb = new StringBuffer();

        // ORDER BY STD_WRD is what the grouping loop in makeDictonaryFile depends on: rows for one
        // standard word must arrive consecutively or the word is split across several output
        // lines.
        sb.append("SELECT DISTINCT").append(CR);
        sb.append(TAB).append("STD_WRD, ANG_WRD").append(CR);
        // The readuncommitted hint lets the read skip locks, so the file may reflect uncommitted
        // rows.
        sb.append("FROM TB_SRCH_ANG_DIC A with(readuncommitted)").append(CR);
        sb.append("WHERE A.CLU_IDX_NO = ?").append(CR);
        sb.append("ORDER BY STD_WRD").append(CR);
        
        logger.debug("[buildQuery] query : \n" + sb.toString());

        return sb.toString();
    }

    /**
     * DB에서 사전을 읽기 위한 질의문장을 생성한다.
     * 예전 방식의 쿼리문장.
     * <pre>
     * 1. TB_SRCH_ANG_DIC 테이블에서 지정한 군집에서
     *    표준어(STD_WRD)별로 영문어(ANG_WRD)를 묶어서 읽는다.
     * </pre>
     * @return
     */
    public static String buildQuery_OLD() {
        // SELECT DISTINCT
        //   STD_WRD,
        //   STUFF((
        //    SELECT ', ' + ANG_WRD 
        //    FROM TB_SRCH_ANG_DIC B with(readuncommitted)
        //    WHERE A.STD_WRD = B.STD_WRD 
        //      AND B.CLU_IDX_NO = ?
        //    FOR XML PATH, TYPE
        //  ).value('.[1]','NVARCHAR(MAX)' ), 1, 1, '') AS SYNONYMS
        // FROM TB_SRCH_ANG_DIC A with(readuncommitted)
        // WHERE A.CLU_IDX_NO = ?
        // ORDER BY STD_WRD
        
        StringBuffer sb = new StringBuffer();

        // This query has two "?" markers, while makeDictonaryFile binds only one parameter, so it
        // cannot be swapped in for QUERY_STRING without binding cluIdxNo twice.
        sb.append("SELECT DISTINCT").append(CR);
        sb.append(TAB).append("STD_WRD,").append(CR);
        sb.append(TAB).append("STUFF((").append(CR);
        sb.append(Tab(2)).append("SELECT ', ' + ANG_WRD").append(CR);
        sb.append(Tab(2)).append("FROM TB_SRCH_ANG_DIC B with(readuncommitted)").append(CR);
        sb.append(Tab(2)).append("WHERE A.STD_WRD = B.STD_WRD").append(CR);
        sb.append(Tab(2)).append("  AND B.CLU_IDX_NO = ?").append(CR);
        sb.append(Tab(2)).append("FOR XML PATH, TYPE").append(CR);
        // STUFF with position 1 and length 1 removes only the first character of the ", "-joined
        // list, so each SYNONYMS value keeps a leading space.
        sb.append(TAB).append(").value('.[1]','NVARCHAR(MAX)' ), 1, 1, '') AS SYNONYMS").append(CR);
        sb.append("FROM TB_SRCH_ANG_DIC A with(readuncommitted)").append(CR);
        sb.append("WHERE A.CLU_IDX_NO = ?").append(CR);
        sb.append("ORDER BY STD_WRD").append(CR);
        
        logger.debug("[buildQuery] query : \n" + sb.toString());

        return sb.toString();
    }

    /**
     * 지정한 군집에 해당하는 동의어 사전파일을 만든다.
     * <pre>
     * 1. DB에서 사전을 읽는다.
     *    - CLU_IDX_NO에 해당하는 표준어와 영문어를 표준어 순으로 읽는다.
     * 2. 같은 표준어에 해당하는 여러 줄을 한 줄의 동의어 문장으로 묶는다.
     * 3. 동의어 문장을 만든다.
     *     예, 현장 => 현장, on site, site
     * 4. 파일로 떨어뜨린다.
     * </pre>
     * @param cluIdxNo
     * @param outputDirectory
     * @param fileName
     * @return 성공여부. false인 경우는 fatal error를 의미한다.
     */
    public boolean makeDictonaryFile(int cluIdxNo, String outputDirectory, String fileName) {
        
        logger.debug("== makeDictonaryFile[Synonym] Start.");
        
        BufferedWriter bw = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // ------------------------------------------
        // 0. 파라메터 체크
        if (cluIdxNo != 1 && cluIdxNo != 2) {
            logger.error("cluIdxNo must be 1 or 2. cluIdxNo:" + cluIdxNo);
            return false;
        }
        // A null directory defaults to "c" plus the cluster number, for example "c2" for cluster
        // 2.
        if (outputDirectory == null ) outputDirectory = "c" + cluIdxNo;
        if (fileName == null) fileName = SYNONYM_FILE_NAME + DICTIONARY_FILE_EXT;
        logger.info("[cluIdxNo] : " + cluIdxNo);
        logger.info("[outputDirectory] : " + outputDirectory);
        logger.info("[fileName] : " + fileName);

        // ------------------------------------------
        // 1. 사전파일을 만든다.
        bw = FileUtil.getWriter(outputDirectory, fileName);
        if (bw == null) {
            logger.error("File Writer is null. fileName:" + fileName);
            // Nothing but the writer has been opened yet; releaseAll is passed the null
            // connection, statement and result set.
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
            // The statement has one "?", matching the single setInt below.
            pstmt = conn.prepareStatement(QUERY_STRING);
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
        // 5. query 결과를 동의어파일로 떨어뜨린다.
        try {

            String stdWrd = null;
            String angWrd = null;
            String curWrd = null;
            int i = 1;
            
            StringBuffer sb = new StringBuffer();

            logger.debug("------------------------------");
            while (rs.next()) {
                
                stdWrd = rs.getString("STD_WRD");
                angWrd = rs.getString("ANG_WRD");
                
                // The first row starts the line as "word => ". The standard word is repeated as
                // its own synonym only when it differs from the English word, so 현장/on site yields
                // "현장 => 현장, on site".
                if (curWrd == null) {
                    
                    curWrd = stdWrd;
                    sb.setLength(0);
                    sb.append(curWrd);
                    sb.append(" => ");
                    if (curWrd.equals(angWrd) == false) {
                        sb.append(curWrd).append(", ");
                    }
                    sb.append(angWrd);

                    continue;
                }
                    
                // Further rows for the same standard word only append ", " plus the English word,
                // so 현장 with on site and site gives "현장 => 현장, on site, site"; the standard word
                // itself is not listed twice.
                if (curWrd.equals(stdWrd) == true) {
                    if (curWrd.equals(angWrd) == false) {
                        sb.append(", ").append(angWrd);
                    }

                    continue;
                }

                // 기준단어가 다르면 sb 내용을 파일에 저장한다.
                if (curWrd.equals(stdWrd) == false) {

                    // A new standard word closes the previous line: it is written first, and the
                    // buffer is then reset for the new word.
                    rowcount++;
                    bw.write(sb.toString());
                    bw.newLine();

                    // Prefixing the counter happens after the write, so the number and " : "
                    // appear only in the debug log, never in the file.
                    sb.insert(0, " : ");
                    sb.insert(0, i++);
                    logger.debug(sb.toString());

                    curWrd = stdWrd;
                    sb.setLength(0);
                    sb.append(curWrd);
                    sb.append(" => ");
                    if (curWrd.equals(angWrd) == false) {
                        sb.append(curWrd).append(", ");
                    }
                    sb.append(angWrd);
                }

            } // while
            
            // 남아 있는 글이 있으면 파일로 출력한다.
            if (sb.length() > 0) {
                // rowcount counts output lines (one per standard word), not rows read from the
                // database.
                rowcount++;
                bw.write(sb.toString());
                bw.newLine();

                sb.insert(0, " : ");
                sb.insert(0, i++);
                logger.debug(sb.toString());
            }

            logger.debug("------------------------------");
            // On the error paths below, releaseAll still runs, so lines already flushed or
            // buffered may remain in the file.
            bw.flush();
            
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } catch (IOException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } 

        // ------------------------------------------
        // 6. 마무리한다.

        logger.info("");
        logger.info("==> rowcount : " + rowcount);
        logger.info("");
        logger.debug("===== makeDictonaryFilep[Synonym] Completed! =====");

        // ------------------------------------------
        releaseAll(bw, conn, pstmt, rs);

        // ------------------------------------------
        // 7. 성공적으로 모두 마쳤다.
        return true;
    }

    ///////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////

    /**
     * 사용자 복합 단어를 유사어 사전에 추가한다.
     * <pre>
     * 1. word 사전을 읽는 방식을 약간 변형한 것이다.
     * 2. DB에서 주어진 군집 사전을 읽는다.
     * </pre>
     * @param cluIdxNo
     * @param bw
     * @param conn
     * @param pstmt
     * @param rs
     * @return
     */
    private boolean addCompoundToSynonym(int cluIdxNo, BufferedWriter bw, Connection conn, PreparedStatement pstmt, ResultSet rs) {
        
        logger.info("--사용자복합어를 유사어에 추가.");

        // 이전 결과를 지운다.
        DBconnection.release(pstmt, rs);

        // 쿼리를 실행한다.
        int dicCd = 2;
        try {
            // Word.buildQuery still contains the "#DIC_CD_LIST" placeholder and only one "?". This
            // statement text is not run through Word's rewriteQuery, and it is bound with two
            // parameters.
            pstmt = conn.prepareStatement(Word.buildQuery());
            pstmt.clearParameters();
            
            // ** 주의 **
            // SELECT 문장의 매개변수 설정 순서는
            // SELECT 문장의 "?" 항목 순서와 일치해야 한다.
            int seq = 1;
            pstmt.setInt(seq++, cluIdxNo);
            pstmt.setInt(seq++, dicCd);
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        }

        // query 실행
        int rowcount = 0;
        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        }

        // query 결과를 파일로 떨어뜨린다.
        try {

            String stdWrd = null;
            String synonyms = null;
            int i = 1;
            
            StringBuffer sb = new StringBuffer();

            logger.debug("-- 복합어 시작 ----------------------------");
            while (rs.next()) {
                
                // Both values come from DIC_WRD, so each entry maps a compound to itself.
                stdWrd = rs.getString("DIC_WRD");
                synonyms = rs.getString("DIC_WRD");
                
                rowcount++;
                sb.setLength(0);
                sb.append(stdWrd);
                sb.append(" => ");
                sb.append(synonyms);
                bw.write(sb.toString());
                bw.newLine();

                sb.insert(0, " : ");
                sb.insert(0, i++);
                logger.debug(sb.toString());

            } // while
            
            logger.debug("-- 복합어 끝 ----------------------------");
            
            bw.flush();
            
        } catch (SQLException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } catch (IOException e) {
            logger.error(e);
            releaseAll(bw, conn, pstmt, rs);
            return false;
        } 
        
        logger.info("");
        logger.info("==> rowcount : " + rowcount);
        logger.info("");

        return true;
    }
    
    /**
     * The connection, statement and result set are released before the writer; both helpers are
     * called even when given nulls.
     */
    private void releaseAll(BufferedWriter bw, Connection conn, PreparedStatement pstmt, ResultSet rs) {
        logger.debug("releaseAll start...");
        DBconnection.release(conn, pstmt, rs);
        FileUtil.release(bw);
    }

    /**
     * Builds cnt tab characters for query indentation; cnt of zero or less returns an empty
     * string.
     */
    private static String Tab(int cnt) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cnt; i++) {
            sb.append(TAB);
        }

        return sb.toString();
    }

}

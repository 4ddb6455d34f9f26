/*
 * Turns single-word user-dictionary rows into 12-field dictionary CSV lines. buildQuery and
 * rewriteQuery produce SQL over TB_SRCH_KWD_DIC, filtered against both keyword tables. makeFile
 * reads the inherited result set rs, converts each word and writes one buildWord line per row to
 * bw. Unlike the compound path, no expression is built: fields 8 through 11 are all "*", and lines
 * are written without any structural validation.
 */
package org.torretix.dic.way3;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.dic.AbstractDic;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicUserDicWay3 extends AbstractDic {

    /**
     * Dictionary name handed to the AbstractDic constructor.
     */
    static final String dicName = "사용자사전";
    /**
     * Name returned by getDefaultFileName.
     */
    private static String FILE_NAME = "nng.csv";
    static final Logger logger = Logger.getLogger(DicUserDicWay3.class);

    public DicUserDicWay3(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
        super(dicName, cluIdxNo, outputDirectory, outputFileName);
    }

    @Override
    public String buildQuery() {
        // Every row gets the constant DIC_CD '1'. The first SELECT takes the L1 user-dictionary
        // codes, minus words registered as L1 compounds in TB_SRCH_KWD_DIC2. The second takes the
        // L2 codes, minus words found under the except list in either table. UNION then merges the
        // two sets and removes duplicate rows.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT")                                .append(CR)
        .append("  '1' AS DIC_CD, DIC_WRD")                              .append(CR)
        .append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)")     .append(CR)
        .append("WHERE 2=2")                                        .append(CR)
        .append("  AND CLU_IDX_NO = #CLU_IDX_NO")                        .append(CR)
        .append("  AND DIC_CD IN (#DIC_CD_LIST_L1)")                    .append(CR)
        .append("  AND DIC_WRD NOT IN (")                                .append(CR)
        .append("    SELECT ")                                            .append(CR)
        .append("      DIC_WRD")                                        .append(CR)
        .append("    FROM TB_SRCH_KWD_DIC2 with(readuncommitted)")    .append(CR)
        .append("    WHERE 1=1")                                        .append(CR)
        .append("      AND CLU_IDX_NO = #CLU_IDX_NO")                    .append(CR)
        .append("      AND DIC_CD IN (#DIC_CD_COMPOUND_LIST_L1)")        .append(CR)
        .append("      AND DIC_WRD IS NOT NULL")                        .append(CR)
        .append("    )")                                                .append(CR)
        .append(CR)
        .append("UNION")                                            .append(CR)
        .append(CR)
        .append("SELECT ")                                            .append(CR)
        .append("  '1' AS DIC_CD, DIC_WRD")                              .append(CR)
        .append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)")     .append(CR)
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
        query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
        query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdUserdicL1);
        query = query.replace("#DIC_CD_COMPOUND_LIST_L1", PropertyLoader.diccdCompoundL1);
        query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdUserdicL2);
        // L2 words already held as L1 user words, or under the compound codes from
        // PropertyLoader.diccdCompound, are excluded.
        String exceptList = PropertyLoader.diccdUserdicL1 + "," + PropertyLoader.diccdCompound;
        query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
        logger.debug("query ==>\n" + query);
    }

    @Override
    public String getDefaultFileName() {
        return FILE_NAME;
    }

    /**
     * Nothing to bind, because rewriteQuery has already pasted every value into the SQL text.
     */
    @Override
    public void setPrepareStatement() throws SQLException {
    }

    @Override
    public void makeFile() throws SQLException, IOException, Exception {
        int rowcount = 0;
        String word = null;
        String diccd = null;
        String dicWord = null;
        int i = 1;
        StringBuffer sb = new StringBuffer();

        logger.debug("--------------------------------------------------");
        while (rs.next()) {
            diccd = rs.getString("DIC_CD");
            word = rs.getString("DIC_WRD");
            // Conversion happens before the emptiness check, so a word that converts to empty is
            // skipped and not counted.
            word = StringUtil.convertDicWord(word);
            if (word == null || word.isEmpty()) {
                continue;
            }
            // buildWord never returns null, so every remaining row is written.
            dicWord = DicUserDicWay3.buildWord(diccd, word);

            // rowcount counts the lines written, with a progress log every 50000 lines.
            rowcount++;
            if (rowcount % 50000 == 0) {
                logger.info("==> rowcount : " + rowcount);
            }

            sb.setLength(0);
            sb.append(dicWord);
            bw.write(sb.toString());
            bw.newLine();

            // The logged copy is prefixed as "n : line", where i counts only the logged lines.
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

    public static String buildWord(String diccd, String word) {
        // Field 6 is "T" when HangulUtil.hasLastElement reports true for the word, otherwise "F".
        String hasLast = "F";
        if (HangulUtil.hasLastElement(word))
            hasLast= "T";

        // Cost depends on DIC_CD, which is always '1' from this query.
        String cost = PropertyLoader.getCostUserdic(diccd);
        StringBuffer sb = new StringBuffer();
        // e.g. the word 영화 gives 영화,,,cost,NNG,*,T-or-F,영화,*,*,*,*. The empty context IDs keep the
        // field count at 12.
        sb.append(word)                         .append(",")               // 0.표층형
        .append("")                         .append(",")               // 1.좌문맥 ID
        .append("")                         .append(",")               // 2.우문맥 ID
        .append(cost)                       .append(",")               // 3.비용
        .append("NNG")                      .append(",")               // 4.품사태그 - 색인어로 처리용
        .append("*,")                                                  // 5.의미부류
        .append(hasLast)                    .append(",")               // 6.종성유무
        .append(word)                       .append(",")               // 7.읽기
        .append("*,")                                                  // 8.타입
        .append("*,")                                                  // 9.첫번째 품사
        .append("*,")                                                  // 10.마지막 품사
        .append("*");                                                  // 11.표현(분석된 Expression)

        return sb.toString();
    }
}

/*
 * Builds the user-dictionary CSV (default nng.csv) from TB_SRCH_KWD_DIC. buildQuery returns SQL
 * with # placeholders, and rewriteQuery fills them from cluIdxNo and PropertyLoader code lists.
 * makeFile then walks the inherited result set rs and writes one buildWord line per kept row to
 * the inherited writer bw. buildWord is static and uses only its arguments and PropertyLoader.
 */
package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicUserDic extends AbstractDic {
	
	static final String dicName = "사용자사전";
	
	private static String FILE_NAME = "nng.csv";
	
	static final Logger logger = Logger.getLogger(DicUserDic.class);

	public DicUserDic(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		// The first branch takes L1 codes and drops words found in TB_SRCH_KWD_DIC2 under the
		// compound L1 codes. The second branch takes L2 codes and drops words found in either
		// table under the except list. UNION removes duplicate (DIC_CD, DIC_WRD) pairs across the
		// branches, and ORDER BY sorts the combined result. The IS NOT NULL filters matter because
		// NOT IN against a list holding a NULL matches no row.
		sb.append("SELECT DISTINCT").append(CR)
		  .append("  DIC_CD, DIC_WRD").append(CR)
		  .append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR)
		  .append("WHERE 2=2").append(CR)
		  .append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		  .append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
		  
		  .append("  AND DIC_WRD NOT IN (").append(CR)
		  .append("    SELECT ").append(CR)
		  .append("      DIC_WRD").append(CR)
		  .append("    FROM TB_SRCH_KWD_DIC2 with(readuncommitted)").append(CR)
		  .append("    WHERE 1=1").append(CR)
		  .append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		  .append("      AND DIC_CD IN (#DIC_CD_COMPOUND_LIST_L1)").append(CR)
		  .append("      AND DIC_WRD IS NOT NULL").append(CR)
		  .append("    )").append(CR).append(CR)
		  
		  .append("UNION").append(CR).append(CR)
		  .append("SELECT ").append(CR)
		  .append("  DIC_CD, DIC_WRD").append(CR)
		  .append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR)
		  .append("WHERE 2=2").append(CR)
		  .append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		  .append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR)
		  .append("  AND DIC_WRD NOT IN (").append(CR)
		  .append("    SELECT ").append(CR)
		  .append("      DIC_WRD").append(CR)
		  .append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR)
		  .append("    WHERE 1=1").append(CR)
		  .append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		  .append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
		  .append("      AND DIC_WRD IS NOT NULL").append(CR)
		  .append("    )").append(CR)
		  
		  .append("  AND DIC_WRD NOT IN (").append(CR)
		  .append("    SELECT ").append(CR)
		  .append("      DIC_WRD").append(CR)
		  .append("    FROM TB_SRCH_KWD_DIC2 with(readuncommitted)").append(CR)
		  .append("    WHERE 1=1").append(CR)
		  .append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		  .append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
		  .append("      AND DIC_WRD IS NOT NULL").append(CR)
		  .append("    )").append(CR)
		  
		  .append(CR)
		  .append("ORDER BY DIC_WRD").append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}

	@Override
	public void rewriteQuery() {
		// This is plain text substitution, so each code list must already be valid comma-separated
		// SQL. It works on query, so query must already hold the built text.
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdUserdicL1);
		query = query.replace("#DIC_CD_COMPOUND_LIST_L1", PropertyLoader.diccdCompoundL1);
		
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdUserdicL2);

		// An L2 word is excluded when it appears under any L1 user code or any code in
		// diccdCompound, which is the full compound list rather than diccdCompoundL1.
		String exceptList = PropertyLoader.diccdUserdicL1 + "," + PropertyLoader.diccdCompound;
		query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
		logger.debug("query ==>\n" + query);
	}

	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}

	/**
	 * Nothing is bound here, because rewriteQuery has already written every value into the query
	 * text.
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
			word = StringUtil.convertDicWord(word, "User", StringUtil.validatorHangulOnly);
			// A row whose converted word is null or empty is skipped before counting, so rowcount
			// and the log index i count written lines only.
			if (word == null || word.isEmpty()) continue;
			dicWord = buildWord(diccd, word);
			rowcount++;
			if (rowcount % 50000 == 0) logger.info("==> rowcount : " + rowcount);
			sb.setLength(0);
			sb.append(dicWord);
			bw.write(sb.toString());
			bw.newLine();
			// With bLogMakingFile set, the line is also logged with its 1-based index in front;
			// for example, the third written line logs as "3 : <line>".
			if (bLogMakingFile) {
				sb.insert(0, " : ");
				sb.insert(0, i++);
				logger.debug(sb.toString());
			}
		}
		logger.debug("--------------------------------------------------");
		bw.flush();
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");

	}

	/**
	 * 단어 생성
	 * 
	 * @param diccd
	 *            사전코드
	 * @param word
	 *            단어
	 */
	public static String buildWord(final String diccd, final String word) {
		String hasLast = "F";
		if (HangulUtil.hasLastElement(word)) {
			hasLast = "T";
		}
		String cost = PropertyLoader.getCostUserdic(diccd);
		StringBuffer sb = new StringBuffer();
		// The line has 12 comma-separated fields: the word, two empty fields, the cost, NNG, *, T
		// or F, the word again as the reading, then four *. For example, with cost 100 and
		// hasLastElement true, the word w gives "w,,,100,NNG,*,T,w,*,*,*,*".
		sb.append(word).append(",").append("").append(",").append("").append(",").append(cost).append(",")
		// ← cost
		.append("NNG").append(",").append("*,").append(hasLast).append(",")
		// hasLastElement
		.append(word).append(",")// Reading
		.append("*,").append("*,").append("*,").append("*");
		return sb.toString();
	}

}

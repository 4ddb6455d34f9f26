/*
 * Produces nng.csv, one 12-field CSV line per user-dictionary word. The words come from
 * TB_SRCH_KWD_DIC at two levels: L1 words not found among the L1 compound words, and L2 words not
 * found under any excluded code. rewriteQuery fills five kinds of markers, building the exclusion
 * list from two configured lists. makeFile converts each word, passing
 * StringUtil.validatorHangulOnly, and buildWord turns the row's dictionary code and word into the
 * output line.
 */
package org.torretix.dic;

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
		sb.append("SELECT DISTINCT").append(CR);
		// DIC_CD is selected along with the word because buildWord looks up the cost from it. A
		// word stored under two codes therefore yields two lines, possibly with different costs.
		sb.append("  DIC_CD, DIC_WRD").append(CR);
		sb.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR);
		sb.append("WHERE 2=2").append(CR);
		sb.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR);
		sb.append("  AND DIC_WRD NOT IN (").append(CR);
		sb.append("    SELECT ").append(CR);
		sb.append("      DIC_CW_WRD").append(CR); 
		sb.append("    FROM TB_CW_DIC with(readuncommitted)").append(CR); 
		sb.append("    WHERE 1=1").append(CR);
		sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("      AND DIC_CD IN (#DIC_CD_COMPOUND_LIST_L1)").append(CR); 
		// A NULL inside a NOT IN list would make the predicate never true and drop every row of
		// this branch, so NULLs are filtered out here. The same applies to the other two
		// subqueries.
		sb.append("      AND DIC_CW_WRD IS NOT NULL").append(CR); 
		sb.append("    )").append(CR);
		sb.append(CR);
		sb.append("UNION").append(CR);
		sb.append(CR); 
		sb.append("SELECT ").append(CR);
		sb.append("  DIC_CD, DIC_WRD").append(CR); 
		sb.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR); 
		sb.append("WHERE 2=2").append(CR);
		sb.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR); 
		sb.append("  AND DIC_WRD NOT IN (").append(CR); 
		sb.append("    SELECT ").append(CR); 
		sb.append("      DIC_WRD").append(CR); 
		sb.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR); 
		sb.append("    WHERE 1=1").append(CR);
		sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		// L2 words are excluded when they appear under the user L1 codes or the compound codes in
		// either table.
		sb.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR); 
		sb.append("      AND DIC_WRD IS NOT NULL").append(CR); 
		sb.append("    )").append(CR);
		sb.append("  AND DIC_WRD NOT IN (").append(CR); 
		sb.append("    SELECT ").append(CR);
		sb.append("      DIC_CW_WRD").append(CR); 
		sb.append("    FROM TB_CW_DIC with(readuncommitted)").append(CR); 
		sb.append("    WHERE 1=1").append(CR);
		sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR); 
		sb.append("      AND DIC_CW_WRD IS NOT NULL").append(CR); 
		sb.append("    )").append(CR);
		sb.append(CR);
		// The ordering is by word across both branches, so L1 and L2 lines are interleaved
		// alphabetically.
		sb.append("ORDER BY DIC_WRD").append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}

	@Override
	public void rewriteQuery() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdUserdicL1);
		// The compound L1 marker is a different string from the user L1 marker, so replacing one
		// leaves the other untouched.
		query = query.replace("#DIC_CD_COMPOUND_LIST_L1", PropertyLoader.diccdCompoundL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdUserdicL2);
		// L2에서 제외할 코드: 사용자사전 L1 + 복합어
		String exceptList = PropertyLoader.diccdUserdicL1 + "," + PropertyLoader.diccdCompound;
		// For example, a user L1 list "10,11" and a compound list "20" give "10,11,20". That text
		// fills both exclusion subqueries in the L2 branch.
		query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
		logger.debug("query ==>\n" + query);
	}

	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}
	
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
		while(rs.next()) {
			diccd = rs.getString("DIC_CD");
			word = rs.getString("DIC_WRD");
			// The row is dropped when conversion returns null or empty, so the code of a dropped
			// row is never used.
			word = StringUtil.convertDicWord(word, "User", StringUtil.validatorHangulOnly);
			if(word == null || word.isEmpty()) 
				continue;
			
			dicWord = buildWord(diccd, word);
			rowcount++;
			
			if(rowcount % 50000 == 0) {
				logger.info("==> rowcount : " + rowcount);
			}
			
			sb.setLength(0);
			sb.append(dicWord);

			bw.write(sb.toString());
			bw.newLine();
			
			if(bLogMakingFile) {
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
	 * Builds the line from the word and its code, e.g. a word W with a final element and a
	 * configured cost 1000 gives "W,,,1000,NNG,*,T,W,*,*,*,*". The word appears twice, in the
	 * first and eighth fields. The cost comes from PropertyLoader.getCostUserdic for the row's own
	 * code.
	 */
	public static String buildWord(String diccd, String word) {
		String hasLast = "F";
		if(HangulUtil.hasLastElement(word)) {
			// The flag is T only when HangulUtil.hasLastElement returns true for the word,
			// otherwise F.
			hasLast = "T";
		}
		
		String cost = PropertyLoader.getCostUserdic(diccd);
		
		// CSV 한 줄: 단어,빈칸,빈칸,비용,NNG,*,종성유무(T/F),단어,*,*,*,*
		StringBuffer sb = new StringBuffer();
		sb.append(word).append(",");
		sb.append("").append(",");
		sb.append("").append(",");
		sb.append(cost).append(",");
		sb.append("NNG").append(",");
		sb.append("*,").append(hasLast).append(",");
		sb.append(word).append(",");
		// The last four fields are "*" and the line has no trailing comma, which gives 12 fields
		// in total.
		sb.append("*,").append("*,").append("*,").append("*");
		
		return sb.toString();
	}
}

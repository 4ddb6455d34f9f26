/*
 * Builds synonym lines of the form "standard => standard, alt1, alt2" from the synonym table and
 * writes them to the shared writer bw. Standard words that the compound dictionary handles as
 * compounds with synonym elements are left out, because those entries are written by the compound
 * builder. makeFile relies on the query returning rows sorted by standard word so that it can
 * group neighbouring rows. When the property is set, afterExcecute runs a second query and appends
 * one "word => word" line for each compound word.
 */
package org.torretix.dic.way2;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicSynonymWay2 extends AbstractDicWay2 {
	static final String dicName = "유사어사전";
	private static String FILE_NAME = "synonym.txt";
	static final Logger logger = Logger.getLogger(DicSynonymWay2.class);


	public DicSynonymWay2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}
	
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		
		// The second SELECT takes level-two rows only for standard words that have no level-one
		// rows, so a level-one definition replaces the whole level-two group.
		sb.append("SELECT DISTINCT").append(CR)
			.append("  STD_WRD, ANG_WRD").append(CR)
			.append("FROM TB_SRCH_ANG_DIC with(readuncommitted)").append(CR)
			.append("WHERE CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
			.append(CR)
			.append("UNION").append(CR)
			.append(CR)
			.append("SELECT").append(CR)
			.append("  STD_WRD, ANG_WRD").append(CR)
			.append("FROM TB_SRCH_ANG_DIC A with(readuncommitted)").append(CR)
			.append("WHERE 2=2").append(CR)
			.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR)
			.append("  AND STD_WRD NOT IN (").append(CR)
			.append("    SELECT").append(CR)
			.append("      STD_WRD").append(CR)
			.append("    FROM TB_SRCH_ANG_DIC with(readuncommitted)").append(CR)
			.append("    WHERE 1=1").append(CR)
			.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("      AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
			.append("      AND STD_WRD IS NOT NULL").append(CR)
			.append("    )").append(CR)
			.append(CR)
			.append("ORDER BY STD_WRD").append(CR);
		logger.debug("[buildQuery] query : \n"+sb.toString());
		return sb.toString();
	}

	public void rewriteQuery() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdSynonymL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdSynonymL2);
		logger.debug("query ==>\n" + query);
	}
	
	
	public String getDefaultFileName() {
		return FILE_NAME;
	}


	public void setPrepareStatement() throws SQLException {
	}

	public void makeFile() throws SQLException, IOException, Exception {
		int rowcount = 0;
		String stdWrd = null;
		String angWrd = null;
		String curWrd = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();
		
		logger.debug("------------------------------");
		while (rs.next()) {
			stdWrd = rs.getString("STD_WRD");
			angWrd = rs.getString("ANG_WRD");
			stdWrd = StringUtil.convertDicWord(stdWrd, "Synonym");
			angWrd = StringUtil.convertDicWord(angWrd, "Synonym");
			if (stdWrd == null || stdWrd.isEmpty()) {
				continue;
			}
			if (angWrd == null || angWrd.isEmpty()) {
				continue;
			}
			//복합어(Compund) 관련, 단어가 포함된 경우, 유사어에서 제외시킴.
			if (curWrd == null && mapCompound.get(stdWrd) != null 
				&& (setCompoundAllSymElm.contains(stdWrd)
					|| setCompoundPartSymElm.contains(stdWrd))) {
				continue;
			}
			if (curWrd == null) {
				curWrd = stdWrd;
				sb.setLength(0);
				sb.append(curWrd);
				sb.append(" => ");
				// The standard word is listed again as its own first synonym unless the alternate
				// is the same word; rows (A,B),(A,C) give "A => A, B, C", and (D,D) gives "D =>
				// D".
				if (!curWrd.equals(angWrd)) {
					sb.append(curWrd).append(", ");
				}
				sb.append(angWrd);
				continue;
			}
			if (curWrd.equals(stdWrd)) {
				if (!curWrd.equals(angWrd)) {
					sb.append(", ").append(angWrd);
				}
			}
			else if (!curWrd.equals(stdWrd)) {
				//복합어(Compund) 관련, 단어가 포함된 경우, 유사어에서 제외시킴.
				if (mapCompound.get(stdWrd) != null 
					&& (setCompoundAllSymElm.contains(stdWrd)
						|| setCompoundPartSymElm.contains(stdWrd))) {
					continue;
				}
				rowcount++;
				if (rowcount % 50000 == 0) {
					logger.info("==> rowcount : " + rowcount);
				}
				bw.write(sb.toString());
				bw.newLine();
				if (bLogMakingFile) {
					sb.insert(0, " : ");
					sb.insert(0, i++);
					logger.debug(sb.toString());
				}
				curWrd = stdWrd;
				sb.setLength(0);
				sb.append(curWrd);
				sb.append(" => ");
				if (!curWrd.equals(angWrd)) {
					sb.append(curWrd).append(", ");
				}
				sb.append(angWrd);
			}
		}
		// The last group is never written inside the loop, so it is written here; sb is empty only
		// when no row was kept.
		if (sb.length() > 0) {
			rowcount++;
			bw.write(sb.toString());
			bw.newLine();
			if (bLogMakingFile) {
				sb.insert(0, " : ");
				sb.insert(0, i++);
				logger.debug(sb.toString());
			}
		}
		logger.debug("------------------------------");
		bw.flush();
		
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}


	public void afterExcecute() throws Exception {
		
		if (PropertyLoader.needAddCompoundToSynonym) {
			addCompoundToSynonym();
		}
	}

	public void addCompoundToSynonym() throws Exception {
		logger.info("--사용자복합어를 유사어에 추가.");
		// The previous statement and result set are released before being replaced by the compound
		// query.
		DBconnection.release(pstmt, rs);
		
		// Works on a copy of DEFAULT_QUERY, so the template stays unchanged for later use.
		query = new String(DEFAULT_QUERY);
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdCompound);
		
		initPrepareStatement();
		// The query's only parameter is the cluster index.
		pstmt.setInt(1, cluIdxNo);
		
		try {
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			logger.error(e);
			// Resources are released before the SQL error is rethrown as a generic Exception.
			releaseAll();
			throw new Exception("executeQuery Error");
		}
		
		int rowcount = 0;
		String stdWrd = null;
		String synonyms = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();
		
		logger.debug("-- 복합어를 유사어로 등록 시작 ----------------------------");
		while (rs.next()) {
			stdWrd = rs.getString("DIC_WRD");
			// Both values come from DIC_WRD, so each line maps a compound to itself.
			synonyms = rs.getString("DIC_WRD");

			rowcount++;
			sb.setLength(0);
			sb.append(stdWrd);
			sb.append(" => ");
			sb.append(synonyms);
			
			bw.write(sb.toString());
			bw.newLine();
			// Unlike makeFile, every row is debug-logged here whatever bLogMakingFile is set to.
			sb.insert(0, " : ");
			sb.insert(0, i++);
			logger.debug(sb.toString());
		}
		logger.debug("-- 복합어를 유사어로 등록 끝 ----------------------------");
		bw.flush();
		
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}
}

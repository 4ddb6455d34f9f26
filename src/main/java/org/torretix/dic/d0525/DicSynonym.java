/*
 * Builds synonym lines of the form "std => std, a, b" by grouping rows that the query sorts by
 * standard word. makeFile holds the group being built in sb, writes it out when the standard word
 * changes and writes the last group after the loop. afterExcecute can then append each compound
 * dictionary word as "w => w", reusing the same statement, result set and writer, so it depends on
 * makeFile having finished with rs.
 */
package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicSynonym extends AbstractDic {
	
	static final String dicName = "유사어사전";
	private static String FILE_NAME = "synonym.txt";
	
	static final Logger logger = Logger.getLogger(DicSynonym.class);

	public DicSynonym(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery(){

		StringBuffer sb = new StringBuffer();
		
		// L2 rows are taken only for standard words absent from L1, so L1 wins for each standard
		// word. The ORDER BY keeps rows with the same standard word adjacent, which the grouping
		// in makeFile relies on.
		sb.append("SELECT DISTINCT").append(CR);
		sb.append("  STD_WRD, ANG_WRD").append(CR);
		sb.append("FROM TB_SRCH_ANG_DIC with(readuncommitted)").append(CR);
		sb.append("WHERE CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR);
		sb.append(CR);
		sb.append("UNION").append(CR);
		sb.append(CR);
		sb.append("SELECT").append(CR);
		sb.append("  STD_WRD, ANG_WRD").append(CR);
		sb.append("FROM TB_SRCH_ANG_DIC A with(readuncommitted)").append(CR);
		sb.append("WHERE 2=2").append(CR);
		sb.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR);
		sb.append("  AND STD_WRD NOT IN (").append(CR);
		sb.append("    SELECT").append(CR);
		sb.append("      STD_WRD").append(CR);
		sb.append("    FROM TB_SRCH_ANG_DIC with(readuncommitted)").append(CR);
		sb.append("    WHERE 1=1").append(CR);
		sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("      AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR);
		sb.append("      AND STD_WRD IS NOT NULL").append(CR);
		sb.append("    )").append(CR);
		sb.append(CR);
		sb.append("ORDER BY STD_WRD").append(CR);
		
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}
	@Override
	public void rewriteQuery(){
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdSynonymL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdSynonymL2);

		logger.debug("query ==>\n"+query);
	}
	
	@Override
	public String getDefaultFileName(){
		return FILE_NAME;
	}

	/**
	 * Nothing is bound because rewriteQuery writes the cluster number straight into the SQL.
	 */
	@Override
	public void setPrepareStatement() throws SQLException {

	}

	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		int rowcount = 0;
		
		String stdWrd = null;
		String angWrd = null;
		String curWrd = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();

		logger.debug("------------------------------");
		while (rs.next()){

			stdWrd = rs.getString("STD_WRD");
			angWrd = rs.getString("ANG_WRD");

			// Both words are normalized, and the pair is dropped when either one comes out null or
			// empty.
			stdWrd = StringUtil.convertDicWord(stdWrd, "Synonym");
			angWrd = StringUtil.convertDicWord(angWrd, "Synonym");
			
			if(stdWrd == null || stdWrd.isEmpty() 
					|| angWrd == null || angWrd.isEmpty()) {
				continue;
			}

			// The first valid row opens a group: the pair (A,B) starts "A => A, B", while (A,A)
			// starts just "A => A".
			if(curWrd == null){
				curWrd = stdWrd;
				sb.setLength(0);
				sb.append(curWrd);
				sb.append(" => ");
				if(!curWrd.equals(angWrd)){
					sb.append(curWrd).append(", ");
				}
				sb.append(angWrd);

				continue;
			}

			// With the same standard word, the variant is appended unless it equals the standard
			// word; repeats are removed only by the query's DISTINCT.
			if(curWrd.equals(stdWrd)){
				if(!curWrd.equals(angWrd)){
					sb.append(", ").append(angWrd);
				}

			}else if(!curWrd.equals(stdWrd)){
				// A new standard word closes the group: the finished line is written, then a new
				// group starts with the current pair. The rows (A,B), (A,C) and (D,E) give "A =>
				// A, B, C" and "D => D, E".
				rowcount++;
				
				if(rowcount % 50000 == 0) logger.info("==> rowcount : " + rowcount);
				bw.write(sb.toString());
				bw.newLine();

				if(bLogMakingFile){
					sb.insert(0, " : ");
					sb.insert(0, i++);
					logger.debug(sb.toString());
				}

				// 다음 표준어로 새 행 시작
				curWrd = stdWrd;
				sb.setLength(0);
				sb.append(curWrd);
				sb.append(" => ");
				if(!curWrd.equals(angWrd)){
					sb.append(curWrd).append(", ");
				}
				sb.append(angWrd);
			}
		}

		// The last group is written after the loop; sb is empty here only when there were no valid
		// rows.
		if(sb.length() > 0){
			rowcount++;
			bw.write(sb.toString());
			bw.newLine();

			if(bLogMakingFile){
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
	
	@Override
	public void afterExcecute() throws Exception {

		if(PropertyLoader.needAddCompoundToSynonym){
			addCompoundToSynonym();
		}
		
	}
	
	// 복합어사전 단어를 유사어 파일에 추가
	public void addCompoundToSynonym() throws Exception {

		logger.info("--사용자복합어를 유사어에 추가.");
		// The previous statement and result set are released before those fields are reused.
		DBconnection.release(pstmt, rs);

		// Starts again from the base query, so only #DIC_CD_LIST is replaced and the cluster
		// number is bound after initPrepareStatement.
		query = new String(DEFAULT_QUERY);
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdCompound);
		initPrepareStatement();
		// The cluster number is bound to the first parameter of the base query.
		pstmt.setInt(1, cluIdxNo);
		
		try {
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			logger.error(e);
			releaseAll();
			// On SQL failure all resources are released and a generic Exception is thrown; the
			// original error only goes to the log.
			throw new Exception("executeQuery Error");
		}
		
		int rowcount = 0;
		
		String stdWrd = null;
		String synonyms = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();

		logger.debug("-- 복합어를 유사어로 등록 시작 ----------------------------");
		while (rs.next()){

			// Both values come from DIC_WRD, so each line reads "w => w". These lines go to the
			// same writer after the synonym rows, with no normalization or empty check, and are
			// logged whether or not bLogMakingFile is set.
			stdWrd   = rs.getString("DIC_WRD");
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
		}
		logger.debug("-- 복합어를 유사어로 등록 끝 ----------------------------");
		bw.flush();

		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}
}

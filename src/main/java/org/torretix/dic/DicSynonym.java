/*
 * Produces synonym.txt, one line per standard word in the form "std => std, syn1, syn2". The query
 * merges two code levels, L1 and L2, and sorts the rows by STD_WRD. makeFile folds each run of
 * rows with the same converted standard word into one line. After the main run, afterExcecute can
 * append one "W => W" line per compound word to the same writer. addCompoundToSynonym releases the
 * first statement and result set, then runs a second query over DEFAULT_QUERY.
 */
package org.torretix.dic;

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
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR);
		// Each row is one (standard word, synonym) pair. DISTINCT and UNION both remove duplicate
		// pairs.
		sb.append("  STD_WRD, ANG_WRD").append(CR);
		sb.append("FROM TB_SRCH_ANG_DIC with(readuncommitted)").append(CR);
		sb.append("WHERE CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR); 
		
		// L1 우선: L1에 있는 표준어는 L2 결과에서 제외한다.
		sb.append(CR).append("UNION").append(CR).append(CR); 
		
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
		// With NOT IN, a single NULL in the subquery list stops the predicate from ever being true
		// and would drop every L2 row. This filter prevents that.
		sb.append("      AND STD_WRD IS NOT NULL").append(CR); 
		sb.append("    )").append(CR);
		sb.append(CR); 
		// ORDER BY applies to the whole UNION. It places all pairs of one standard word next to
		// each other, which is what lets makeFile group them in one pass.
		sb.append("ORDER BY STD_WRD").append(CR);
		
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}

	@Override
	public void rewriteQuery() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdSynonymL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdSynonymL2);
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
        // For the rows (A,B), (A,C), (D,D), makeFile builds "A => A, B", extends it to "A => A, B,
        // C", writes that line when D arrives, and then writes "D => D" after the loop. With no
        // usable rows, sb stays empty and nothing is written.
        int rowcount = 0;
        String stdWrd = null;
        String angWrd = null;
        String curWrd = null;
        int i = 1;
		
        StringBuffer sb = new StringBuffer();

		logger.debug("------------------------------");
		while(rs.next()) {
			stdWrd = rs.getString("STD_WRD");
			angWrd = rs.getString("ANG_WRD");
			
			stdWrd = StringUtil.convertDicWord(stdWrd, "Synonym");
			angWrd = StringUtil.convertDicWord(angWrd, "Synonym");
			// A pair is skipped if either side converts to null or empty. Grouping compares the
			// converted standard words.
			if(stdWrd == null || stdWrd.isEmpty() || angWrd == null || angWrd.isEmpty()) 
				continue;
			
			// The first usable row opens the first group. Nothing is written until a different
			// standard word or the end of the rows closes it.
			if(curWrd == null) {
				curWrd = stdWrd;
				
				sb.setLength(0);
				sb.append(curWrd);
				sb.append(" => ");
				// 선행어와 동일한 동의어는 중복 추가를 방지한다.
				if(!curWrd.equals(angWrd)) {
					sb.append(curWrd).append(", ");
				}
				sb.append(angWrd);

				continue;
			}
			
			if(curWrd.equals(stdWrd)) {
				// Within a group, a later synonym equal to the standard word is left out, as it is
				// already listed.
				if(!curWrd.equals(angWrd)) {
					sb.append(", ").append(angWrd);
				}
				continue;
			}
			
			// This branch is reached only when stdWrd starts a new group. The finished line is
			// written first, then sb is reset for the new word.
			if(!curWrd.equals(stdWrd)) {
				// rowcount counts written synonym lines, one per standard word, not input rows.
				rowcount++;

				if(rowcount % 50000 == 0) {
					logger.info("==> rowcount : " + rowcount);
				}
				
				bw.write(sb.toString());
				bw.newLine();

				if(bLogMakingFile) {
					sb.insert(0, " : ");
					sb.insert(0, i++);
					logger.debug(sb.toString());
				}
				
				curWrd = stdWrd;
				sb.setLength(0);
				sb.append(curWrd);
				sb.append(" => ");
				// 선행어와 동일한 동의어는 중복 추가를 방지한다.
				if(!curWrd.equals(angWrd)) {
					sb.append(curWrd).append(", ");
				}
				sb.append(angWrd);
			}
		}

		// 마지막 데이터 처리
		if(sb.length() > 0) {
			// The group still open at the end of the rows is written here. sb is non-empty only if
			// at least one row was used.
			rowcount++;
			bw.write(sb.toString());
			bw.newLine();
			if(bLogMakingFile) {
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
		// The compound lines go to the same writer, after all synonym lines, and only when
		// PropertyLoader.needAddCompoundToSynonym is set.
		if(PropertyLoader.needAddCompoundToSynonym) {
			addCompoundToSynonym();
		}
	}
	
	/**
	 * 사용자복합어를 유사어 파일에 추가한다.
	 * @throws Exception
	 */
	public void addCompoundToSynonym() throws Exception {
		logger.info("--사용자복합어를 유사어에 추가.");
		
		// The result set and statement from makeFile are released before pstmt and rs are
		// reassigned to the new query.
		DBconnection.release(pstmt, rs);
		
		// The query is rebuilt from DEFAULT_QUERY, so the text rewritten for the synonym run is
		// discarded.
		query = new String(DEFAULT_QUERY);
        query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdCompound);
        
        // The new statement is prepared before execution, and its one parameter marker takes
        // cluIdxNo; if execution fails, all resources are released and a generic Exception is
        // thrown.
        initPrepareStatement();
        pstmt.setInt(1, cluIdxNo);
        
        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
        	logger.error(e);
        	releaseAll();
            throw new Exception("executeQuery Error");
        }
        
        int rowcount = 0;
        String stdWrd = null;
        String synonyms = null;
        int i = 1;
		
        StringBuffer sb = new StringBuffer();

		logger.debug("-- 복합어를 유사어로 등록 시작 ----------------------------");
		while(rs.next()) {
			stdWrd = rs.getString("DIC_WRD");
			// Both values come from the same column, so every line has the form "W => W". These
			// words do not pass through StringUtil.convertDicWord.
			synonyms = rs.getString("DIC_WRD");
			
			rowcount++;

			sb.setLength(0);
			sb.append(stdWrd);
			sb.append(" => ");
			sb.append(synonyms);

			bw.write(sb.toString());
			bw.newLine();

			// Unlike makeFile, every line is echoed to the debug log whether or not bLogMakingFile
			// is set.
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

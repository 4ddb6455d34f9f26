/*
 * Produces unit.txt, one word per line, from the DIC_WRD column of TB_SRCH_KWD_DIC. Rows are
 * restricted to cluIdxNo and to PropertyLoader.diccdUnit. buildQuery gives the template and
 * rewriteQuery replaces its markers with literal text. makeFile converts each row, passing
 * StringUtil.validatorAlphabetOnly, and writes the rows that survive to bw. setPrepareStatement is
 * empty because no parameter markers remain.
 */
package org.torretix.dic;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicUnit extends AbstractDic {
	static final String dicName = "영어단위파일";
	private static String FILE_NAME = "unit.txt";
	
	static final Logger logger = Logger.getLogger(DicUnit.class);
	
	public DicUnit(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		// DISTINCT works on raw words, so rows that convert to the same text can still produce
		// repeated lines.
		sb.append("SELECT DISTINCT").append(CR);
		sb.append("   DIC_WRD").append(CR);
		sb.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR);
		sb.append("WHERE 2=2").append(CR);
		sb.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST)").append(CR);
		sb.append("ORDER BY DIC_WRD").append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}

	@Override
	public void rewriteQuery() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		// The configured code list is dropped unchanged into IN (...).
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdUnit);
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
		int i = 1;
		
		StringBuffer sb = new StringBuffer();
		
		logger.debug("--------------------------------------------------");
		while(rs.next()) {
			word = rs.getString("DIC_WRD");
			// The word is converted and validated in one call. A null or empty result means the
			// row is dropped and not counted.
			word = StringUtil.convertDicWord(word, "Unit", StringUtil.validatorAlphabetOnly);
			if(word == null || word.isEmpty()) 
				continue;
			
			rowcount++;
			
			// Progress is logged only at multiples of 50000 written words. The loop itself never
			// stops early.
			if(rowcount % 50000 == 0) {
				logger.info("==> rowcount : " + rowcount);
			}
			
			sb.setLength(0);
			sb.append(word);

			bw.write(sb.toString());
			bw.newLine();
			
			if(bLogMakingFile) {
				// With logging on, the echoed line carries its ordinal, e.g. "7 : W", added after
				// the write so the file line stays bare.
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
}

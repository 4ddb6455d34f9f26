/*
 * Produces special-nng.txt, one word per line, from the DIC_WRD column of TB_SRCH_KWD_DIC. Rows
 * are limited to the cluster cluIdxNo and to the codes in PropertyLoader.diccdSpecialUserDic.
 * buildQuery supplies the marked template, rewriteQuery replaces the markers with literal text,
 * and makeFile streams the inherited rs into bw. Because nothing is left as a parameter marker,
 * setPrepareStatement is empty.
 */
package org.torretix.dic;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicSpecialUserDic extends AbstractDic {
	static final String dicName = "특별사용자단어";
	private static String FILE_NAME = "special-nng.txt";
	
	static final Logger logger = Logger.getLogger(DicSpecialUserDic.class);
	
	public DicSpecialUserDic(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		// DISTINCT drops a word stored under several codes, but two raw words that convert to the
		// same text in makeFile can still give two identical lines.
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
		// Each marker is replaced at every place it occurs, and the code list is inserted exactly
		// as configured.
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdSpecialUserDic);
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
			// The "SpecialUserDic" tag is handed to the converter with the raw word. A null or
			// empty result drops the row without counting it.
			word = StringUtil.convertDicWord(word, "SpecialUserDic");
			if(word == null || word.isEmpty()) 
				continue;
			
			rowcount++;
			
			// Progress is logged only at multiples of 50000 written words, e.g. 50000 and 100000.
			// The final total is logged after the loop in every case.
			if(rowcount % 50000 == 0) {
				logger.info("==> rowcount : " + rowcount);
			}
			
			sb.setLength(0);
			sb.append(word);

			bw.write(sb.toString());
			bw.newLine();
			
			if(bLogMakingFile) {
				sb.insert(0, " : ");
				sb.insert(0, i++);
				logger.debug(sb.toString());
			}
		}
		
		logger.debug("--------------------------------------------------");
		// Flushing pushes the buffered lines out, but the writer stays open.
		bw.flush();
		
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}
}

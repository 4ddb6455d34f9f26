/*
 * Writes a plain word list with one word per line (default nng.txt). buildQuery selects distinct
 * DIC_WRD values, and rewriteQuery fills in cluIdxNo and the diccdUserdic code list. makeFile
 * converts each row with convertDicWord and writes it to the inherited writer bw.
 */
package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicUserDic2 extends AbstractDic {
	
	static final String dicName = "사용자사전";
	
	private static String FILE_NAME = "nng.txt";
	
	static final Logger logger = Logger.getLogger(DicUserDic2.class);

	public DicUserDic2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT DISTINCT").append(CR)
		  .append("  DIC_WRD").append(CR)
		  .append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR)
		  .append("WHERE 2=2").append(CR)
		  .append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		  .append("  AND DIC_CD IN (#DIC_CD_LIST)").append(CR).append(CR)
		  .append("ORDER BY DIC_WRD").append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}

	@Override
	public void rewriteQuery() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		// The placeholder is replaced by plain text, so diccdUserdic must already be a
		// comma-separated SQL list.
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdUserdic);
		logger.debug("query ==>\n" + query);
	}

	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}

	/**
	 * Nothing is bound, because the query text already holds every value.
	 */
	@Override
	public void setPrepareStatement() throws SQLException {
	}

	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		int rowcount = 0;

		String word = null;

		logger.debug("--------------------------------------------------");
		while (rs.next()) {
			word = rs.getString("DIC_WRD");
			word = StringUtil.convertDicWord(word, "User2");
			// A null or empty converted word is skipped before counting. A progress line is logged
			// every 50,000 written words, and the final total is logged after the flush.
			if (word == null || word.isEmpty()) continue;
			rowcount++;
			if(rowcount%50000 == 0) logger.info("==> rowcount : " + rowcount);
			bw.write(word);
			bw.newLine();
		}
		logger.debug("--------------------------------------------------");
		bw.flush();
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
		
	}

}

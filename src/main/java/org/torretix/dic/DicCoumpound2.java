/*
 * Produces the compound-word file (default name compound.txt), one word per line, from the
 * DIC_CW_WRD column of TB_CW_DIC. buildQuery returns a template holding #CLU_IDX_NO and
 * #DIC_CD_LIST markers, and rewriteQuery fills both into the inherited query text. makeFile reads
 * the inherited result set rs and writes each converted word to the inherited writer bw. Both
 * values are spliced in as text, so setPrepareStatement has nothing to bind.
 */
package org.torretix.dic;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicCoumpound2 extends AbstractDic {
	static final String dicName = "한영복합어파일";
	private static String FILE_NAME = "compound.txt";
	
	static final Logger logger = Logger.getLogger(DicCoumpound2.class);
	
	public DicCoumpound2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR);
		// The column is aliased DIC_WRD because makeFile reads it under that name.
		sb.append("   DIC_CW_WRD AS DIC_WRD").append(CR);
		sb.append("FROM TB_CW_DIC A with(readuncommitted)").append(CR);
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
		// The code list goes verbatim inside IN (...), so PropertyLoader.diccdCompoundAll must
		// already be valid SQL list text.
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdCompoundAll);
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
			// A word that converts to null or empty is skipped before rowcount++, so rowcount ends
			// equal to the number of lines written.
			word = StringUtil.convertDicWord(word, "Compound2");
			if(word == null || word.isEmpty()) 
				continue;
			
			rowcount++;
			
			if(rowcount % 50000 == 0) {
				logger.info("==> rowcount : " + rowcount);
			}
			
			sb.setLength(0);
			sb.append(word);

			bw.write(sb.toString());
			bw.newLine();
			
			if(bLogMakingFile) {
				sb.insert(0, " : ");
				// With logging on, the line is echoed with its ordinal, e.g. the third word W logs
				// as "3 : W". The prefix is inserted after the write, so it never reaches the
				// file.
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

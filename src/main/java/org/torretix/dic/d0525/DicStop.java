/*
 * Writes the stop-word list, one normalized word per line. The query text comes from AbstractDic:
 * rewriteQuery fills #DIC_CD_LIST with the stop dictionary codes, setPrepareStatement binds the
 * cluster number and makeFile writes the rows.
 */
package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicStop extends AbstractDic {

	static final String dicName = "불용어사전";
	private static String FILE_NAME = "stop.txt";
	
	static final Logger logger = Logger.getLogger(DicStop.class);
	
	public DicStop(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public void rewriteQuery(){
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdStop);
		logger.debug("query ==>\n"+query);
	}
	
	@Override
	public String getDefaultFileName(){
		return FILE_NAME;
	}

	@Override
	public void setPrepareStatement() throws SQLException {
		int seq = 1;
		// The cluster number is bound to the first '?', so the base query must hold it as its
		// first parameter.
		pstmt.setInt(seq++, cluIdxNo);
	}

	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		int rowcount = 0;
		
		String word = null;
		String dicWord = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();

		logger.debug("--------------------------------------------------");
		while (rs.next()){

			word = rs.getString("DIC_WRD");

			word = StringUtil.convertDicWord(word, "Stop");
			
			// Words that normalize to null or empty are skipped without being counted; no other
			// filtering or deduplication happens here.
			if(word == null || word.isEmpty()) continue;

			dicWord = word;
			
			rowcount++;
			sb.setLength(0);
			sb.append(dicWord);
			bw.write(sb.toString());
			bw.newLine();
			
			if(bLogMakingFile){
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

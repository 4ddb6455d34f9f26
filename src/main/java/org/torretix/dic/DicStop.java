/*
 * Produces stop.txt, one converted word per line, from the DIC_WRD column of rs. It does not
 * override buildQuery, so it works on the inherited query text. rewriteQuery fills only
 * #DIC_CD_LIST, and the cluster number is bound as the first parameter in setPrepareStatement.
 * Unlike its sibling dictionaries, makeFile logs only the final count, not progress every 50000
 * rows.
 */
package org.torretix.dic;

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
	public void rewriteQuery() {
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdStop);
		logger.debug("query ==>\n" + query);
	}

	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}
	
	@Override
	public void setPrepareStatement() throws SQLException {
		int seq = 1;
		// cluIdxNo is bound to the first parameter marker rather than spliced as text, so the
		// query must contain at least one marker.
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
		while(rs.next()) {
			word = rs.getString("DIC_WRD");
			// A null or empty result skips the row. It is neither written nor counted.
			word = StringUtil.convertDicWord(word, "Stop");
			if(word == null || word.isEmpty()) 
				continue;
			
			dicWord = word;
			rowcount++;
			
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
}

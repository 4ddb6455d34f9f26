/*
 * Writes the unit word list. The query selects distinct words for the cluster and the unit codes,
 * ordered by word, and makeFile normalizes each word in "Unit" mode with an alphabet-only
 * validator, writing each surviving word on its own line.
 */
package org.torretix.dic.d0525;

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
	public String buildQuery(){

		StringBuffer sb = new StringBuffer();
		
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
	public void rewriteQuery(){
		// Values are written straight into the SQL, so the query has no bind parameters and
		// setPrepareStatement has nothing to do.
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST", PropertyLoader.diccdUnit);
		logger.debug("query ==>\n"+query);
	}
	
	@Override
	public String getDefaultFileName(){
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
		while (rs.next()){

			word = rs.getString("DIC_WRD");

			// The validator is passed as a third argument, and a word is dropped whenever this
			// call returns null or empty.
			word = StringUtil.convertDicWord(word, "Unit", StringUtil.validatorAlphabetOnly);
			
			if(word == null || word.isEmpty()) continue;

			// Only written words are counted, and progress is logged every 50,000 rows.
			rowcount++;
			if(rowcount % 50000 == 0) logger.info("==> rowcount : " + rowcount);
			
			sb.setLength(0);
			sb.append(word);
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

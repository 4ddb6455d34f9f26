/*
 * Writes the Korean-English compound file as plain text, one converted DIC_WRD per line. It
 * selects distinct words for the cluster and all compound dictionary codes through the AbstractDic
 * workflow. makeFile converts each word with the "Compound2" rule and skips any that come out
 * empty.
 */
package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

/**
 * 한영복합어파일
 */
public class DicCoumpound2 extends AbstractDic {
	
	final static String dicName = "한영복합어파일";
	private static String FILE_NAME = "compound2.txt";
	final static Logger logger = Logger.getLogger(DicCoumpound2.class);
	
	/**
	 * DicCoumpound2
	 *
	 * @param cluIdxNo
	 * @param outputDirectory
	 * @param outputFileName
	 * @throws Exception
	 */
	public DicCoumpound2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}
	
	/**
	 * 쿼리 생성
	 *
	 * @return
	 * @see org.torretix.dic.d0525.AbstractDic#buildQuery()
	 */
	@Override
	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		// Only DIC_WRD is selected; DISTINCT removes duplicate words before conversion, although
		// two words may still convert to the same text.
		sb.append("SELECT DISTINCT")
		.append(CR).append("   DIC_WRD")
		.append(CR).append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)")
		.append(CR).append("WHERE 2=2")
		.append(CR).append("  AND CLU_IDX_NO = #CLU_IDX_NO")
		.append(CR).append("  AND DIC_CD IN (#DIC_CD_LIST)")
		.append(CR).append("ORDER BY DIC_WRD")
		.append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}
	
	/**
	 * Query rewrite
	 *
	 * @see org.torretix.dic.d0525.AbstractDic#rewriteQuery()
	 */
	@Override
	public void rewriteQuery() {
		// Both placeholders are replaced in the SQL text, so the query has no JDBC parameters and
		// setPrepareStatement has nothing to bind.
		this.query = this.query.replace( "#CLU_IDX_NO" , String.valueOf(this.cluIdxNo) );
		this.query = this.query.replace( "#DIC_CD_LIST" , PropertyLoader.diccdCompoundAll );
		logger.debug("query ==>\n" + this.query);
	}
	
	/**
	 * 사전 파일명 겟터
	 *
	 * @return
	 * @see org.torretix.dic.d0525.AbstractDic#getDefaultFileName()
	 */
	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}
	
	/**
	 * DB설정 setter
	 *
	 * @throws SQLException
	 * @see org.torretix.dic.d0525.AbstractDic#setPrepareStatement()
	 */
	@Override
	public void setPrepareStatement() throws SQLException {
	}
	
	/**
	 * 사전 파일을 생성
	 *
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 * @see org.torretix.dic.d0525.AbstractDic#makeFile()
	 */
	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		int		rowcount= 0;
		String	word 	= null;
		
		int i=1;
		StringBuffer sb = new StringBuffer();
		logger.debug("--------------------------------------------------");
		while( rs.next() ) {
			word = rs.getString("DIC_WRD");
			
			//사전 형태 가공
			word = StringUtil.convertDicWord(word, "Compound2");
			
			// Words that convert to null or empty are skipped and do not count toward rowcount or
			// its progress log every 50000 lines.
			if( word==null || word.isEmpty() ) { continue; }
			
			//-- Rowcount count
			rowcount++;
			if( rowcount % 50000 == 0 ) {
				logger.info("==> rowcount : " + rowcount);
			}
			sb.setLength(0);
			sb.append(word);
			
			bw.write(sb.toString());
			bw.newLine();
			
			// With logging on, each written line is also logged with a running number, such as "1
			// : word".
			if( bLogMakingFile ) {
				sb.insert(0, " : ");
				sb.insert(0, i++);
				logger.debug(sb.toString());			
			}
		}// end while 
		logger.debug("--------------------------------------------------");
		bw.flush();
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	} // end makefile()
	
}

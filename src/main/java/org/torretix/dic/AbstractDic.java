/*
 * Template for writing one dictionary file from a database query. The constructor loads properties
 * and fills in default output paths. It then builds the SQL with buildQuery and lets rewriteQuery
 * edit it. makeDictionaryFile opens the writer, connects, prepares and binds the statement, runs
 * it, and hands the open result set to makeFile, with hooks before and after. The writer,
 * connection, statement and result set are instance fields shared by these steps, and releaseAll
 * closes them together on success or on any failure.
 */
package org.torretix.dic;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.FileUtil;
import org.torretix.util.PropertyLoader;

public abstract class AbstractDic {
	
	// application property
	protected int cluIdxNo;
	protected String outputDirectory;
	protected String outputFileName;

	protected String dicName = "사전";	
	/**
	 * Opened by makeDictionaryFile and closed by releaseAll; subclasses read rs and write to bw
	 * inside makeFile.
	 */
	protected BufferedWriter bw = null;
	protected Connection conn = null;
	protected PreparedStatement pstmt = null;
	protected ResultSet rs = null;
	
	protected String query = null;
	
	/**
	 * Built once by the static block: distinct words for one cluster bound as parameter 1, with a
	 * #DIC_CD_LIST placeholder that must be replaced in rewriteQuery before the statement is
	 * prepared.
	 */
	protected static String DEFAULT_QUERY = null;
	
	/**
	 * When true, subclasses also log each line they write.
	 */
	protected static boolean bLogMakingFile = false;
	public static String TAB = "\t";
	public static String CR = "\n";

	/**
	 * Static, so it is shared by every instance and keeps its words for the life of the JVM,
	 * across every dictionary built in one run.
	 */
	protected static Set<String> setCompoundForValidateDuplication = new HashSet<String>();
	
	final static Logger logger = Logger.getLogger(AbstractDic.class);
	
	static {
		DEFAULT_QUERY = buildDefaultQuery();
	}
	
	
	public static void setLogMakingFile(boolean bLogMakingFile) {
		AbstractDic.bLogMakingFile = bLogMakingFile;
	}

	public AbstractDic(String dicName, int cluIdxNo, String outputDirectory, String outputFileName)
			throws Exception {
		
		try {
			PropertyLoader.loadProp();
		} catch (Exception e) {
			logger.error("[properties 파일]로 부터 설정 중 오류 발생.\n실행 jar와 동일 폴더에 있는 [properties 파일] 내 필수 항목을 확인하세요.\n참고로 [sample-properties directory]에 Jenkis build시 사용한 properties sample이 있습니다.");
			throw e;
		}
		
		this.cluIdxNo = cluIdxNo;
		this.outputDirectory = outputDirectory;
		// A null directory defaults to "c" plus the cluster number, e.g. 7 gives "c7".
		if (outputDirectory == null) {
			this.outputDirectory = "c" + cluIdxNo;
		}
		
		this.outputFileName = outputFileName;
		if (outputFileName == null) {
			// getDefaultFileName, buildQuery and rewriteQuery are called from this constructor.
			// Their subclass overrides run before any subclass field initializer or constructor
			// body, so they may rely only on fields set here or on static state.
			this.outputFileName = getDefaultFileName();
		}
		
		this.dicName = dicName;
		
		logger.warn("■■■ [" + dicName + "] 생성 ■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
		logger.warn("[cluIdxNo] : " + cluIdxNo);
		logger.info("[outputDirectory] : " + this.outputDirectory);
		logger.info("[outputFileName] : " + this.outputFileName);
		
		query = buildQuery();
		
		rewriteQuery();
	}
	
	public void rewriteQuery() {
	}
	
	public abstract String getDefaultFileName();
	
	/**
	 * Steps must run in this order. The three init steps each release everything and throw on
	 * their own failure, so no cleanup is needed here before the first try.
	 */
	public void makeDictionaryFile() throws Exception {

		initWriteFile();
		initDb();
		
		initPrepareStatement();
		
		// Each later stage logs the original exception, releases everything and throws a new
		// Exception naming only the stage; the cause itself appears only in the log.
		try {
			beforeExcecute();
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during beforeExcecute");
		}
		
		try {
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during executeQuery");
		}
		
		try {
			makeFile();
			
		} catch (SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("SQLException");
			
		} catch (IOException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("IOException");
			
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during makeFile");
		}
		
		try {
			afterExcecute();
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during afterExcecute");
		}

		releaseAll();
		
	}
	
	public void beforeExcecute() throws Exception {
	}

	public void afterExcecute() throws Exception {
	}

	public abstract void makeFile() throws SQLException, IOException, Exception;

	protected void initPrepareStatement() throws Exception {
		
		try {
			pstmt = conn.prepareStatement(query);
			// Parameters are cleared before setPrepareStatement binds the subclass's own values.
			pstmt.clearParameters();
			setPrepareStatement();
		} catch (SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("init PrepareStatement Error");
		}
	}
	
	public abstract void setPrepareStatement() throws SQLException;
	
	private void initWriteFile() throws Exception {
		
		// A null writer is treated as a failure to open the output file.
		bw = FileUtil.getWriter(outputDirectory, outputFileName);
		if (bw == null) {
			releaseAll();
			throw new Exception(
					"File Writer is null. outputFileName:" + outputFileName);
		}
		logger.debug("File Writer is opened. outputFileName:"
				+ outputFileName);
	}
	
	private void initDb() throws Exception {
		
		try {
			conn = DBconnection.createDBConnection();
			// createDBConnection reports failure by returning null rather than throwing, so null
			// is turned into an exception here.
			if (conn == null) {
				throw new Exception("Connection is not established.");
			}
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("DB Connection Error");
		}
	}
	
	/**
	 * The readuncommitted table hint lets the query read rows without waiting on other
	 * transactions' locks.
	 */
	private static String buildDefaultQuery() {
		String TAB = "\t";
		String CR = "\n";
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR)
		.append(TAB).append("NULL AS DIC_CD, ")
		.append("DIC_WRD").append(CR)
		.append("FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR)
		.append("WHERE CLU_IDX_NO = ?").append(CR)
		.append("  AND DIC_CD IN (#DIC_CD_LIST)").append(CR)
		.append("ORDER BY DIC_WRD").append(CR)
		;
		
		return sb.toString();
	}
	
	public String buildQuery() {
		
		return new String(DEFAULT_QUERY);
	}
	
	/**
	 * Null fields are skipped by DBconnection.release, so this can be called at any stage, even
	 * before anything was opened.
	 */
	public void releaseAll() {
		logger.debug("releaseAll start...");
		DBconnection.release(conn, pstmt, rs);
		FileUtil.release(bw);
	}
}

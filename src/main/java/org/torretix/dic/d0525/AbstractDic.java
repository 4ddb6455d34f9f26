/*
 * Defines the common workflow for writing one dictionary file from database rows; subclasses
 * supply the file name, the SQL, its parameters and the row formatting. The constructor loads
 * properties, fills in default output paths, then builds and rewrites the query through
 * overridable hooks. makeDictionaryFile opens the writer, connection and statement in a fixed
 * order, runs the query, calls the subclass makeFile over the shared ResultSet and ends with
 * releaseAll. Every failing stage logs the original exception, releases everything opened so far
 * and throws a new Exception that carries only a stage message.
 */
package org.torretix.dic.d0525;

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
	
	protected int cluIdxNo;
	protected String outputDirectory;
	protected String outputFileName;
	protected String dicName = "사전";
	
	/**
	 * Shared by all lifecycle steps: makeDictionaryFile opens them in order, subclasses read rs
	 * and write to bw inside makeFile, and releaseAll closes all of them.
	 */
	protected BufferedWriter bw = null;
	protected Connection conn = null;
	protected PreparedStatement pstmt = null;
	protected ResultSet rs = null;
	
	protected String query = null;
	
	/**
	 * Built once, in the static initializer below; buildQuery hands out a copy so an instance's
	 * rewriteQuery never changes the shared text.
	 */
	protected static String DEFAULT_QUERY = null;
	
	protected static boolean bLogMakingFile = false;
	
	public static void setLogMakingFile(boolean bLogMakingFile) {
		AbstractDic.bLogMakingFile = bLogMakingFile;
	}
	
	public static String TAB = "\t";
	public static String CR = "\n";
	
	/**
	 * Static, so one set spans every subclass and instance in the JVM, and a word stays recorded
	 * across several dictionary builds in the same run.
	 */
	protected static Set<String> setCompoundForValidateDuplication = new HashSet<String>();
	
	static {
		DEFAULT_QUERY = AbstractDic.buildDefaultQuery();
	}
	
	static final Logger logger = Logger.getLogger(AbstractDic.class);
	
	/**
	 * AbstractDic
	 *
	 * @param dicName
	 * @param cluIdxNo
	 * @param outputDirectory
	 * @param outputFileName
	 * @throws Exception
	 */
	public AbstractDic(String dicName, int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		try {
			// Properties must be loaded before buildQuery and rewriteQuery run below, because
			// subclass rewrites read PropertyLoader fields.
			PropertyLoader.loadProp();
		} catch (Exception e) {
			logger.error("[properties 파일]로 부터 설정 중 오류 발생.\n실행 jar와 동일 폴더에 있는 [properties 파일] 내 필수 항목을 확인하세요.\n참고로 [sample-properties directory]에 Jenkis build시 사용한 properties sample이 있습니다.");
			throw e;
		}
		this.cluIdxNo = cluIdxNo;
		this.outputDirectory = outputDirectory;
		if( outputDirectory==null ) {
			// A null directory falls back to "c" plus the cluster number, for example cluIdxNo 7
			// gives "c7".
			this.outputDirectory = "c" + cluIdxNo;
		}
		this.outputFileName = outputFileName;
		if( outputFileName==null ) {
			this.outputFileName = getDefaultFileName();
		}
		this.dicName = dicName;
		logger.warn("■■■ [" + dicName + "] 생성 ■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
		logger.warn("[cluIdxNo] : " + cluIdxNo);
		logger.info("[outputDirectory] : " + this.outputDirectory);
		logger.info("[outputFileName] : " + this.outputFileName);
		
		// These overridable calls run during the superclass constructor, before any subclass
		// constructor body, so overrides may rely only on the fields set above and on static
		// state.
		this.query = this.buildQuery();
		this.rewriteQuery();
	}
	
	/**
	 * query에 몇 가지 항목을 치환한다. (필요시 오버라이드)
	 */
	public void rewriteQuery() {}
	
	/**
	 * 사전 파일명 겟터(상속)
	 */
	public abstract String getDefaultFileName();
	
	/**
	 * 사전을 생성한다.
	 * @throws Exception
	 */
	public void makeDictionaryFile() throws Exception {
		// The writer is opened first and the statement needs the connection, so this order cannot
		// change; each init step releases whatever is already open when it fails.
		this.initWriteFile();
		this.initDb();
		this.initPrepareStatement();
		
		try {
			this.beforeExcecute();
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during beforeExcecute");
		}
		try {
			// The result set is kept in a field so that makeFile in the subclass can iterate it.
			this.rs = this.pstmt.executeQuery();
		} catch (SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during executeQuery");
		}
		try {
			this.makeFile();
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
			this.afterExcecute();
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("Exception during afterExcecute");
		}
		// Runs only after every stage has succeeded; each failure path has already called
		// releaseAll itself.
		this.releaseAll();
	}

	/**
	 * beforeExcecute
	 *
	 * @throws Exception
	 */
	public void beforeExcecute() throws Exception {
	}

	/**
	 * afterExcecute
	 *
	 * @throws Exception
	 */
	public void afterExcecute() throws Exception {
	}
	
	/**
	 * 사전 파일을 생성한다.(상속)
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 */
	public abstract void makeFile() throws SQLException, IOException, Exception;
	
	/**
	 * initPrepareStatement
	 *
	 * @throws Exception
	 */
	protected void initPrepareStatement() throws Exception {
		try {
			// Prepares this.query as it stands after rewriteQuery, so any placeholders not
			// replaced by then are sent as part of the SQL text.
			this.pstmt = this.conn.prepareStatement(this.query);
			this.pstmt.clearParameters();
			this.setPrepareStatement();
		} catch (SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("init PrepareStatement Error");
		}
	}

	/**
	 * setPrepareStatement
	 *
	 * @throws SQLException
	 */
	public abstract void setPrepareStatement() throws SQLException;
	
	/**
	 * 파일쓰기 준비
	 * @throws Exception
	 */
	private void initWriteFile() throws Exception {
		this.bw = FileUtil.getWriter( outputDirectory, outputFileName );
		if( bw==null ) {
			releaseAll();
			throw new Exception("File Writer is null. outputFileName:"+outputFileName);
		}
		logger.debug("File Writer is opened. outputFileName:"+outputFileName);
	}
	
	/**
	 * DB연결
	 * @throws Exception
	 */
	private void initDb() throws Exception {
		try {
			this.conn = DBconnection.createDBConnection();
			// This null check throws inside the try, so the catch below turns it into the same "DB
			// Connection Error" as a failing connect.
			if( this.conn==null ) {
				throw new Exception("Connection is not established.");
			}
		} catch (Exception e) {
			logger.error(e);
			releaseAll();
			throw new Exception("DB Connection Error");
		}
	}
	
	/**
	 * 기본 쿼리 생성
	 *
	 * @return
	 */
	private static String buildDefaultQuery() {
		String TAB = "\t";
		String CR = "\n";
		StringBuffer sb = new StringBuffer();
		// Leaves one JDBC parameter for the cluster number and the text placeholder #DIC_CD_LIST,
		// which a subclass rewriteQuery is expected to replace.
		sb.append("SELECT DISTINCT")
		.append(CR).append(TAB).append("NULL AS DIC_CD, ").append("DIC_WRD")
		.append(CR).append("FROM TB_SRCH_KWD_DIC with(readuncommitted)")
		.append(CR).append("WHERE CLU_IDX_NO = ?")
		.append(CR).append("  AND DIC_CD IN (#DIC_CD_LIST)")
		.append(CR).append("ORDER BY DIC_WRD")
		.append(CR);
		return sb.toString();
	}
	
	/**
	 * 기본 쿼리를 반환한다. (사전마다 쿼리를 재정의 필요시 오버라이드)
	 * @return
	 */
	public String buildQuery() {
		return new String(DEFAULT_QUERY);
	}
	
	/**
	 * 모든 열린 항목을 닫는다(DB, File)
	 */
	public void releaseAll() {
		logger.debug("releaseAll start...");
		// Called from many failure paths, including before a connection or statement exists, so
		// some of these fields may still be null here.
		DBconnection.release(this.conn, this.pstmt, this.rs);
		FileUtil.release(this.bw);
	}

	
}

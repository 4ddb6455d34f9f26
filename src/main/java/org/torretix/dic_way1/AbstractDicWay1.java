package org.torretix.dic_way1;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.FileUtil;
import org.torretix.util.PropertyLoader;

/**
 * Template for building one dictionary file. Subclasses give the default file name and makeFile.
 * This class opens the writer, runs the hooks in order and releases the writer.
 */
public abstract class AbstractDicWay1 {	
	
	/** CLU1 index No. */
	protected int cluIdxNo;
	/** 출력 파일 디렉토리 */
	protected String outputDirectory;
	/** 출력 파일명 */
	protected String outputFileName;
	/** 입력 파일 디렉토리 */
	protected String inputDirectory;

	
	/** 읽기 파일. */
	protected BufferedReader br = null;
	/** 쓰기 파일. */
	protected BufferedWriter bw = null;
	
	/** 파일 여는 방식. */
	protected boolean bAppendFile = false;
	
	/** 사전화일을 만드는 과정을 로깅할지 여부 */
	protected static boolean bLogMakingFile = false;

	/** TAB */
	public static String TAB = "\t";
	/** CR */
	public static String CR = "\n";


	
	/** 로거 */
	static final Logger logger = Logger.getLogger(AbstractDicWay1.class);
	
	/**
	 * 생성자.
	 * 
	 * @throws Exception
	 */
	public AbstractDicWay1(int cluIdxNo, String outputDirectory, String outputFileName) 
			throws Exception {				
		// 프로퍼티 화일 로딩.
		PropertyLoader.loadProp(isWindows());
		
		// cluIdxNo.
		this.cluIdxNo = cluIdxNo;
		
		// outputDirectory.
		this.outputDirectory = outputDirectory;
		if (outputDirectory == null) {
			// With no directory given, the name comes from the index, e.g. cluIdxNo 3 gives "c3".
			this.outputDirectory = "c" + cluIdxNo;
		}
		
		// outputFileName.
		this.outputFileName = outputFileName;
		if (outputFileName == null) {
			this.outputFileName = getDefaultFileName();
		}		
		
		// inputDirectory.
		this.inputDirectory = PropertyLoader.directoryFiles;
		// The input directory comes from the property file loaded above, so loadProp must run
		// before this line.
		assert (this.inputDirectory != null);
		
		logger.info("[cluIdxNo] : " + cluIdxNo);
		logger.info("[outputDirectory] : " + this.outputDirectory);
		logger.info("[outputFileName] : " + this.outputFileName);
	}
	
	/**
	 * 윈도우 여부.
	 * 
	 * @return true: Windows, false: Others
	 */
	public boolean isWindows() {
		String os = System.getProperty("os.name");
		logger.info("os: " + os);
		// Matches on the prefix of the os.name property, so any Windows edition counts.
		if (os.startsWith("Windows")) {//윈도우		
			return true;
		}		
		return false;
	}
	
	
	/**
	 * 사전화일을 만드는 과정을 로깅할지 여부
	 * @param bLogMakingFile - true: 로깅함, false: 안함
	 */
	public static void setLogMakingFile(boolean bLogMakingFile) {
		AbstractDicWay1.bLogMakingFile = bLogMakingFile;
	}
	
	/**
	 * 기본 파일명.
	 */
	public abstract String getDefaultFileName();	
	
	/**
	 * 사전화일을 생성한다.
	 * 
	 * @throws Exception
	 */
	public void makeDictionaryFile() throws Exception {
		// 쓰기파일 초기화.
		initWriteFile();
				
		// 시작전 처리.
		beforeExcecute();
				
		// 파일 생성.
		try {			
			// Any failure here releases the writer and is rethrown as a plain Exception that
			// carries only the category name. The original cause appears only in the log.
			makeFile();
		} 
		catch (SQLException e) {
			logger.error(e);
			releaseAll(); // 전체 리소스를 해제한다.			
			throw new Exception("SQLException");
		} 
		catch (IOException e) {
			logger.error(e);
			releaseAll(); // 전체 리소스를 해제한다.				
			throw new Exception("IOException");
		} 	
		catch (Exception e) {
			logger.error(e);
			releaseAll(); // 전체 리소스를 해제한다.			
			throw new Exception("Exception");
		}
		
		// 종료후 처리.
		afterExcecute();
		
		// 전체 리소스를 해제한다.
		releaseAll();
	}
	
	
	/**
	 * 시작전 처리.
	 * 
	 * @throws Exception
	 */
	public void beforeExcecute() throws Exception {
		// 하위에서 purpose에 따라 구현하라.		
	}
	
	/**
	 * 종료후 처리.
	 * 
	 * @throws Exception
	 */
	public void afterExcecute() throws Exception {
		// 하위에서 purpose에 따라 구현하라.		
	}
	
	/**
	 * 사전 파일 생성.
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception 
	 */
	public abstract void makeFile()
		throws SQLException, IOException, Exception;	
	
	/**
	 * 쓰기파일 초기화.
	 * @throws Exception
	 */
	private void initWriteFile() throws Exception {
		
		// 사전파일(Open new file or append file to user dictionary.)
		bw = FileUtil.getWriter(this.outputDirectory, this.outputFileName, this.bAppendFile);
		// The writer must exist before beforeExcecute and makeFile run, since subclasses write to
		// bw directly.
		if (bw == null) {
			releaseAll(); // 전체 리소스를 해제한다.		
			throw new Exception("File Writer is null. outputFileName:" + this.outputFileName);
		}		
		logger.debug("File Writer is opened. outputFileName:" + this.outputFileName);
	}

	/**
	 * 읽기 파일 초기화.
	 * @throws Exception
	 */
	protected void initReadFile(String dicFile) throws Exception {
		// 읽기 파일이 오픈되었다면, 이전 파일은 해제한다.
		FileUtil.release(br);
		
		// A reader left open from the previous input file was released just above, so at most one
		// reader is held at a time.
		br = FileUtil.getReader(this.inputDirectory, dicFile);
		if (br == null) {
			releaseAll(); // 전체 리소스를 해제한다.		
			throw new Exception("File Reader is null. dicFile:" + dicFile);
		}		
		logger.debug("File Reader is opened. dicFile:" + dicFile);
	}
	
	
	
	/**
	 * 전체 리소스를 해제한다.
	 */
	public void releaseAll() {

		logger.debug("releaseAll start...");
	
		// The writer and the last reader are released here; initReadFile releases the earlier ones.
		FileUtil.release(bw);		
		FileUtil.release(br);
	}	
}

package org.torretix.dic_way1;

import java.io.IOException;
import java.sql.SQLException;

import org.torretix.dic.DicUserDic;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

/**
 * 일반(명사어)사전화일 생성 클래스.
 */
public class DicUserDicWay1 extends AbstractDicWay1 {
	
	/** 기본파일명 */
	private static String FILE_NAME = "nng-way1.csv";
	
	/** 사전화일들 */
	private String[] dicFiles = null;
	
	/**
	 * 생성자.
	 *
	 * @throws Exception
	 */
	public DicUserDicWay1(int cluIdxNo, String outputDirectory, String outputFileName) 
			throws Exception {

		super(cluIdxNo, outputDirectory, outputFileName);
		
		String fileUserdic = PropertyLoader.fileUserdic;
		assert(fileUserdic != null);
		// Input file names come from the fileUserdic property, split on commas and read in order
		// into one output file.
		dicFiles = fileUserdic.split(",");

	}
	
	/**
	 * 기본 파일명.
	 */
	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}

	
	/**
	 * 사전 파일 생성.
	 * 
	 * @throws SQLException
	 * @throws IOException
	 */
	@Override
	public void makeFile() throws SQLException, IOException, Exception {

		int totrowcount = 0;
		String word = null;
		String diccd = null;

		// 단어(user dictionary), word 만들고.
		String dicWord = null;
		int i = 1;
		// 사전파일 생성.
		StringBuffer sb = new StringBuffer();
		String line = null;
		
		// 사전화일.
		for(String dicFile : dicFiles) {	
			int rowcount = 0;
			
			// 사전파일.
			initReadFile(dicFile);
			
			logger.debug("-- File : " + dicFile 
					+ "------------------------------------------------");
			
			while ((line = br.readLine()) != null) {
				
				// 라인이 null이거나 length가 0이면 무시.
				if (line == null || line.length() == 0) {
					continue;
				}
				
				// The whole line is the word. Lines that convertDicWord turns into null or empty
				// are skipped and not counted.
				word = line;
				word = StringUtil.convertDicWord(word);
				if (word == null || word.isEmpty()) {
					continue;
				}
			
				// diccd is never assigned here, so buildWord always receives null for it.
				dicWord = DicUserDic.buildWord(diccd, word);  
				
				rowcount++;
				// Progress is logged every 50,000 written rows of each file.
				if ((rowcount % 50000) == 0) {
					logger.info("==> rowcount : " + rowcount);
				}
				
				// display
				sb.setLength(0);
				sb.append(dicWord);
				bw.write(sb.toString()); // TODO: printf stye(formated).
				bw.newLine();
				if (AbstractDicWay1.bLogMakingFile) { // -- log
					sb.insert(0, " : ");
					sb.insert(0, i++);
					logger.debug(sb.toString());
				}
			} // After read a line until end of file.
			
			// rowcount starts at zero for each file, and totrowcount sums them for the final log.
			totrowcount += rowcount; // 누적.				
			logger.info("");
			logger.info("==> rowcount : " + rowcount);
			logger.info("");
			logger.debug("-- File : " + dicFile 
					+ "------------------------------------------------");
		} // for.
	
		// Flush write file.
		bw.flush();
		logger.info("");
		logger.info("====> totrowcount : " + totrowcount);
		logger.info("");		
	}

}

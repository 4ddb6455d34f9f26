package org.torretix.dic_way1;

import java.io.IOException;
import java.sql.SQLException;

import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;

/**
 * 유의어 사전화일 생성 클래스.
 * <pre>
 * 형식 : 
 * 	단어 => 단어
 * </pre>
 */
public class DicSynonymWay1 extends AbstractDicWay1 {
	
	/** 기본파일명 */
	private static String FILE_NAME = "synonym-way1.txt";
	/** 복합어사전 화일들 */
	private String[] dicFiles = null;
	
	/**
	 * 생성자.
	 *
	 * @throws Exception
	 */
	public DicSynonymWay1(int cluIdxNo, String outputDirectory, String outputFileName) 
			throws Exception {

		super(cluIdxNo, outputDirectory, outputFileName);
		
		// Reads the same compound input files as DicCompoundWay1.
		String fileCompound = PropertyLoader.fileCompound;
		assert(fileCompound != null);
		dicFiles = fileCompound.split(",");
		
		logger.debug("dicFiles ==>" + dicFiles);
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

		// 단어(user dictionary), word 만들고.
		String dicWord = null;
		int i = 1;
		// 사전파일 생성.
		StringBuffer sb = new StringBuffer();
		String line = null;
		// line split.
		String[] words = null;
				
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
				
				words = line.split(",");
				// TODO: 엑셀안에 ','가 포함된 단어가 없도록 수정해 주어야 함.
				
				assert(words.length > 1);
				
				
				// Only the first comma field is used and the rest of the line is ignored.
				dicWord = words[0];
				
				// Every non-empty line is counted and written, with no validation or duplicate
				// check.
				rowcount++;			
				
				// display
				// 단어 => 단어
				sb.setLength(0);
				// Each output line maps the word to itself, e.g. "abc => abc".
				sb.append(dicWord).append(" => ").append(dicWord);
				bw.write(sb.toString()); // TODO: printf stye(formated).
				bw.newLine();
				if (AbstractDicWay1.bLogMakingFile) { // -- log
					sb.insert(0, " : ");
					sb.insert(0, i++);
					logger.debug(sb.toString());
				}
			} // After read a line until end of file.
			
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

	/**
	 * 복합어 만들기.
	 * 
	 * @param diccd
	 * @param line dictionary word.
	 * @return 복합어 정보((새)단어,IN_TYPE,불용어여부,빈도(기본값),품사번호(8:고유명사),고유명사여부,유성음으로끝남여부,입력형태
	 * 					출력형태,형태소,복합어표현식)
	 */
	public static String buildCompound(String diccd, String line) throws Exception {
		
		// makeFile does not call this method. Unlike DicCompoundWay1.buildCompound, it uses fields
		// as read, without convertDicWord, and does not refuse empty parts.
		String[] words = line.split(",");
		// TODO: 엑셀안에 ','가 포함된 단어가 없도록 수정해 주어야 함.
		
		assert(words.length > 1);
		
		String word = words[0]; // 사전화일의 단어.
		if ("/".equals(word) || word.contains("/") || word.contains("+")) {
			logger.warn("* expression surface : [" + word  
					+ "] 표현식의 표층형에 처리불가 문자 포함됨."
					+ " * line : " + line);
			return null;
		}
		
		// 종성 유무(hasLast)
		String hasLast = "F";
		if (HangulUtil.hasLastElement(word)) {
			hasLast = "T";
		}		
		
		// 복합어 정보.
		String posIdCompound = "Preanalysis"; // 미분석.
		// 표현식 표층형.
		String expSurface = null; 
		StringBuffer sbExp = new StringBuffer();		
		for (int i=1; i < words.length; i++) {						
			expSurface = words[i];
			if ("/".equals(expSurface)|| expSurface.contains("/") || expSurface.contains("+")) {
				logger.warn("* expression surface : [" + expSurface  
						+ "] 표현식의 표층형에 처리불가 문자 포함됨."
						+ " * word: " + word + ", line: " + line);
				return null;
			}
			// 복합어의 표현식. // 단일어.			
			if (i != 1) {
				sbExp.append("+");
			}
			// RTT: 표층형/한글
			// NIA: 표층형/원형태/품사
			// 고정.
			sbExp.append(words[i]) // 표현식 표층형.
				.append("/") // FS.
				.append("NNG") // 원형태(품사 고정.)
				.append("/") // FS.
				.append("*"); // 품사.			
		}
		// EIE(표현식)에 원문형은 표층형임.(원문형 != 원작형)
		// 복합어,또는, 단일어(i.e:고성군)인 경우 넣어 주어야 한다.(isSingleWord()===true일때)
		if (posIdCompound.equals("Preanalysis")) { // 미분석.
			// 단일어.
			sbExp.append("+") 
				.append(words[0]) // 원문형,(원작형: 없음)
				.append("/") // FS.
				.append("NNG") // 원형태(품사 고정.)
				.append("/") // FS.
				.append("*"); // 품사.			
		}
		
		String compoundExpression = sbExp.toString();	
		
		// 빈도값.
		String cost = PropertyLoader.getCostCompound(diccd);
		// RTT: (새)단어,IN_TYPE,불용어여부,빈도(기본값),품사번호(8:고유명사),고유명사여부,유성음으로끝남여부,입력형태(표현식의 표층형)
		// 		출력형태(입력형태),형태소,복합어표현식
		// NIA: (새)단어,IN_TYPE,불용어여부,빈도(기본값),품사번호(8:고유명사),종성,유성음으로끝남여부,입력형태(표현식의 표층형)
		// 		출력형태(입력형태),형태소,복합어표현식 => 뒤에 두개는 *.
		StringBuffer sb = new StringBuffer();
		// The row layout is the same twelve fields as DicCompoundWay1: word, empty, empty, cost,
		// NNG, *, hasLast, word, Preanalysis, *, *, and then the expression.
		sb.append(word)		// *** 단어 = 표층형(사전화일의 단어).
			.append(",") // CSV 필드 분할자. - RTT(고유명사):",고유명사,*,*,*,*,LGP," / NIA(고유명사,종성,한글):",고유명사,*,*,*,"
			.append("") // 불용어여부.
			.append(",") // CSV 필드 분할자.
			.append("")
			.append(",") // CSV 필드 분할자.
			.append(cost) // 빈도값.
			.append(",") // CSV 필드 분할자.
			.append("NNG") // *** 품사번호(8:고유명사)
			.append(",") // CSV 필드 분할자.
			.append("*") // 고유명사여부(*). // * - RTT, NNP - NIA.
			.append(",") // CSV 필드 분할자.
			.append(hasLast) // "F" - RTT.
			.append(",") // CSV 필드 분할자.
			.append(word) // **** 입력형태(단어).
			.append(",") // CSV 필드 분할자.
			.append(posIdCompound) // **** 출력형태(단어).
			.append(",") // CSV 필드 분할자.
			.append("*") // 복합어표현식 => ","을 때야 함.
			.append(",") // CSV 필드 분할자.
			.append("*")
			.append(",") // CSV 필드 분할자.
			.append(compoundExpression);
		
		return sb.toString();
	}
}

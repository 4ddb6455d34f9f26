/*
 * Turns keyword dictionary rows for one cluster into 12-field comma-separated compound dictionary
 * rows and writes them one per line. makeFile reads each row from the inherited result set and
 * passes the word line to buildCompound. buildCompound splits the line into a head word and its
 * parts, normalizes the head and gets the '+'-joined expression from getCompoundExpression.
 * validateCompound then checks the shape of the finished row before it is written. The one-word
 * counter, its buffer and the MeCab objects are static and shared by all instances;
 * getCompoundExpressionFromMecab is a separate path that makeFile does not call.
 */
package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.chasen.mecab.Lattice;
import org.chasen.mecab.Model;
import org.chasen.mecab.Node;
import org.chasen.mecab.Tagger;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicCoumpound_0515 extends AbstractDic {

	/**
	 * Shared by every instance and null until the first getCompoundExpressionFromMecab call
	 * creates all three together, so a null tagger stands for all of them.
	 */
	private static Model model = null;
	private static Tagger tagger = null;
	private static Lattice lattice = null;
	
	static final String dicName = "사용자복합어사전";
	private static String FILE_NAME = "compound.csv";
	

	static final Logger logger = Logger.getLogger(DicCoumpound_0515.class);

	/**
	 * Count and list of head words from two-field lines, meaning a head with a single part; both
	 * are static and are never reset in this class.
	 */
	private static int onewordCount = 0;
	private static StringBuffer onewordSb = new StringBuffer();

	public DicCoumpound_0515(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery(){

		StringBuffer sb = new StringBuffer();
		
		// The first SELECT takes every L1 row. The second takes L2 rows whose word is not present
		// under the except-list codes. UNION also drops duplicate (DIC_CD, DIC_WRD) pairs, and the
		// result is ordered by word.
		sb.append("SELECT DISTINCT").append(CR);
		sb.append("  DIC_CD, DIC_WRD").append(CR);
		sb.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR);
		sb.append("WHERE 2=2").append(CR);
		sb.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR);
		sb.append(CR);
		sb.append("UNION").append(CR);
		sb.append(CR);
		sb.append("SELECT ").append(CR);
		sb.append("  DIC_CD, DIC_WRD").append(CR);
		sb.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR);
		sb.append("WHERE 2=2").append(CR);
		sb.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR);
		sb.append("  AND DIC_WRD NOT IN (").append(CR);
		sb.append("    SELECT ").append(CR);
		sb.append("      DIC_WRD").append(CR);
		sb.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
		sb.append("    WHERE 1=1").append(CR);
		sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
		sb.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR);
		sb.append("      AND DIC_WRD IS NOT NULL").append(CR);
		sb.append("    )").append(CR);
		sb.append(CR);
		sb.append("ORDER BY DIC_WRD").append(CR);
		
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}
	@Override
	public void rewriteQuery(){
		// The placeholders are replaced as plain text, so each property value goes into the SQL
		// unchanged and must be a code list that is valid inside IN (...).
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdCompoundL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdCompoundL2);

		// An L2 word is dropped when it already exists under either the L1 compound codes or the
		// L1 user dictionary codes.
		String exceptList = PropertyLoader.diccdCompoundL1 + "," + PropertyLoader.diccdUserdicL1;
		query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
		logger.debug("query ==>\n"+query);
	}
	@Override
	public String getDefaultFileName(){
		return FILE_NAME;
	}
	/**
	 * Nothing is bound here because rewriteQuery writes the cluster number straight into the SQL.
	 */
	@Override
	public void setPrepareStatement() throws SQLException {

	}
	
	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		int rowcount = 0;
		
		String word = null;
		String diccd = null;
		String dicWord = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();

		logger.debug("--------------------------------------------------");
		// rs and bw are inherited from AbstractDic; each row yields at most one output line.
		while (rs.next()){

			diccd = rs.getString("DIC_CD");
			word = rs.getString("DIC_WRD");

			// Null or empty words are skipped without a warning and are not counted.
			if(word != null && !word.isEmpty()){

				dicWord = buildCompound(diccd, word);
				
				if(dicWord == null){
					// 제외 사유는 buildCompound에서 warn으로 출력됨.
					continue;
				}

				// 생성된 행의 형식 검증.
				boolean bValid = validateCompound(dicWord);
				if(!bValid) continue;
				
				// rowcount counts only the rows actually written, and progress is logged every
				// 50,000 rows.
				rowcount++;
				if(rowcount % 50000 == 0) logger.info("==> rowcount : " + rowcount);
				
				sb.setLength(0);
				sb.append(dicWord);
				bw.write(sb.toString());
				bw.newLine();
				
				// The "n : " prefix is added only after the row has been written, so it appears in
				// the log but never in the file; n counts written rows starting from 1.
				if(bLogMakingFile){
					sb.insert(0, " : ");
					sb.insert(0, i++);
					logger.debug(sb.toString());
				}
			}
		}

		logger.debug("--------------------------------------------------");
		// bw is flushed here but not closed.
		bw.flush();

		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}
	
	/**
	 * buildCompound
	 * 
	 * 복합어사전 행 생성
	 * 
	 * @param diccd
	 * @param line
	 * @return
	 */
	public static String buildCompound(String diccd, String line) throws Exception{
		/*
		 line은 단어1,단어2... 형식으로 되어있다.
		 단어1은 복합어 단어이며, 단어2부터는 복합어 표현식을 구성하는 단어이다.
		 단어1만 있는 경우는 복합어 형태가 아니므로 제외한다.
		*/
		
		String[] words = line.split(",");
		// With assertions enabled a single-field line stops here with AssertionError; otherwise
		// the next branch returns null for it.
		assert(words.length > 1);
		String word = words[0];
		
		// * 단일 단어를 복합어로 등록하려고 해서 제외하는 경우
		if(words.length == 1) {
			
			logger.warn("* 복합어 단어 : [" + word +"] 해당 단어가 단일 단어임. 복합어 형태가 아님. * line : " + line + "(" + diccd + ")");
			return null;
		}else if(words.length == 2){
			onewordCount++;
			onewordSb.append(word).append(CR);
			logger.warn("* 복합어 단어 : [" + word +"] 해당 단어가 단일 단어임(" + onewordCount +"). 복합어 형태가 아님. * line : " + line + "(" + diccd + ")");
		}

		// The head word is normalized in "Compound" mode, and a null or empty result rejects the
		// line.
		word = StringUtil.convertDicWord(word, "Compound");
		
		if(word == null || word.isEmpty()){								// 복합어 단어가 없음.
			logger.warn("\t[line] : " + line);
			return null;
		}
			
		// '/'는 표현식 구분자이므로 표층형에 사용하지 않는다.
		if("/".equals(word) || word.contains("/") || word.contains("+")) {
			// '+' separates expression tokens and '/' separates a token's fields, so a head word
			// containing either would break the row's parsing in validateCompound.
			logger.warn("* expression surface : [" + word +"] 표현식의 표층형에 처리불가 문자 포함됨. * line : " + line);
			return null;
		}
		
		// lastElement 여부 구분
		String hasLast = "F";
		// hasLast becomes field 7 of the row and can only be "T" or "F".
		if(HangulUtil.hasLastElement(word)) hasLast = "T";
		
		// 복합어 표현식 생성. 
		String compoundExpression = getCompoundExpression(line, word, words);
		if(compoundExpression == null) return null;

		// 중복 복합어 체크
		if(setCompoundForValidateDuplication.contains(word)){
			logger.warn(" ==> (중복된 복합어) ===> " + word);
		}
		// A duplicate head word only causes a warning; the row is still returned, so the file can
		// contain the same word more than once. The set is inherited and reached statically, so it
		// spans all instances.
		setCompoundForValidateDuplication.add(word);

		// The cost depends on the row's dictionary code, and the compound type comes from a global
		// property.
		String cost = PropertyLoader.getCostCompound(diccd);
        String posIdCompound = PropertyLoader.compoundPosType;
		
		StringBuffer sb = new StringBuffer();
		sb.append(word).append(",")										//	복합어 단어
		.append("").append(",")											//	좌문맥아이디
		.append("").append(",")											//	우문맥아이디
		.append(cost).append(",")										//	비용
		.append("NNG").append(",")										//	품사구분(1)
		.append("*,")													//	품사구분(2)
		.append(hasLast).append(",")									//	받침여부		-> T / F
		.append(word).append(",")										//	표현형
		.append(posIdCompound).append(",")								//	복합어 타입
		.append("*,")
		.append("*,")
		.append(compoundExpression);									//	복합어 표현식
		
		return  sb.toString();
	}


	/**
	 * getCompoundExpression
	 * 
	 * 복합어 표현식 생성
	 * 
	 * @param line
	 * @param word
	 * @param words
	 * @return
	 */
	public static String getCompoundExpression(String line, String word, String[] words) throws Exception{

		// Each part is normalized in "CompoundExpression" mode. A single empty part, or one
		// containing '/' or '+', makes the whole line return null rather than a partial
		// expression.
		StringBuffer sbExp = new StringBuffer();
		/*
		 * 복합어 표현식, 예)
		 * 복합어 단어: AB
		 * 복합어 표현식: A/NNG/*+B/NNG/*
		 */
		String posIdCompound = PropertyLoader.compoundPosType;
		String expSurface = null;
		
		
		// The loop starts at 1 because index 0 holds the head word itself.
		for(int i = 1; i < words.length; i++) {
			
			expSurface = words[i];
			expSurface = StringUtil.convertDicWord(expSurface, "CompoundExpression");
			
			if(expSurface == null || expSurface.isEmpty()){
				logger.warn("* expression surface : [" + word + "] 표현식의 표층형이 없음. * line : " + line);
				return null;
			}
			
			if("/".equals(expSurface) || expSurface.contains("/") || expSurface.contains("+")) {
				logger.warn("* expression surface : [" + expSurface + "] 표현식의 표층형에 처리불가 문자 포함됨. * word: " + word + ", line: " + line);
				return null;
			}
			
				if(i != 1)	sbExp.append("+");
				sbExp.append(expSurface).append("/").append("NNG").append("/").append("*");
		}

		if (posIdCompound.equals("Preanalysis") && PropertyLoader.needAddCompoundWordSelf) {
			// * 복합어 단어 : 자신을 복합어 표현식에 포함시키는 경우
			sbExp.append( "+" ).append( word ).append("/").append("NNG").append("/").append("*");
		}

		return sbExp.toString();
	}
	
	/**
	 * Uses the static tagger and lattice, created on the first call.
	 */
	public static String getCompoundExpressionFromMecab(String word) {
		Node node = null;
		// The first call loads the native MeCab library and builds the model, tagger and lattice,
		// which later calls then reuse.
		if(tagger == null) {
			System.loadLibrary("MeCab");
			model = new Model();
			tagger = model.createTagger();
			lattice = model.createLattice();
		}
		
		
		logger.debug("▶ getCompoundExpression2() parse: [" + tagger.parse(word) + "]");
		
		// The shared lattice is cleared before each sentence, and the method returns null if
		// parsing fails.
		lattice.clear();
		lattice.set_sentence(word);

		boolean bSuccess = tagger.parse(lattice);
		if(!bSuccess) return null;

		node = lattice.bos_node();
		
		String surface = null;
		String feature = null;
		short latticeCharType = 0;

		String[] features = null;
		
		String sLattice = null;
		String latticeClass = null;
		String[] latticeClasses = null;
		String latticeMeaning = null;
		String[] latticeMeanings = null;
		String latticePronounce = null;
		String latticeType = null;
		String latticeCompoundExpression = null;

		StringBuffer sb = new StringBuffer();
		int i = 0;
		// The walk goes from the BOS node through getNext until it reaches null, and only nodes
		// whose char type is above 0 are used.
		for (; null != node; node = node.getNext()) {

			surface = node.getSurface();
			feature = node.getFeature();
			latticeCharType = node.getChar_type();
			
			logger.debug("* [word] : [" + word +"] " + i++ +" ->  [surface] : [" + surface + "] [feature] : " + feature + " [char type] : " + latticeCharType);
			
			if(latticeCharType > 0){
				sLattice = surface;
				// The feature must have at least eight comma-separated fields, because fields 0,
				// 1, 3, 4 and 7 are read without a length check.
				features = feature.split(",");
				latticeClass = features[0];
				latticeMeaning = features[1];
				latticePronounce = features[3];
				latticeType = features[4];
				latticeCompoundExpression = features[7];
				

				// surface 값이 비어 있으면 features[3] 값을 사용.
				if(sLattice == null || sLattice.isEmpty()) sLattice = latticePronounce;
				if(sLattice != null && !sLattice.isEmpty()){
					sLattice = StringUtil.convertDicWord(sLattice, "CompoundExpression");
					// Nodes whose normalized surface fails DicValidate.validateLattice against the
					// input word add nothing to the result.
					if(DicValidate.validateLattice(sLattice, word)){
						// 여러 값으로 나오는 경우 첫번째 값만 사용.
						latticeClasses = latticeClass.split("\\+");
						if(latticeClasses.length != 1){
							latticeClass = latticeClasses[0];
						}
						latticeMeanings = latticeMeaning.split("/");
						if(latticeMeanings.length != 1){
							latticeMeaning = latticeMeanings[0];
						}
						if(sb.length()!=0) sb.append("+");
						
						// Compound, Inspect, Preanalysis 타입은 사전의 표현식을 그대로 사용.
						if("Compound".equals(latticeType) || "Inspect".equals(latticeType) || "Preanalysis".equals(latticeType)){
							sb.append(latticeCompoundExpression);
						}else{
							sb.append(sLattice).append("/").append(latticeClass).append("/").append(latticeMeaning);
						}
					}
				}else{
					logger.warn("* [word] : [" + word +"] " + i++ +"th. there is no lattice.");
				}
			}
		}
		
		// The result is an empty string when no node passes, and null only when parsing fails.
		return sb.toString();
	}
	

	// 생성된 행이 12개 필드이고, 복합어 표현식의 각 토큰이 1개 또는 3개 항목('/' 구분)인지 검증.
	public static boolean validateCompound(String line){
		
		final int IDX_POS_ID = 4;
		final int IDX_EXP = 11;

		// String.split drops trailing empty fields, so a row whose expression is empty splits into
		// 11 fields and fails the check.
		String[] features = line.split(",");
		
		if(features.length != IDX_EXP + 1) {
			logger.error("comma(features) Length != 12. line:" + line);
			return false;
		}
		
		String expression = features[IDX_EXP];
		String[] tokens = expression.split("\\+");
		if(tokens.length > 1){ // 2개 이상의 토큰이 있는 경우.
			for(String token:tokens){
				String[] datas = token.split("/");
				if(datas.length == 1 || datas.length == 3) {
					// 정상.
				}else{
					logger.error("expression token["+token+"] length != 3. use mecab-ko-dic 2.0.0. [line]:" + line);
					return false;
				}
			}
		}
			
		return true;
	}
}

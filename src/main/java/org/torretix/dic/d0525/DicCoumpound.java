package org.torretix.dic.d0525;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.chasen.mecab.Lattice;
import org.chasen.mecab.Model;
import org.chasen.mecab.Node;
import org.chasen.mecab.Tagger;
import org.torretix.dic.DicValidate;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

/**
 * 사용자복합어사전
 */
public class DicCoumpound extends AbstractDic {
	
	/**
	 * Null until the first call of getCompoundExpressionFromMecab, which creates them.
	 */
	private static Model model;
	/**
	 * Static and shared across calls; all three are created together on the first analysis, so a
	 * null tagger means none of them exist yet.
	 */
	private static Tagger tagger;
	private static Lattice lattice;
	
	static {
		model = null;
		tagger = null;
		lattice = null;
	}
	
	final static String dicName = "사용자복합어사전";
	private static String FILE_NAME = "compound.csv";
	final static Logger	logger = Logger.getLogger(DicCoumpound.class);
	
	/**
	 * Count and list of rows whose part list had no comma; static, so they accumulate over every
	 * instance in the JVM.
	 */
	private static int onewordCount = 0;
	private static StringBuffer onewordSb = new StringBuffer();
	
	/**
	 * Collects the raw DIC_WRD of every line written by makeFile, before convertDicWord changes
	 * it.
	 */
	protected static Set<String> setCompound = new HashSet<String>();
	
	public DicCoumpound(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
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
		// The first branch takes all L1 rows. The second takes L2 rows whose word is absent from
		// both tables under the exception codes, so an L1 entry overrides an L2 entry. UNION then
		// removes duplicate rows.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR)
		.append("  DIC_CD, DIC_WRD, DIC_WRD2").append(CR)
		.append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)").append(CR)
		.append("WHERE 2=2").append(CR)
		.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
		.append(CR)
		.append("UNION").append(CR)
		.append(CR)
		.append("SELECT ").append(CR)
		.append("  DIC_CD, DIC_WRD, DIC_WRD2").append(CR)
		.append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)").append(CR)
		.append("WHERE 2=2").append(CR)
		.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR)
		.append("  AND DIC_WRD NOT IN (").append(CR)
		.append("    SELECT ").append(CR)
		.append("      DIC_WRD").append(CR)
		.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR)
		.append("    WHERE 1=1").append(CR)
		.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
		.append("      AND DIC_WRD IS NOT NULL").append(CR)
		.append("    )").append(CR)
		.append("  AND DIC_WRD NOT IN (").append(CR)
		.append("    SELECT ").append(CR)
		.append("      DIC_WRD").append(CR)
		.append("    FROM TB_SRCH_KWD_DIC2 with(readuncommitted)").append(CR)
		.append("    WHERE 1=1").append(CR)
		.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
		.append("      AND DIC_WRD IS NOT NULL").append(CR)
		.append("    )").append(CR)
		.append(CR)
		.append("ORDER BY DIC_WRD")
		.append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		return sb.toString();
	}
	
	/** 
	 * 쿼리를 재작성한다.
	 * 
	 * @see org.torretix.dic.d0525.AbstractDic#rewriteQuery()
	 */
	@Override
	public void rewriteQuery() {
		// Values are inserted into the SQL text rather than bound, which is why
		// setPrepareStatement binds nothing.
		this.query = this.query.replace( "#CLU_IDX_NO" , String.valueOf(this.cluIdxNo) );
		this.query = this.query.replace( "#DIC_CD_LIST_L1" , PropertyLoader.diccdCompoundL1 );
		this.query = this.query.replace( "#DIC_CD_LIST_L2" , PropertyLoader.diccdCompoundL2 );
		
		// For example, L1 compound codes "A,B" and L1 user-dictionary codes "C" give the exception
		// list "A,B,C".
		String exceptList = PropertyLoader.diccdCompoundL1 + "," + PropertyLoader.diccdUserdicL1;
		this.query = this.query.replace( "#DIC_CD_EXCEPT_LIST" , exceptList );
		logger.debug("query ==>\n" + this.query);
	}

	/** 
	 * 기본파일명 반환한다.
	 * 
	 * @see org.torretix.dic.d0525.AbstractDic#getDefaultFileName()
	 */
	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}

	/** 
	 * prepareStatement에 변수를 지정한다. 
	 * 
	 * @see org.torretix.dic.d0525.AbstractDic#setPrepareStatement()
	 */
	@Override
	public void setPrepareStatement() throws SQLException {
		/* 지정할 변수 없음 */
	}

	/** 
	 * 사전파일을 생성한다.
	 * 
	 * @see org.torretix.dic.d0525.AbstractDic#makeFile()
	 */
	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		int		rowcount= 0;
		String 	word 	= null;
		String 	word2 	= null;
		String diccd = null;
		String 	dicWord =null;
		
		boolean bValid 	= false;
		int 	i 		= 1;
		StringBuffer sb = new StringBuffer();

		logger.debug("--------------------------------------------------");
		while( rs.next() ) {
			diccd = rs.getString("DIC_CD");
			word = rs.getString("DIC_WRD");
			word2= rs.getString("DIC_WRD2");
			
			// Rows with no word are dropped before any other processing, so they do not count
			// toward rowcount.
			if( word==null || word.isEmpty() ) {
				continue;
			}
			
			/* 사전단어 빌드 */
			dicWord	= DicCoumpound.buildCompound( diccd, word, word2 );
			if( dicWord==null ) {
				continue;
			}
			
			/* 사전단어 Validate */
			bValid = DicCoumpound.validateCompound(dicWord);
			if( !bValid ) {
				continue;
			}
			
			// Counts only lines that passed both the build and the validation, with progress
			// logged every 50000 lines.
			rowcount++;
			if( rowcount % 50000 == 0 ) {
				logger.info("==> rowcount : " + rowcount);
			}
			sb.setLength(0);
			sb.append(dicWord);
			
			// Recorded before the write, so a word is in the set even if bw.write throws next.
			setCompound.add( word );
			
			bw.write(sb.toString());
			bw.newLine();
			
			if( bLogMakingFile ) {
				// With logging on, the line is prefixed with a running number, for example "1 : "
				// followed by the row.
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

	/**
	 * diccd, word로 복합어 ROW 생성
	 *
	 * @param diccd	사전코드
	 * @param word 복합어
	 * @param word2
	 * @return
	 * @throws Exception
	 */
	public static String buildCompound( String diccd, String word, String word2 ) throws Exception {
		
		// A row without parts is skipped; a value without a comma yields one part, which is only
		// logged and still processed.
		if( word2==null ) {
			return null;
		}
		// Splitting a value with no comma yields one part; that row is only logged below and still
		// goes on to build a line.
		String[] words = word2.split( "," );
		
		assert( words.length > 1 );
		if( words.length==1 ) {
			onewordCount++;
			onewordSb.append(word).append(CR);
			logger.warn("* 복합어 단어 : [" + word + "] 해당 단어가 단일 단어임("+onewordCount+"). 복합어 형태가 아님. * word2 : "+word2+"("+diccd+")");
		}
		
		// word term 가공
		word = StringUtil.convertDicWord(word, DicConstants.POS_ID_Compound, StringUtil.validatorHangulOnly);
		// The converted word is the surface written into fields 0 and 7, so a row whose word
		// converts to nothing is dropped.
		if( word==null || word.isEmpty() ) {
			return null;
		}
		if( "/".equals(word) ||
			word.contains("/" ) ||
			word.contains("\\+") )
		{
			logger.warn("* expression surface : [" + word + "] 표현식의 표층형에 처리불가 문자 포함됨. * word2 : " + word2);
			return null;
		}
		
		String hasLast = "F";
		// Field 6 of the row: "T" when HangulUtil.hasLastElement reports true for the converted
		// word, otherwise "F".
		if( HangulUtil.hasLastElement(word) ) {
			hasLast = "T";
		}

		
		// 복합어 Expression
		String compoundExpression = getCompoundExpression(null, word, words);
		// A null expression means at least one part failed conversion or contained a slash, and
		// then the whole row is dropped.
		if( compoundExpression==null ) {
			return null;
		}
		
		// A repeated word is only logged, never rejected, and the static set is shared with other
		// dictionaries.
		if( setCompoundForValidateDuplication.contains(word) ) {
			logger.warn(" ==> (중복된 복합어) ===> " + word);
		}
		setCompoundForValidateDuplication.add(word);
		
		String cost = PropertyLoader.getCostCompound(diccd);
		String posIdCompound = PropertyLoader.compoundPosType;
		StringBuffer sb = new StringBuffer();
		// Fields, comma-joined: word, left context, right context, cost, NNG, *, hasLast, word,
		// compound type, *, *, expression. That is 12 fields, which validateCompound checks by
		// requiring index 11 to be the last.
		sb	
			.append(word)
			.append(",").append(DicConstants.DIC_LEFT_CONTEXT_ID)
			.append(",").append(DicConstants.DIC_RIGHT_CONTEXT_ID)
			.append(",").append(cost)
			.append(",").append(DicConstants.POS_ID_NNG)
			.append(",").append("*,")
			.append(hasLast)
			.append(",").append(word)
			.append(",").append(posIdCompound)
			.append(",").append("*,")
			.append("*,")
			.append(compoundExpression)
			;
		return sb.toString();
	}
	

	/**
	 * 복합어 사전의 word에 대한 Compound Expression을 MECAB사전에 맞춘 복합어형태로 생성
	 *
	 * @param line
	 * @param word
	 * @param words
	 * @return mecab용 사전 compound expression
	 * @throws Exception
	 */
	public static String getCompoundExpression( String line, String word, String[] words ) throws Exception {
		StringBuffer sbExp = new StringBuffer();
		String posIdCompound = PropertyLoader.compoundPosType;
		
		int i=0;
		String expSurface = null;	//복합어 사전의 표층
		while( i < words.length ) {
			expSurface = words[i];
			expSurface = StringUtil.convertDicWord(expSurface, "CompoundExpression", StringUtil.validatorHangulOnly);
			if( expSurface==null || expSurface.isEmpty() ) {
				logger.warn("* expression surface : [" + word + "] 표현식의 표층형이 없음. * line : " + line);
				return null;
			}
			if( "/".equals(expSurface) ||
				expSurface.contains("/" ) ||
				expSurface.contains("\\+") )
			{
				logger.warn("* expression surface : [" + expSurface + "] 표현식의 표층형에 처리불가 문자 포함됨. * word: " + word + ", line: " + line);
				return null;
			}
			// Puts the "+" separator before every token except the first, so there is no leading
			// or trailing "+".
			if( i!=0 ) {
				sbExp.append("+");
			}
			sbExp.append(expSurface).append("/").append(DicConstants.POS_ID_NNG).append("/").append("*");
			i++;
		}
		
		// Preanalysis 인 경우 설정에 따라 복합어 자신을 포함시킴
		if( posIdCompound.equals(DicConstants.POS_ID_Preanalysis) ) {
			if( PropertyLoader.needAddCompoundWordSelf ) {
				sbExp.append("+").append(word).append("/").append(DicConstants.POS_ID_NNG).append("/").append("*");
			}
		}
		return sbExp.toString();
	}	// end getCompoundExpression()
	
	/**
	 * MECAB 분석 결과로 word의 Compound Expression을 생성
	 *
	 * @param word
	 * @return
	 */
	public static String getCompoundExpressionFromMecab( String word ) {
		
		Node node = null;
		
		// Lazy one-time setup: the native MeCab library is loaded and the model, tagger and
		// lattice are created together on the first call.
		if( tagger==null ) {
			System.loadLibrary("MeCab");
			model = new Model();
			tagger = model.createTagger();
			lattice = model.createLattice();
		}
		logger.debug("▶ getCompoundExpression2() parse: [" + tagger.parse(word) + "]");
		// The single shared lattice is cleared before each sentence so that nodes from an earlier
		// word do not carry over.
		lattice.clear();
		lattice.set_sentence(word);
		boolean bSuccess = tagger.parse(lattice);
		if( !bSuccess ) {
			return null;
		}
		node = lattice.bos_node();
		
		String surface;
		String feature;
		short latticeCharType;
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
		// Walks every node from the beginning-of-sentence node and adds one "+"-separated token
		// for each node that survives the checks below.
		for (; node != null; node = node.getNext()) {
			surface = node.getSurface();
			feature = node.getFeature();
			latticeCharType = node.getChar_type(); /* 노드 글자종류 */
			logger.debug("* [word] : [" + word + "] " + i++ + " ->  [surface] : [" + surface + "] [feature] : " + feature + " [char type] : " + latticeCharType);
			
			// Nodes whose character type is zero or negative add nothing to the expression.
			if( latticeCharType <=0 ) { /* 글자종류가 있는 노드만 처리 */
				continue;
			}
				
			sLattice = surface;
			// Reads fields 0, 1, 3, 4 and 7 of the feature string, so a feature with fewer than
			// eight comma fields ends this method with an index exception.
			features = feature.split(",");
			latticeClass = features[0];
			latticeMeaning = features[1];
			latticePronounce = features[3];
			latticeType = features[4];
			latticeCompoundExpression = features[7];
			
			// When the surface is empty, the reading in feature field 3 is used, and the node is
			// skipped if that is empty too.
			if( sLattice == null || sLattice.isEmpty() ) {
				sLattice = latticePronounce;			//발음
			}
			if( sLattice == null || sLattice.isEmpty() ) {
				logger.warn("* [word] : [" + word + "] " + i++ + "th. there is no lattice.");
				continue;
			}
			// surface 처리
			sLattice = StringUtil.convertDicWord(sLattice, "CompoundExpression");
			//lattice
			if( !DicValidate.validateLattice( sLattice, word ) ) {
				continue;
			}
				
			// Class 처리
			latticeClasses = latticeClass.split("\\+");	//somedo/NNG+하/XSV+기에는/EC/기/NNB+에/JKB+너무/MAG+짧/VA+은/ETM
			// A multi-part class such as "A+B" is reduced to its first part, "A".
			if( latticeClasses.length != 1 ) {	// 1개가 아닌 경우에는 맨 처음 Class를 선택한다.
				latticeClass = latticeClasses[0];
			}
			
			// Meaning 처리
			latticeMeanings = latticeMeaning.split("/");	//somedo/NNG+하/XSV+0/L+한/EC+김/*+김/*+에는/JX+너무/MAG
			// A meaning containing slashes is likewise reduced to the text before the first slash.
			if( latticeMeanings.length != 1 ) {	// 1개가 아닌 경우에는 맨 처음 Meaning을 선택한다.
				latticeMeaning = latticeMeanings[0];
			}

			if( sb.length() != 0 ) {
				sb.append("+");
			}
			// For entries of type Compound, Inspect or Preanalysis, the ready-made expression in
			// feature field 7 is copied whole; every other node becomes "surface/class/meaning".
			if( DicConstants.POS_ID_Compound.equals(latticeType) ||
				DicConstants.POS_ID_Inspect.equals(latticeType) ||
				DicConstants.POS_ID_Preanalysis.equals(latticeType )
			) {
				/* MECAB사전 내 표현식(latticeCompoundExpression)을 그대로 사용 */
				sb.append( latticeCompoundExpression );
			} else {
				sb.append( sLattice ).append("/").append( latticeClass ).append("/").append( latticeMeaning );
			}
		}
		return sb.toString();
	}

	
	/**
	 * 복합어1개 로우 확인
	 *
	 * @param line
	 * @return
	 */
	public static boolean validateCompound(String line) {
		final int	IDX_POS_ID = 4;
		final int	IDX_EXP = 11;	// Compound Expression(예:영차/NN/*)
		String[] features = line.split(",");
		// Any count other than 12, for example from a comma inside a converted word or a cost,
		// rejects the row.
		if( features.length != IDX_EXP+1 ) {
			logger.error("comma(features) Length != 12. line:" + line);
			return false;
		}
		
		// 표현식
		String expression = features[IDX_EXP];
		String[] tokens = expression.split("\\+");
		if( tokens.length > 1 ) {
			String[] datas = null;
			for( String token : tokens ) {
				// 표현식 요소 확인(3개 또는 1개)
				datas = token.split("/");
				if( datas.length != 1 && datas.length != 3) {
					logger.error("expression token[" + token + "] length != 3. use mecab-ko-dic 2.0.0. [line]:" + line);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * afterExcecute()
	 *
	 * @throws Exception
	 * @see org.torretix.dic.d0525.AbstractDic#afterExcecute()
	 */
	@Override
	public void afterExcecute() throws Exception {
	}

}

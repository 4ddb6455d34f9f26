/*
 * Writes the user compound-word dictionary as CSV, one line per compound. The SQL is built as text
 * and filled in by rewriteQuery from the cluster number and the code lists in properties, so no
 * statement parameters are bound. makeFile reads each row and passes its word and comma-separated
 * parts through buildCompound and getCompoundExpression to get a 12-field line. It drops lines
 * that validateCompound rejects and writes the rest. Counters, the written-word set, the duplicate
 * set and the MeCab objects are static and persist across instances.
 * getCompoundExpressionFromMecab is a separate path that derives an expression by parsing the word
 * with MeCab.
 */
package org.torretix.dic;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.chasen.mecab.Lattice;
import org.chasen.mecab.Model;
import org.chasen.mecab.Node;
import org.chasen.mecab.Tagger;
import org.torretix.util.HangulUtil;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DicCoumpound extends AbstractDic {

	/**
	 * All three are created together on the first getCompoundExpressionFromMecab call and reused
	 * afterward; a null tagger marks them as not yet created.
	 */
	private static Model model = null;
    private static Tagger tagger = null;
    private static Lattice lattice = null;
    
	/**
	 * Hides the inherited dicName field; this is the value the constructor passes up as the
	 * display name.
	 */
	final static String dicName = "사용자복합어사전";
    
	private static String FILE_NAME = "compound.csv";
	
	final static Logger logger = Logger.getLogger(DicCoumpound.class);
	
	/**
	 * Counts rows whose part list has exactly one element, across all instances; onewordSb
	 * collects those raw words one per line.
	 */
	private static int onewordCount = 0;
	private static StringBuffer onewordSb = new StringBuffer();
	
	/**
	 * Holds the raw DIC_WRD of every written row, not the converted surface.
	 */
	protected static Set<String> setCompound = new HashSet<String>();
	
	public DicCoumpound(int cluIdxNo, String outputDirectory,
			String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}

	@Override
	public String buildQuery() {
		
		// Unions two selects from the compound table. The first takes every row under the L1
		// codes. The second takes rows under the L2 codes whose word does not already appear under
		// the except codes in either the keyword dictionary or the compound table. UNION drops
		// identical rows, and ORDER BY sorts the combined result. The 2=2 and 1=1 predicates let
		// every real condition start with AND.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR)
		.append("  DIC_CD, DIC_CW_WRD AS DIC_WRD, DIC_SPRT_WRD AS DIC_WRD2").append(CR)
		.append("FROM TB_CW_DIC A with(readuncommitted)").append(CR)
		.append("WHERE 2=2").append(CR)
		.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
		.append(CR)
		.append("UNION").append(CR)
		.append(CR)
		.append("SELECT ").append(CR)
		.append("  DIC_CD, DIC_CW_WRD AS DIC_WRD, DIC_SPRT_WRD AS DIC_WRD2").append(CR)
		.append("FROM TB_CW_DIC A with(readuncommitted)").append(CR)
		.append("WHERE 2=2").append(CR)
		.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("  AND DIC_CD IN (#DIC_CD_LIST_L2)").append(CR)
		
		.append("  AND DIC_CW_WRD NOT IN (").append(CR)
		.append("    SELECT ").append(CR)
		.append("      DIC_WRD").append(CR)
		.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR) 
		.append("    WHERE 1=1").append(CR)
		.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
		.append("      AND DIC_WRD IS NOT NULL").append(CR)
		.append("    )").append(CR)
		.append("  AND DIC_CW_WRD NOT IN (").append(CR)
		.append("    SELECT ").append(CR)
		.append("      DIC_CW_WRD").append(CR)
		.append("    FROM TB_CW_DIC with(readuncommitted)").append(CR) 
		.append("    WHERE 1=1").append(CR)
		.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
		.append("      AND DIC_CW_WRD IS NOT NULL").append(CR)
		.append("    )").append(CR)
		
		.append(CR)
		.append("ORDER BY DIC_WRD").append(CR)
		;
		
		logger.debug("[buildQuery] query : \n" + sb.toString());
		
		return sb.toString();
	}
	
	@Override
	public void rewriteQuery() {
		// Placeholders are replaced as plain text, so the code lists from properties are pasted
		// into the SQL exactly as written. A null property makes String.replace throw
		// NullPointerException during construction.
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdCompoundL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdCompoundL2);
		// The except list joins both L1 lists, e.g. compound L1 "A,B" and user dictionary L1 "C"
		// give "A,B,C".
		String exceptList = PropertyLoader.diccdCompoundL1 + "," + PropertyLoader.diccdUserdicL1;
		query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
		
		logger.debug("query ==>\n" + query);
	}
	
	@Override
	public String getDefaultFileName() {
		return FILE_NAME;
	}
	
	/**
	 * Nothing to bind, because rewriteQuery leaves no ? placeholders in the SQL.
	 */
	@Override
	public void setPrepareStatement() throws SQLException {
	}
	
	@Override
	public void makeFile() throws SQLException, IOException, Exception {
		
		int rowcount = 0;
		String word = null;
		String word2 = null;
		String diccd = null;
		String dicWord = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();
		
		logger.debug("--------------------------------------------------");
		
		while (rs.next()) {
			diccd = rs.getString("DIC_CD");
			word = rs.getString("DIC_WRD");
			word2 = rs.getString("DIC_WRD2");			
			
			// Rows without a compound word are skipped before any conversion.
			if (word == null || word.isEmpty()) {
				continue;
			}
			
			// A null result means the row had no parts or its word or a part failed conversion;
			// the row is dropped without being counted.
			dicWord = buildCompound(diccd, word, word2);
			if (dicWord == null) {
				continue;
			}
			
			// Drops lines whose field count or expression tokens do not match the expected layout.
			boolean bValid = validateCompound(dicWord);
			if (!bValid) {
				continue;
			}
			
			rowcount++;
			// Progress is logged once for every 50,000 written lines, e.g. at 50,000 and again at
			// 100,000.
			if ((rowcount % 50000) == 0) {
				logger.info("==> rowcount : " + rowcount);
			}
			
			// One buffer is reused for every row, so it is cleared first to drop the previous
			// line.
			sb.setLength(0);
			sb.append(dicWord);
			
			setCompound.add(word);
			
			bw.write(sb.toString());
			bw.newLine();
			
			// With line logging on, each line is logged as "n : line", where n counts only the
			// written lines, starting from 1.
			if (bLogMakingFile) {
				sb.insert(0, " : ");
				sb.insert(0, i++);
				logger.debug(sb.toString());
			}
		}
		logger.debug("--------------------------------------------------");
		// Flushed here; the writer itself is closed later by releaseAll.
		bw.flush();
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}
	
	/**
	 * Builds one 12-field line: surface, two context ids, cost, NNG, *, a T/F flag, the surface
	 * again, the configured POS type, *, *, and the expression. The indexes validateCompound
	 * checks depend on this field order.
	 */
	public static String buildCompound(String diccd, String word, String word2) throws Exception {
		
		// A row without parts is skipped. A single part is logged but still built, since the
		// assert does nothing unless assertions are enabled.
		if (word2 == null) {
			return null;
		}
		// Parts come from DIC_WRD2 split on commas, e.g. "A,B" gives two parts, so no part can
		// contain a comma that would shift the CSV fields.
		String[] words = word2.split(",");
		assert(words.length > 1);
		
		if (words.length == 1) {
			onewordCount++;
			onewordSb.append(word).append(CR);
			logger.warn("* 복합어 단어 : [" + word + "] 해당 단어가 단일 단어임(" + onewordCount
					+ "). 복합어 형태가 아님. * word2 : " + word2 + "(" + diccd + ")");
		}
		
		// Only the converted word is written and checked for duplicates; a null or empty
		// conversion drops the row.
		word = StringUtil.convertDicWord(word, DicConstants.POS_ID_Compound, StringUtil.validatorHangulOrAlphabetOnly);
		
		if (word == null || word.isEmpty()) {
			return null;
		}
		
		if ("/".equals(word) || word.contains("/") || word.contains("\\+")) {
			logger.warn("* expression surface : [" + word + "] 표현식의 표층형에 처리불가 문자 포함됨. * word2 : " + word2);
			return null;
		}
		
		String hasLast = "F";
		
		// Field 6 is T when HangulUtil.hasLastElement accepts the converted word, and F otherwise.
		if (HangulUtil.hasLastElement(word)) {
			hasLast = "T";
		}
		
		String compoundExpression = getCompoundExpression(null, word, words);
		
		if (compoundExpression == null) {
			return null;
		}

		// A repeated word is only warned about; its line is still returned and written. The set is
		// the static one in AbstractDic.
		if (setCompoundForValidateDuplication.contains(word)) {
			logger.warn(" ==> (중복된 복합어) ===> " + word);
		}
		setCompoundForValidateDuplication.add(word);
		
		// Cost is looked up from properties by this row's DIC_CD.
		String cost = PropertyLoader.getCostCompound(diccd);
		
		String posIdCompound = PropertyLoader.compoundPosType;
		
		StringBuffer sb = new StringBuffer();
		sb.append(word).append(",")
		.append(DicConstants.DIC_LEFT_CONTEXT_ID).append(",")
		.append(DicConstants.DIC_RIGHT_CONTEXT_ID).append(",")
		.append(cost).append(",")
		.append(DicConstants.POS_ID_NNG).append(",")
		.append("*,").append(hasLast).append(",")
		.append(word).append(",")
		.append(posIdCompound).append(",")
		.append("*,").append("*,")
		.append(compoundExpression);
		
		return sb.toString();
	}
	
	public static String getCompoundExpression(String line, String word, String[] words) throws Exception {
		
		StringBuffer sbExp = new StringBuffer();
		
		String posIdCompound = PropertyLoader.compoundPosType;
		
		String expSurface = null;
		for (int i = 0; i < words.length; i++) {
			expSurface = words[i];
			expSurface = StringUtil.convertDicWord(expSurface, "CompoundExpression", StringUtil.validatorHangulOrAlphabetOnly);
			
			if ((expSurface == null || expSurface.isEmpty())) {
				logger.warn("* expression surface : [" + word + "] 표현식의 표층형이 없음. * line : " + line);
				return null;
			}
			
			if ("/".equals(expSurface) || expSurface.contains("/") || expSurface.contains("\\+")) {
				logger.warn("* expression surface : [" + expSurface
						+ "] 표현식의 표층형에 처리불가 문자 포함됨. * word: " + word
						+ ", line: " + line);
				return null;
			}
			if (i != 0) {
				sbExp.append("+");
			}
			sbExp.append(expSurface).append("/").append(DicConstants.POS_ID_NNG).append("/").append("*");
		}
		
		if (posIdCompound.equals(DicConstants.POS_ID_Preanalysis) && PropertyLoader.needAddCompoundWordSelf) {
			sbExp.append("+").append(word).append("/").append(DicConstants.POS_ID_NNG).append("/").append("*");
		}
		
		return sbExp.toString();
	}
	
	/**
	 * Uses the static tagger and lattice, created on the first call; it also parses the word
	 * twice, once only to log the result.
	 */
	public static String getCompoundExpressionFromMecab(String word) {
		
        Node node = null;
        
        // System.loadLibrary needs the native MeCab library on java.library.path and throws
        // UnsatisfiedLinkError without it.
        if (tagger == null) {
        	System.loadLibrary("MeCab");
        	model = new Model();
        	tagger = model.createTagger();
        	lattice = model.createLattice();
        }
        
        logger.debug("▶ getCompoundExpression2() parse: [" + tagger.parse(word) + "]");
        
        // Clearing removes the previous sentence and its nodes before the lattice is reused.
        lattice.clear();
        lattice.set_sentence(word);
        
        // A failed parse returns null. An empty string means the parse worked but no node yielded
        // a token.
        boolean bSuccess = tagger.parse(lattice);
        if (bSuccess == false) {
        	return null;
        }
        
        // Walks every node from the beginning-of-sentence node through getNext; only nodes with a
        // positive char type add tokens.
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
        while (node != null) {
        	
        	surface = node.getSurface();
        	feature = node.getFeature();
        	latticeCharType = node.getChar_type();
        	
        	logger.debug("* [word] : [" + word + "] " + (i++) + " -> "
            + " [surface] : [" + surface + "]"
            + " [feature] : " + feature
            + " [char type] : " + latticeCharType
        	);

            if (latticeCharType > 0) {
            	sLattice = surface;
                // Reads feature fields 0, 1, 3, 4 and 7, so a feature string with fewer than eight
                // comma-separated fields throws ArrayIndexOutOfBoundsException.
                features = feature.split(",");
                latticeClass = features[0];
                latticeMeaning = features[1];
                latticePronounce = features[3];
                latticeType = features[4];
                latticeCompoundExpression = features[7];
                
                // An empty surface falls back to the reading held in feature field 3.
                if (sLattice == null || sLattice.isEmpty()) {
                    sLattice = latticePronounce;
                }
                if (sLattice == null || sLattice.isEmpty()) {
                	logger.warn("* [word] : [" + word + "] " + (i++) + "th. there is no lattice.");
                } else {
                	sLattice = StringUtil.convertDicWord(sLattice, "CompoundExpression");
                    // Tokens that DicValidate.validateLattice rejects for this word are left out
                    // of the expression.
                    if (DicValidate.validateLattice(sLattice, word)) {
                        // Only the first "+"-separated class and the first "/"-separated meaning
                        // are kept.
                        latticeClasses = latticeClass.split("\\+");
                        if (latticeClasses.length != 1) {
                            latticeClass = latticeClasses[0];
                        }
                        
                        latticeMeanings = latticeMeaning.split("/");
                        if (latticeMeanings.length != 1) {
                            latticeMeaning = latticeMeanings[0];
                        }
                        
                        if (sb.length() != 0) {
                            sb.append("+");
                        }
                        
                        if (DicConstants.POS_ID_Compound.equals(latticeType)
                        		|| DicConstants.POS_ID_Inspect.equals(latticeType)
                        		|| DicConstants.POS_ID_Preanalysis.equals(latticeType)
                        		) {
                        	sb.append(latticeCompoundExpression);
                        } else {
                        	sb.append(sLattice).append("/").append(latticeClass).append("/").append(latticeMeaning);
                        }
                    }
                }
            }
            node = node.getNext();
        }
        
        return sb.toString();
	}

	public static boolean validateCompound(String line) {
		int IDX_POS_ID = 4;
		int IDX_EXP = 11;
		
		String[] features = line.split(",");
		
		if (features.length != IDX_EXP + 1) {
			logger.error("comma(features) Length != 12. line:" + line);
			return false;
		}
		String expression = features[IDX_EXP];
		String[] tokens = expression.split("\\+");
		if (tokens.length > 1) {
			for (String token : tokens) {
				String[] datas = token.split("/");
				if (datas.length != 1 && datas.length != 3) {
					logger.error("expression token[" + token + "] length != 3. use mecab-ko-dic 2.0.0. [line]:" + line);
					
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The post-write hook does nothing; makeFile has already flushed the output, and releaseAll
	 * closes it.
	 */
	@Override
	public void afterExcecute() throws Exception {
	}
	
}

/*
 * Turns keyword-dictionary rows into comma-separated compound-word dictionary lines with twelve
 * fields each, written to the shared writer bw. buildQuery and rewriteQuery produce the SQL;
 * makeFile then passes each result row through buildCompound and validateCompound. Words that
 * appear in mapCompound and in either synonym-element set are not written during makeFile. Instead
 * buildCompound records their dictionary code in mapCompoundDiccd, and afterExcecute writes them
 * later through makeFileWay2 and buildCompoundWay2 with the type fixed to Compound. Both paths
 * build their expression field with getCompoundExpression and share the static state declared
 * below.
 */
package org.torretix.dic.way2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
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

public class DicCoumpoundWay2 extends AbstractDicWay2 {

	private static Model model = null;
	private static Tagger tagger = null;
	private static Lattice lattice = null;

	static final String dicName = "사용자복합어사전";
	private static String FILE_NAME = "compound.csv";
	static final Logger logger = Logger.getLogger(DicCoumpoundWay2.class);

	/**
	 * Static counters, so words with a single component accumulate across every row and instance
	 * rather than being reset per run.
	 */
	private static int onewordCount = 0;
	private static StringBuffer onewordSb = new StringBuffer();

	/**
	 * Holds the level-one compound codes without quotes; buildCompound uses it to decide which
	 * code to keep for a deferred word.
	 */
	private static List<String> listDiccdCompoundL1 = null;

	public DicCoumpoundWay2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
		String diccdCompoundL1 = PropertyLoader.diccdCompoundL1;
		// The property is a quoted list for the SQL IN clause, so quotes are stripped before
		// splitting; "'C1','C2'" becomes [C1, C2], and surrounding spaces are kept as part of each
		// code.
		diccdCompoundL1 = diccdCompoundL1.replace("'", "");
		listDiccdCompoundL1 = Arrays.asList(diccdCompoundL1.split(","));

	}

	public String buildQuery() {
		StringBuffer sb = new StringBuffer();
		
		// The second SELECT skips level-two words that already exist under the level-one compound
		// codes or the level-one user-dictionary codes, so the level-one entry wins; UNION also
		// drops duplicate rows.
		sb.append("SELECT DISTINCT").append(CR)
		.append("  DIC_CD, DIC_WRD").append(CR)
		.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR)
		.append("WHERE 2=2").append(CR)
		.append("  AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
		
		.append("  AND DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
		.append(CR)
		.append("UNION").append(CR)
		.append(CR)
		.append("SELECT ").append(CR)
		.append("  DIC_CD, DIC_WRD").append(CR)
		.append("FROM TB_SRCH_KWD_DIC A with(readuncommitted)").append(CR)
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
		.append(CR)
		.append("ORDER BY DIC_WRD").append(CR);
		logger.debug("[buildQuery] query : \n" + sb.toString());
		
		return sb.toString();
	}

	public void rewriteQuery() {
		// String.replace substitutes every occurrence, which matters because #CLU_IDX_NO appears
		// three times in the query built by buildQuery.
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdCompoundL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdCompoundL2);
		// The exclusion list is the concatenation of the compound and user-dictionary level-one
		// code lists, joined with a comma, so both must already be valid IN-list fragments.
		String exceptList = PropertyLoader.diccdCompoundL1 + "," + PropertyLoader.diccdUserdicL1;
		query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
		logger.debug("query ==>\n" + query);
	}

	public String getDefaultFileName() {
		return FILE_NAME;
	}

	public void setPrepareStatement() throws SQLException {
	}

	public void makeFile() throws SQLException, IOException, Exception {
		int rowcount = 0;
		String word = null;
		String diccd = null;
		String dicWord = null;
		int i = 1;
		StringBuffer sb = new StringBuffer();

		logger.debug("--------------------------------------------------");
		while (rs.next()) {
			diccd = rs.getString("DIC_CD");
			word = rs.getString("DIC_WRD");
			// Null or empty words are skipped without being counted in rowcount.
			if (word == null || word.isEmpty()) {
				continue;
			}
			// A null result covers rejected rows and also words deferred to afterExcecute.
			dicWord = buildCompound(diccd, word);
			if (dicWord == null) {
				continue;
			}
			boolean bValid = validateCompound(dicWord);
			if (!bValid) {
				continue;
			}

			rowcount++;
			if (rowcount % 50000 == 0) {
				logger.info("==> rowcount : " + rowcount);
			}
			sb.setLength(0);
			sb.append(dicWord);
			bw.write(sb.toString());
			bw.newLine();
			if (bLogMakingFile) {
				// The row number is prepended only for the debug log, after the line has already
				// been written.
				sb.insert(0, " : ");
				sb.insert(0, i++);
				logger.debug(sb.toString());
			}
		}
		logger.debug("--------------------------------------------------");
		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}

	public void afterExcecute() throws Exception {
		logger.info("");
		logger.info("==============================================================================================================");
		logger.info("복합어에 등록된 유사어 중, 구성단어가 전체 혹은 일부가 유사어가 있을 경우, " +
				"[Compound] 형태로 Mecab 사전 구성 ");
		logger.info("복합어에 등록된 유사어 중, 구성단어가 모두 유사어로 등록된 경우." +
				"=======================");
		// These lists come from mapCompoundDiccd entries that buildCompound recorded during
		// makeFile, and the all-elements set is written before the partial set.
		makeFileWay2(setCompoundAllSymElm);

		logger.info("복합어의 각 구성어 중 일부만 유사어에 등록이 되어 있을 경우." +
				"=======================");
		makeFileWay2(setCompoundPartSymElm);

		bw.flush();
	}


	public static String buildCompound(String diccd, String line) throws Exception {
		// The first field is the compound itself and the rest are its components; for "AB,A,B",
		// word is "AB" and the components are A and B.
		String[] words = line.split(",");
		assert (words.length > 1);
		String word = words[0];
		if (words.length == 1) {
			logger.warn("* 복합어 단어 : [" + word + "] 해당 단어가 단일 단어임. 복합어 형태가 아님. * line : " + line + "(" + diccd + ")");
			return null;
		}
		// A compound with just one component is logged and counted but still written.
		if (words.length == 2) {
			onewordCount++;
			onewordSb.append(word).append(CR);

			logger.warn("* 복합어 단어 : [" + word + "] 해당 단어가 단일 단어임("+onewordCount+"). 복합어 형태가 아님. * line : " + line + "(" + diccd + ")");
		}

		word = StringUtil.convertDicWord(word, "Compound");
		if (word == null || word.isEmpty()) {
			logger.warn("\t[line] : " + line);
			return null;
		}
		if ("/".equals(word) || word.contains("/") || word.contains("+")) {
			logger.warn("* expression surface : [" + word + "] 표현식의 표층형에 처리불가 문자 포함됨. * line : " + line);
			return null;
		}
		// The word is deferred and not returned when it has components in mapCompound and belongs
		// to a synonym-element set. A code that is already stored is kept only if it is in the
		// level-one list; otherwise the current row's code replaces it.
		if (mapCompound.get(word) != null
			&& (setCompoundAllSymElm.contains(word)
				|| setCompoundPartSymElm.contains(word))) {
			String beforediccd = mapCompoundDiccd.get(word);
			if (beforediccd == null ||
					!listDiccdCompoundL1.contains(beforediccd)) {
				beforediccd = diccd;
			}
			mapCompoundDiccd.put(word, beforediccd);
			return null;
		}
		String hasLast = "F";
		if (HangulUtil.hasLastElement(word)) {
			hasLast = "T";
		}
		// Passes the raw split array, so the components are read from index 1 onward.
		String compoundExpression = getCompoundExpression(line, word, words);
		if (compoundExpression == null) {
			return null;
		}
		String cost = PropertyLoader.getCostCompound(diccd);
		String posIdCompound = PropertyLoader.compoundPosType;
		StringBuffer sb = new StringBuffer();
		// The fields are: word, two empty fields, cost, NNG, *, the T/F flag, word, type, *, *,
		// expression; that makes twelve, which validateCompound requires.
		sb.append(word)
			.append(",").append("")
			.append(",").append("")
			.append(",").append(cost)
			.append(",").append("NNG")
			.append(",").append("*,")
			.append(hasLast)
			.append(",").append(word)
			.append(",").append(posIdCompound)
			.append(",").append("*,")
			.append("*,")
			.append(compoundExpression);
			
		return sb.toString();
	}

	public static String getCompoundExpression(String line, String word, String[] words) throws Exception {

		return getCompoundExpression(line, word, words, null);
	}

	public static String getCompoundExpression(String line, String word, String[] words, String paramPosIdCompound)
			throws Exception {
		StringBuffer sbExp = new StringBuffer();
		String posIdCompound = PropertyLoader.compoundPosType;
		if (paramPosIdCompound != null) {
			posIdCompound = paramPosIdCompound;
		}
		//add expression surface(표현식의 표층형)
		String expSurface = null;
		for (int i = 1; i < words.length; i++) {
			expSurface = words[i];

			expSurface = StringUtil.convertDicWord(expSurface, "CompoundExpression");
			if (expSurface == null || expSurface.isEmpty()) {
				logger.warn("* expression surface : [" + word + "] 표현식의 표층형이 없음. * line : " + line);
				return null;
			}
			if ("/".equals(expSurface) || expSurface.contains("/") || expSurface.contains("+")) {
				logger.warn("* expression surface : [" + expSurface + "] 표현식의 표층형에 처리불가 문자 포함됨. * word: " + word + ", line: " + line);
				return null;
			}
			if (i != 1) {
				sbExp.append("+");
			}
			sbExp.append(expSurface)
				.append("/")
				.append("NNG")
				.append("/").append("*");
		}
		//add selfWord : 원복합어의 표층형
		if (posIdCompound.equals("Preanalysis") &&
				PropertyLoader.needAddCompoundWordSelf) {
			sbExp.append("+").append(word)
				.append("/").append("NNG").append("/").append("*");
		}
		return sbExp.toString();
	}


	/**
	 * Uses the shared static tagger and lattice, created on the first call, so this method is not
	 * thread-safe. The first parse call is used only for the debug log.
	 */
	public static String getCompoundExpressionFromMecab(String word) {
		Node node = null;
		if (tagger == null) {
			System.loadLibrary("MeCab");
			model = new Model();
			tagger = model.createTagger();
			lattice = model.createLattice();
		}
		logger.debug("▶ getCompoundExpression2() parse: [" + tagger.parse(word) + "]");
		lattice.clear();
		lattice.set_sentence(word);
		boolean bSuccess = tagger.parse(lattice);
		if (!bSuccess) {
			return null;
		}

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
		int i=0;
		// Walks the nodes from the BOS node onward, and only nodes with a positive char type add a
		// token.
		for (; node != null; node = node.getNext()) {
			surface = node.getSurface();
			feature = node.getFeature();
			latticeCharType = node.getChar_type();
			logger.debug("* [word] : [" + word + "] " + (i++) + " -> "
					+ " [surface] : [" + surface + "]" 
					+ " [feature] : " + feature
					+ " [char type] : " + latticeCharType);

			if (latticeCharType > 0) {
				sLattice = surface;
				// The feature string must have at least eight comma fields, because index 7 is
				// read without a length check.
				features = feature.split(",");
				latticeClass = features[0];		// 0 : 품사
				latticeMeaning = features[1];	// 1 : 의미부류
				latticePronounce = features[3];	// 3 : 발음
				latticeType = features[4];		// 4 : 타입 (Compound 등)
				latticeCompoundExpression = features[7];	// 7 : 표현식

				// An empty surface falls back to the pronunciation field before the node is given
				// up.
				if (sLattice == null || sLattice.isEmpty()) {
					sLattice = latticePronounce;
				}
				if (sLattice == null || sLattice.isEmpty()) {
					logger.warn("* [word] : [" + word + "] " +
							(i++)
							+ "th. there is no lattice.");
					continue;
				}
				sLattice = StringUtil.convertDicWord(sLattice);
				if (DicValidate.validateLattice(sLattice, word) == false) {
					continue;
				}
				// Only the first part of a "+"-joined class and of a "/"-joined meaning class is
				// kept, so each token stays in surface/class/meaning form.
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
				// For these types the node's stored expression is copied as it is, which may
				// itself hold several "+"-joined tokens.
				if ("Compound".equals(latticeType)
						|| "Inspect".equals(latticeType)
						|| "Preanalysis".equals(latticeType)) {
					sb.append(latticeCompoundExpression);
				}
				else {
					sb.append(sLattice).append("/").append(latticeClass).append("/").append(latticeMeaning);
				}
			}
		}

		return sb.toString();
	}
	
	
	
	
	
	
	
	public static boolean validateCompound(String line) {
		int IDX_POS_ID = 4;
		int IDX_EXP = 11;
	
		String[] features = line.split(",");
	
		// Splitting with String.split drops trailing empty strings, so an empty expression field
		// also fails this twelve-field check.
		if (features.length != IDX_EXP + 1) {
			logger.error("comma(features) Length != 12. line:" + line);
			return false;
		}
		
		String expression = features[IDX_EXP];
		// Only expressions with several tokens are checked; each token must split into exactly
		// three parts, although a token with no "/" is let through.
		String[] tokens = expression.split("\\+");
		if (tokens.length > 1) {
			for (String token : tokens) {
				String[] datas = token.split("/");
				if (datas.length == 1) {//Preanalysis
					continue;
				}
				if (datas.length != 3) {
					logger.error("expression token[" + token + "] length != 3. use mecab-ko-dic 2.0.0. [line]:" + line);
					return false;
				}
			}
		}
	
		return true;
	}

	public void makeFileWay2(Set<String> setCompound) throws Exception {
		String diccd = null;
		String wordlist = null;
		String word = null;
		String[] words = null;
		String dicWord = null;
		boolean bValid = false;

		int rowcount = 0;

		// The set is copied and sorted so the deferred entries are written in word order, whatever
		// order the set iterates in.
		List list = new ArrayList(setCompound);
		Collections.sort(list);
		Iterator<String> itAll = list.iterator();
		while (itAll.hasNext()) {
			word = itAll.next();
			wordlist = mapCompound.get(word);
			// Each set member must have an entry in mapCompound, because the value is split
			// without a null check.
			words = wordlist.split(",");
			// Putting the compound in front reproduces the layout that getCompoundExpression
			// expects, with components starting at index 1.
			words = addFirst(words, word);

			diccd = mapCompoundDiccd.get(word);

			dicWord = buildCompoundWay2(diccd, word, words);
			if (dicWord == null) {
				continue;
			}
			bValid = validateCompound(dicWord);
			if (!bValid) {
				continue;
			}

			rowcount++;
			bw.write(dicWord);
			bw.newLine();
		} //end while

		logger.info("");
		logger.info("==> rowcount : " + rowcount);
		logger.info("");
	}

	public static String buildCompoundWay2(String diccd, String word, String[] words) throws Exception {
		String hasLast = "F";
		if (HangulUtil.hasLastElement(word)) {
			hasLast = "T";
		}
		// The type is forced to Compound, so the Preanalysis self-word token is never added, and
		// line is null because it is only used in warnings.
		String compoundExpression = getCompoundExpression(null, word, words, "Compound");
		if (compoundExpression == null) {
			return null;
		}
		String cost = PropertyLoader.getCostCompound(diccd);
		String posIdCompound = "Compound";
		StringBuffer sb = new StringBuffer();
		sb.append(word)
			.append(",").append("")
			.append(",").append("")
			.append(",").append(cost)
			.append(",").append("NNG")
			.append(",").append("*,")
			.append(hasLast)
			.append(",").append(word)
			.append(",").append(posIdCompound)
			.append(",").append("*,")
			.append("*,")
			.append(compoundExpression);
		
		return sb.toString();
	}
	
	
	/**
	 * Returns a new array one slot longer with newItem first; ["A","B"] plus "AB" gives
	 * ["AB","A","B"].
	 */
	public static String[] addFirst(String[] originalArray, String newItem) {
        int currentSize = originalArray.length;
        int newSize = currentSize + 1;
        String[] tempArray = new String[newSize];
        tempArray[0] = newItem;
        for (int i = 1; i <= currentSize; i++) {
            tempArray[i] = originalArray[i - 1];
        }
        return tempArray;
    }
}

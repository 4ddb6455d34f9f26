/*
 * Builds in-memory indexes of compound dictionary words. It loads compound headwords with their
 * comma-separated components, finds which components are synonym standard words, and then sorts
 * each compound by whether none, some or all of its components are such synonyms. beforeExcecute
 * sets the order. makeCompoundMap fills setCompositeWord and mapWordCompounds, which
 * makeExistSynonymMap needs both for its IN list and to map each hit back to compounds;
 * compareCompoundSynonym then reads the maps from both. Every step overwrites the inherited query,
 * pstmt and rs fields, so steps run strictly one after another, and all indexes are static, shared
 * by every instance.
 */
package org.torretix.dic.way2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.torretix.db.DBconnection;
import org.torretix.dic.AbstractDic;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

abstract public class AbstractDicWay2 extends AbstractDic {
	static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(AbstractDicWay2.class);
	
	/**
	 * Maps the normalized compound headword to its raw DIC_WRD2 text. Nothing in this class clears
	 * these static collections, so a second run in the same JVM adds to what the first run left.
	 */
	protected static Map<String,String> mapCompound = new HashMap<String, String>();
	/**
	 * Maps each headword to its component set. Each value is created as a HashSet in
	 * makeCompoundMap, which the cast and clone in compareCompoundSynonym depend on.
	 */
	protected static Map<String,Set<String>> mapCompoundWords = new HashMap<String, Set<String>>();
	protected static Map<String,Integer> mapCompoundFlag = new HashMap<String, Integer>();
	/**
	 * Maps each headword to those of its components found as synonym standard words. A synonym is
	 * only added through mapWordCompounds, so each value is a subset of the headword's
	 * mapCompoundWords set.
	 */
	protected static Map<String,Set<String>> mapCompoundSynonyms = new HashMap<String, Set<String>>();
	/**
	 * Reverse index from a component word to every headword that contains it.
	 */
	protected static Map<String,Set<String>> mapWordCompounds = new HashMap<String, Set<String>>();
	
	protected static Set<String> setCompositeWord = new HashSet<String>();  // 집합 (중복없음) - 복합어의 구성단어들의 리스트
	
	/**
	 * Filled by compareCompoundSynonym, which puts each headword of mapCompound into exactly one
	 * of these three sets.
	 */
	protected static Set<String> setCompoundAllSymElm = new HashSet<String>();
	protected static Set<String> setCompoundPartSymElm = new HashSet<String>();
	protected static Set<String> setCompoundNoSymElm = new HashSet<String>();
	
	/**
	 * For a headword in setCompoundPartSymElm, holds the components that are not synonym standard
	 * words.
	 */
	protected static Map<String, Set<String>> mapCompoundPartNoSymElm = new HashMap<String, Set<String>>();

	protected static Map<String, String> mapCompoundDiccd = new HashMap<String, String>();
	
	/**
	 * Filled by makeExistCompoundMap with components that are themselves stored as compound
	 * headwords.
	 */
	protected static Set<String> setWordOfCompound = new HashSet<String>();
	
	public AbstractDicWay2(String dicName, int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
		super(dicName, cluIdxNo, outputDirectory, outputFileName);
	}
	
	@Override
	public void beforeExcecute() throws Exception {
		
		// makeCompoundMap must come first, because makeExistSynonymMap builds its word list from
		// setCompositeWord. Each release passes on the finished step's statement and result set
		// before the next step replaces those fields.
		makeCompoundMap();
		DBconnection.release(pstmt, rs);
		
		makeExistSynonymMap();
		DBconnection.release(pstmt, rs);

		compareCompoundSynonym();
		
		// The main query is built and prepared last, so the statement left in pstmt after this
		// method belongs to it and not to the compound steps.
		query = buildQuery();
		rewriteQuery();
		
		// PrepareStatement 생성
		initPrepareStatement();
	}
	
	/**
	 * The first branch takes L1-coded compounds whose headword is a synonym standard word. The
	 * second branch does the same for L2 codes, minus headwords already in TB_SRCH_KWD_DIC under
	 * the except list. UNION removes rows repeated across both branches.
	 */
	public String buildQueryForCompound() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR)
			.append("  A.DIC_WRD, A.DIC_WRD2").append(CR)
			.append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)").append(CR)
			.append("     ,TB_SRCH_ANG_DIC B with(readuncommitted)").append(CR)
			.append("WHERE 2=2").append(CR)
			.append("  AND A.CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND A.DIC_CD IN (#DIC_CD_LIST_L1)").append(CR)
			.append("  AND B.CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND B.DIC_CD IN (#DIC_CD_SYNONYM)").append(CR)
			.append("  AND A.DIC_WRD = B.STD_WRD").append(CR)
			.append(CR)
			.append("UNION").append(CR)
			.append(CR)
			.append("SELECT ").append(CR)
			.append("  A.DIC_WRD, A.DIC_WRD2").append(CR)
			.append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)").append(CR)
			.append("     ,TB_SRCH_ANG_DIC B with(readuncommitted)").append(CR)
			.append("WHERE 2=2").append(CR)
			.append("  AND A.CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND A.DIC_CD IN (#DIC_CD_LIST_L2)").append(CR)
			.append("  AND A.DIC_WRD NOT IN (").append(CR)
			.append("    SELECT ").append(CR)
			.append("      DIC_WRD").append(CR)
			.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR)
			.append("    WHERE 1=1").append(CR)
			.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("      AND DIC_CD IN (#DIC_CD_EXCEPT_LIST)").append(CR)
			.append("      AND DIC_WRD IS NOT NULL").append(CR)
			.append("    )").append(CR)
			.append("  AND B.CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND B.DIC_CD IN (#DIC_CD_SYNONYM)").append(CR)
			.append("  AND A.DIC_WRD = B.STD_WRD").append(CR)
			.append(CR)
			.append("ORDER BY DIC_WRD").append(CR);
			
		return sb.toString();
	}
	
	public void rewriteQueryForCompound() {
		// String.replace swaps every occurrence, so all four #CLU_IDX_NO markers receive the index
		// number.
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_LIST_L1", PropertyLoader.diccdCompoundL1);
		query = query.replace("#DIC_CD_LIST_L2", PropertyLoader.diccdCompoundL2);
		// The L1 compound codes and L1 user dictionary codes are joined with a comma into a single
		// IN list.
		String exceptList = PropertyLoader.diccdCompoundL1 + "," + PropertyLoader.diccdUserdicL1;
		query = query.replace("#DIC_CD_EXCEPT_LIST", exceptList);
		query = query.replace("#DIC_CD_SYNONYM", PropertyLoader.diccdSynonym);
		
		logger.debug("query ==>\n" + query);
	}	
	

	public void makeCompoundMap() throws SQLException, java.io.IOException, Exception {
		query = buildQueryForCompound();
		rewriteQueryForCompound();
		
		// PrepareStatement 생성
		initPrepareStatement();
			
		// SQL문 실행
		try {
			logger.info("==> 쿼리 시작.");
			rs = pstmt.executeQuery();
		} catch(SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("executeQuery Error");
		}

		int rowcount = 0;
		String compound = null;
		String compoundwords = null;
		String[] arrCompound = null;
		
		Set<String> setCompound = null;
		Set<String> setWord = null;

		logger.info("-- 유사어에 등록된 기준단어(STD_WRD)가 복합어인 유사어 목록 조회 및 처리 시작 ----------------------------");
		while (rs.next()) {
			compound = rs.getString("DIC_WRD");
			compoundwords = rs.getString("DIC_WRD2");
			
			rowcount++;
			
			// Only the headword goes through convertDicWord; the components are used exactly as
			// they appear in DIC_WRD2.
			compound = StringUtil.convertDicWord(compound, "Compound");
	 		if (compound == null || compound.isEmpty()) {
	 			continue;
	 		}
			
	 		// Rows whose normalized headword is empty or contains "/" or "+" are dropped and never
	 		// reach mapCompound.
	 		if ("/".equals(compound) || compound.contains("/") || compound.contains("+")) {
	 			logger.warn("* expression surface : [" + compound + "] 표현식의 표층형에 처리불가 문자 포함됨. ");
	 			continue;
	 		}		

			// DIC_WRD2 is split on "," into the component words; a row without them is skipped.
			if (compoundwords == null) {
				continue;
			}
			// split drops trailing empty strings, so "A,B," yields [A,B] and is accepted, while
			// "A,,B" keeps an empty middle element and is rejected below.
			arrCompound = compoundwords.split(","); 

			// If any component is empty or holds "/" or "+", the whole compound is skipped. No map
			// is changed for it, so every map stays consistent with mapCompound.
			boolean bValid = true;
	 		for(String expSurface : arrCompound) {
	 			if (expSurface == null || expSurface.isEmpty()) {
	 				bValid = false;
	 				break;
	 			}
	 			if ("/".equals(expSurface) || expSurface.contains("/") || expSurface.contains("+")) {
	 				bValid = false;
	 				break;
	 			}
	 		}
	 		if (!bValid) continue;
	 		
			// A later row with the same normalized headword replaces its mapCompound value and
			// component set. Words from the earlier row stay in setCompositeWord and
			// mapWordCompounds.
			mapCompound.put(compound, compoundwords);
			
			// Duplicate components collapse in the set, so "A,A" yields {A}.
			setWord = new HashSet<String>();
			mapCompoundWords.put(compound, setWord);
			
			for(String word : arrCompound) {

				setCompositeWord.add(word);
				
				// 구성단어 ---> 복합어(들)에 대한 맵 생성
				setCompound = mapWordCompounds.get(word);
				if (setCompound == null) {
					setCompound = new HashSet<String>();
					mapWordCompounds.put(word, setCompound);
				}
				setCompound.add(compound);
								
				setWord.add(word);
			}
		}
			
		logger.info("==> rowcount (RECORD): " + rowcount);
		logger.info("==> mapCompound size: " + mapCompound.size());
		logger.info("==> setCompositeWord size: " + setCompositeWord.size());
		logger.info("-- 유사어에 등록된 기준단어(STD_WRD)가 복합어인 유사어 목록 조회 및 처리 끝 ----------------------------");
	}

	
	/**
	 * Asks which of the collected component words exist as STD_WRD under the synonym dictionary
	 * codes.
	 */
	public String buildQueryForExistSynonym() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR)
			.append("  A.STD_WRD").append(CR)
			.append("FROM TB_SRCH_ANG_DIC A with(readuncommitted)").append(CR)
			.append("WHERE 2=2").append(CR)
			.append("  AND A.CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND A.DIC_CD IN (#DIC_CD_SYNONYM)").append(CR)
			.append("  AND A.STD_WRD IN (#DIC_WRD_LIST)").append(CR);
		
		logger.debug("[buildQuery] query : \n" + sb.toString());
			
		return sb.toString();
	}
	
	public void rewriteQueryForExistSynonym() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_SYNONYM", PropertyLoader.diccdSynonym);
		// With an empty setCompositeWord the list is NULL, so "IN (NULL)" matches no row.
		Iterator<String> iterator = setCompositeWord.iterator(); 
		
		boolean bFirst = true;
		StringBuffer sb = new StringBuffer(); 
		// For words A and O'B this builds 'A','O''B', which replaces #DIC_WRD_LIST.
		while(iterator.hasNext()){ 
			// SQL 문자열 리터럴 안의 작은따옴표는 두 번 써서 이스케이프한다.
			if(bFirst){ 
				bFirst = false; 
				sb.append("'").append(iterator.next().replace("'", "''")).append("'");
			} else { 
				sb.append(",").append("'").append(iterator.next().replace("'", "''")).append("'");
			} 
		}
		if (bFirst) sb.append("NULL");
		query = query.replace("#DIC_WRD_LIST", sb.toString());
		logger.info("==> setCompositeWord Count : " + setCompositeWord.size());
	}	
	
	public void makeExistSynonymMap() throws Exception {
		query = buildQueryForExistSynonym();
		rewriteQueryForExistSynonym();
		
		// PrepareStatement 생성
		initPrepareStatement();
		
		// SQL문 실행
		try {
			logger.info("-- 복합어의 구성단어들 중 유사어인 목록 조회 => 쿼리 시작");
			rs = pstmt.executeQuery();
		} catch(SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("executeQuery Error");
		}
		
		int rowcount = 0;
		String synonym = null;
		
		Set<String> setCompound = null;
		Set<String> setWord = null;
		Iterator<String> iterator = null;
		String compound = null;

		logger.info("-- 복합어의 구성단어들 중 유사어인 목록 조회 및 처리 시작 ----------------------------");
					
		while (rs.next()) {
			synonym = rs.getString("STD_WRD");

			rowcount++;
			
			// synonym --> 기준단어를 각각 가지는 복합어들의 집합
			setCompound  = mapWordCompounds.get(synonym);
			
			// synonym를 구성단어로 가지는 모든 복합어에 대해서,
			// 그 복합어에 유사어(들)인 synonym을 추가한다.
			iterator = setCompound.iterator();
			while(iterator.hasNext()) {
				compound = iterator.next();
				setWord = mapCompoundSynonyms.get(compound);
				if (setWord == null) {
					setWord = new HashSet<String>();
					mapCompoundSynonyms.put(compound, setWord);
				}
				setWord.add(synonym);
			}
		}

		logger.info("==> rowcount : " + rowcount);
		logger.info("-- 복합어의 구성단어들 중 유사어인 목록 조회 및 처리 끝 ----------------------------");
	}
	
	public void compareCompoundSynonym() {
		Set<String> setWord = null;
		Set<String> setSynonym = null;
		Set<String> setPartNoSym = null;
		
		// Example: compound AB with components {A,B}. No synonym gives NoSym; synonyms {A,B} give
		// AllSym; synonyms {A} give PartSym with {B} stored as its non-synonym part.
		for(Map.Entry<String, String> elmCompound : mapCompound.entrySet()) {
			String compound = elmCompound.getKey();
			setWord = mapCompoundWords.get(compound);
			setSynonym = mapCompoundSynonyms.get(compound);
			
			if (setSynonym == null) {
				setCompoundNoSymElm.add(compound);
				continue;
			}
			// Because the synonym set is a subset of the component set, equality means every
			// component is a synonym.
			if (setWord.equals(setSynonym)) {
				setCompoundAllSymElm.add(compound);
			} else {
				setCompoundPartSymElm.add(compound);
				// The copy keeps removeAll from altering the component set held in
				// mapCompoundWords.
				setPartNoSym = (Set<String>)((HashSet<String>)setWord).clone();
				setPartNoSym.removeAll(setSynonym);
				mapCompoundPartNoSymElm.put(compound, setPartNoSym);
			}
		}
		
		logger.info("--복합어의 구성단어의 유사어 여부 비교 계산 완료.");
		logger.info("--> setCompoundAllSymElm size: " + setCompoundAllSymElm.size());
		logger.info("--> setCompoundNoSymElm size: " + setCompoundNoSymElm.size());
		logger.info("--> setCompoundPartSymElm size: " + setCompoundPartSymElm.size());
		
	}
	
	/**
	 * Finds component words that are themselves registered as headwords under the compound
	 * dictionary codes.
	 */
	public String buildQueryForExistCompound() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT DISTINCT").append(CR)
			.append("  A.DIC_WRD").append(CR)
			.append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)").append(CR)
			.append("WHERE 2=2").append(CR)
			.append("  AND A.CLU_IDX_NO = #CLU_IDX_NO").append(CR)
			.append("  AND A.DIC_CD IN (#DIC_CD_COMPOUND)").append(CR)
			.append("  AND A.DIC_WRD IN (#DIC_WRD_LIST)").append(CR);
		
		logger.debug("[buildQuery] query : \n" + sb.toString());
			
		return sb.toString();
	}
	
	public void rewriteQueryForExistCompound() {
		query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
		query = query.replace("#DIC_CD_COMPOUND", PropertyLoader.diccdCompound);
		// setCompositeWord must already be filled by makeCompoundMap; when it is empty the list
		// becomes NULL and the IN matches no row.
		Iterator<String> iterator = setCompositeWord.iterator(); 
		
		boolean bFirst = true;
		StringBuffer sb = new StringBuffer(); 
		while(iterator.hasNext()){ 
			// SQL 문자열 리터럴 안의 작은따옴표는 두 번 써서 이스케이프한다.
			if(bFirst){ 
				bFirst = false; 
				sb.append("'").append(iterator.next().replace("'", "''")).append("'");
			} else { 
				sb.append(",").append("'").append(iterator.next().replace("'", "''")).append("'");
			} 
		}
		if (bFirst) sb.append("NULL");
		query = query.replace("#DIC_WRD_LIST", sb.toString());
	}	
	
	/**
	 * Each returned DIC_WRD is added to setWordOfCompound; no other map changes.
	 */
	public void makeExistCompoundMap() throws Exception {
		query = buildQueryForExistCompound();
		rewriteQueryForExistCompound();
		
		// PrepareStatement 생성
		initPrepareStatement();

		// SQL문 실행
		try {
			logger.info("-- 복합어의 구성단어들 중, 그 구성단어 자체가 복합어인 목록  조회 => 쿼리 시작");
			rs = pstmt.executeQuery();
		} catch(SQLException e) {
			logger.error(e);
			releaseAll();
			throw new Exception("executeQuery Error");
		}
		
		int rowcount = 0;
		String word = null;

		logger.info("-- 복합어의 구성단어들 중, 그 구성단어 자체가 복합어인 목록 조회 및 처리 시작 ----------------------------");
					
		while (rs.next()) {
			word = rs.getString("DIC_WRD");

			rowcount++;
			
			setWordOfCompound.add(word);
		}

		logger.info("==> rowcount : " + rowcount);
		
		logger.info("-- 복합어의 구성단어들 중, 그 구성단어 자체가 복합어인 목록 조회 및 처리 끝 ----------------------------");
	}
	
	public static void logSet(org.apache.log4j.Logger logger, String name, Set<String> set) {
		// The assert fires only when assertions are enabled; otherwise a null set returns quietly
		// through the check below.
		assert(set != null);
		if (set == null) return;
		
		final int iPad = 12;
		logger.debug("=== set [" + name + "] Start ===");
		
        // Elements appear in HashSet iteration order, which is unspecified. Each one is bracketed
        // and passed to PropertyLoader.padRight with width 12.
        set.forEach(k -> {
            logger.debug(PropertyLoader.padRight("[" + k + "]", iPad));
        });
        
		logger.debug("=== set [" + name + "] End ===");
	}
}

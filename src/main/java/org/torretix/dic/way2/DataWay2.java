/*
 * Takes the words in setCompositeWord, keeps those registered under the compound dictionary codes
 * for this cluster, and writes three sorted report files. beforeExcecute first runs the inherited
 * steps makeCompoundMap, makeExistSynonymMap and compareCompoundSynonym, in that order. It then
 * builds the query, fills its placeholders from cluIdxNo, PropertyLoader and setCompositeWord, and
 * prepares the statement. makeFile gathers the returned words into setWordOfCompound.
 * afterExcecute writes that set, setCompoundNoSymElm and mapCompoundPartNoSymElm, each sorted,
 * with every word followed by its mapCompound entry.
 */
package org.torretix.dic.way2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.FileUtil;
import org.torretix.util.PropertyLoader;

public class DataWay2 extends AbstractDicWay2 {
  final static String dicName = "복합어 구성단어 중, 그 자체가 복합어인 구성단어";
  private static String FILE_NAME = "word_compound.txt";
  final static Logger logger = Logger.getLogger(DataWay2.class);
  
  public DataWay2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
    super(dicName, cluIdxNo, outputDirectory, outputFileName);
  }
  
  @Override
  public String buildQuery() {
    // The text keeps the placeholders #CLU_IDX_NO, #DIC_CD_COMPOUND and #DIC_WRD_LIST, so it is
    // not runnable SQL until rewriteQuery has replaced them.
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT DISTINCT").append(CR);
    sb.append("  A.DIC_WRD").append(CR);
    // readuncommitted is the SQL Server table hint for reading without shared locks, so rows from
    // uncommitted transactions can appear in the result.
    sb.append("FROM TB_SRCH_KWD_DIC2 A with(readuncommitted)").append(CR);
    // 2=2 is always true and lets every real condition begin with AND.
    sb.append("WHERE 2=2").append(CR);
    sb.append("  AND A.CLU_IDX_NO = #CLU_IDX_NO").append(CR);
    sb.append("  AND A.DIC_CD IN (#DIC_CD_COMPOUND)").append(CR);
    sb.append("  AND A.DIC_WRD IN (#DIC_WRD_LIST)").append(CR);
    logger.debug("[buildQuery] query : \n" + sb.toString());
    return sb.toString();
  }
  
  // query 의 문자열 치환 등..
  @Override
  public void rewriteQuery() {
    query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
    // The property value is pasted inside IN (...) unchanged, so it must already be valid SQL list
    // content.
    query = query.replace("#DIC_CD_COMPOUND", PropertyLoader.diccdCompound);
    
    // 복합어의 구성단어 중, 복합어인 단어 목록: setCompositeWord
    // Joins the words as quoted SQL literals in set iteration order. For example, {ab, it's}
    // becomes 'ab','it''s'.
    Iterator<String> iterator = setCompositeWord.iterator();
    boolean bFirst = true;
    StringBuffer sb = new StringBuffer();
    
    // 단어 안의 작은따옴표는 SQL 문자열 리터럴용으로 이스케이프한다.
    while (iterator.hasNext()) {
      if (bFirst) {
        bFirst = false;
        sb.append("'").append(String.valueOf(iterator.next()).replace("'", "''")).append("'");
      } else {
        sb.append(",").append("'").append(String.valueOf(iterator.next()).replace("'", "''")).append("'");
      }
    }
    
    // The list goes into the SQL text rather than a bound parameter, so the statement's length
    // grows with the size of setCompositeWord. An empty set gives "IN (NULL)", which matches no row.
    if (bFirst)
      sb.append("NULL");
    query = query.replace("#DIC_WRD_LIST", sb.toString());
  }
  
  @Override
  public String getDefaultFileName() {
    return DataWay2.FILE_NAME;
  }
  
  @Override
  public void setPrepareStatement() throws SQLException {
  }
  
  @Override
  public void beforeExcecute() throws SQLException, IOException, Exception {
    // Release is called on the shared pstmt and rs after each of the first two steps, before
    // initPrepareStatement creates the statement for this class's own query.
    makeCompoundMap();
    DBconnection.release(pstmt, rs);
    
    makeExistSynonymMap();
    DBconnection.release(pstmt, rs);
    
    compareCompoundSynonym();
    
    // The query is built only after the three preparation steps, because rewriteQuery reads
    // setCompositeWord while it fills in the word list.
    query = buildQuery(); // 쿼리문 생성
    
    rewriteQuery(); // 쿼리문에 프로퍼티값 치환 및 복합어 목록 추가
    initPrepareStatement(); // pstmt 생성
  }
  
  @Override
  public void makeFile() throws SQLException, IOException, Exception {
    // 복합어의 구성단어 중, 그 자체가 복합어인 단어를 1개씩 읽어 setWordOfCompound 에 모은다.
    int rowcount = 0;
    String word = null;
    logger.debug("------------------------------");
    // The query is DISTINCT, so each word arrives once. Progress is logged every 50,000 rows, for
    // example at 50000 and at 100000.
    while (rs.next()) {
      word = rs.getString("DIC_WRD");
      
      if (++rowcount % 50000 == 0)
        logger.info("==> rowcount : " + rowcount);
      
      setWordOfCompound.add(word);
    }
    logger.debug("------------------------------");
    logger.info("");
    logger.info("==> rowcount : " + rowcount);
    logger.info("");
  }
  
  @Override
  public void afterExcecute() throws Exception {
    logger.info("=== make files ================================================================================");
    
    String compound = null;
    
    logger.debug("파일 생성. 복합어의 구성단어들 중, 그 구성단어 자체가 복합어인 목록 조회 및 처리");
    bw = FileUtil.getWriter(outputDirectory, "words_inner_compound.txt");
    // Copying the set into a list lets it be sorted in natural String order without changing the
    // set itself.
    List<String> list = new ArrayList<>(setWordOfCompound);
    Collections.sort(list);
    Iterator<String> iterator = list.iterator();
    while (iterator.hasNext()) {
      compound = iterator.next();
      bw.write(compound + " : " + mapCompound.get(compound));
      bw.newLine();
    }
    bw.flush();
    FileUtil.release(bw);
    
    logger.info("=== make files ================================================================================");
    logger.debug("파일 생성. 복합어의 각 구성어가 모두 유사어에 등록이 안되어 있을 경우. (복합어 목록)");
    bw = FileUtil.getWriter(outputDirectory, "compounds_no_synonym_word.txt");
    list = new ArrayList<>(setCompoundNoSymElm);
    Collections.sort(list);
    iterator = list.iterator();
    while (iterator.hasNext()) {
      compound = iterator.next();
      bw.write(compound + " : " + mapCompound.get(compound));
      bw.newLine();
    }
    bw.flush();
    FileUtil.release(bw);
    
    logger.info("=== make files ================================================================================");
    logger.debug(
        "파일 생성. 복합어의 각 구성어 중 일부만 유사어에 등록이 되어 있을 경우, 유사어에 등록이 안된 구성단어들의 집합을 구성하기 위한 맵.. (복합어 및 비유사어구성단어 목록)");
    bw = FileUtil.getWriter(outputDirectory, "compounds_partial_synonym_word_detail.txt");
    
    // The TreeMap copy orders the lines by compound. Each line ends with that compound's words
    // that are not registered as synonyms, joined by commas in the set's iteration order.
    Map<String, Set<String>> treeMap = new TreeMap<>(mapCompoundPartNoSymElm);
    
    Set<String> setPartNoSym = null;
    
    for (Map.Entry<String, Set<String>> elmCompound : treeMap.entrySet()) {
      compound = elmCompound.getKey();
      setPartNoSym = elmCompound.getValue();
      bw.write(compound + " : " + mapCompound.get(compound) + " <== " + String.join(",", setPartNoSym));
      bw.newLine();
    }
    
    bw.flush();
    FileUtil.release(bw);
    
  }
  
}

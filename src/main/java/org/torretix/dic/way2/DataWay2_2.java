/*
 * Finds synonym-dictionary pairs whose standard word is a user-dictionary word and whose synonym
 * is a compound word, and writes one line per standard word. buildQuery leaves placeholders for
 * rewriteQuery to fill from cluIdxNo and PropertyLoader codes. beforeExcecute and
 * setPrepareStatement do nothing in this class. makeFile reads rows sorted by STD_WRD and merges
 * consecutive rows with the same standard word into one line of the form "std => a, b".
 */
package org.torretix.dic.way2;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.dic.AbstractDic;
import org.torretix.util.PropertyLoader;
import org.torretix.util.StringUtil;

public class DataWay2_2 extends AbstractDic {
  final static String dicName = "유사어사전 중, 기준단어가 사용자단어이면서, 유사어단어가 사용자복합어인 경우.";
  private static String FILE_NAME = "synonyms_left_userdic_right_compound.txt";
  final static Logger logger = Logger.getLogger(DataWay2_2.class);
  
  public DataWay2_2(int cluIdxNo, String outputDirectory, String outputFileName) throws Exception {
    super(dicName, cluIdxNo, outputDirectory, outputFileName);
    
  }
  
  @Override
  public String buildQuery() {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT DISTINCT").append(CR);
    sb.append("  A.STD_WRD, A.ANG_WRD").append(CR);
    sb.append("FROM TB_SRCH_ANG_DIC A with(readuncommitted)").append(CR);
    sb.append("WHERE 2=2").append(CR);
    // The outer query and both subqueries filter on the same cluster, so all three use
    // #CLU_IDX_NO.
    sb.append("  AND A.CLU_IDX_NO = #CLU_IDX_NO").append(CR);
    sb.append("  AND A.DIC_CD IN (#DIC_CD_SYNONYM)").append(CR);
    sb.append("  AND A.STD_WRD IN (").append(CR);
    sb.append("    SELECT ").append(CR);
    sb.append("      DIC_WRD").append(CR);
    sb.append("    FROM TB_SRCH_KWD_DIC with(readuncommitted)").append(CR);
    sb.append("    WHERE 1=1").append(CR);
    sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
    sb.append("      AND DIC_CD IN (#DIC_CD_USERDIC)").append(CR);
    sb.append("      AND DIC_WRD IS NOT NULL").append(CR);
    sb.append("    )").append(CR);
    sb.append("  AND A.ANG_WRD IN (").append(CR);
    sb.append("    SELECT ").append(CR);
    sb.append("      DIC_WRD").append(CR);
    sb.append("    FROM TB_SRCH_KWD_DIC2 with(readuncommitted)").append(CR);
    sb.append("    WHERE 1=1").append(CR);
    sb.append("      AND CLU_IDX_NO = #CLU_IDX_NO").append(CR);
    sb.append("      AND DIC_CD IN (#DIC_CD_COMPOUND)").append(CR);
    sb.append("      AND DIC_WRD IS NOT NULL").append(CR);
    sb.append("    )").append(CR);
    
    // makeFile groups rows by watching for a change in STD_WRD, so it relies on this ordering.
    // Without it, a standard word could be split across several lines.
    sb.append(CR).append("ORDER BY A.STD_WRD").append(CR);
    return sb.toString();
  }
  
  // query 의 문자열 치환 등..
  @Override
  public void rewriteQuery() {
    // String.replace substitutes every occurrence, which matters because #CLU_IDX_NO appears three
    // times. None of the four placeholder names is a prefix of another, so no replacement can
    // corrupt a different placeholder.
    query = query.replace("#CLU_IDX_NO", String.valueOf(cluIdxNo));
    query = query.replace("#DIC_CD_SYNONYM", PropertyLoader.diccdSynonym);
    query = query.replace("#DIC_CD_USERDIC", PropertyLoader.diccdUserdic);
    query = query.replace("#DIC_CD_COMPOUND", PropertyLoader.diccdCompound);
    logger.debug("query ==>\n" + query);
  }
  
  @Override
  public String getDefaultFileName() {
    return DataWay2_2.FILE_NAME;
  }
  
  @Override
  public void setPrepareStatement() throws SQLException {
  }
  
  @Override
  public void beforeExcecute() throws SQLException, IOException, Exception {
  }
  
  @Override
  public void makeFile() throws SQLException, IOException, Exception {
    int rowcount = 0;
    String stdWrd = null;
    String angWrd = null;
    String curWrd = null;
    
    StringBuffer sb = new StringBuffer();
    
    // ORDER BY STD_WRD 에 의해서 정렬이 되었으므로, 순차 처리하여 하나의 기준단어마다, 여러개의 동의어를 가져가도록..
    logger.debug("------------------------------");
    // Rows (a,x), (a,y) and (b,z) produce "a => x, y", written when b arrives, and then "b => z",
    // written after the loop.
    while (rs.next()) {
      stdWrd = rs.getString("STD_WRD");
      angWrd = rs.getString("ANG_WRD");
      
      // Both words are converted before the emptiness check. If either becomes null or empty, the
      // whole row is skipped and neither starts nor extends a group.
      stdWrd = StringUtil.convertDicWord(stdWrd, "Synonym");
      angWrd = StringUtil.convertDicWord(angWrd, "Synonym");
      if ((stdWrd == null) || (stdWrd.isEmpty()) || (angWrd == null) || (angWrd.isEmpty())) {
        continue;
      }
      
      if (curWrd == null) {
        curWrd = stdWrd;
        sb.setLength(0);
        sb.append(curWrd);
        sb.append(" => ");
        sb.append(angWrd);
        continue;
      }
      
      if (curWrd.equals(stdWrd)) {
        sb.append(", ").append(angWrd);
        continue;
      } else if (!curWrd.equals(stdWrd)) {
        // rowcount counts written lines, one per standard word, not database rows.
        ++rowcount;
        if (rowcount % 50000 == 0)
          logger.info("==> rowcount : " + rowcount);
        
        bw.write(sb.toString());
        bw.newLine();
        curWrd = stdWrd;
        sb.setLength(0);
        sb.append(curWrd);
        sb.append(" => ");
        sb.append(angWrd);
      }
    }
    // sb is still empty only if no valid row arrived, so an empty result writes no line and leaves
    // rowcount at 0.
    if (sb.length() > 0) {
      rowcount++;
      bw.write(sb.toString());
      bw.newLine();
    }
    
    logger.debug("------------------------------");
    bw.flush();
    
    logger.info("");
    logger.info("==> rowcount : " + rowcount);
    logger.info("");
  }
  
}

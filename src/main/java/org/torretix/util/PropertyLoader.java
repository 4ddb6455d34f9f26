/*
 * Reads mkdic.properties into static fields that the rest of the program reads directly. These
 * hold dictionary code lists turned into single-quoted comma lists, a SQL union query of the user
 * dictionary codes, per-dictionary cost maps, boolean switches, a compound part-of-speech type and
 * database connection parts. loadProp must run before any of these fields or getters are used;
 * until then they hold null, false or empty maps, and isLoaded reports whether a load finished.
 * The cost getters look codes up in the maps but always return an empty string.
 */
package org.torretix.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class PropertyLoader {

  private static Logger logger = Logger.getLogger(PropertyLoader.class);

  private static String PATH_PROPERTY = "mkdic.properties";
  /**
   * Set only as the last step of loadProp, so any exception during loading leaves it false.
   */
  private static boolean isLoaded = false;

  /**
   * 공통
   */
  private static String databaseConnectPath = null;
  private static String databaseId = null;
  private static String databasePassword = null;

  /**
   * mkdic.properties 변수
   */
  public static String diccdUserdic = null;
  public static String diccdUserdicL1 = null;
  public static String diccdUserdicL2 = null;

  public static String diccdCompound = null;
  public static String diccdCompoundL1 = null;
  public static String diccdCompoundL2 = null;

  public static String diccdStop = null;

  public static String diccdSynonym = null;
  public static String diccdSynonymL1 = null;
  public static String diccdSynonymL2 = null;

  public static String diccdCompound2 = null;
  public static String diccdCompoundAll = null;

  public static String diccdUnit = null;

  public static String diccdSpecialUserDic = null;

  public static String queryUserDicProduct = null;

  /**
   * Filled by loadProp from code:cost pairs. The map is never cleared, so a second load adds to
   * and overwrites earlier entries rather than replacing the map.
   */
  public static HashMap<String, String> mapCostUserdic = new HashMap<>();
  public static HashMap<String, String> mapCostCompound = new HashMap<>();

  public static String directoryFiles = null;
  public static String fileUserdic = null;
  public static String fileCompound = null;

  // 사용자사전에 복합어를 추가하지 않을 경우 [true]
  public static boolean needRemoveCompoundForUserdic = false;
  // 동의어사전과 복합어사전을 합칠때. 복합어의 단어를 포함하여 동의어사전에 넣고자할때 사용.
  public static boolean needAddCompoundToSynonym = false;
  // 동의어사전과 복합어사전을 합칠때. 복합어의 단어를 자체를 동의어사전에 넣고자할때 사용.
  public static boolean needAddCompoundWordSelf = false;
  // 복합어사전의 PosLength에 기록할 품사정보
  // Compound, Inspect, Preanalysis
  public static String compoundPosType = null;

  /**
   * mkdic.properties 파일 로딩
   * 
   * @param bLocalTest
   * @throws Exception 
   */
  public static void loadProp(boolean bLocalTest) throws Exception {

    // Each branch below either opens the stream or throws, so the finally block after loading
    // never sees null.
    InputStream inputStream = null;
    /**
     * 테스트 단계에서는 하드 코딩
     */
    if (bLocalTest) {
      String path = "D:/eclipse/workspace/torretix-dic/src/main/resources/" + PropertyLoader.PATH_PROPERTY;
      try {
        inputStream = new FileInputStream(path);
      } catch (FileNotFoundException e) {
        logger.error(e);
        throw new Exception("Property file is not found.");
      }
    } else {
      // This is the location of the code source, either a jar file or a classes directory. Cutting
      // after the last slash keeps its containing directory: /opt/app/mkdic.jar gives /opt/app/,
      // and a directory path ending in a slash stays as it is.
      String path = PropertyLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath();

      String directory = path.substring(0, path.lastIndexOf("/") + 1);
      path = directory + PropertyLoader.PATH_PROPERTY;

      // A properties file beside the jar wins; the copy packaged on the classpath is used only
      // when no such file exists.
      if (Files.exists(Paths.get(path))) {
        logger.info("[property file]: " + path);

        inputStream = new FileInputStream(path);
      } else { // file system에 property 파일이 없는 경우, jar 내부 property 파일을 사용.
        logger.info("[property file]: jar inner file.");

        path = PropertyLoader.PATH_PROPERTY;
        inputStream = PropertyLoader.class.getClassLoader().getResourceAsStream(path);
        if (inputStream == null) {
          throw new Exception("Property file is not found.");
        }
      }
    }


    // load properties
    Properties properties = new Properties();
    try {
      // Properties.load reads the stream as ISO-8859-1, so non-Latin characters need unicode
      // escapes in the file.
      properties.load(inputStream);
    } catch (IOException e) {
      logger.error(e);
      throw new Exception("Property file loading error.");
    } finally {
      inputStream.close();
    }

    /**
     * 공통
     */
    String databaseIp = properties.getProperty("databaseIp");
    String databasePort = properties.getProperty("databasePort");
    String databaseName = properties.getProperty("databaseName");
    // Built as ip:port;databaseName=name, e.g. dbhost:1433;databaseName=DIC. A missing key appears
    // as the text null in the result.
    databaseConnectPath = databaseIp + ":" + databasePort + ";databaseName=" + databaseName;

    databaseId = properties.getProperty("databaseId");
    databasePassword = properties.getProperty("databasePassword");


    /**
     * 사용자 사전 관련
     */
    diccdUserdic = properties.getProperty("diccdUserdic");
    // Asserts run only with -ea; otherwise a missing key fails later, where its value is used.
    assert (diccdUserdic != null);
    // This quoting has to happen before makeQueryForUserDicProduct is called below, because that
    // query embeds each code exactly as it appears in diccdUserdic.
    diccdUserdic = addQuote(diccdUserdic);

    diccdUserdicL1 = properties.getProperty("diccdUserdicL1");
    // These optional keys are quoted too; an absent one stays null.
    diccdUserdicL1 = addQuote(diccdUserdicL1);

    diccdUserdicL2 = properties.getProperty("diccdUserdicL2");
    diccdUserdicL2 = addQuote(diccdUserdicL2);

    /**
     * 복합어 사전
     */
    diccdCompound = properties.getProperty("diccdCompound");
    assert (diccdCompound != null);
    diccdCompound = addQuote(diccdCompound);

    diccdCompoundL1 = properties.getProperty("diccdCompoundL1");
    diccdCompoundL1 = addQuote(diccdCompoundL1);

    diccdCompoundL2 = properties.getProperty("diccdCompoundL2");
    diccdCompoundL2 = addQuote(diccdCompoundL2);


    /**
     * 사용자 사전에 포함된 사전들에서 상품사전만 뽑아 냄.
     */
    queryUserDicProduct = makeQueryForUserDicProduct(PropertyLoader.diccdUserdic);

    /**
     * 불용어 사전
     */
    diccdStop = properties.getProperty("diccdStop");
    assert (diccdStop != null);
    diccdStop = addQuote(diccdStop);

    /**
     * 동의어 사전
     */
    diccdSynonym = properties.getProperty("diccdSynonym");
    diccdSynonym = addQuote(diccdSynonym);

    diccdSynonymL1 = properties.getProperty("diccdSynonymL1");
    diccdSynonymL1 = addQuote(diccdSynonymL1);

    diccdSynonymL2 = properties.getProperty("diccdSynonymL2");
    diccdSynonymL2 = addQuote(diccdSynonymL2);

    /**
     * 동의어 사전 - 복합어 가공용
     */
    diccdCompound2 = properties.getProperty("diccdCompound2");
    diccdCompound2 = addQuote(diccdCompound2);

    // Joins the two already quoted lists into one, e.g. 'C1','C2' and 'X' give 'C1','C2','X'.
    diccdCompoundAll = diccdCompound + "," + diccdCompound2;

    /**
     * 단위사전
     */
    diccdUnit = properties.getProperty("diccdUnit");
    diccdUnit = addQuote(diccdUnit);

    /**
     * 특정목적으로만 사용하는 사전
     */
    diccdSpecialUserDic = properties.getProperty("diccdSpecialUserDic");
    diccdSpecialUserDic = addQuote(diccdSpecialUserDic);


    /**
     * 사전 Cost 정보
     */
    String costUserdic = properties.getProperty("costUserdic");
    assert (costUserdic != null);
    // Parses entries like default:10,U1:5 into {default=10, U1=5}. Parts are not trimmed, and a
    // later duplicate code overwrites an earlier one. With assertions off, an entry without a
    // colon throws ArrayIndexOutOfBoundsException at costs[1].
    String[] arrCostuserdic = costUserdic.split(",");
    String[] costs = null;
    for (String cost : arrCostuserdic) {
      costs = cost.split(":");
      assert (costs.length == 2);
      PropertyLoader.mapCostUserdic.put(costs[0], costs[1]);
    }

    String costCompound = properties.getProperty("costCompound");
    assert (costCompound != null);
    String[] arrCostCompound = costCompound.split(",");
    for (String cost : arrCostCompound) {
      costs = cost.split(":");
      assert (costs.length == 2);
      PropertyLoader.mapCostCompound.put(costs[0], costs[1]);
    }

    String removeCompoundForUserdic = properties.getProperty("needRemoveCompoundForUserdic");
    // Only the exact lowercase text true enables the switch. TRUE, True, a value with trailing
    // spaces or an absent key leaves it false.
    if (removeCompoundForUserdic != null && "true".equals(removeCompoundForUserdic)) {
      needRemoveCompoundForUserdic = true;
    } else {
      needRemoveCompoundForUserdic = false;
    }

    String addCompoundToSynonym = properties.getProperty("needAddCompoundToSynonym");
    if (addCompoundToSynonym != null && "true".equals(addCompoundToSynonym)) {
      needAddCompoundToSynonym = true;
    } else {
      needAddCompoundToSynonym = false;
    }

    String addCompoundWordSelf = properties.getProperty("needAddCompoundWordSelf");
    if (addCompoundWordSelf != null && "true".equals(addCompoundWordSelf)) {
      needAddCompoundWordSelf = true;
    } else {
      needAddCompoundWordSelf = false;
    }

    compoundPosType = properties.getProperty("compoundPosType");
    // An absent, empty or unrecognised value falls back to Preanalysis. Matching is case
    // sensitive, so compound becomes Preanalysis.
    if (compoundPosType == null || compoundPosType.isEmpty()) {
      compoundPosType = "Preanalysis";
    } else {
      if (!compoundPosType.equals("Compound") && !compoundPosType.equals("Inspect")
          && !compoundPosType.equals("Preanalysis")) {
        compoundPosType = "Preanalysis";
      }
    }


    /**
     * 개발 - Directory & Files들
     */
    directoryFiles = properties.getProperty("directoryFiles");
    // These three values are stored unquoted and stay null when their keys are absent.
    fileUserdic = properties.getProperty("fileUserdic");
    fileCompound = properties.getProperty("fileCompound");

    isLoaded = true;


  }

  /**
   * OS check.
   * @return
   */
  public static boolean isWindows() {
    String os = System.getProperty("os.name");
    logger.info("os: " + os);

    // os.name values on Windows start with that word; any other system returns false.
    if (os.startsWith("Windows"))
      return true;
    else
      return false;
  }

  /**
   * 사용자 사전 중 상품사전만 선별하는 쿼리를 만들어 냄.
   * 
   * @param diccd
   * @return
   */
  private static String makeQueryForUserDicProduct(String diccd) {
    // Receives the already quoted list, so each code becomes a SQL string literal. For example,
    // 'A','B' yields SELECT 'A' AS DIC_CD and SELECT 'B' AS DIC_CD joined by a UNION line. A null
    // argument makes split throw NullPointerException.
    String[] arrDiccd = diccd.split(",");
    String tplQuery = "    SELECT #DIC_CD AS DIC_CD";

    String query = Arrays.stream(arrDiccd).map(x -> tplQuery.replace("#DIC_CD", x)).collect(Collectors.joining("\n    UNION\n"));

    return query;
  }

  /**
   * 콤마로 구분된 각 항목을 작은따옴표로 감싼다.
   * 
   * @param diccd
   * @return
   */
  public static String addQuote(String diccd) {
    if (diccd == null) {
      return null;
    }
    // split drops trailing empty strings and does not trim, so a,b, gives 'a','b' and a, b gives
    // 'a',' b'. An empty string gives ''.
    String[] arrDiccd = diccd.split(",");

    String result = Arrays.stream(arrDiccd).map(x -> "'" + x + "'").collect(Collectors.joining(","));

    return result;
  }

  /**
   * local 여부는 <b>자동으로 판단</b> 함.
   * @throws Exception
   */
  public static void loadProp() throws Exception {
    // On Windows the fixed local development path is read; elsewhere the file beside the jar or
    // the classpath copy is used.
    loadProp(PropertyLoader.isWindows());
  }

  /**
   * True once a loadProp call has reached its final step.
   */
  public static boolean isLoaded() throws Exception {
    return PropertyLoader.isLoaded;
  }

  public static String getDatabaseConnectPath() {
    return databaseConnectPath;
  }



  public static String getDatabaseId() {
    return databaseId;
  }



  public static String getDatabasePassword() {
    return databasePassword;
  }

  /**
   * Map의 값 로깅.
   * 
   * @param logger
   * @param name
   * @param map
   */
  public static void logMap(Logger logger, String name, Map<String, String> map) {

    assert (map != null);

    // Keys are wrapped in brackets and padded on the right to 12 characters, so [U1] gets eight
    // trailing spaces. Longer keys are not cut.
    int iPad = 12;
    logger.debug("=== map [" + name + "] ====================");
    map.forEach((k, v) -> {
      logger.debug(padRight("[" + k + "]", iPad) + ": [" + v + "]");

    });
    logger.debug("=== map [" + name + "] ====================");

  }

  public static String padRight(String s, int n) {
    // Builds a format such as %1$-12s, which left-justifies s in a field of n characters. Text
    // that is already n characters or longer is returned unchanged.
    return String.format("%1$-" + n + "s", s);
  }

  /**
   * Falls back from the code's own entry to the default entry and then to 0. The result is then
   * replaced by an empty string before returning, so every call returns the empty string.
   */
  public static String getCostUserdic(String diccd) {
    String cost = PropertyLoader.mapCostUserdic.get(diccd);
    if (cost == null) {
      cost = PropertyLoader.mapCostUserdic.get("default");
    }
    if (cost == null) {
      cost = "0";
    }

    // 사용자 사전의 Cost 는 모두 빈 값으로 셋팅.
    cost = "";

    return cost;
  }

  /**
   * Same lookup chain over mapCostCompound, with the same empty-string result for every code.
   */
  public static String getCostCompound(String diccd) {
    String cost = PropertyLoader.mapCostCompound.get(diccd);

    if (cost == null) {
      cost = PropertyLoader.mapCostCompound.get("default");
    }

    if (cost == null) {
      cost = "0";
    }

    // 복합어 사전의 Cost 는 모두 빈 값으로 셋팅.
    cost = "";

    return cost;
  }

}

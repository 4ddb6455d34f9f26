/*
 * Opens UTF-8 buffered readers and writers on a file inside a given directory, and closes them
 * again through the release overloads. When opening fails, the error is logged and null is
 * returned. Callers own each returned stream and should pass it to the matching release once done.
 */
package org.torretix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class FileUtil {

  // logger 객체 생성
  static final Logger logger = Logger.getLogger(FileUtil.class);

  public static BufferedReader getReader(String inputDirectory, String fileName) {
    BufferedReader br = null;
    InputStreamReader reader = null;

    // A missing file raises FileNotFoundException, which is an IOException, so the method logs it
    // and returns null instead of throwing.
    try {
      File dir = new File(inputDirectory);
      File file = new File(dir, fileName);
      // file encoding:UTF-8
      FileInputStream fis = new FileInputStream(file.getPath());
      reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
      br = new BufferedReader(reader);

    } catch (IOException e) {
      logger.error(e);
      return null;
    }
    logger.info("Read File Opened. " + fileName);

    return br;
  }

  public static BufferedWriter getWriter(String outputDirectory, String fileName) {
    return getWriter(outputDirectory, fileName, false);
  }

  /**
   * With bAppend false an existing file is truncated, and with true new text goes after its
   * current end. The two-argument overload always truncates.
   */
  public static BufferedWriter getWriter(String outputDirectory, String fileName, boolean bAppend) {
    BufferedWriter bw = null;
    OutputStreamWriter writer = null;
    try {
      File dir = new File(outputDirectory);
      // mkdir creates only the last directory level and its result is ignored. If a parent is
      // missing, the FileOutputStream below throws and null is returned.
      dir.mkdir();
      File file = new File(dir, fileName);
      // file encoding:UTF-8
      FileOutputStream fos = new FileOutputStream(file.getPath(), bAppend); // Open File
      writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
      bw = new BufferedWriter(writer);
    } catch (IOException e) {
      logger.error(e);

      return null;
    }

    logger.info("Write File Opened. " + fileName);

    return bw;
  }

  public static BufferedWriter getWriter_old(String outputDirectory, String fileName) {
    BufferedWriter bw = null;
    FileWriter fw = null;

    try {
      File dir = new File(outputDirectory);
      dir.mkdir();
      File file = new File(dir, fileName);
      // FileWriter here encodes with the platform default charset, unlike the UTF-8 writers above.
      fw = new FileWriter(file); // Open File
      bw = new BufferedWriter(fw);
    } catch (IOException e) {
      logger.error(e);

      return null;
    }

    logger.info("File Opened.");

    return bw;
  }

  public static void release(BufferedReader br) {
    logger.debug("Read File release start...");
    // File Close...
    if (br != null) try {
      // Closing the BufferedReader also closes the wrapped InputStreamReader and file stream. A
      // failure to close is only logged.
      br.close();
    } catch (IOException e) {
      logger.error(e);
    }
    br = null;

    logger.info("Read File release completed!");
  }


  public static void release(BufferedWriter bw) {
    logger.debug("Write File release start...");

    // File Close...
    if (bw != null) try {
      bw.close();
    } catch (IOException e) {
      logger.error(e);
    }
    bw = null;

    logger.info("Write File release completed!");
  }

}

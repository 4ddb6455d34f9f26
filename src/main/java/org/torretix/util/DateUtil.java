/*
 * Converts a yyyyMMddHHmmss string into a Date shifted by the GMT+09:00 offset and wraps Dates as
 * SQL Timestamps. getTimestampFromUTCDate chains the two steps, and each step passes null through
 * instead of throwing.
 */
package org.torretix.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
  
  /**
   * 
   * <b>기능:</b> UTC날짜 -> 한국 날짜 
   * 
   * @param strDate
   * @return
   */
  public static Date getKSTDateFromUTCDate(String strDate) {
    TimeZone tz = TimeZone.getTimeZone("GMT+09:00");
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    Date date = null;
    try {
      // The pattern is parsed in the JVM's default time zone, and the fixed nine-hour offset of
      // 32,400,000 ms is then added to that instant. An unparseable string leaves date null, and
      // null is returned.
      date = format.parse(strDate);
      long milliseconds = date.getTime();
      int offset = tz.getOffset(milliseconds);
      date = new Date(milliseconds + offset);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }
  
  /**
   * 
   * <b>기능:</b> Date -> TimeStamp 
   * 
   * @param date
   * @return
   */
  public static Timestamp getTimestamp(Date date) {
    
    if (date == null) {
      return null;
    }
    
    return new Timestamp(date.getTime());
    
  }
  
  /**
   * 
   * <b>기능:</b> UTC날짜 -> 한국 TimeStamp 
   * 
   * @param strDate
   * @return
   */
  public static Timestamp getTimestampFromUTCDate(String strDate) {
    
    if (strDate == null) {
      return null;
    }
    
    Date date = getKSTDateFromUTCDate(strDate);
    
    if (date == null) {
      return null;
    }
    
    return getTimestamp(date);
    
  }
  
}

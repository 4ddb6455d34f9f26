/*
 * Records one batch job run as a row in TB_BTC_LOG through a parameterized INSERT that is built
 * once when the class loads. insertBatchJobLog opens a connection, turns the start and end date
 * strings into Timestamps, binds seven values in column order, runs the insert and then releases
 * resources. Failures while connecting, preparing or executing are logged and reported as false
 * instead of being thrown.
 */
package org.torretix.batch;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.DateUtil;
import org.torretix.util.FileUtil;

public class BatchJobAddLog {
	private static String TAB = "\t";
	private static String CR = "\n";

	/**
	 * Shared by every instance; the static block below fills it once, so it is null only while the
	 * class is still initializing.
	 */
	private static String QUERY_STRING = null;

    static final Logger logger = Logger.getLogger(BatchJobAddLog.class);

	static {
		// Static initializers run in source order, so TAB, CR and logger are already set when
		// buildQuery uses them; moving this block above them would break the query text or the
		// debug call.
		QUERY_STRING = buildQuery();
    }

    // Query 생성
	public static String buildQuery() {
        StringBuffer sb = new StringBuffer();

        // The seven placeholders match the seven listed columns by position, so the binding order
        // in insertBatchJobLog must follow this column list exactly.
        sb.append("INSERT INTO TB_BTC_LOG").append(CR)
                .append("(CLU_IDX_NO, BTC_WRK_CD, BTC_WRK_TP_CD, S_DTM, E_DTM, BTC_ERR_CTS, BTC_SCC_YN)").append(CR)
                .append("VALUES (").append(CR)
                .append(TAB).append("?").append(CR)
                .append(TAB).append(",?").append(CR)
                .append(TAB).append(",?").append(CR)
                .append(TAB).append(",?").append(CR)
                .append(TAB).append(",?").append(CR)
                .append(TAB).append(",?").append(CR)
                .append(TAB).append(",?").append(CR)
                .append(")").append(CR);

		logger.debug("[buildQuery] query : \n" + sb.toString());

		return sb.toString();
    }

	/**
	 * Uses "1" as the cluster number, so every caller of this overload writes CLU_IDX_NO = "1".
	 */
	public boolean insertBatchJobLog(String batchJobCode, String statusCode, String startDate, String endDate, String errorInfo, String tpSuccess) {
		return insertBatchJobLog( "1", batchJobCode, statusCode, startDate, endDate, errorInfo, tpSuccess );
	}
	
    // 작업 처리
	public boolean insertBatchJobLog(String clusterNo, String batchJobCode, String statusCode, String startDate, String endDate, String errorInfo, String tpSuccess)
    {
        // Warn level keeps these argument values in the log even when info and debug output is
        // turned off.
        logger.warn("■■■ insertBatchJobLog ■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
        logger.warn("clusterNo : " + clusterNo);
        logger.warn("batchJobCode : " + batchJobCode);
        logger.warn("statusCode : " + statusCode);
        logger.warn("startDate : " + startDate);
        logger.warn("endDate : " + endDate);
        logger.warn("errorInfo : " + errorInfo);
        logger.warn("tpSuccess : " + tpSuccess);
        
        logger.debug("== insertBatchJobLog Start.");

		BufferedWriter bw = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        logger.info("[batchJobCode] : " + batchJobCode);

        // Connection 생성
		try {
			conn = DBconnection.createDBConnection();
			// A null connection becomes an exception so that it takes the same log, release and
			// return-false path as a failed connect.
			if (conn == null)
				throw new Exception("Connection is not established.");

        } catch (Exception e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 실행 객체 생성
        try {
            // Both conversions happen before the statement is prepared; the results fill S_DTM and
            // E_DTM.
            Timestamp timeStart = DateUtil.getTimestampFromUTCDate(startDate);
            Timestamp timeEnd = DateUtil.getTimestampFromUTCDate(endDate);

            pstmt = conn.prepareStatement(QUERY_STRING);
            pstmt.clearParameters();

            // JDBC parameter indexes start at 1, and each setter post-increments, so clusterNo
            // goes to index 1, the Timestamps to 4 and 5, and tpSuccess to 7.
            int seq = 1;

            pstmt.setString(seq++, clusterNo);
            pstmt.setString(seq++, batchJobCode);
            pstmt.setString(seq++, statusCode);
            pstmt.setTimestamp(seq++, timeStart);
            pstmt.setTimestamp(seq++, timeEnd);
            pstmt.setString(seq++, errorInfo);
            pstmt.setString(seq++, tpSuccess);
        } catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 실행
        try {
            // executeUpdate returns the number of rows inserted; the count is only logged, and
            // true is returned whatever it is.
            int result = pstmt.executeUpdate();

            logger.info("insert result: " + result);
        } catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

	    	logger.info("");
        logger.debug("===== insertBatchJobLog Completed! =====");

        // The success path releases as well, so each exit after the connection attempt hands its
        // objects to releaseAll.
        releaseAll(bw, conn, pstmt, rs);

        return true;
	}

	// Resource 해제
    private void releaseAll(BufferedWriter bw, Connection conn, PreparedStatement pstmt, ResultSet rs) {
        logger.debug("releaseAll start...");
        DBconnection.release(conn, pstmt, rs);
        FileUtil.release(bw);
	}

	/**
	 * Appends TAB cnt times; a cnt of zero or less gives an empty string.
	 */
	private static String Tab(int cnt) {
		StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cnt; i++) sb.append(TAB);

		return sb.toString();
	}
}

/*
 * Overwrites the status and start and end times of the TB_BTC_WRK job row found by cluster number
 * and job code, using an UPDATE built once at class load. updateBatchJob converts the date strings
 * to Timestamps, binds the SET values and then the key values, executes and releases resources. It
 * returns true whenever the statement runs without an SQLException, even if no row matched, and
 * failures are logged and return false.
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

public class BatchJobUpdate {
	private static String TAB = "\t";
	private static String CR = "\n";

	private static String QUERY_STRING = null;

    static final Logger logger = Logger.getLogger(BatchJobUpdate.class);

	static {
		// Runs after TAB, CR and logger are initialized, because static initializers run in source
		// order.
		QUERY_STRING = buildQuery();
    }

    // Query 생성
	public static String buildQuery() {
        StringBuffer sb = new StringBuffer();

        // The SET placeholders come before the WHERE keys, so values must be bound as status,
        // start, end, cluster, job code; swapping either list puts values into the wrong columns.
        sb.append("UPDATE TB_BTC_WRK").append(CR)
                .append("SET").append(CR)
                .append(TAB).append("BTC_WRK_ST_CD = ?").append(CR)
                .append(TAB).append(",S_DTM = ?").append(CR)
                .append(TAB).append(",E_DTM = ?").append(CR)
                .append("WHERE 1=1").append(CR)
                .append(TAB).append("AND CLU_IDX_NO = ?").append(CR)
                .append(TAB).append("AND BTC_WRK_CD = ?").append(CR);

		logger.debug("[buildQuery] query : \n" + sb.toString());

		return sb.toString();
    }
    
    // 작업 상태 갱신
    public boolean updateBatchJob(String batchJobCode, String statusCode, String startDate, String endDate) {
        // Uses "1" as the cluster number for callers that do not pass one.
        return updateBatchJob( "1", batchJobCode, statusCode, startDate, endDate );
    }

    // 작업 상태 갱신
	public boolean updateBatchJob(String clusterNo, String batchJobCode, String statusCode, String startDate, String endDate)
    {
        logger.warn("■■■ updateBatchJob ■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
        logger.warn("batchJobCode : " + batchJobCode);
        logger.warn("statusCode : " + statusCode);
        logger.warn("startDate : " + startDate);
        logger.warn("endDate : " + endDate);
        
        logger.debug("== updateBatchJob Start.");

		BufferedWriter bw = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        logger.info("[batchJobCode] : " + batchJobCode);

        // Connection 생성
		try {
			conn = DBconnection.createDBConnection();
			// A null connection is turned into an exception so it follows the same log, release
			// and return-false path.
			if (conn == null) throw new Exception("Connection is not established.");
        } catch (Exception e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 실행 객체 생성
        try {
            // The converted values become S_DTM and E_DTM at indexes 2 and 3.
            Timestamp timeStart = DateUtil.getTimestampFromUTCDate(startDate);
            Timestamp timeEnd = DateUtil.getTimestampFromUTCDate(endDate);

            pstmt = conn.prepareStatement(QUERY_STRING);
            pstmt.clearParameters();

            int seq = 1;

            // Indexes run from 1: statusCode is 1, the Timestamps are 2 and 3, clusterNo is 4 and
            // batchJobCode is 5.
            pstmt.setString(seq++, statusCode);
            pstmt.setTimestamp(seq++, timeStart);
            pstmt.setTimestamp(seq++, timeEnd);
            pstmt.setString(seq++, clusterNo);
            pstmt.setString(seq++, batchJobCode);
        } catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 실행
        try {
            // A result of 0 means no row had this cluster and job code; it is only logged, and the
            // method still returns true.
            int result = pstmt.executeUpdate();

            logger.info("update result: " + result);
		} catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

	    	logger.info("");
        logger.debug("===== updateBatchJob Completed! =====");

        // The success path also releases, matching the release in each catch block above.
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

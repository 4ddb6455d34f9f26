/*
 * Checks whether TB_BTC_WRK holds a job row for a cluster and job code with a given status, using
 * a read-uncommitted SELECT built once at class load. checkExistBatchJob connects, binds the three
 * filter values, runs the query and reads the status column from each returned row. The result is
 * true only when the status read from the rows is "1"; no match, any other status or any database
 * error gives false, and errors are logged rather than thrown.
 */
package org.torretix.batch;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.db.DBconnection;
import org.torretix.util.FileUtil;

public class BatchJobCheck {
	private static String TAB = "\t";
	private static String CR = "\n";

	private static String QUERY_STRING = null;

    static final Logger logger = Logger.getLogger(BatchJobCheck.class);

	static {
		QUERY_STRING = buildQuery();
    }

    // Query 생성
	public static String buildQuery() {
        StringBuffer sb = new StringBuffer();

        // The readuncommitted table hint lets the read go ahead without waiting on locks, and it
        // may also see changes other transactions have not yet committed.
        sb.append("SELECT BTC_WRK_ST_CD").append(CR)
                .append("FROM TB_BTC_WRK with(readuncommitted)").append(CR)
                .append("WHERE 1=1").append(CR)
                .append(TAB).append("AND CLU_IDX_NO = ?").append(CR)
                .append(TAB).append("AND BTC_WRK_CD = ?").append(CR)
                .append(TAB).append("AND BTC_WRK_ST_CD = ?").append(CR);

		logger.debug("[buildQuery] query : \n" + sb.toString());

		return sb.toString();
    }

    public boolean checkExistBatchJob(String batchJobCode, String batchJobStatus) {
    	// Fills in "1" as the cluster number for callers that do not pass one.
    	return checkExistBatchJob( "1", batchJobCode, batchJobStatus );
    }
    
	public boolean checkExistBatchJob(String clusterNo, String batchJobCode, String batchJobStatus) {
		logger.debug("== checkExistBatchJob Start.");

		BufferedWriter bw = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        logger.info("[batchJobCode] : " + batchJobCode);

        // Connection 생성
		try {
			conn = DBconnection.createDBConnection();
			if (conn == null)
				throw new Exception("Connection is not established.");

        } catch (Exception e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 실행 객체 생성
		try {
			pstmt = conn.prepareStatement(QUERY_STRING);
			pstmt.clearParameters();

            int seq = 1;

			pstmt.setString(seq++, clusterNo);
			pstmt.setString(seq++, batchJobCode);
			pstmt.setString(seq++, batchJobStatus);
		} catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 실행
		boolean bNeedBatch = false;
		try {
            rs = pstmt.executeQuery();
		} catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

        // Query 결과 처리
		try {
			String status = null;

            logger.debug("------------------------------");
			// Only the last row's value is kept, but because the status is also a filter every row
			// carries batchJobStatus; checkExistBatchJob("JOB1", "1") with a matching row gives
			// true, while ("JOB1", "2") gives false even when a row matches.
			while (rs.next()) {
                status = rs.getString("BTC_WRK_ST_CD");

				logger.debug(" status : " + status);
            }
			logger.debug("------------------------------");

			// The null check covers the case of zero rows.
			if (status != null && "1".equals(status)) bNeedBatch = true;
		} catch (SQLException e) {
			logger.error(e);
			releaseAll(bw, conn, pstmt, rs);
			return false;
		}

	    	logger.info("");
        logger.debug("===== checkExistBatchJob Completed! =====");

        // Releasing here as well means each exit path after the connection attempt hands its
        // objects to releaseAll.
        releaseAll(bw, conn, pstmt, rs);

        return bNeedBatch;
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

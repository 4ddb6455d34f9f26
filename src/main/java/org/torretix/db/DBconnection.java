/*
 * Opens SQL Server JDBC connections from property values and closes JDBC resources.
 * createDBConnection loads properties on first use, loads the driver class by name, and returns a
 * live connection. On any failure it logs the error and returns null, so callers must test for
 * null. The release overloads close the result set, then the statement, then the connection, each
 * in its own try, so a failing close is logged and the others still run; null arguments are
 * skipped.
 */
package org.torretix.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.torretix.util.PropertyLoader;

public class DBconnection {

	final static Logger logger = Logger.getLogger(DBconnection.class);
	
	public static Connection createDBConnection() {
		boolean isPropertyLoaded = false;
		// Properties are loaded only when not yet loaded; an exception from either the check or
		// the load is logged and becomes a null return.
		try {
			isPropertyLoaded = PropertyLoader.isLoaded();
			if (!isPropertyLoaded) {
				PropertyLoader.loadProp();
			}
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
		
		String databaseConnectPath = PropertyLoader.getDatabaseConnectPath();
		String databaseId = PropertyLoader.getDatabaseId();
		String databasePassword = PropertyLoader.getDatabasePassword();
		logger.debug("databaseConnectPath: " + databaseConnectPath);
		logger.debug("databaseId: " + databaseId);
		logger.debug("databasePassword: ****");
		
		Connection dbConn = null;
		try {
			// Loading the class by name makes a missing driver jar fail here as
			// ClassNotFoundException, which is logged and returns null just like a SQL failure.
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			dbConn = DriverManager.getConnection("jdbc:sqlserver://" + databaseConnectPath, databaseId, databasePassword);
			
		} catch(ClassNotFoundException ec) {
			logger.error("db connection Failed. databaseConnectPath:" + databaseConnectPath, ec);
			return null;
			
		} catch (SQLException ex) {
			logger.error("db connection Failed. databaseConnectPath:" + databaseConnectPath, ex);
			return null;
		}
		
		if (dbConn == null) {
			logger.error("db connection Failed.");
			return null;
		}
		logger.info("db connection Created.");
				
		return dbConn;
	}
	
	/**
	 * The shorter overloads pass null for the resources they lack, and the full overload skips
	 * those.
	 */
	public static void release(Connection conn) {
		release(conn, null, null);
	}
	
	public static void release(Connection conn, PreparedStatement pstmt) {
		release(conn, pstmt, null);
	}
	
	public static void release(Connection conn, PreparedStatement pstmt, ResultSet rs) {
		
		logger.debug("db release start...");
		
		// Closing runs from child to parent (result set, statement, connection), so nothing is
		// closed while a resource that depends on it is still open.
		if (rs != null) {
			try {
				logger.debug("rs closing...");
				rs.close();
				logger.debug("rs closed!");
			} catch (SQLException e) {
				logger.error(e);
			}
			rs = null;
		}
		
		if (pstmt != null) {
			try {
				logger.debug("pstmt closing...");
				pstmt.close();
				logger.debug("pstmt closed!");
			} catch (SQLException e) {
				logger.error(e);
			}
			pstmt = null;
		}
		
		if (conn != null) {
			try {
				logger.debug("conn closing...");
				conn.close();
				logger.debug("conn closed!");
			} catch (SQLException e) {
				logger.error(e);
			}
			conn = null;
		}
		
		logger.info("db release completed!");
	}
	
	/**
	 * Closes only the result set and the statement and leaves the connection open for the caller
	 * to keep using.
	 */
	public static void release(PreparedStatement pstmt, ResultSet rs) {
		if (rs != null) {
			try {
				logger.debug("rs closing...");
				rs.close();
				logger.debug("rs closed!");
			} catch (SQLException e) {
				logger.error(e);
			}
			rs = null;
		}
		
		if (pstmt != null) {
			try {
				logger.debug("pstmt closing...");
				pstmt.close();
				logger.debug("pstmt closed!");
			} catch (SQLException e) {
				logger.error(e);
			}
			pstmt = null;
		}
	}
}

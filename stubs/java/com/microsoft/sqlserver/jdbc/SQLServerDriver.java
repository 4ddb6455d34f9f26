/*
 * Stand-in for SQL Server's JDBC driver and server (stubs/).
 * SQL Server can't run here, so this driver takes the SQL Server URL that DBconnection opens,
 * jdbc:sqlserver://HOST:PORT;databaseName=NAME, and hands the SQL on to an H2 database of the
 * same name in its MSSQLServer mode, through H2's TCP server at the same host and port
 * (started by stubs/h2-server.sh). The user and password are passed on as given.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

  private static final String URL_PREFIX = "jdbc:sqlserver://";

  static {
    try {
      DriverManager.registerDriver(new SQLServerDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(URL_PREFIX);
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    // HOST:PORT;key=value;...
    String[] parts = url.substring(URL_PREFIX.length()).split(";");
    String databaseName = null;
    for (int i = 1; i < parts.length; i++) {
      String[] keyValue = parts[i].split("=", 2);
      if (keyValue.length == 2 && keyValue[0].trim().equalsIgnoreCase("databaseName")) {
        databaseName = keyValue[1].trim();
      }
    }
    // A URL without databaseName throws here, unlike Microsoft's driver, which then opens the
    // login's default database.
    if (databaseName == null || databaseName.isEmpty()) {
      throw new SQLException("databaseName is missing in " + url);
    }
    return new org.h2.Driver().connect("jdbc:h2:tcp://" + parts[0] + "/" + databaseName + ";MODE=MSSQLServer", info);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 0;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}

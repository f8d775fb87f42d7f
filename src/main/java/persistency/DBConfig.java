/*
 * Holds one JDBC connection, opened on first use and shared through a singleton. getConn gives a
 * cached connection a two-second validity check and reconnects when it fails that check; if
 * connecting fails, it shows the driver's message and returns null.
 */
package persistency;

import gui.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConfig {

	private static DBConfig singleton = new DBConfig();
	private Connection conn = null;
	/**
	 * Taken from the FORSALE_DB_URL environment variable when it is set, otherwise from the
	 * built-in default.
	 */
	public static final String DB_URL = System.getenv().getOrDefault("FORSALE_DB_URL", "jdbc:mysql://db.example:3306/forsale?user=root&password=PASSWORD_PLACEHOLDER");

	DBConfig() {

	}

	public static DBConfig getSingleton() {
		return singleton;
	}

	public Connection getConn() {
		if (conn != null) {
			try {
				if (conn.isValid(2000) == false) {
					conn = null;
				}
			} catch (SQLException ex) {
				conn = null;
			}

		}

		if (conn == null) {
			try {
				conn = DriverManager.getConnection(DB_URL);
			} catch (SQLException ex) {
				Utils.msgBox(ex.getMessage());
				conn = null;
			}
		}

		return conn;
	}

}

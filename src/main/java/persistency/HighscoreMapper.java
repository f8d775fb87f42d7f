/*
 * Reads and writes the highscore table through two statements that are prepared once, when the
 * singleton is created as the class loads. If no connection is available at that moment, both
 * statements stay null. getHighscores then returns an empty list, and addHighscore fails inside
 * its try block and only logs.
 */
package persistency;

import domain.Highscore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HighscoreMapper {

	private static HighscoreMapper singleton = new HighscoreMapper();

	private PreparedStatement qryGetHighscoreList = null;
	private PreparedStatement qryAddHighscore = null;
	
	HighscoreMapper() {
		Connection conn = DBConfig.getSingleton().getConn();
		if (conn != null) {
			try {
				// Only the ten highest scores come back, highest first; tied scores keep whatever
				// order the database returns.
				qryGetHighscoreList = conn.prepareStatement("SELECT * FROM tblHighscores ORDER BY score DESC LIMIT 10;");
				qryAddHighscore = conn.prepareStatement("INSERT INTO tblHighscores(playerName, score) VALUES(?, ?);");
			} catch (SQLException ex) {
				Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		}
	}

	public static HighscoreMapper getSingleton() {
		return singleton;
	}

	/**
	 * Voegt een nieuwe highscore in de database in.
	 * @param playerName De naam van de speler.
	 * @param score De score van de speler.
	 */
	public void addHighscore(String playerName, int score) {
		// Catching Exception rather than SQLException also absorbs the NullPointerException raised
		// when the statement was never prepared, so a failed insert is logged and never reaches
		// the caller.
		try {
			qryAddHighscore.setString(1, playerName);
			qryAddHighscore.setInt(2, score);
			qryAddHighscore.executeUpdate();
			
		} catch (Exception ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
					null, ex);
		}
	}

	/**
	 * Haalt een lijst met highscores uit de database.
	 * @return Een lijst met highscores.
	 */
	public ArrayList<Highscore> getHighscores() {
		ArrayList<Highscore> list = new ArrayList<Highscore>();
		if (qryGetHighscoreList == null) {
			return list;
		}

		try {
			ResultSet rs = qryGetHighscoreList.executeQuery();
			while (rs.next()) {
				list.add(
						new Highscore(
							rs.getString("playerName"),
							rs.getInt("score")
						));
			}
		} catch (SQLException ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE, null, ex);
		}

		return list;
	}

}

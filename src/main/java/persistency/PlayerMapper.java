package persistency;

import domain.Cheque;
import domain.HouseCard;
import domain.Player;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlayerMapper {

	private static PlayerMapper singleton = new PlayerMapper();
	private PreparedStatement qryGetPlayerByName = null;
	private PreparedStatement qryGetPlayerCards = null;
	private PreparedStatement qryGetPlayerById = null;
	private PreparedStatement qryGetPlayersInSession = null;
	private PreparedStatement qryAddPlayer = null;
	private PreparedStatement qryAddPlayerCard;

	/**
	 * Values of the cardType column; any value other than CARDTYPE_HOUSE is read back as a cheque.
	 */
	public static final int CARDTYPE_HOUSE = 0;
	public static final int CARDTYPE_CHEQUE = 1;

	PlayerMapper() {
		Connection conn = DBConfig.getSingleton().getConn();
		if (conn != null) {
			try {
				qryGetPlayerByName = conn
						.prepareStatement("SELECT * FROM tblPlayers WHERE sessionId=? AND playerName=?;");
				qryGetPlayerById = conn
						.prepareStatement("SELECT * FROM tblPlayers WHERE sessionId=? AND playerId=?;");
				qryGetPlayerCards = conn
						.prepareStatement("SELECT * FROM tblPlayerCards WHERE sessionId=? AND playerId=?;");
				qryGetPlayersInSession = conn
						.prepareStatement("SELECT playerId FROM tblPlayers WHERE sessionId=? ORDER BY playerId ASC;");
				qryAddPlayer = conn
						.prepareStatement("INSERT INTO tblPlayers(playerId, sessionId, playerName, playerOffer, playerCoins, passedThisRound, offeredHouseCardNumber) VALUES(?, ?, ?, ?, ?, ?, ?);");
				qryAddPlayerCard = conn
						.prepareStatement("INSERT INTO tblPlayerCards(playerId, sessionId, cardNumber, cardType) VALUES(?, ?, ?, ?);");
			} catch (SQLException ex) {
				Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		}
	}

	public static PlayerMapper getSingleton() {
		return singleton;
	}

	/**
	 * Builds a player from the first row of an already parameterised query, plus its cards.
	 * Returns null when no row matches or a query fails.
	 */
	private Player getPlayer(PreparedStatement qry) {
		try {
			Player player = null;

			ResultSet rs = qry.executeQuery();

			if (rs.next()) {

				HouseCard houseCard = null;

				try {
					// A stored NULL reads as 0, so 0 means no offered house card; savePlayer
					// writes NULL in that case.
					if (rs.getInt("offeredHouseCardNumber") != 0) {
						houseCard = new HouseCard(
								rs.getInt("offeredHouseCardNumber"));
					}
				} catch (SQLException e) {
					// Geen biedkaart beschikbaar
				}

				player = new Player(rs.getString("playerName"),
						rs.getInt("playerCoins"));

				player.setId(rs.getInt("playerId"));

				if (houseCard != null) {
					player.setOfferedHouseCard(houseCard);
					player.setOfferedHouseThisRound(true);
				}

				player.setPassedThisRound(rs.getBoolean("passedThisRound"));
				player.setCurrentOffer(rs.getInt("playerOffer"));

				// Cards are looked up by the session and player id of the row just read; rs is
				// reused for that result.
				qryGetPlayerCards.setInt(1, rs.getInt("sessionId"));
				qryGetPlayerCards.setInt(2, rs.getInt("playerId"));
				rs = qryGetPlayerCards.executeQuery();

				while (rs.next()) {
					if (rs.getInt("cardType") == CARDTYPE_HOUSE) {
						player.addHouseCard(new HouseCard(rs
								.getInt("cardNumber")));
					} else {
						player.addCheque(new Cheque(rs.getInt("cardNumber")));
					}
				}
			}

			return player;
		} catch (SQLException ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
					null, ex);
		}
		return null;
	}

	/**
	 * Slaat de speler in de database op.
	 * 
	 * @param p
	 *            De speler die in de database opgeslagen zal worden.
	 * @param sessionId
	 *            Het key van de huidige game-sessie
	 */
	public void savePlayer(Player p, int sessionId) throws SQLException {
		// Without a connection the player is skipped without any message.
		if (qryAddPlayer == null) {
			return;
		}

		try {
			qryAddPlayer.setInt(1, p.getId());
			qryAddPlayer.setInt(2, sessionId);
			qryAddPlayer.setString(3, p.getName());
			qryAddPlayer.setInt(4, p.getCoinsInCurrentOffer());
			qryAddPlayer.setInt(5, p.getCoinsInPurse());
			qryAddPlayer.setBoolean(6, p.hasPassed());

			if (p.getOfferedHouseCard() != null) {
				qryAddPlayer.setInt(7, p.getOfferedHouseCard().getValue());
			} else {
				qryAddPlayer.setNull(7, Types.INTEGER);
			}

			// If the player row is not inserted, its cards are not written either.
			if (qryAddPlayer.executeUpdate() == 0) {
				System.out.printf("ERROR: Could not save player!");
				return;
			}
			// House cards and cheques go into one batch, told apart by cardType, and are sent in a
			// single executeBatch.
			for (int i = 0; i < p.getHouseCards().size(); i++) {
				qryAddPlayerCard.setInt(1, p.getId());
				qryAddPlayerCard.setInt(2, sessionId);
				qryAddPlayerCard.setInt(3, p.getHouseCards().get(i).getValue());
				qryAddPlayerCard.setInt(4, CARDTYPE_HOUSE);
				qryAddPlayerCard.addBatch();
			}

			for (int i = 0; i < p.getCheques().size(); i++) {
				qryAddPlayerCard.setInt(1, p.getId());
				qryAddPlayerCard.setInt(2, sessionId);
				qryAddPlayerCard.setInt(3, p.getCheques().get(i).getValue());
				qryAddPlayerCard.setInt(4, CARDTYPE_CHEQUE);
				qryAddPlayerCard.addBatch();
			}

			qryAddPlayerCard.executeBatch();
		} catch (SQLException ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
					null, ex);
			// Rethrown so the caller saving the whole session can abandon it.
			throw ex;
		}
	}

	/**
	 * Haalt een speler uit de database op basis van zijn naam.
	 * 
	 * @param sessionId
	 *            Het key van de huidige game-sessie.
	 * @param playerName
	 *            De naam van de op te halen speler.
	 * @return Een speler wiens naam overeenkomt met de gegeven argumenten.
	 */
	public Player getPlayer(int sessionId, String playerName) {
		// Returns null when there is no connection, the parameters cannot be set, or no player
		// matches.
		if (qryGetPlayerByName == null) {
			return null;
		}

		try {
			qryGetPlayerByName.setInt(1, sessionId);
			qryGetPlayerByName.setString(2, playerName);
		} catch (SQLException ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
					null, ex);
			return null;
		}

		return getPlayer(qryGetPlayerByName);
	}

	/**
	 * Haalt een speler uit de database op basis van zijn id.
	 * 
	 * @param sessionId
	 *            Het key van de huidige game-sessie.
	 * @param playerId
	 *            De id van de speler.
	 * @return Een speler die voldoet aan de gegeven argumenten.
	 */
	public Player getPlayer(int sessionId, int playerId) {
		if (qryGetPlayerById == null) {
			return null;
		}

		try {
			qryGetPlayerById.setInt(1, sessionId);
			qryGetPlayerById.setInt(2, playerId);
		} catch (SQLException ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
					null, ex);
			return null;
		}

		return getPlayer(qryGetPlayerById);
	}

	/**
	 * Haalt een lijst spelers op uit de database die gekoppeld zijn aan een
	 * bepaalde sessie.
	 * 
	 * @param sessionId
	 *            Het key van de huidige game-sessie
	 * @return Een lijst met spelers die overeenkomen met de gegeven argumenten.
	 */
	public ArrayList<Player> getPlayersInSession(int sessionId) {
		ArrayList<Player> list = new ArrayList<Player>();
		if (qryGetPlayersInSession == null) {
			return list;
		}

		try {
			// All ids are read before any player is loaded, so this result set is not in use while
			// the per-player queries run.
			ArrayList<Integer> ids = new ArrayList<Integer>();
			qryGetPlayersInSession.setInt(1, sessionId);
			ResultSet rs = qryGetPlayersInSession.executeQuery();
			while (rs.next()) {
				ids.add(rs.getInt("playerId"));
			}
			for (int playerId : ids) {
				// An entry can be null if loading that player fails.
				list.add(getPlayer(sessionId, playerId));
			}
		} catch (SQLException ex) {
			Logger.getLogger(PlayerMapper.class.getName()).log(Level.SEVERE,
					null, ex);
		}

		return list;
	}

}

/*
 * Saves and restores whole game sessions: the session row, player rows through PlayerMapper, and
 * deck and field cards, with each card row tagged by a location code. Statements are prepared once
 * on the connection DBConfig returns when the singleton is built. If preparing fails, conn is
 * cleared, the query methods return null and saveSession does nothing. saveSession writes a new
 * session inside one transaction and trims old sessions. getSession rebuilds one Session, and
 * getSessionList loads every stored session, newest date first.
 */
package persistency;

import domain.Cheque;
import domain.DomainController.Phase;
import domain.HouseCard;
import domain.Player;
import domain.Session;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionMapper {

	private static SessionMapper singleton = new SessionMapper();

	/**
	 * Field cards share one code; whether they are houses or cheques follows from the session
	 * phase.
	 */
	public static final int CARD_HOUSE_DECK = 0;
	public static final int CARD_CHEQUE_DECK = 1;
	public static final int CARD_FIELD = 2;

	private PreparedStatement qryGetSession;
	private PreparedStatement qryGetGameCards;
	private PreparedStatement qryGetSessionList;
	private PreparedStatement qryAddSession;
	private PreparedStatement qrySetSessionCurrentPlayer;
	private PreparedStatement qryAddGameCard;
	private PreparedStatement qryDeleteSession;

	private Connection conn = null;

	SessionMapper() {
		conn = DBConfig.getSingleton().getConn();
		if (conn != null) {
			try {
				qryGetSession = conn
						.prepareStatement("SELECT * FROM tblSessions WHERE sessionId=?;");
				qryGetGameCards = conn
						.prepareStatement("SELECT * FROM tblGameCards WHERE sessionId=?;");
				qryGetSessionList = conn
						.prepareStatement("SELECT sessionId FROM tblSessions ORDER BY sessionId ASC;");
				qryAddSession = conn
						.prepareStatement(
								"INSERT INTO tblSessions(currentPlayerId, phase, date) VALUES(?, ?, NOW());",
								Statement.RETURN_GENERATED_KEYS);
				qrySetSessionCurrentPlayer = conn
						.prepareStatement("UPDATE tblSessions SET currentPlayerId=? WHERE sessionId=?;");
				qryAddGameCard = conn
						.prepareStatement("INSERT INTO tblGameCards(sessionId, cardNumber, location) VALUES(?, ?, ?);");
				qryDeleteSession = conn
						.prepareStatement("DELETE FROM tblSessions WHERE sessionId=?;");
			} catch (SQLException ex) {
				Logger.getLogger(SessionMapper.class.getName()).log(Level.SEVERE,
						null, ex);
				// Clearing conn here makes the public methods treat a half-prepared mapper as
				// having no database.
				conn = null;
			}
		}
	}

	public static SessionMapper getSingleton() {
		return singleton;
	}

	/**
	 * Haalt een lijst met sessies uit de database en sorteert over de datum.
	 * 
	 * @return Een lijst met sessies gesorteerd over de datum.
	 */
	public Session[] getSessionList() {
		if (conn == null) {
			return null;
		}

		try {

			ArrayList<Session> sessionList = new ArrayList<Session>();
			ResultSet rs = qryGetSessionList.executeQuery();
			while (rs.next()) {
				// Each id triggers a full getSession load, players and cards included, so the cost
				// grows with the number of stored sessions.
				sessionList.add(getSession(rs.getInt("sessionId")));
			}

			// Sorteer sessionList over de datum.
			Collections.sort(sessionList, new Comparator<Session>() {
				public int compare(Session s1, Session s2) {
					// The arguments are reversed so the list sorts by date descending, newest
					// first.
					return s2.date.compareTo(s1.date);
				}
			});

			Session[] sessions = new Session[sessionList.size()];
			for (int i = 0; i < sessionList.size(); i++) {
				sessions[i] = sessionList.get(i);
			}

			return sessions;
		} catch (SQLException ex) {
			Logger.getLogger(SessionMapper.class.getName()).log(Level.SEVERE,
					null, ex);
		}

		return null;
	}

	/**
	 * Haalt een sessie op basis van de id.
	 * 
	 * @param sessionId
	 *            De ID van de sessie.
	 * @return Sessie die bij deze ID hoort, null indien de sessie niet bestaat.
	 */
	public Session getSession(int sessionId) {
		Session session = null;
		if (conn == null) {
			return null;
		}

		try {

			qryGetSession.setInt(1, sessionId);
			ResultSet rs = qryGetSession.executeQuery();

			if (rs.next()) {
				session = new Session();
				// Phase code 0 means house buying; any other stored value is read as house
				// selling, matching the 0 and 1 written by saveSession.
				if (rs.getInt("phase") == 0) {
					session.phase = Phase.PHASE_HOUSEBUYING;
				} else {
					session.phase = Phase.PHASE_HOUSESELLING;
				}

				session.currentPlayer = rs.getInt("currentPlayerId");
				// Built from the timestamp's milliseconds, so the time of day stays inside the
				// Date value used for sorting.
				session.date = new Date(rs.getTimestamp("date").getTime());
				session.players = PlayerMapper.getSingleton()
						.getPlayersInSession(sessionId);

				qryGetGameCards.setInt(1, sessionId);
				rs = qryGetGameCards.executeQuery();

				while (rs.next()) {
					// Any location other than the two deck codes is treated as a field card.
					int loc = rs.getInt("location");
					if (loc == CARD_HOUSE_DECK) {
						session.houseDeck.add(new HouseCard(rs
								.getInt("cardNumber")));
					} else if (loc == CARD_CHEQUE_DECK) {
						session.chequeDeck.add(new Cheque(rs
								.getInt("cardNumber")));
					} else {

						// In deze dataset zitten kaarten op het veld. We moeten
						// wel weten waar zij zich bevinden. Dat gaat op basis
						// van de fase.

						if (session.phase == Phase.PHASE_HOUSEBUYING) {
							session.housesOnField.add(new HouseCard(rs
									.getInt("cardNumber")));
						} else {
							session.chequesOnField.add(new Cheque(rs
									.getInt("cardNumber")));
						}
					}
				}
			}
		} catch (SQLException ex) {
			// On a failed query the partly built session is dropped and null is returned, the same
			// result as an unknown id.
			System.out.printf(ex.getMessage() + "\n");
			session = null;
		}

		return session;
	}

	/**
	 * Slaat de huidige sessie op in de database.
	 * 
	 * @param s
	 *            De sessie die in de database opgeslagen zal worden.
	 */
	public void saveSession(Session s) {
		if (conn == null) {
			return;
		}

		try {
			// Alles of niets: een sessie die niet helemaal opgeslagen kan worden, wordt teruggedraaid.
			conn.setAutoCommit(false);

			// Ids arrive in ascending order, so index 0 is the lowest id. With five stored
			// sessions, for example ids 3 to 7, id 3 is deleted and the new session brings the
			// count back to five. Only one row is removed per save.
			ArrayList<Integer> sessionList = new ArrayList<Integer>();
			ResultSet rs = qryGetSessionList.executeQuery();
			while (rs.next()) {
				sessionList.add(rs.getInt("sessionId"));
			}

			if (sessionList.size() >= 5) {
				qryDeleteSession.setInt(1, sessionList.get(0));
				qryDeleteSession.executeUpdate();
			}

			// The current player starts as null and is filled in by the update at the end, after
			// players and cards are stored.
			qryAddSession.setNull(1, Types.INTEGER);
			if (s.phase == Phase.PHASE_HOUSEBUYING) {
				qryAddSession.setInt(2, 0);
			} else {
				qryAddSession.setInt(2, 1);
			}

			qryAddSession.executeUpdate();

			rs = qryAddSession.getGeneratedKeys();
			// Stays 0 if the driver returns no generated key; player and card rows are then
			// written under session 0.
			int sessionId = 0;
			if (rs.next()) {
				sessionId = rs.getInt(1);
			}

			// savePlayer rethrows its SQLException, which ends the save here and leads to the
			// rollback.
			for (Player p : s.players) {
				PlayerMapper.getSingleton().savePlayer(p, sessionId);
			}

			for (int i = 0; i < s.houseDeck.size(); i++) {
				qryAddGameCard.setInt(1, sessionId);
				qryAddGameCard.setInt(2, s.houseDeck.get(i).getValue());
				qryAddGameCard.setInt(3, CARD_HOUSE_DECK);
				qryAddGameCard.addBatch();
			}

			for (int i = 0; i < s.chequeDeck.size(); i++) {
				qryAddGameCard.setInt(1, sessionId);
				qryAddGameCard.setInt(2, s.chequeDeck.get(i).getValue());
				qryAddGameCard.setInt(3, CARD_CHEQUE_DECK);
				qryAddGameCard.addBatch();
			}

			// Only the field list that matches the phase is stored, which is how getSession
			// assigns CARD_FIELD rows back by phase.
			if (s.phase == Phase.PHASE_HOUSEBUYING) {
				for (int i = 0; i < s.housesOnField.size(); i++) {
					qryAddGameCard.setInt(1, sessionId);
					qryAddGameCard.setInt(2, s.housesOnField.get(i).getValue());
					qryAddGameCard.setInt(3, CARD_FIELD);
					qryAddGameCard.addBatch();
				}
			} else {
				for (int i = 0; i < s.chequesOnField.size(); i++) {
					qryAddGameCard.setInt(1, sessionId);
					qryAddGameCard.setInt(2, s.chequesOnField.get(i).getValue());
					qryAddGameCard.setInt(3, CARD_FIELD);
					qryAddGameCard.addBatch();
				}
			}

			// All queued deck and field rows are sent in this one batch; nothing queued above is
			// written before this call.
			qryAddGameCard.executeBatch();

			qrySetSessionCurrentPlayer.setInt(1, s.currentPlayer);
			qrySetSessionCurrentPlayer.setInt(2, sessionId);
			qrySetSessionCurrentPlayer.executeUpdate();
			conn.commit();
		} catch (SQLException ex) {
			Logger.getLogger(SessionMapper.class.getName()).log(Level.SEVERE,
					null, ex);
		} finally {
			// On failure, the rollback undoes the deletion and every insert made on this
			// connection during the save. Auto-commit is then switched back on for later work on
			// the shared connection.
			try {
				// Na een commit is er niets meer terug te draaien.
				conn.rollback();
				conn.setAutoCommit(true);
			} catch (SQLException ex) {
				Logger.getLogger(SessionMapper.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		}
	}

}

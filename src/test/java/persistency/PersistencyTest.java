/*
 * Saves and loads games and highscores through the mappers against a live database and checks the
 * rows they leave. Tests clear the tables they count first, so the counts do not depend on earlier
 * runs; savedAndLoaded leaves one session, read back at index 0 by a new controller. A played game
 * and its loaded copy are then driven by the same moves and compared after each step.
 */
package persistency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;
import domain.DomainController.Phase;
import domain.DomainController.PlayerOperation;
import domain.Highscore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PersistencyTest {

	private static int count(String sql) throws SQLException {
		// The text is appended after FROM, so a caller may add a WHERE clause.
		ResultSet rs = DBConfig.getSingleton().getConn().createStatement().executeQuery("SELECT COUNT(*) FROM " + sql);
		rs.next();
		return rs.getInt(1);
	}

	private static void clear(String table) throws SQLException {
		DBConfig.getSingleton().getConn().createStatement().executeUpdate("DELETE FROM " + table);
	}

	private static DomainController startedGame(String... names) throws Exception {
		DomainController dc = new DomainController();
		dc.startGame(new ArrayList<>(Arrays.asList(names)));
		// One raise of 5 and one pass leave coins offered, a house owned and two houses on the
		// field to be saved.
		dc.nextRound();
		dc.executePlayerTurn(PlayerOperation.PLAYEROP_RAISEBID, 5);
		dc.executePlayerTurn(PlayerOperation.PLAYEROP_PASS, 0);
		return dc;
	}

	private static DomainController savedAndLoaded(DomainController dc) throws Exception {
		// Only one session remains after the save, so it is index 0.
		clear("tblSessions");
		dc.saveCurrentSession();
		DomainController loaded = new DomainController();
		assertEquals(1, loaded.getSessionCount());
		loaded.loadPreviousSession(0);
		return loaded;
	}

	private static void assertSameGame(DomainController a, DomainController b) {
		assertEquals(a.getCurrentPhase(), b.getCurrentPhase());
		assertEquals(a.getCurrentTurnHolder(), b.getCurrentTurnHolder());
		assertEquals(a.getCurrentHighestBid(), b.getCurrentHighestBid());
		assertArrayEquals(a.getHouseCardsOnField(), b.getHouseCardsOnField());
		assertArrayEquals(a.getChequesOnField(), b.getChequesOnField());
		for(int p = 0; p < a.getPlayerCount(); p++) {
			assertEquals(a.getPlayerName(p), b.getPlayerName(p));
			assertEquals(a.getPlayerCoinsInPurse(p), b.getPlayerCoinsInPurse(p));
			assertEquals(a.getPlayerCoinsOffered(p), b.getPlayerCoinsOffered(p));
			assertEquals(a.playerHasPassedThisRound(p), b.playerHasPassedThisRound(p));
			assertArrayEquals(a.getPlayerOwnedHouses(p), b.getPlayerOwnedHouses(p));
			assertEquals(a.getPlayerOfferedHouseCard(p), b.getPlayerOfferedHouseCard(p));
			assertEquals(a.getPlayerScore(p), b.getPlayerScore(p));
		}
	}

	@Test
	void closingARunningGameSavesItAndKeepsTheFiveNewest() throws Exception {
		clear("tblSessions");
		for(int i = 0; i < 6; i++)
			startedGame("Game" + i, "Bob", "Cid").saveCurrentSession();
		// Six saves keep five: Game0, saved first, is dropped with its three players, leaving 5 ×
		// 3 = 15.
		assertEquals(5, count("tblSessions"));
		assertEquals(15, count("tblPlayers"));
		assertEquals(0, count("tblPlayers WHERE playerName = 'Game0'"));
		// Each game has one owned house, the passer's; 5 × (27 + 30 + 2) counts 27 houses left in
		// the deck, 30 cheques and the 2 houses still on the field.
		assertEquals(5, count("tblPlayerCards"));
		assertEquals(5 * (27 + 30 + 2), count("tblGameCards"));

		// A name too long for its column fails the save: nothing of that game is kept, and no older game is lost
		startedGame("x".repeat(300), "Bob", "Cid").saveCurrentSession();
		assertEquals(5, count("tblSessions"));
		assertEquals(15, count("tblPlayers"));
	}

	@Test
	void aLoadedSessionGoesOnWhereItWasSaved() throws Exception {
		DomainController played = startedGame("Ann", "Bob", "Cid");
		DomainController loaded = savedAndLoaded(played);
		assertEquals("Ann, Bob, Cid", loaded.getSessionPlayerList(0));
		long saved = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(loaded.getSessionDate(0)).getTime();
		// Saved within the last two minutes: 120000 ms.
		assertTrue(Math.abs(System.currentTimeMillis() - saved) < 120000);

		// Both games go on alike to the end, the buyers passing and the sellers offering their first house;
		// in the selling phase the game is saved and loaded once more after the first offer.
		boolean reloaded = false;
		while(true) {
			assertSameGame(played, loaded);
			boolean buying = played.getCurrentPhase() == Phase.PHASE_HOUSEBUYING;
			// Both controllers get the same move; index 0 is the first house in hand when selling.
			if(!played.roundHasEnded()) {
				PlayerOperation op = buying ? PlayerOperation.PLAYEROP_PASS : PlayerOperation.PLAYEROP_PUTHOUSE;
				played.executePlayerTurn(op, 0);
				loaded.executePlayerTurn(op, 0);
				// The reload happens once, after the first offer of the selling phase, so a save
				// that holds offered houses is checked too.
				if(!buying && !reloaded) {
					loaded = savedAndLoaded(played);
					reloaded = true;
				}
			} else if(!played.nextRound()) {
				assertEquals(false, loaded.nextRound());
				if(!buying) break;
				played.setPhase(Phase.PHASE_HOUSESELLING);
				loaded.setPhase(Phase.PHASE_HOUSESELLING);
				played.nextRound();
				loaded.nextRound();
			} else
				assertTrue(loaded.nextRound());
		}
		assertTrue(reloaded);
		assertEquals(played.getWinner(), loaded.getWinner());
	}

	@Test
	void aSessionLoadsAsSavedIntoAControllerThatHasPlayed() throws Exception {
		DomainController played = new DomainController();
		played.startGame(new ArrayList<>(Arrays.asList("Ann", "Bob", "Cid")));
		// Closed before its first round was dealt: the loaded game deals it first
		assertTrue(savedAndLoaded(played).roundHasEnded());

		// Closed in a round in which nobody has bid yet
		played.nextRound();
		DomainController loaded = savedAndLoaded(played);
		assertEquals(-1, loaded.getCurrentHighestBidder());

		// After the buying phase has ended, the same session loads once more as it was saved
		do {
			while(!loaded.roundHasEnded())
				loaded.executePlayerTurn(PlayerOperation.PLAYEROP_PASS, 0);
		} while(loaded.nextRound());
		// Loading into a controller that has played on must replace all its state, phase included.
		loaded.loadPreviousSession(0);
		assertFalse(loaded.phaseHasEnded());
		assertSameGame(played, loaded);
	}

	@Test
	void highscoresComeBackHighestFirstTenAtMost() throws Exception {
		clear("tblHighscores");
		for(int i = 0; i < 12; i++)
			HighscoreMapper.getSingleton().addHighscore("P" + i, (i * 5 % 12 + 1) * 1000);
		ArrayList<Highscore> scores = HighscoreMapper.getSingleton().getHighscores();
		// Twelve stored, ten returned, highest first: 12000 down to 3000.
		assertEquals(10, scores.size());
		for(int i = 0; i < 10; i++)
			assertEquals((12 - i) * 1000, scores.get(i).score);
		// 12000 comes from i = 7, as 7 * 5 = 35 and 35 % 12 = 11.
		assertEquals("P7", scores.get(0).playerName);
	}
}

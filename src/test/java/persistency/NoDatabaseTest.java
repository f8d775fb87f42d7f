/*
 * Runs a game with no reachable database, showing that saving fails without an exception and every
 * mapper answers with null or an empty list.
 */
package persistency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Runs where FORSALE_DB_URL points at no server (pom.xml): the mappers hold no statements. */
class NoDatabaseTest {

	@Test
	void withoutTheDatabaseNothingIsSavedOrLoadedAndTheGameGoesOn() throws Exception {
		DomainController dc = new DomainController();
		// No session can be listed, so the count starts at 0.
		assertEquals(0, dc.getSessionCount());
		dc.startGame(new ArrayList<>(Arrays.asList("Ann", "Bob", "Cid")));
		dc.nextRound();
		// Must return without throwing, so the game can go on.
		dc.saveCurrentSession();
		assertNull(SessionMapper.getSingleton().getSession(1));
		assertTrue(PlayerMapper.getSingleton().getPlayersInSession(1).isEmpty());
		assertNull(PlayerMapper.getSingleton().getPlayer(1, "Ann"));
		assertNull(PlayerMapper.getSingleton().getPlayer(1, 1));
		assertTrue(HighscoreMapper.getSingleton().getHighscores().isEmpty());
	}
}

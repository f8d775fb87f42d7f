/*
 * Drives the game controller through its public calls: the player-count limits, a bidding round
 * traced coin by coin, the buying phase run to its end, and the selling phase with its cheque
 * payouts and final scores. Each game begins with startGame, then alternates nextRound with
 * executePlayerTurn until roundHasEnded, the order the controller expects. Refused turns are
 * caught as exceptions and their messages compared; one test saves a session and so needs the
 * database.
 */
package domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController.Phase;
import domain.DomainController.PlayerOperation;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.util.Pair;

import org.junit.jupiter.api.Test;

import persistency.SessionMapper;

class DomainControllerTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test starts from a controller
	 * with no game in it.
	 */
	private final DomainController dc = new DomainController();

	private static ArrayList<String> names(String... names) {
		return new ArrayList<>(Arrays.asList(names));
	}

	private static String message(DomainController dc, PlayerOperation op, int param) {
		// Expects the turn to throw and returns its message, so the exact text a player would see
		// is checked.
		return assertThrows(Exception.class, () -> dc.executePlayerTurn(op, param)).getMessage();
	}

	/** Everybody passes each round; returns the number of rounds played. */
	private static int passThroughBuyingPhase(DomainController dc) throws Exception {
		int rounds = 0;
		while(dc.nextRound()) {
			rounds++;
			while(!dc.roundHasEnded())
				dc.executePlayerTurn(PlayerOperation.PLAYEROP_PASS, 0);
		}
		return rounds;
	}

	@Test
	void playerCountMustBeThreeToSix() throws Exception {
		assertThrows(Exception.class, () -> dc.startGame(names("A", "B")));
		assertThrows(Exception.class, () -> dc.startGame(names("A", "B", "C", "D", "E", "F", "G")));
		dc.startGame(names("A", "B", "C", "D", "E", "F"));
		assertEquals(6, dc.getPlayerCount());
		assertEquals(14, dc.getPlayerCoinsInPurse(5));
	}

	@Test
	void fourPlayersPlayWithTwoHousesAndTwoChequesLess() throws Exception {
		dc.startGame(names("Trim1", "Trim2", "Trim3", "Trim4"));
		dc.saveCurrentSession();
		// The first player's name picks this game out of any other sessions the database holds;
		// get() throws if the save stored nothing.
		Session saved = Arrays.stream(SessionMapper.getSingleton().getSessionList())
				.filter(s -> s.players.get(0).getName().equals("Trim1")).findFirst().get();
		// The save comes before nextRound, so both decks are still whole when counted.
		assertEquals(28, saved.houseDeck.size());
		assertEquals(28, saved.chequeDeck.size());
	}

	@Test
	void biddingRoundRaisesPassesAndPaysTheLastBidder() throws Exception {
		dc.startGame(names("A", "B", "C"));
		dc.nextRound();
		int[] field = dc.getHouseCardsOnField();
		// Sorted ascending, so field[0] is the cheapest house, the one a buyer who passes takes.
		Arrays.sort(field);
		int first = dc.getCurrentTurnHolder();
		dc.executePlayerTurn(PlayerOperation.PLAYEROP_RAISEBID, 3);
		assertEquals(25, dc.getPlayerCoinsInPurse(first));
		assertEquals(3, dc.getPlayerCoinsOffered(first));

		int second = dc.getCurrentTurnHolder();
		assertEquals("Your bid must be higher than the current highest bid!", message(dc, PlayerOperation.PLAYEROP_RAISEBID, 3));
		assertEquals("Player " + dc.getPlayerName(second) + " has insufficient coins to make that bid!",
				message(dc, PlayerOperation.PLAYEROP_RAISEBID, 29));
		assertEquals("This operation is not valid in the current phase.", message(dc, PlayerOperation.PLAYEROP_PUTHOUSE, 0));
		dc.executePlayerTurn(PlayerOperation.PLAYEROP_RAISEBID, 4);
		assertEquals(second, dc.getCurrentHighestBidder());

		int third = dc.getCurrentTurnHolder();
		dc.executePlayerTurn(PlayerOperation.PLAYEROP_PASS, 0);
		// Passing with nothing offered takes the cheapest house and keeps the whole purse of 28.
		assertArrayEquals(new int[] { field[0] }, dc.getPlayerOwnedHouses(third));
		assertEquals(28, dc.getPlayerCoinsInPurse(third));

		// The first bidder passes: half of the offer of 3 back, rounded up, and the cheapest house left
		assertEquals(first, dc.getCurrentTurnHolder());
		dc.executePlayerTurn(PlayerOperation.PLAYEROP_PASS, 0);
		assertEquals(27, dc.getPlayerCoinsInPurse(first));
		assertEquals(0, dc.getPlayerCoinsOffered(first));
		assertArrayEquals(new int[] { field[1] }, dc.getPlayerOwnedHouses(first));
		assertTrue(dc.roundHasEnded());
		assertThrows(Exception.class, () -> dc.executePlayerTurn(PlayerOperation.PLAYEROP_PASS, 0));

		// Dealing the next round settles the last one: the remaining bidder pays the full bid, 28
		// - 4 = 24, takes the dearest house and opens the new round.
		assertTrue(dc.nextRound());
		assertEquals(second, dc.getLastRoundWinner());
		assertArrayEquals(new int[] { field[2] }, dc.getPlayerOwnedHouses(second));
		assertEquals(24, dc.getPlayerCoinsInPurse(second));
		assertEquals(0, dc.getPlayerCoinsOffered(second));
		assertEquals(second, dc.getCurrentTurnHolder());
		assertEquals(3, dc.getHouseCardsOnField().length);
		assertFalse(dc.playerHasPassedThisRound(first));
	}

	@Test
	void playersWithTheSameNameAreToldApart() throws Exception {
		// Identical names make any lookup by name ambiguous; the highest bidder must still be the
		// index whose turn it was.
		dc.startGame(names("Ann", "Ann", "Ann"));
		dc.nextRound();
		for(int bid = 1; bid <= 2; bid++) {
			int bidder = dc.getCurrentTurnHolder();
			dc.executePlayerTurn(PlayerOperation.PLAYEROP_RAISEBID, bid);
			assertEquals(bidder, dc.getCurrentHighestBidder());
		}
	}

	@Test
	void buyingPhaseEndsWhenTheDeckRunsOut() throws Exception {
		dc.startGame(names("A", "B", "C"));
		// Ten rounds of three houses leave every player ten houses and the field empty.
		assertEquals(10, passThroughBuyingPhase(dc));
		assertTrue(dc.phaseHasEnded());
		assertEquals(0, dc.getHouseCardsOnField().length);
		for(int p = 0; p < 3; p++)
			assertEquals(10, dc.getPlayerOwnedHouses(p).length);
	}

	@Test
	void sellingRoundsPayTheLowestChequeForTheLowestHouseAndTheWinnerScoresMost() throws Exception {
		dc.startGame(names("A", "B", "C"));
		passThroughBuyingPhase(dc);
		dc.setPhase(Phase.PHASE_HOUSESELLING);
		int rounds = 0;
		int[] chequeTotal = new int[3];
		boolean more = dc.nextRound();
		while(more) {
			rounds++;
			int[] cheques = dc.getChequesOnField();
			Arrays.sort(cheques);
			// Index 10 is past the end of a ten-house hand, and stays so as hands shrink.
			assertEquals("Invalid house index!", message(dc, PlayerOperation.PLAYEROP_PUTHOUSE, 10));
			assertEquals("This operation is not valid in the current phase.", message(dc, PlayerOperation.PLAYEROP_PASS, 0));
			while(!dc.roundHasEnded()) {
				int p = dc.getCurrentTurnHolder();
				dc.executePlayerTurn(PlayerOperation.PLAYEROP_PUTHOUSE, dc.getPlayerOwnedHouses(p).length - 1);
			}
			assertEquals("This player has already put a house on the field this round!",
					message(dc, PlayerOperation.PLAYEROP_PUTHOUSE, 0));
			int[] offered = { dc.getPlayerOfferedHouseCard(0), dc.getPlayerOfferedHouseCard(1), dc.getPlayerOfferedHouseCard(2) };
			// The payout is read after nextRound, so the offers are kept first; the final call
			// returns false yet still pays the tenth round.
			more = dc.nextRound();
			for(Pair<Integer, Integer> assigned : dc.getChequesAssignedToPlayersLastRound()) {
				// A house's rank among the offers picks the cheque: offers 5, 12, 20 against
				// cheques 0, 3, 15 give house 12 rank 1 and cheque 3.
				int rank = (int) Arrays.stream(offered).filter(h -> h < offered[assigned.getKey()]).count();
				assertEquals(cheques[rank], (int) assigned.getValue());
				chequeTotal[assigned.getKey()] += assigned.getValue();
			}
		}
		assertEquals(10, rounds);
		int winner = dc.getWinner();
		for(int p = 0; p < 3; p++) {
			// Each coin counts 1000 and each cheque its value, and no score may top the winner's.
			assertEquals(dc.getPlayerCoinsInPurse(p) * 1000 + chequeTotal[p], dc.getPlayerScore(p));
			assertTrue(dc.getPlayerScore(winner) >= dc.getPlayerScore(p));
		}
	}
}

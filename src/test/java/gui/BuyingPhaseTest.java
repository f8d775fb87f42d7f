/*
 * Plays the opening of a buying round through the window: a raise, a refused raise and a pass. A
 * close request then follows, after which a newly built controller must list the game among its
 * saved sessions.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;

import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

class BuyingPhaseTest extends GUITestBase {

	@Test
	void raisingPassingAndClosingTheWindowSavesTheGame() throws Exception {
		startGame("Raiser", "Bidder", "Passer");
		int first = dc().getCurrentTurnHolder();
		clickWhenOpen("Raise Offer", () -> dc().getPlayerCoinsOffered(first) == 1);
		// A click with the amount left untouched offers 1, leaving 27 of 28 coins.
		assertEquals(27, dc().getPlayerCoinsInPurse(first));

		int second = dc().getCurrentTurnHolder();
		waitUntil(() -> turnOpen() && dc().getCurrentTurnHolder() == second);
		clickOn(".decrement-arrow-button");
		clickOn("Raise Offer");
		// The lowered amount is not above the standing bid of 1; the window puts ERROR: before the
		// controller's message.
		assertEquals("ERROR: Your bid must be higher than the current highest bid!", dialogText());

		clickWhenOpen("Pass", () -> dc().getPlayerOwnedHouses(second).length == 1);

		interact(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		assertFalse(stage.isShowing());
		DomainController restarted = new DomainController();
		boolean listed = false;
		for(int i = 0; i < restarted.getSessionCount(); i++)
			listed |= restarted.getSessionPlayerList(i).equals("Raiser, Bidder, Passer");
		assertTrue(listed);
	}
}

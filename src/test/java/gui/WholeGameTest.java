package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.animation.AnimationTimer;
import javafx.geometry.Point2D;
import javafx.scene.control.Labeled;

import org.junit.jupiter.api.Test;

import persistency.DBConfig;

class WholeGameTest extends GUITestBase {

	@Test
	void aGameOfThreePlayedByClicksEndsOnTheScoreScreen() throws Exception {
		// Emptied so that the winner of this game is the only highscore and therefore first.
		DBConfig.getSingleton().getConn().createStatement().executeUpdate("DELETE FROM tblHighscores");
		startGame("Ann", "Bob", "Cid");
		GameView view = (GameView) shown();
		// Bounded at ten minutes; the loop ends as soon as the score screen's Play Again! button
		// shows.
		for(long end = System.currentTimeMillis() + 600000; System.currentTimeMillis() < end && lookup("Play Again!").tryQuery().isEmpty();) {
			// The turn and its phase are read at once, so that a turn opening between two reads is not taken for another
			DomainController.Phase open = onFx(() -> turnOpen() ? dc().getCurrentPhase() : null);
			if(open == DomainController.Phase.PHASE_HOUSEBUYING) {
				endTurnWith(() -> clickOn("Pass"));
			} else if(open != null) {
				// The current player's first house card, laid out as GameView.updateField does once a frame has
				// passed since the box stood still: a card is hit where the frame before laid it
				nextFrame();
				int n = dc().getPlayerOwnedHouses(dc().getCurrentTurnHolder()).length;
				// With a 1320-wide view: (1320 - 100 - 120) / 10 = 110, below the 125 cap, and the
				// height is 110 / 265 × 365 ≈ 151.5.
				double cardW = Math.min(125, (view.getWidth() - 10 * 10 - 120) / 10.0);
				double cardH = cardW / 265.0 * 365.0;
				// For n = 10 and width 1320: 660 - (1100 + 90) / 2 + 55 = 120, the centre of the
				// leftmost card.
				double x = view.getWidth() / 2.0 - (cardW * n + 10 * (n - 1)) / 2.0 + cardW / 2.0;
				Point2D card = view.localToScreen(x, view.getHeight() - 60 - cardH / 2.0);
				endTurnWith(() -> clickOn(card));
			}
			// Keeps the loop from polling the FX thread without pause.
			sleep(100);
		}
		String winner = dc().getPlayerName(dc().getWinner());
		int score = dc().getPlayerScore(dc().getWinner());
		assertTrue(lookup(winner + " wins the game! Congratulations!").tryQuery().isPresent());

		clickOn("Show Highscores");
		assertEquals("1. " + winner + "     € " + score, lookup("Highscores").query().getParent()
				.getChildrenUnmodifiable().stream().filter(n -> n instanceof Labeled)
				.map(n -> ((Labeled) n).getText()).filter(t -> t.startsWith("1. ")).findFirst().get());
		clickOn("Back to Score Screen");
		clickOn("Play Again!");
		waitUntil(() -> shown() instanceof StartScreen);
	}

	/**
	 * Returns once a single animation pulse has run.
	 */
	void nextFrame() throws Exception {
		CountDownLatch frame = new CountDownLatch(1);
		AnimationTimer timer = new AnimationTimer() {
			@Override
			public void handle(long now) {
				frame.countDown();
			}
		};
		interact(timer::start);
		assertTrue(frame.await(20, TimeUnit.SECONDS));
		interact(timer::stop);
	}
}

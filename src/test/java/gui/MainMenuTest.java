/*
 * Adds players in the main menu by button and by Enter, and checks that a game needs three players
 * before it starts.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

class MainMenuTest extends GUITestBase {

	@Test
	void mainMenuAddsPlayersAndStartsAGameOfThree() throws Exception {
		toMainMenu();
		clickOn(".text-field").write("Ann");
		clickOn("Add player");
		clickOn(".text-field").write("Bob").type(KeyCode.ENTER);
		clickOn("Add player");
		// Enter on an empty field adds nobody, so the label still reads 2 of 6.
		clickOn(".text-field").type(KeyCode.ENTER);
		assertTrue(lookup("(2 / 6) Players: Ann, Bob").tryQuery().isPresent());

		clickOn("Start Game!");
		assertEquals("You must add at least 3 players in order to start the game!", dialogText());
		assertTrue(shown() instanceof MainMenu);

		clickOn(".text-field").write("Cid").type(KeyCode.ENTER);
		clickOn("Start Game!");
		waitUntil(() -> shown() instanceof GameView && dc().getHouseCardsOnField().length == 3);
		// Players keep the order in which they were added.
		assertEquals("Ann, Bob, Cid", dc().getPlayerName(0) + ", " + dc().getPlayerName(1) + ", " + dc().getPlayerName(2));
	}
}

/*
 * Checks that the first screen shown leads to the main menu, and that spacers built with no
 * arguments grow to fill their box.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class StartScreenTest extends GUITestBase {

	@Test
	void aClickOnTheStartScreenOpensTheMainMenu() throws Exception {
		assertTrue(shown() instanceof StartScreen);
		toMainMenu();
		assertTrue(lookup("Add player").tryQuery().isPresent());
	}

	@Test
	void spacersMadeWithTheDefaultSettingsGrow() {
		// Priority.ALWAYS gives them all spare room along the box's direction.
		assertEquals(Priority.ALWAYS, VBox.getVgrow(new VerticalSpacer()));
		assertEquals(Priority.ALWAYS, HBox.getHgrow(new HorizontalSpacer()));
	}
}

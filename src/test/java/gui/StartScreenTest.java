package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartScreenTest extends GUITestBase {

	@Test
	void aClickOnTheStartScreenOpensTheMainMenu() throws Exception {
		assertTrue(shown() instanceof StartScreen);
		toMainMenu();
		assertTrue(lookup("Add player").tryQuery().isPresent());
	}
}

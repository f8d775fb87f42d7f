package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the window as the program does, once for each test class: surefire gives each class a JVM of its own,
 * since the screens are singletons and a game's timers keep running until Play Again stops them.
 */
abstract class GUITestBase extends FxRobot {

	static Stage stage;

	@BeforeAll
	static void launch() throws Exception {
		stage = FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(GUI.class);
	}

	static DomainController dc() {
		return GUI.getSingleton().getDC();
	}

	static void waitUntil(Callable<Boolean> condition) throws TimeoutException {
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> onFx(condition));
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** GUI swaps its screens and GameView its boxes on the FX thread, so they are read there. */
	static <T> T onFx(Callable<T> read) throws Exception {
		return Platform.isFxApplicationThread() ? read.call() : WaitForAsyncUtils.asyncFx(read).get();
	}

	static Node screen() {
		return ((Pane) stage.getScene().getRoot()).getChildren().get(0);
	}

	/** The screen that GUI shows. */
	Node shown() throws Exception {
		return onFx(GUITestBase::screen);
	}

	String dialogText() throws TimeoutException {
		waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
		String text = lookup(".dialog-pane").queryAs(DialogPane.class).getContentText();
		clickOn("OK");
		return text;
	}

	/** A player's turn, with the box of its controls standing still at the bottom; clicks count only then. */
	boolean turnOpen() throws Exception {
		return onFx(() -> screen() instanceof GameView && dc().getCurrentTurnHolder() >= 0
				&& ((Pane) ((Pane) screen()).getChildren().get(1)).getChildren().get(1).getTranslateY() == 0);
	}

	void clickWhenOpen(String button, Callable<Boolean> done) throws Exception {
		for(int i = 0; i < 100 && !onFx(done); i++) {
			if(turnOpen())
				clickOn(button);
			sleep(100);
		}
		assertTrue(onFx(done));
	}

	void toMainMenu() throws Exception {
		waitUntil(() -> shown() instanceof StartScreen);
		clickOn(shown());
		waitUntil(() -> shown() instanceof MainMenu && ((MainMenu) shown()).centerGrid.getTranslateY() == 0);
	}

	void startGame(String... names) throws Exception {
		toMainMenu();
		for(String name : names)
			clickOn(".text-field").write(name).type(KeyCode.ENTER);
		clickOn("Start Game!");
		waitUntil(() -> shown() instanceof GameView && dc().getHouseCardsOnField().length == 3);
	}
}

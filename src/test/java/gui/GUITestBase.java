package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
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
		// The condition is polled on the FX thread; after 20 seconds waitFor throws a
		// TimeoutException.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> onFx(condition));
		// Events queued while the condition became true are run before the test goes on.
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** GUI swaps its screens and GameView its boxes on the FX thread, so they are read there. */
	static <T> T onFx(Callable<T> read) throws Exception {
		return Platform.isFxApplicationThread() ? read.call() : WaitForAsyncUtils.asyncFx(read).get();
	}

	static Node screen() {
		// The root pane always holds the current screen as its first child.
		return ((Pane) stage.getScene().getRoot()).getChildren().get(0);
	}

	/** The screen that GUI shows. */
	Node shown() throws Exception {
		return onFx(GUITestBase::screen);
	}

	String dialogText() throws TimeoutException {
		// The dialog opens asynchronously; clicking OK closes it, so later lookups do not find a
		// stale one.
		waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
		String text = lookup(".dialog-pane").queryAs(DialogPane.class).getContentText();
		clickOn("OK");
		return text;
	}

	/** A player's turn, with the box of its controls standing still at the bottom; clicks count only then. */
	boolean turnOpen() throws Exception {
		// A negative turn holder means no turn is open.
		return onFx(() -> screen() instanceof GameView && dc().getCurrentTurnHolder() >= 0 && box().getTranslateY() == 0);
	}

	/** The box of a turn's controls in the game view. */
	static Node box() {
		// Depends on GameView's layout: the second child of the screen's second child.
		return ((Pane) ((Pane) screen()).getChildren().get(1)).getChildren().get(1);
	}

	/**
	 * Makes a click that ends the open turn, then waits until its box begins to slide out, so that the next click is
	 * on a new turn. GameView may keep the box still for a while first, and on a slow machine it is gone in a few
	 * frames, so the box is watched from before the click.
	 */
	void endTurnWith(Runnable click) throws Exception {
		CountDownLatch slides = new CountDownLatch(1);
		ChangeListener<Number> watch = (translateY, was, now) -> slides.countDown();
		Node box = onFx(GUITestBase::box);
		// The listener is added on the FX thread before the click, so even a slide only a few
		// frames long is seen.
		interact(() -> box.translateYProperty().addListener(watch));
		click.run();
		assertTrue(slides.await(20, TimeUnit.SECONDS), "the turn did not end");
		// Removed so later turns do not keep a listener on a spent latch.
		interact(() -> box.translateYProperty().removeListener(watch));
	}

	void clickWhenOpen(String button, Callable<Boolean> done) throws Exception {
		waitUntil(this::turnOpen);
		endTurnWith(() -> clickOn(button));
		assertTrue(onFx(done));
	}

	void toMainMenu() throws Exception {
		waitUntil(() -> shown() instanceof StartScreen);
		clickOn(shown());
		// Clicks are made only after the menu grid has slid fully in, at translateY 0.
		waitUntil(() -> shown() instanceof MainMenu && ((MainMenu) shown()).centerGrid.getTranslateY() == 0);
	}

	void startGame(String... names) throws Exception {
		toMainMenu();
		for(String name : names)
			clickOn(".text-field").write(name).type(KeyCode.ENTER);
		clickOn("Start Game!");
		// Three houses on the field means the first round has been dealt.
		waitUntil(() -> shown() instanceof GameView && dc().getHouseCardsOnField().length == 3);
	}
}

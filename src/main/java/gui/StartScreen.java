package gui;

import javafx.animation.AnimationTimer;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * The first thing the user sees when launching the application.
 */
public class StartScreen extends VBox {

    // An instance is maintained here to act as the actual singleton object
    private static StartScreen singleton = null;
    // A timer object for our animation.
    AnimationTimer animTimer = null;
    // This canvas is all we need to draw on.
    ResizableCanvas canvas = null;
    GraphicsContext gc = null;

    /**
     * The prompt's font size eases between 30 and 42, taking 500 ms in each direction.
     */
    private static final double MAX_TEXT_SIZE = 42.0;
    private static final double MIN_TEXT_SIZE = 30.0;
    private static final double TEXT_TRANSITION_TIME = 500.0;
    private boolean transitionState = false;
    private double transitionProgress = 0.0;

    private Image imgApartmentsFG = new Image("/images/apartments_foreground.png"); // the front of the three layers
    private Image imgApartmentsMiddle = new Image("/images/apartments_middle.png"); // the middle of the three layers
    private Image imgApartmentsBG = new Image("/images/apartments_behind.png");     // the back of the three layers

    private Image imgSkyBG = new Image("/images/sky_bg.png"); // the sky/background

    private double imageOffset = 0.0;   //the offset to be added to the x coordinate to get the parallax scrolling to work

    private DropShadow shadowEffect = new DropShadow();

    private double fadeOutProgress = 0.0;
    private boolean fadingOut = false;

    public StartScreen() {
        // Here we create the code that will be called every frame
        // This is stored in a timer as follows:
        animTimer = new AnimationTimer() {
            private long last = 0;

            @Override
            public void handle(long now) {
                if (last == 0) {
                    last = now;
                }
                // Converts nanoseconds to milliseconds.
                redraw((now - last) / 1000000.0);
                last = now;
            }
        };

        // Create our canvas with a static size, it is resized to this container in redraw
        canvas = new ResizableCanvas(GUI.MAX_WIDTH, GUI.MAX_HEIGHT);
        getChildren().add(canvas);

        // Get our gc for this canvas, to allow drawing stuff on it
        gc = canvas.getGraphicsContext2D();

        shadowEffect.setSpread(0.2);
        shadowEffect.setOffsetY(2.0);
        shadowEffect.setOffsetX(2.0);
        shadowEffect.setWidth(25.0);
        shadowEffect.setRadius(20.0);
        shadowEffect.setColor(Color.BLACK);

        // Add a custom event handler for mouse presses
        setOnMouseClicked(e ->
        {
            // Only the primary button starts the fade-out, and only once; start() clears the flag.
            if (e.getButton() == MouseButton.PRIMARY) {
                if(!fadingOut)
                    fadingOut = true;
            }
        });
    }

    /**
     * Built on first use. GUI.start() does this after setting the GUI singleton.
     */
    public static StartScreen getSingleton() {
        if (singleton == null)
            singleton = new StartScreen();

        return singleton;
    }

    private void redraw(double dt) {
        // Make sure the size of our canvas matches the size of its parent at all times
        if (canvas.getWidth() != getWidth() || canvas.getHeight() != getHeight())
            canvas.resize(getWidth(), getHeight());

        // Clear the screen
        gc.clearRect(0, 0, getWidth(), getHeight());

        // Regardless of what we do, always make the offset bigger to create a scrolling effect
        imageOffset += (dt / 1000) * 50.0;

        // Draw a sky background
        gc.drawImage(imgSkyBG, 0, 0, getWidth(), getHeight());

        double imgYPos = getHeight() / 4.0;

        for (int i = -2; i < 3; i++) {
            // Layers scroll at half, full and double speed for depth. The modulo keeps the shift
            // within one tile width (two for the front layer), so the tiles wrap seamlessly. For
            // example, with offset 300 and width 400, the shifts are 150, 300 and (600 % 400) * 2
            // = 400.
            gc.drawImage(imgApartmentsBG, ((imageOffset / 2) % imgApartmentsBG.getWidth()) + (imgApartmentsBG.getWidth() * i), imgYPos);

        }

        for (int i = -2; i < 2; i++) {
            gc.drawImage(imgApartmentsMiddle, (imageOffset % imgApartmentsMiddle.getWidth()) + (imgApartmentsMiddle.getWidth() * i), imgYPos);
        }

        for (int i = -2; i < 2; i++) {
            gc.drawImage(imgApartmentsFG, ((imageOffset * 2.0) % imgApartmentsFG.getWidth() * 2.0) + (imgApartmentsFG.getWidth() * i), imgYPos);
        }

        // Draw the game logo centered at the top
        gc.drawImage(GUI.getSingleton().getLogo(), (getWidth() / 2.0) - (GUI.getSingleton().getLogo().getWidth() / 2.0), 10);

        // Draw the descriptive text
        if (!transitionState) {
            // Progress runs back and forth between 0 and 1, and each edge reverses the direction.
            transitionProgress += dt / TEXT_TRANSITION_TIME;
        } else {
            transitionProgress -= dt / TEXT_TRANSITION_TIME;
        }

        if (transitionProgress >= 1.0) {
            transitionState = !transitionState;
            transitionProgress = 1.0;
        }

        if (transitionProgress <= 0.0) {
            transitionState = !transitionState;
            transitionProgress = 0.0;
        }

        gc.setEffect(shadowEffect);

        double interpolation = Utils.smoothstep(transitionProgress, 0.0, 1.0);
        // Blends linearly between the two sizes by the eased progress. For example, progress 0.5
        // gives smoothstep 0.5 and a size of 36.
        gc.setFont(new Font("Impact", (MIN_TEXT_SIZE * (1.0 - interpolation)) + (MAX_TEXT_SIZE * interpolation)));
        gc.setFill(Color.ANTIQUEWHITE);

        String startMsg = "Click anywhere to begin.";
        // Measured with the font just set, so the text stays centred as it grows and shrinks.
        double messageWidth = Utils.stringWidth(startMsg, gc.getFont());

        gc.fillText(startMsg, (getWidth() / 2.0) - (messageWidth / 2.0), (getHeight() * 0.75));

        // Stroke the text without shadow to draw an outline
        gc.setEffect(null);
        gc.setFill(Color.BLACK);
        gc.strokeText(startMsg, (getWidth() / 2.0) - (messageWidth / 2.0), (getHeight() * 0.75));

        if (fadingOut) {
            fadeOutProgress += (dt / 1000.0 * 2.0);

            gc.setFill(GUI.BACKGROUND_COLOR);
            // A background-coloured band grows down from the top over 0.5 s and covers the screen
            // when progress reaches 1.
            gc.fillRect(0, 0, getWidth(), (getHeight() * Utils.smoothstep(fadeOutProgress, 0.0, 1.0)));

            if (fadeOutProgress >= 1.0) {
                // MainMenu replaces this screen as the active container, and then this screen's
                // timer stops.
                MainMenu.getSingleton().start();
                stop();
            }
        }
    }

    // Whenever we switch to start screen from another screen
    public void start() {
        GUI.getSingleton().setActiveContainer(this);
        animTimer.start();

        // Resets the fade so that coming back to this screen shows it again.
        fadingOut = false;
        fadeOutProgress = 0.0;
    }

    // Whenever we switch away from the start screen
    public void stop() {
        animTimer.stop();
    }
}

package gui;

import domain.DomainController;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The main UI class, all core setup and app instantiation happens in here.
 */
public class GUI extends Application
{
    /**
     * One controller per GUI instance; every screen reaches it through getDC().
     */
    private final DomainController dc = new DomainController();

    private Scene mainScene = null;
    private AnchorPane rootPane = null;
    public static final int MAX_WIDTH = 2048;
    public static final int MAX_HEIGHT = 2048;

    public static final Color BACKGROUND_COLOR = Color.color(0.203, 0.121, 0.109);

    private Node currentContainer = null;

    /**
     * Null until start() runs. StartScreen and MainMenu read it, so they must not be built before
     * start() has set it.
     */
    private static GUI singleton = null;

    private final Image imgLogo = new Image("/images/logo.png");

    /**
     * Called right after the constructor. This is where you put your main setup logic.
     *
     * @param primaryStage Parameter passed along from the Application instance.
     * @throws Exception Can throw any exception :)
     */
    @Override
    public void start(Stage primaryStage) throws Exception
    {
        // Set member variable to point to this object for the singleton pattern.
        singleton = this;

        // Here we specify the main scene that everything will be linked to.
        // The main scene effectively has root Node we will use for all our GUI
        // including all other classes. Only one scene exists per stage that's why
        // it should be created only once, here.
        rootPane = new AnchorPane();
        // The scene and its root pane are created once. Screens are swapped as children of
        // rootPane, never by replacing the scene.
        mainScene = new Scene(rootPane);

        primaryStage.setScene(mainScene);
        primaryStage.setTitle("For Sale || Alex Morgan | Sam Carter | Chris Jordan ");
        primaryStage.show();

        // The limits match the fixed canvas size that StartScreen and MainMenu allocate.
        primaryStage.setMaxWidth(MAX_WIDTH);
        primaryStage.setMaxHeight(MAX_HEIGHT);

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        // Set some initial size and position
        primaryStage.setWidth(1200);
        primaryStage.setHeight(800);
        // Centres the 1200x800 window on the primary screen's visible area. For example, 1920x1040
        // bounds give x = 960 - 600 = 360 and y = 520 - 400 = 120.
        primaryStage.setX((primaryScreenBounds.getWidth() / 2) - 600);
        primaryStage.setY((primaryScreenBounds.getHeight() / 2) - 400);

        // Load our CSS file into the main scene.
        // CSS files are structured on a tag-basis and are quite similar to HTML/CSS.
        mainScene.getStylesheets().add("/css/style.css");

        // Also modify the background color of our main base container
        rootPane.setBackground(
                new Background(
                        new BackgroundFill(BACKGROUND_COLOR, null, null)));

        // Select an initial container to show
        StartScreen.getSingleton().start();

        // Attach a listener to catch the close event of the main window, this way we can catch it before it closes and clean up.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event)
            {
                // Runs before the window closes, so the session is saved whichever screen is
                // showing.
                getDC().saveCurrentSession();
            }
        });
    }

    /**
     * Grab the singleton instance of the GUI class.
     *
     * @return the single instance of GUI
     */
    public static GUI getSingleton()
    {
        // Returns null if called before start().
        return singleton;
    }

    /**
     * Center the selected container in the main pane.
     *
     * @param container the new container as a Node.
     */
    public void setActiveContainer(Node container)
    {
        //Remove the old container before switching.
        if(currentContainer != null)
            rootPane.getChildren().remove(currentContainer);

        // Only one screen is a child of rootPane at a time. Passing the current container again
        // removes it and adds it back.
        currentContainer = container;
        rootPane.getChildren().add(container);

        // Make the new container fill the entire screen
        AnchorPane.setTopAnchor(container, 0.0);
        // Zero anchors on all sides make the screen stretch with the window.
        AnchorPane.setBottomAnchor(container, 0.0);
        AnchorPane.setLeftAnchor(container, 0.0);
        AnchorPane.setRightAnchor(container, 0.0);
    }

    /**
     * Grab the global logo image.
     *
     * @return the logo of this product.
     */
    public Image getLogo()
    {
        return imgLogo;
    }

    public DomainController getDC()
    {
        return dc;
    }
}

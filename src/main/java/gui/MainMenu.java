/*
 * Builds the player setup screen: a form to type player names and start a new game, plus one load
 * button per saved session read from the domain controller, laid out over a canvas that shows the
 * logo. An animation timer slides the form up into view and fades the logo in, and on Start Game
 * runs the reverse before handing the player list to the game view. Loading a session skips the
 * name form and resumes the game view instead. The constructor reads the GUI singleton's
 * controller, so GUI.start must have run before the first getSingleton call.
 */
package gui;

import domain.DomainController;

import java.util.ArrayList;

import javafx.animation.AnimationTimer;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * The Game Selection Menu.
 */
public class MainMenu extends VBox {

    private static MainMenu singleton = null;
    private AnimationTimer animTimer = null;

    private Canvas canvas = null;
    private GraphicsContext gc = null;

    private VBox rootBox = null;
    private GridPane sessionBox = null;

    private double fadeInProgress = 0.0;
    private double fadeOutProgress = 0.0;
    private boolean fadingOut = false;

    /**
     * Holds both the new-game form and the session list, and is the node the fade animation moves
     * vertically.
     */
    GridPane centerGrid = new GridPane();

    private final Font titleFont = new Font("Impact", 28);
    private final Font textFont = new Font("Impact", 16);

    private Label lblPlayerList = new Label("(0 / 6) Players: ");

    private ArrayList<Node> prevSessionNodes = new ArrayList<Node>();

    private ArrayList<String> playerList = new ArrayList<String>();


    public MainMenu() {

        // Turns the nanosecond timestamps into milliseconds for onUpdate; on the first frame last
        // equals now, so dt is 0 rather than the time since boot.
        animTimer = new AnimationTimer() {
            long last = 0;

            @Override
            public void handle(long now) {
                if (last == 0) {
                    last = now;
                }
                onUpdate((now - last) / 1000000.0);
                last = now;
            }
        };

        // Create our canvas with a static size
        canvas = new ResizableCanvas(GUI.MAX_WIDTH, GUI.MAX_HEIGHT);
        gc = canvas.getGraphicsContext2D();

        rootBox = new VBox();

        HBox centerBox = new HBox();
        // Spacers with huge preferred sizes on both sides soak up spare room, which keeps
        // centerGrid in the middle of the window.
        rootBox.getChildren().add(new VerticalSpacer(50.0, 9900.0, Priority.ALWAYS));
        rootBox.getChildren().add(centerBox);
        rootBox.getChildren().add(new VerticalSpacer(50.0, 9900.0, Priority.ALWAYS));
        centerBox.getChildren().add(new HorizontalSpacer(50.0, 9999.0, Priority.ALWAYS));
        centerBox.getChildren().add(centerGrid);
        centerBox.getChildren().add(new HorizontalSpacer(50.0, 9999.0, Priority.ALWAYS));
        centerGrid.setMinSize(600, 500);

        TextField txtPlayerName = new TextField();
        Label title = new Label("Add players");
        title.setTextFill(Color.ORANGE);
        title.setFont(titleFont);
        txtPlayerName.setPrefWidth(300);
        Label info = new Label("Player name: ");
        info.setTextFill(Color.ORANGE);
        info.setFont(textFont);
        Button btnAdd = new Button("Add player");
        Button btnStartGame = new Button("Start Game!");
        lblPlayerList.setTextFill(Color.ORANGE);

        GridPane.setColumnSpan(title, 4);
        GridPane.setHalignment(title, HPos.CENTER);
        // Rows 0 to 4 hold the new-game form and rows 5 and 6 the session heading, so session rows
        // begin at row 7.
        centerGrid.add(new VerticalSpacer(80.0, 80.0, Priority.ALWAYS), 0, 0);
        centerGrid.add(title, 0, 1);
        centerGrid.add(info, 0, 2);
        centerGrid.add(txtPlayerName, 1, 2);
        centerGrid.add(btnAdd, 2, 2);
        centerGrid.add(lblPlayerList, 0, 3);
        centerGrid.setVgap(5);
        centerGrid.setHgap(15);
        centerGrid.setAlignment(Pos.CENTER);
        GridPane.setColumnSpan(btnAdd, 2);
        GridPane.setColumnSpan(lblPlayerList, 4);

        HBox startBtnContainer = new HBox();
        startBtnContainer.getChildren().add(new HorizontalSpacer(1.0, 350.0, Priority.ALWAYS));
        startBtnContainer.getChildren().add(btnStartGame);
        startBtnContainer.getChildren().add(new HorizontalSpacer(1.0, 350.0, Priority.ALWAYS));
        btnStartGame.setMinWidth(150);
        centerGrid.add(startBtnContainer, 0, 4);

        title = new Label("Load previous session");
        title.setTextFill(Color.ORANGE);
        title.setFont(titleFont);

        centerGrid.add(new VerticalSpacer(20.0, 20.0, Priority.SOMETIMES), 0, 5);
        centerGrid.add(title, 0, 6);

        GridPane.setColumnSpan(title, 5);
        GridPane.setHalignment(title, HPos.CENTER);

        GridPane.setColumnSpan(startBtnContainer, 4);

        //Loop through all saved sessions
        for(int i = 0; i < GUI.getSingleton().getDC().getSessionCount(); i++)
        {
            Button btnLoad = new Button("Load Session");
            Label lblName = new Label(GUI.getSingleton().getDC().getSessionDate(i) + ": " + GUI.getSingleton().getDC().getSessionPlayerList(i));
            lblName.setTextFill(Color.ORANGE);
            lblName.setFont(textFont);

            // Session i goes in row i + 7: its button in column 0 and its date and player list in
            // column 1.
            centerGrid.add(btnLoad, 0, i + 7);
            centerGrid.add(lblName, 1, i + 7);

            GridPane.setColumnSpan(lblName, 2);

            // The index is stored on the button and read back on click, autoboxed to Integer, so
            // each handler loads its own session.
            btnLoad.setUserData(i);
            btnLoad.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Load the saved session
                    GUI.getSingleton().getDC().loadPreviousSession((Integer)btnLoad.getUserData());
                    resumeGame();
                }
            });
        }

        lblPlayerList.setFont(textFont);

        // With pickOnBounds off, clicks on empty parts of these nodes are not caught by their
        // bounding boxes.
        rootBox.setPickOnBounds(false);
        canvas.setPickOnBounds(false);

        getChildren().add(canvas);
        getChildren().add(rootBox);

        txtPlayerName.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent)
            {
                // Enter adds the name only if non-empty but clears the field in both cases, unlike
                // the Add button.
                if(keyEvent.getCode() == KeyCode.ENTER)
                {
                    if(txtPlayerName.getText().length() > 0)
                        addPlayer(txtPlayerName.getText());

                    txtPlayerName.clear();
                }
            }
        });

        btnAdd.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent)
            {
                if(txtPlayerName.getText().length() > 0)
                {
                    addPlayer(txtPlayerName.getText());
                    txtPlayerName.clear();
                }
            }
        });

        btnStartGame.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent)
            {
                // Ignores further clicks while the fade-out runs, so enterGame is reached only
                // once per start.
                if(fadingOut)
                    return;

                // Check to see if there are at least 3 players
                if(playerList.size() >= DomainController.MIN_PLAYERS)
                {
                    // Start the transition
                    fadingOut = true;
                }
                else
                {
                    // Spawn a messagebox reminding us that we can't start the game without 3 players
                    Utils.msgBox("You must add at least 3 players in order to start the game!");
                }
            }
        });

        // Parks the form far below the window until onUpdate slides it in.
        centerGrid.setTranslateY(9999.0);
    }

    public static MainMenu getSingleton() {
        if(singleton == null)
            singleton = new MainMenu();

        return singleton;
    }

    /**
     * Names are not checked for duplicates; only the count is capped at
     * DomainController.MAX_PLAYERS.
     */
    private void addPlayer(String name) {
        if(playerList.size() < DomainController.MAX_PLAYERS)
        {
            playerList.add(name);
            refreshPlayerList();
        }
        else
        {
            // Display a messagebox with a reminder we can only have 6 players at the same time
            Utils.msgBox("You cannot add more than 6 players!");
        }
    }

    private void refreshPlayerList()
    {
        StringBuilder sb = new StringBuilder();

        // The text shows a fixed maximum of 6; for players A and B the label reads "(2 / 6)
        // Players: A, B".
        sb.append("(");
        sb.append(playerList.size());
        sb.append(" / 6) Players: ");

        for(int counter = 0; counter < playerList.size(); counter++)
        {
            if(counter > 0)
                sb.append(", ");

            sb.append(playerList.get(counter));
        }

        lblPlayerList.setText(sb.toString());
    }

    private void onUpdate(double dt) {
        // dt is in milliseconds, so progress grows by 2 per second and the slide-in takes half a
        // second, about 30 frames at 60 fps.
        fadeInProgress += (dt / 1000.0 * 2.0);
        if(fadeInProgress < 1.0)
        {
            // Offset is the pane height times one minus the eased progress: at progress 0.5
            // smoothstep gives 0.5, so the form sits half a height down.
            centerGrid.setTranslateY(getHeight() * (1.0  - Utils.smoothstep(fadeInProgress, 0.0, 1.0)));
            gc.setGlobalAlpha(Utils.smoothstep(fadeInProgress, 0.0, 1.0));
        }
        else
        {
            gc.setGlobalAlpha(1.0);
            centerGrid.setTranslateY(0);
        }

        // Runs after the fade-in block, so during a fade-out its translate and alpha win for the
        // frame.
        if(fadingOut)
        {
            fadeOutProgress += (dt / 1000.0 * 2.0);
            centerGrid.setTranslateY(getHeight() * (Utils.smoothstep(fadeOutProgress, 0.0, 1.0)));
            gc.setGlobalAlpha(1.0 - Utils.smoothstep(fadeOutProgress, 0.0, 1.0));

            // Once the half-second fade-out completes, enterGame stops this screen's timer and
            // switches to the game.
            if(fadeOutProgress >= 1.0)
                enterGame();
        }

        // Draw the logo
        gc.clearRect(0,0, getWidth(), getHeight());
        gc.drawImage(GUI.getSingleton().getLogo(), (getWidth() / 2.0) - (GUI.getSingleton().getLogo().getWidth() / 2.0), -30);
        gc.setGlobalAlpha(1.0);
    }

    public void start() {
        // Shows this screen and restarts its timer, then empties the player list and hides the
        // form again so every visit begins with a fresh slide-in.
        GUI.getSingleton().setActiveContainer(this);
        animTimer.start();

        // Reset the player list
        this.playerList.clear();
        refreshPlayerList();

        fadeInProgress = 0;
        centerGrid.setTranslateY(9999.0);
    }

    private void enterGame()
    {
        // Resets the fade state so a later start begins from scratch, and stops the timer before
        // the game view takes over.
        fadingOut = false;
        fadeOutProgress = 0.0;
        fadeInProgress = 0.0;

        animTimer.stop();
        // Passes this menu's own list object, which start clears on the next visit to the menu.
        GameView.getSingleton().start(playerList);
    }

    private void resumeGame()
    {
        // Same reset as enterGame, but the game view resumes the session the button loaded, and
        // the player list is left untouched.
        fadingOut = false;
        fadeOutProgress = 0.0;
        fadeInProgress = 0.0;

        animTimer.stop();
        GameView.getSingleton().resume();
    }
}

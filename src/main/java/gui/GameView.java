/*
 * Runs the game screen. A JavaFX AnimationTimer calls onUpdate on every frame; onUpdate redraws
 * the canvas background and the card field from the DomainController's state, and steps the slide
 * animations of the bottom control panel. Player actions come from the buttons or from clicking
 * hand cards and go to DomainController.executePlayerTurn. Then endPlayerTurn or endTurnAfter
 * starts a fade-out, and when it completes beginPlayerTurn runs for the next turn holder.
 * beginPlayerTurn either shows the holder's panel and hand or, once the round has ended, calls
 * gotoNextRound, which moves from house buying to house selling and finally to endGame. The view
 * only shows and animates after start or resume; the turn, fade and arrow fields are the state
 * that the handlers set and onUpdate reads.
 */
package gui;

import domain.DomainController;
import domain.Highscore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.animation.AnimationTimer;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.util.Pair;

import persistency.HighscoreMapper;

public class GameView extends VBox
{
    /**
     * Created on the first getSingleton call and reused after that.
     */
    private static GameView singleton = null;

    /**
     * Frame driver created in the constructor; start and resume start it, and stop halts it.
     */
    private AnimationTimer animTimer = null;
    private Canvas canvas = null;
    private GraphicsContext gc = null;

    // Views
    private VBox mainBox = new VBox();
    /**
     * Holds whichever of houseBuyPane or houseSellPane fits the current phase; its translateY is
     * animated to slide it in and out.
     */
    private VBox bottomFloatingBox = new VBox();
    /**
     * Replaces mainBox when the game ends and shows either the score grid or the highscore grid.
     */
    private VBox endGameBox = new VBox();
    // Controls - Bottom floating box panels
    private GridPane houseBuyPane = new GridPane();
    /**
     * Raise amount with range 1 to 28 and a start value of 1; the Raise button passes this value
     * to PLAYEROP_RAISEBID.
     */
    private Spinner spnRaiseBid = new Spinner(1, 28, 1);
    private Button btnRaise = new Button("Raise Offer");
    private Button btnPassBid = new Button("Pass");
    private Label lblCurrentTurn = new Label("N/A");
    private Label lblCoinsInPurse = new Label("Coins: N/A");
    private Label lblCoinsOffered = new Label("Offer: N/A");
    /**
     * Shows the spinner value added to the coins the current holder has already offered.
     */
    private Label lblProjectedOffer = new Label("(Projected offer: )");

    private GridPane houseSellPane = new GridPane();
    private Label lblCurrentTurnP2 = new Label("N/A");

    // Controls - End game box panel & highscore panel
    private HBox scoreContainer = new HBox();
    private GridPane scoreGrid = new GridPane();
    private GridPane highscoreGrid = new GridPane();
    /**
     * One label per rank, filled each time the highscore grid is opened.
     */
    private Label[] highscoreLabels = new Label[10];
    private Label lblWinner = new Label();
    /**
     * Labels added by the last endGame, kept so the next endGame can remove them before adding
     * fresh ones.
     */
    private ArrayList<Label> playerScoreLabels = new ArrayList<Label>();
    private Button btnRestartGame = new Button("Play Again!");
    private Button btnShowHighscores = new Button("Show Highscores");
    private Button btnRestartGame2 = new Button("Play Again!");
    private Button btnBackToScoreScrn = new Button("Back to Score Screen");

    /**
     * Both progresses run from 0 to 1 and advance by 4 per second, so one slide of the bottom
     * panel takes 250 ms.
     */
    private double turnFadeInProgress = 0;
    private double turnFadeOutProgress = 0;
    /**
     * Milliseconds left before the delayed endPlayerTurn set up by endTurnAfter.
     */
    private double turnEndDelay = 0;
    /**
     * While turnFadingIn, turnFadingOut or turnEnding is set, the Raise and Pass buttons ignore
     * clicks; card clicks in selling mode are ignored during either fade.
     */
    private boolean turnFadingIn = false;
    private boolean turnFadingOut = false;
    private boolean turnEnding = false;
    /**
     * Set by endGame; it stops updateField from drawing the field.
     */
    private boolean gameEnded = false;
    /**
     * Current and target x of the turn arrow in canvas pixels; arrowAnimProgress cycles from 0 to
     * 1 to make the arrow bob.
     */
    private double arrowCurrentPos = 0;
    private double arrowDstPos = 0;
    private double arrowAnimProgress = 0;
    /**
     * Last mouse position; mousePressed stays true for a single frame after a primary press.
     */
    private double mouseX = 0, mouseY = 0;
    private boolean mousePressed = false;

    /**
     * Seconds since the intro fade began; when it reaches 1, drawBackground deals the first round
     * once and sets doneFadingIn.
     */
    private double fadeInProgress = 0;
    private boolean doneFadingIn = false;

    private Image imgLogo = new Image("/images/logo_nonames.png");
    private Image imgCardBg = new Image("/images/card_bg.png");
    private Image imgArrow = new Image("/images/arrow.png");
    /**
     * Indexed by house id minus one; chequeImages has 15 slots and is read through getChequeImage.
     */
    private Image[] houseImages = null;
    private Image[] chequeImages = null;

    private LinearGradient bgGradient = null;
    private DropShadow dropShadow = new DropShadow();

    private final Font textFont = new Font("Impact", 22 );
    private final Font textFont2 = new Font("Impact", 18 );

    /**
     * Cards shown on the table for the current round; each card's field index picks its column.
     */
    private ArrayList<GameCard> fieldCards = new ArrayList<GameCard>();
    /**
     * The current turn holder's house cards, rebuilt by beginPlayerTurn on every turn.
     */
    private ArrayList<GameCard> playerHouseCards = new ArrayList<GameCard>();

    public static GameView getSingleton()
    {
        if( singleton == null )
        {
            singleton = new GameView();
        }

        return singleton;
    }

    /**
     * Looks up the controller through the GUI singleton on every call instead of caching it.
     */
    private DomainController getDC()
    {
        return GUI.getSingleton().getDC();
    }

    /**
     * Retrieve the image object of a house card for displaying purposes
     * @param id The number of the card (i.e. 1 for the first card)
     * @return Returns the Image object
     */
    private Image getHouseImage(int id)
    {
        // House ids start at 1, so id 1 reads index 0 and id 30 reads index 29.
        return houseImages[id - 1];
    }

    /**
     * Retrieve the image object of a cheque card for displaying purposes
     * @param id The amount on the cheque
     * @return Returns the Image object
     */
    private Image getChequeImage(int id)
    {
        // Extra cheque for value 0
        if( id == 0 ) {
            return chequeImages[0];
        }

        // Any other amount maps by thousands using integer division, so 3000 reads index 2 and
        // 15000 reads index 14.
        return chequeImages[(id / 1000) - 1];
    }

    /**
     * GameView constructor
     */
    public GameView()
    {
        // Load house images
        houseImages = new Image[30];
        // Loads Housecard_1 to Housecard_30 into indices 0 to 29.
        for (int i = 0; i < 30; i++)
        {
            houseImages[i] = new Image("/images/Housecard_" + (i + 1) + ".png");
        }

        // Load cheque images
        chequeImages = new Image[15];
        for (int i = 0; i < 15; i++)
        {
            // Slot 0 gets Cheque_0; slots 1 to 14 get Cheque_2 to Cheque_15, because the name uses
            // i + 1.
            if (i == 0)
            {
                chequeImages[i] = new Image("/images/Cheque_0.png");
            } else
            {
                chequeImages[i] = new Image("/images/Cheque_" + (i + 1) + ".png");
            }
        }

        ArrayList<Stop> gradientStops = new ArrayList<Stop>();
        gradientStops.add(new Stop(0, GUI.BACKGROUND_COLOR));
        gradientStops.add(new Stop(1, GUI.BACKGROUND_COLOR.brighter()));
        // Proportional gradient running from the bottom edge (0,1) to the top (0,0), so the
        // brighter color sits at the top.
        bgGradient = new LinearGradient(0, 1, 0, 0, true, CycleMethod.NO_CYCLE, gradientStops);

        animTimer = new AnimationTimer()
        {
            // Timestamp of the previous frame in nanoseconds; 0 means no frame has run yet.
            long last = 0;

            @Override
            public void handle(long now)
            {
                // On the first frame last is set to now, so that frame gets a dt of 0 instead of a
                // huge jump.
                if (last == 0)
                {
                    last = now;
                }

                // Converts the nanosecond difference to milliseconds, the unit onUpdate and all
                // the animation steps expect.
                onUpdate((now - last) / 1000000.0);

                last = now;
            }
        };

        // One shadow shared by the labels and by the canvas while updateField draws cards.
        dropShadow.setSpread(0);
        dropShadow.setOffsetX(4);
        dropShadow.setOffsetY(6);
        dropShadow.setWidth(15);
        dropShadow.setRadius(15);
        dropShadow.setColor(new Color(0, 0, 0, 0.5));

        canvas = new ResizableCanvas(GUI.MAX_WIDTH, GUI.MAX_HEIGHT);
        gc = canvas.getGraphicsContext2D();

        houseBuyPane.setVgap(10);
        houseBuyPane.setHgap(10);
        houseBuyPane.setPadding(new Insets(20, 20, 20, 20));
        // Grid layout: turn label on row 0, spinner and Raise with the offer labels on row 1, Pass
        // and the purse on row 2.
        houseBuyPane.add(lblCurrentTurn, 0, 0);
        houseBuyPane.add(spnRaiseBid, 0, 1);
        houseBuyPane.add(btnRaise, 1, 1);
        houseBuyPane.add(btnPassBid, 0, 2);
        houseBuyPane.add(lblCoinsInPurse, 2, 2);
        houseBuyPane.add(lblCoinsOffered, 2, 1);
        houseBuyPane.add(lblProjectedOffer, 3, 1);
        GridPane.setColumnSpan(btnPassBid, 2);
        GridPane.setColumnSpan(lblCurrentTurn, 2);
        GridPane.setHgrow(btnPassBid, Priority.ALWAYS);
        GridPane.setHalignment(lblCurrentTurn, HPos.CENTER);
        // The large max width, together with ALWAYS hgrow and a two-column span, lets the Pass
        // button stretch across both columns.
        btnPassBid.setMaxWidth(999);
        lblCurrentTurn.setFont(textFont);
        lblCurrentTurn.setTextFill(Color.ORANGE);
        lblCoinsInPurse.setFont(textFont2);
        lblCoinsInPurse.setTextFill(Color.ANTIQUEWHITE);
        lblCoinsOffered.setFont(textFont2);
        lblCoinsOffered.setTextFill(Color.ANTIQUEWHITE);
        lblProjectedOffer.setTextFill(Color.ANTIQUEWHITE);
        lblCurrentTurn.setEffect(dropShadow);
        lblCoinsOffered.setEffect(dropShadow);
        lblCoinsInPurse.setEffect(dropShadow);

        houseSellPane.setVgap(10);
        houseSellPane.setHgap(10);
        houseSellPane.setPadding(new Insets(20, 20, 20, 20));
        houseSellPane.add(lblCurrentTurnP2, 0, 1);
        GridPane.setColumnSpan(lblCurrentTurnP2, 20);
        GridPane.setHalignment(lblCurrentTurnP2, HPos.CENTER);
        GridPane.setHgrow(lblCurrentTurnP2, Priority.ALWAYS);
        // A pref width of 9999 makes the label and pane fill the available width, so the centered
        // turn text sits in the middle of the screen.
        lblCurrentTurnP2.setPrefWidth(9999);
        houseSellPane.setPrefWidth(9999);
        lblCurrentTurnP2.setAlignment(Pos.CENTER);
        lblCurrentTurnP2.setFont(textFont);
        lblCurrentTurnP2.setTextFill(Color.ORANGE);

        // Vertical and horizontal spacers with a 9999 max on each side center scoreContainer both
        // ways inside endGameBox.
        HBox hLayout = new HBox();
        endGameBox.getChildren().add(new VerticalSpacer(0, 9999, Priority.SOMETIMES));
        endGameBox.getChildren().add(hLayout);
        endGameBox.getChildren().add(new VerticalSpacer(0, 9999, Priority.SOMETIMES));
        hLayout.getChildren().add(new HorizontalSpacer(0, 9999, Priority.SOMETIMES));
        hLayout.getChildren().add(scoreContainer);
        hLayout.getChildren().add(new HorizontalSpacer(0, 9999, Priority.SOMETIMES));

        // scoreContainer holds only one grid at a time; the Show Highscores and Back buttons swap
        // scoreGrid and highscoreGrid.
        scoreContainer.getChildren().add(scoreGrid);
        HBox.setHgrow(scoreGrid, Priority.ALWAYS);
        scoreGrid.setMinSize(500, 500);
        HBox.setHgrow(highscoreGrid, Priority.ALWAYS);
        highscoreGrid.setMinSize(500, 500);
        Label lblHighscoreTitle = new Label("Highscores");
        lblHighscoreTitle.setFont(textFont);
        lblHighscoreTitle.setTextFill(Color.ORANGE);
        highscoreGrid.setAlignment(Pos.CENTER);
        highscoreGrid.add(lblHighscoreTitle, 0, 0);

        // Rank labels fill rows 2 to 11, between the spacers on rows 1 and 12 and above the Back
        // button on row 13.
        for (int i = 0; i < 10; i++)
        {
            highscoreLabels[i] = new Label("------");
            highscoreLabels[i].setFont(textFont2);
            highscoreLabels[i].setTextFill(Color.ANTIQUEWHITE);
            highscoreGrid.add(highscoreLabels[i], 0, i + 2);
        }

        highscoreGrid.add(btnBackToScoreScrn, 0, 13);
        highscoreGrid.add(new VerticalSpacer(15, 15, Priority.NEVER), 0, 1);
        highscoreGrid.add(new VerticalSpacer(15, 15, Priority.NEVER), 0, 12);

        scoreGrid.setAlignment(Pos.CENTER);
        // Score grid rows: 0 winner, 1 spacer, 2 and onward player rows added by endGame, 9
        // spacer, 10 buttons.
        scoreGrid.add(lblWinner, 0, 0);
        scoreGrid.add(new VerticalSpacer(15, 15, Priority.NEVER), 0, 1);
        scoreGrid.add(new VerticalSpacer(15, 15, Priority.NEVER), 0, 9);
        scoreGrid.add(btnShowHighscores, 0, 10);
        scoreGrid.add(btnRestartGame, 1, 10);
        scoreGrid.setVgap(8);
        lblWinner.setAlignment(Pos.CENTER);
        lblWinner.setFont(textFont);
        lblWinner.setTextFill(Color.ORANGE);
        lblWinner.setEffect(dropShadow);

        GridPane.setColumnSpan(lblWinner, 2);
        GridPane.setColumnSpan(btnBackToScoreScrn, 2);
        btnRestartGame.setMaxWidth(999);
        GridPane.setColumnSpan(btnRestartGame, 2);
        btnRestartGame.setMaxWidth(999);
        GridPane.setColumnSpan(btnShowHighscores, 2);
        btnRestartGame.setMaxWidth(999);

        bottomFloatingBox.getChildren().add(houseBuyPane);
        // Pushes the panel far below the view so it stays hidden until the first turn slides it
        // in.
        bottomFloatingBox.setTranslateY(999);

        mainBox.getChildren().add(new VerticalSpacer(0, 9999, Priority.SOMETIMES));
        mainBox.getChildren().add(bottomFloatingBox);

        // With pickOnBounds off, the transparent areas of these nodes do not capture mouse events;
        // only their drawn content does.
        mainBox.setPickOnBounds(false);
        canvas.setPickOnBounds(false);
        getChildren().add(canvas);
        getChildren().add(mainBox);

        // Keeps the projected-offer label in step whenever the player changes the spinner.
        spnRaiseBid.getValueFactory().valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
            {

                int playerId = getDC().getCurrentTurnHolder();
                // A turn holder of -1 means no one holds the turn, so there is no offer to add to.
                if (playerId == -1)
                {
                    return;
                }

                // Example: spinner 3 with 4 coins already offered gives a projected offer of 7.
                int projectedOffer = ((int) spnRaiseBid.getValue()) + getDC().getPlayerCoinsOffered(playerId);
                lblProjectedOffer.setText("(Projected offer: " + projectedOffer + ")");
            }
        });

        btnShowHighscores.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                scoreContainer.getChildren().remove(scoreGrid);
                scoreContainer.getChildren().add(highscoreGrid);

                // Fills ranks in the order the mapper returns them; ranks with no entry show
                // dashes, so fewer than ten scores still fill all ten rows.
                ArrayList<Highscore> scores = HighscoreMapper.getSingleton().getHighscores();
                for (int i = 0; i < 10; i++)
                {
                    if(i < scores.size()) highscoreLabels[i].setText("" + (i+1) + ". " + scores.get(i).playerName + "     € " + scores.get(i).score);
                    else highscoreLabels[i].setText("------");
                }
            }
        });
        btnBackToScoreScrn.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                scoreContainer.getChildren().remove(highscoreGrid);
                scoreContainer.getChildren().add(scoreGrid);
            }
        });

        btnRaise.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                try
                {
                    // Ignores clicks while the panel slides or a delayed turn end is pending, so
                    // one turn cannot be acted on twice.
                    if(!turnFadingOut && !turnEnding && !turnFadingIn)
                    {
                        // If the domain rejects the raise it throws, endPlayerTurn is skipped, and
                        // the same player keeps the turn after the error box.
                        getDC().executePlayerTurn(DomainController.PlayerOperation.PLAYEROP_RAISEBID, (int) spnRaiseBid.getValue());
                        endPlayerTurn();
                    }
                } catch (Exception ex)
                {
                    Utils.msgBox("ERROR: " + ex.getMessage());
                }
            }
        });

        btnPassBid.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                try
                {
                    if(!turnFadingOut && !turnEnding && !turnFadingIn)
                    {
                        // The holder is read before the pass, so the house lookup below uses the
                        // player who passed even if the domain moves the turn.
                        int playerId = getDC().getCurrentTurnHolder();

                        getDC().executePlayerTurn(DomainController.PlayerOperation.PLAYEROP_PASS, 0);

                        // Now also immediately take the house card off the field!
                        int[] ownedHouses = getDC().getPlayerOwnedHouses(playerId);

                        double cardX = 0;
                        double cardY = 0;
                        // Finds the field card with that house id, records where it was drawn, and
                        // removes it from the table.
                        for (int i = 0; i < fieldCards.size(); i++)
                        {
                            if (fieldCards.get(i).getId() == ownedHouses[ownedHouses.length - 1])
                            {
                                cardX = fieldCards.get(i).getX();
                                cardY = fieldCards.get(i).getY();
                                fieldCards.remove(fieldCards.get(i));
                                break;
                            }
                        }

                        // The new hand card gets position (0,0) and an offset equal to the old
                        // field position; updateField's zero-position branch turns this into a
                        // slide from the table to the hand.
                        GameCard cardToAdd = new GameCard(imgCardBg, getHouseImage(ownedHouses[ownedHouses.length - 1]), ownedHouses[ownedHouses.length - 1], playerHouseCards.size());
                        cardToAdd.setPos(0, 0);
                        cardToAdd.setOffset(cardX, cardY);
                        playerHouseCards.add(cardToAdd);
                        // A 500 ms delay lets the card slide play before the panel fades out for
                        // the next turn.
                        endTurnAfter(500.0);
                    }
                } catch (Exception ex)
                {
                    Utils.msgBox("ERROR: " + ex.getMessage());
                }
            }
        });

        btnRestartGame.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                // Play Again stops the frame loop and hands control to the start screen.
                stop();
            }
        });

        setOnMouseMoved(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                mouseX = event.getX();
                mouseY = event.getY();
            }
        });

        setOnMousePressed(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Only the primary button counts; onUpdate clears the flag at the end of the
                // frame.
                if (event.getButton() == MouseButton.PRIMARY)
                {
                    mousePressed = true;
                }
            }
        });
    }

    /**
     * Update the game view.
     * @param dt The delta time (milliseconds)
     */
    private void onUpdate(double dt)
    {
        // Each frame starts from a cleared canvas, and the background is drawn before the field so
        // the cards sit on top.
        gc.clearRect(0, 0, getWidth(), getHeight());

        drawBackground(dt);

        // The field stays hidden during the intro fade and after the game ends.
        if (doneFadingIn && !gameEnded)
        {
            updateField(dt);
        }

        if (turnFadingIn)
        {
            // Example: a 16 ms frame adds 0.064, so about 16 frames finish the slide.
            turnFadeInProgress += (dt / 1000.0) * 4.0;

            // Offset goes from twice the panel height at progress 0 to 0 at progress 1, sliding
            // the panel up into view.
            bottomFloatingBox.setTranslateY(bottomFloatingBox.getHeight() * 2.0 * (1.0 - Utils.smoothstep(turnFadeInProgress, 0.0, 1.0)));

            if (turnFadeInProgress >= 1.0)
            {
                turnFadingIn = false;
                // Snaps to exactly 0 so any overshoot past progress 1 leaves no gap.
                bottomFloatingBox.setTranslateY(0);
            }
        }

        if (turnFadingOut)
        {
            turnFadeOutProgress += (dt / 1000.0) * 4.0;

            // Mirror of the fade-in: offset grows from 0 to twice the panel height as the panel
            // slides down.
            bottomFloatingBox.setTranslateY(bottomFloatingBox.getHeight() * 2.0 * Utils.smoothstep(turnFadeOutProgress, 0.0, 1.0));

            if (turnFadeOutProgress >= 1.0)
            {
                turnFadingOut = false;
                // Parks the panel off-screen, then starts the next turn; each turn therefore
                // begins only after the previous panel has fully left.
                bottomFloatingBox.setTranslateY(999);

                beginPlayerTurn();
            }
        }

        if (turnEnding)
        {
            // Counts down in milliseconds; when it reaches zero the delayed turn end fires once
            // and resets itself.
            turnEndDelay -= dt;

            if (turnEndDelay <= 0.0)
            {
                turnEndDelay = 0;
                turnEnding = false;

                endPlayerTurn();
            }
        }

        // Clears the press after every frame, so one click triggers at most one frame's
        // hover-press check.
        mousePressed = false;
    }

    private void updateField(double dt)
    {
        // Field layout fits six card slots across the width. Example: width 1280 gives cardW (1280
        // - 150 - 50) / 6 = 180 and cardH 180 / 265 * 365 ≈ 247.9.
        double margin = 25;
        double fieldY = 25;
        double spacingX = 25;
        double cardW = (getWidth() - spacingX * 6 - margin * 2) / 6.0;
        double cardH = (cardW / 265.0) * 365.0;
        // Centers one slot per player. Example: 3 players at width 1280 take 3*180 + 2*25 = 590
        // px, so fieldX = 640 - 295 = 345.
        double fieldX = (getWidth() / 2.0) - (((cardW * getDC().getPlayerCount()) + (spacingX * (getDC().getPlayerCount() - 1))) / 2.0);
        double outline = 5.0;

        // Faint rounded outlines mark every player slot, drawn 5 px outside the card area.
        gc.setStroke(Color.ANTIQUEWHITE.deriveColor(0, 1, 1, 0.25f));
        gc.setLineWidth(2.0);
        for (int i = 0; i < getDC().getPlayerCount(); i++)
        {
            gc.strokeRoundRect(fieldX + (cardW + spacingX) * i - outline, fieldY - outline, cardW + outline * 2.0, cardH + outline * 2.0, 10.0, 10.0);
        }

        gc.setEffect(dropShadow);

        for (int i = 0; i < fieldCards.size(); i++)
        {
            GameCard card = fieldCards.get(i);

            // Set X position depending on field index
            card.setPos(fieldX + (cardW + spacingX) * card.getFieldIndex(), fieldY);
            // Position and size are reapplied each frame, so field cards follow window resizes.
            card.setSize(cardW, cardH);
            card.update(dt);
            card.draw(gc);
        }

        for (int i = 0; i < getDC().getPlayerCount(); i++)
        {
            // Draw the names, points, offers, and arrow
            if(getDC().getCurrentTurnHolder() == i)
            {
                // The arrow's target is the horizontal center of the current turn holder's slot.
                arrowDstPos = (fieldX + (cardW + spacingX) * i) + (cardW / 2.0);
            }

            // The highest bidder is drawn in yellow with the larger font; everyone else uses
            // orange and the smaller font.
            if (getDC().getCurrentHighestBidder() == i)
            {
                gc.setFill(Color.YELLOW);
                gc.setFont(textFont);
            } else
            {
                gc.setFill(Color.ORANGE);
                gc.setFont(textFont2);
            }

            String text1 = "(Passed)";
            String text2 = getDC().getPlayerName(i);
            // Players who have passed show "(Passed)" instead of their offer.
            if (getDC().playerHasPassedThisRound(i) == false)
            {
                text1 = "Offer: " + getDC().getPlayerCoinsOffered(i);
            }

            double textW = Utils.stringWidth(text1, gc.getFont());

            // Offers are only shown while buying; the text is centered under the slot using its
            // measured width.
            if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
            {
                gc.fillText(text1, (fieldX + (cardW + spacingX) * i) + cardW / 2.0 - textW / 2.0, (fieldY + cardH) + 150.0);
            }

            // Reposition for player name drawing
            gc.setFont(textFont2);
            gc.setFill(Color.ANTIQUEWHITE);
            textW = Utils.stringWidth(text2, gc.getFont());

            // Names sit 175 px below the cards while buying and 50 px below while selling, leaving
            // room for the offer line in the buying layout.
            if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
            {
                gc.fillText(text2, (fieldX + (cardW + spacingX) * i) + cardW / 2.0 - textW / 2.0, (fieldY + cardH) + 175.0);
            } else
            {
                gc.fillText(text2, (fieldX + (cardW + spacingX) * i) + cardW / 2.0 - textW / 2.0, (fieldY + cardH) + 50.0);
            }

            if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSESELLING)
            {
                text1 = "Score: € " + getDC().getPlayerScore(i);
                textW = Utils.stringWidth(text1, gc.getFont());
                gc.fillText(text1, (fieldX + (cardW + spacingX) * i) + cardW / 2.0 - textW / 2.0, (fieldY + cardH) + 75.0);

                // -1 means the player has not offered a house yet, and an empty string is drawn
                // instead.
                int houseOffered = getDC().getPlayerOfferedHouseCard(i);
                if (houseOffered != -1)
                {
                    text1 = "House Offered: " + houseOffered;
                } else
                {
                    text1 = "";
                }

                textW = Utils.stringWidth(text1, gc.getFont());
                gc.setFill(Color.ORANGE);
                gc.fillText(text1, (fieldX + (cardW + spacingX) * i) + cardW / 2.0 - textW / 2.0, (fieldY + cardH) + 100.0);
            }
        }

        // The arrow eases toward its target by one eighth of the gap per frame, at least 1 px per
        // frame, and snaps once within 1 px. Example: a gap of 80 moves 10 px; a gap of 6 moves 1
        // px.
        double diff = arrowDstPos - arrowCurrentPos;

        if (Math.abs(diff) <= 1)
        {
            arrowCurrentPos = arrowDstPos;
        } else if (Math.abs(diff / 8) > 1)
        {
            arrowCurrentPos += diff / 8;
        } else
        {
            arrowCurrentPos += 1 * Math.signum(diff);
        }

        // At 1.5 cycles per second one bob takes about 0.67 s; the first half moves down up to 30
        // px and the second half moves back up.
        arrowAnimProgress += (dt / 1000.0) * 1.5;
        while (arrowAnimProgress >= 1.0) arrowAnimProgress -= 1.0;

        double arrowOffsetY = 0;
        if (arrowAnimProgress <= 0.5)
        {
            arrowOffsetY = 30.0 * Utils.smoothstep(arrowAnimProgress * 2.0, 0.0, 1.0);
        } else
        {
            arrowOffsetY = 30.0 * (1.0 - Utils.smoothstep((arrowAnimProgress - 0.5) * 2.0, 0.0, 1.0));
        }

        if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSESELLING)
        {
            // While selling, the arrow is raised by 50 px to match the higher name line.
            arrowOffsetY -= 50.0;
        }

        gc.drawImage(imgArrow, arrowCurrentPos - (imgArrow.getWidth() / 2.0), fieldY + cardH + 195.0 + arrowOffsetY);

        // Draw the player's house cards
        if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
        {
            // Hand cards fill the space to the right of the 520 px buy panel and take their height
            // from the panel.
            double paneWidth = 520.0;
            spacingX = 5;
            cardH = houseBuyPane.getHeight() - margin * 2.0;
            cardW = cardH * 265.0 / 365.0;

            // Example: width 1280 and a panel height of 170 give cardH 120, cardW ≈ 87.1, and
            // (1280 - 520) / 92.1 → 8 cards per row.
            int nCardsInRow = (int) ((getWidth() - paneWidth) / (cardW + spacingX));

            for (int i = 0; i < playerHouseCards.size(); i++)
            {
                GameCard card = playerHouseCards.get(i);

                card.setSize(cardW, cardH);

                int posX = i;
                int posY = 0;
                // Once a row is full, cards wrap into further rows, and each extra row is drawn
                // one card height higher.
                if (i >= nCardsInRow)
                {
                    posX = i % nCardsInRow;
                    posY = i / nCardsInRow;
                }

                double absPosX = paneWidth + ((cardW + spacingX) * posX);
                // Adding the panel's translateY makes the hand move with the panel as it slides.
                double absPosY = (getHeight() - houseBuyPane.getHeight()) + margin + bottomFloatingBox.getTranslateY() - (posY * (cardH + spacingX));

                // Cards from beginPlayerTurn start at (1,1) and skip the else branch. A card
                // placed at (0,0) by the Pass handler takes the else branch once: its offset
                // becomes the old field position minus the new slot and its target becomes (0,0),
                // so it slides into the hand. Example: field (345,25) and slot (520,600) give an
                // offset of (-175,-575).
                if (card.getX() != 0 && card.getY() != 0)
                {
                    card.setPos(absPosX, absPosY);
                } else
                {
                    card.setPos(absPosX, absPosY);
                    card.setOffset(card.getOffsetX() - card.getX(), card.getOffsetY() - card.getY());
                    card.setTargetPos(0, 0);
                }
                card.update(dt);
                card.draw(gc);
            }
        } else
        {
            margin = 60;
            // Selling layout sizes cards for 30 houses spread among the players. Example: 4
            // players → 7 per row; width 1280 gives (1280 - 70 - 120) / 7 ≈ 155.7, capped to 125.
            int nCards = 30 / getDC().getPlayerCount();
            spacingX = 10;
            cardW = (getWidth() - spacingX * nCards - margin * 2) / nCards;

            if (cardW > 125)
            {
                cardW = 125;
            }
            cardH = (cardW / 265.0) * 365.0;

            // Centers the row of the holder's actual cards, not the maximum row.
            fieldX = (getWidth() / 2.0) - (((cardW * playerHouseCards.size()) + (spacingX * (playerHouseCards.size() - 1))) / 2.0);

            for (int i = 0; i < playerHouseCards.size(); i++)
            {
                GameCard card = playerHouseCards.get(i);

                card.setSize(cardW, cardH);
                card.updateHoverState(mouseX, mouseY, mousePressed);

                // A hovered card is lifted 10 px up and left.
                if (card.isHovering() == true)
                {
                    card.setTargetPos(-10.0, -10.0);
                } else
                {
                    card.setTargetPos(0, 0);
                }

                // Index i matches the order of getPlayerOwnedHouses, because beginPlayerTurn
                // builds playerHouseCards in that order.
                if (card.wasPressed() == true && !turnFadingOut && !turnFadingIn)
                {
                    try
                    {
                        getDC().executePlayerTurn(DomainController.PlayerOperation.PLAYEROP_PUTHOUSE, i);
                        endPlayerTurn();
                    } catch (Exception ex)
                    {
                        System.out.printf("ERROR: " + ex.getMessage() + "\n");
                        Utils.msgBox("ERROR: " + ex.getMessage());
                    }
                }

                // Twice the panel's translateY is added, so the hand drops away with the panel
                // during its fade-out.
                card.setPos(fieldX + (cardW + spacingX) * i, (getHeight() - cardH - margin) + bottomFloatingBox.getTranslateY() * 2.0);
                card.update(dt);
                card.draw(gc);
            }
        }
    }

    /**
     * Resume the round after loading a game
     * @return Returns true if resuming was successful.
     */
    private boolean resumeRound()
    {
        // Rebuilds the table from the loaded state without calling nextRound, then starts the
        // current holder's turn; both branches return true.
        fieldCards.clear();

        if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
        {
            int[] cardsOnField = getDC().getHouseCardsOnField();

            for (int i = 0; i < cardsOnField.length; i++)
            {
                GameCard card = new GameCard(imgCardBg, getHouseImage(cardsOnField[i]), cardsOnField[i], i);
                // Each card's animation starts 200 ms after the previous one, so the cards appear
                // one by one.
                card.setAnimDelay(200.0 * i);
                fieldCards.add(card);
            }

            beginPlayerTurn();

            return true;
        } else
        {
            int[] cardsOnField = getDC().getChequesOnField();

            for (int i = 0; i < cardsOnField.length; i++)
            {
                GameCard card = new GameCard(imgCardBg, getChequeImage(cardsOnField[i]), cardsOnField[i], i);
                card.setAnimDelay(200.0 * i);
                fieldCards.add(card);
            }

            beginPlayerTurn();

            return true;
        }
    }

    /**
     * This function moves the game to the next round. It will also call relevant GUI management functions where necessary.
     * @return Returns true if successful.
     */
    private boolean gotoNextRound()
    {
        // Advances the domain one round in the current phase and deals that round's house cards or
        // cheques to the field.
        fieldCards.clear();

        if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
        {
            // False from nextRound means the current phase has no rounds left; the field is then
            // left empty and the caller decides what follows.
            if (getDC().nextRound())
            {
                int[] cardsOnField = getDC().getHouseCardsOnField();

                for (int i = 0; i < cardsOnField.length; i++)
                {
                    GameCard card = new GameCard(imgCardBg, getHouseImage(cardsOnField[i]), cardsOnField[i], i);
                    card.setAnimDelay(200.0 * i);
                    fieldCards.add(card);
                }

                beginPlayerTurn();

                return true;
            } else
            {
                return false;
            }
        } else
        {
            if (getDC().nextRound())
            {
                int[] cardsOnField = getDC().getChequesOnField();

                for (int i = 0; i < cardsOnField.length; i++)
                {
                    GameCard card = new GameCard(imgCardBg, getChequeImage(cardsOnField[i]), cardsOnField[i], i);
                    card.setAnimDelay(200.0 * i);
                    fieldCards.add(card);
                }

                beginPlayerTurn();

                return true;
            } else
            {
                return false;
            }
        }
    }

    /**
     * Start a player's turn
     */
    private void beginPlayerTurn()
    {
        // Shows the turn holder's panel and hand, or advances the round once it has ended; this
        // may call itself again through gotoNextRound when a new round has already ended.
        if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
        {
            if (getDC().roundHasEnded() == false)
            {
                int playerId = getDC().getCurrentTurnHolder();
                lblCurrentTurn.setText(getDC().getPlayerName(playerId) + "'s Turn");
                lblCoinsInPurse.setText("Your Coins: " + getDC().getPlayerCoinsInPurse(playerId));
                lblCoinsOffered.setText("Your Offer: " + getDC().getPlayerCoinsOffered(playerId));
                // Preset to the smallest raise that tops the highest bid. Example: highest bid 5
                // with 2 already offered gives 4, for a projected offer of 6.
                spnRaiseBid.getValueFactory().setValue(getDC().getCurrentHighestBid() - getDC().getPlayerCoinsOffered(playerId) + 1);

                int projectedOffer = ((int) spnRaiseBid.getValue()) + getDC().getPlayerCoinsOffered(playerId);
                lblProjectedOffer.setText("(Projected offer: " + projectedOffer + ")");

                playerHouseCards.clear();
                int playerOwnedHouses[] = getDC().getPlayerOwnedHouses(playerId);
                for (int house : playerOwnedHouses)
                {
                    GameCard card = new GameCard(imgCardBg, getHouseImage(house), house, 0);
                    // A (1,1) position keeps updateField's zero-position branch from adding an
                    // offset slide to these cards.
                    card.setPos(1.0, 1.0);
                    card.setOffset(0,0);
                    card.setTargetPos(0,0);
                    playerHouseCards.add(card);
                }

                // Fade in the bottom box
                turnFadeInProgress = 0.0;
                turnFadingIn = true;
            } else
            {
                // Start the next round if there is one

                if (!gotoNextRound())
                {
                    // Switch to house selling mode
                    bottomFloatingBox.getChildren().remove(houseBuyPane);
                    // Swaps the panels and sets the selling phase first, so the following
                    // gotoNextRound takes its selling branch and deals cheques.
                    bottomFloatingBox.getChildren().add(houseSellPane);
                    getDC().setPhase(DomainController.Phase.PHASE_HOUSESELLING);

                    gotoNextRound();
                }
            }
        } else
        {
            // House Selling

            if (getDC().roundHasEnded() == false)
            {
                int playerId = getDC().getCurrentTurnHolder();
                // Selling turns show only the holder's name; moves are made by clicking hand
                // cards.
                lblCurrentTurnP2.setText("-- " + getDC().getPlayerName(playerId) + "'s Turn --");

                playerHouseCards.clear();
                int playerOwnedHouses[] = getDC().getPlayerOwnedHouses(playerId);
                for (int house : playerOwnedHouses)
                {
                    GameCard card = new GameCard(imgCardBg, getHouseImage(house), house, 0);
                    card.setPos(1.0, 1.0);
                    card.setOffset(0,0);
                    card.setTargetPos(0,0);
                    playerHouseCards.add(card);
                }

                // Fade in the bottom box
                turnFadeInProgress = 0.0;
                turnFadingIn = true;
            } else
            {
                // Start the next round if there is one, otherwise the game is over
                if (!gotoNextRound())
                {
                    // With no selling rounds left, the game ends.
                    endGame();
                }
            }
        }
    }

    /**
     * Finish the player's turn
     */
    private void endPlayerTurn()
    {
        // Fade out the bottom box
        turnFadingOut = true;
        // onUpdate runs the slide-out and then calls beginPlayerTurn.
        turnFadeOutProgress = 0.0;
    }

    /**
     * End a player's turn after a while
     * @param ms The time in milliseconds
     */
    private void endTurnAfter(double ms)
    {
        // Defers endPlayerTurn; the button guards block further input until it fires.
        turnEnding = true;
        turnEndDelay = ms;
    }

    /**
     * End the game!
     */
    private void endGame()
    {
        // Swaps the field for the score screen; gameEnded keeps updateField from drawing.
        gameEnded = true;

        getChildren().remove(mainBox);
        getChildren().add(endGameBox);

        // Removes the rows left by an earlier game before adding the current ones.
        for (Label l : playerScoreLabels)
        {
            scoreGrid.getChildren().remove(l);
        }
        playerScoreLabels.clear();

        // Pairs each player index with that player's score so the order can be sorted while the
        // player stays known.
        ArrayList<Pair<Integer, Integer>> sortedScoreList = new ArrayList<Pair<Integer, Integer>>();
        for (int i = 0; i < getDC().getPlayerCount(); i++)
        {
            sortedScoreList.add(new Pair(i, getDC().getPlayerScore(i)));
        }
        Collections.sort(sortedScoreList, new Comparator<Pair<Integer, Integer>>()
        {
            @Override
            public int compare(Pair<Integer, Integer> p1, Pair<Integer, Integer> p2)
            {
                // Sorts in descending order, so the highest score gets rank 1.
                return p2.getValue() - p1.getValue();
            }
        });

        for (int counter = 0; counter < sortedScoreList.size(); counter++)
        {
            Label lblName = new Label((counter + 1) + ". " + getDC().getPlayerName(sortedScoreList.get(counter).getKey()));
            lblName.setFont(textFont2);
            lblName.setTextFill(Color.ANTIQUEWHITE);
            lblName.setMinWidth(200.0);
            Label lblScore = new Label("€ " + getDC().getPlayerScore(sortedScoreList.get(counter).getKey()));
            lblScore.setFont(textFont2);
            lblScore.setTextFill(Color.ANTIQUEWHITE);
            lblScore.setAlignment(Pos.CENTER_RIGHT);
            // Player rows start at grid row 2, below the winner label and its spacer.
            scoreGrid.add(lblName, 0, counter + 2);
            scoreGrid.add(lblScore, 1, counter + 2);
            lblScore.setEffect(dropShadow);
            lblName.setEffect(dropShadow);

            // Both labels are tracked for the next cleanup; then each player's name and score are
            // saved through HighscoreMapper, so every finished game adds one entry per player.
            playerScoreLabels.add(lblScore);
            playerScoreLabels.add(lblName);

            // Add this score to the highscore list
            HighscoreMapper.getSingleton().addHighscore(getDC().getPlayerName(sortedScoreList.get(counter).getKey()), getDC().getPlayerScore(sortedScoreList.get(counter).getKey()));
        }

        // The winner named here comes from the domain's getWinner, not from the sorted list.
        lblWinner.setText(getDC().getPlayerName(getDC().getWinner()) + " wins the game! Congratulations!");
    }

    /**
     * Stop the game, go back to the start screen.
     */
    private void stop()
    {
        // Stopping the timer ends all frame updates before the start screen takes over.
        animTimer.stop();

        StartScreen.getSingleton().start();
    }

    /**
     * Resume the game (using loaded settings)
     */
    public void resume()
    {
        // Restores a loaded game: the intro fade is skipped, the view is reset, and the panel
        // matching the loaded phase is installed.
        GUI.getSingleton().setActiveContainer(this);

        bottomFloatingBox.setTranslateY(999);
        animTimer.start();
        // Setting the fade as already done keeps drawBackground from dealing a new round;
        // resumeRound rebuilds the current one instead.
        fadeInProgress = 1.0;
        doneFadingIn = true;
        gameEnded = false;

        fieldCards.clear();
        playerHouseCards.clear();

        // Both panels are removed first, so after the phase check exactly one of them is attached.
        if (bottomFloatingBox.getChildren().contains(houseSellPane))
        {
            bottomFloatingBox.getChildren().remove(houseSellPane);
        }
        if (bottomFloatingBox.getChildren().contains(houseBuyPane))
        {
            bottomFloatingBox.getChildren().remove(houseBuyPane);
        }

        if (getChildren().contains(endGameBox))
        {
            getChildren().remove(endGameBox);
        }
        if (!getChildren().contains(mainBox))
        {
            getChildren().add(mainBox);
        }

        if (getDC().getCurrentPhase() == DomainController.Phase.PHASE_HOUSEBUYING)
        {
            bottomFloatingBox.getChildren().add(houseBuyPane);
        } else
        {
            bottomFloatingBox.getChildren().add(houseSellPane);
        }

        // Runs last, so the panels and containers are in place before beginPlayerTurn sets labels
        // and starts the slide-in.
        resumeRound();
    }

    /**
     * Start a game using the supplied playerlist
     * @param playerList The list of players
     */
    public void start(ArrayList<String> playerList)
    {
        GUI.getSingleton().setActiveContainer(this);

        bottomFloatingBox.setTranslateY(999);
        animTimer.start();
        // A zero fade with doneFadingIn false makes drawBackground play the intro and then call
        // gotoNextRound after one second to deal the first round.
        fadeInProgress = 0;
        doneFadingIn = false;
        gameEnded = false;

        fieldCards.clear();
        playerHouseCards.clear();

        if (bottomFloatingBox.getChildren().contains(houseSellPane))
        {
            bottomFloatingBox.getChildren().remove(houseSellPane);
        }
        // Buying is the first phase, so a new game always starts with the buy panel.
        if (!bottomFloatingBox.getChildren().contains(houseBuyPane))
        {
            bottomFloatingBox.getChildren().add(houseBuyPane);
        }

        if (getChildren().contains(endGameBox))
        {
            getChildren().remove(endGameBox);
        }
        if (!getChildren().contains(mainBox))
        {
            getChildren().add(mainBox);
        }

        try
        {
            // Only initializes the domain game; no cards are dealt here. Any error is shown in a
            // message box while the timer keeps running.
            getDC().startGame(playerList);
        } catch (Exception ex)
        {
            Utils.msgBox(ex.getMessage());
        }
    }

    private void drawBackground(double dt)
    {
        // Counts the fade in seconds from the millisecond dt.
        fadeInProgress += dt / 1000.0;

        if (fadeInProgress < 1.0)
        {
            // During the fade the background fades in with the eased progress, and the logo is
            // drawn at 15% of that alpha.
            gc.setGlobalAlpha(Utils.smoothstep(fadeInProgress, 0.0, 1.0));
            gc.setFill(bgGradient);
            gc.fillRect(0, 0, getWidth(), getHeight());

            gc.setGlobalAlpha(Utils.smoothstep(fadeInProgress, 0.0, 1.0) * 0.15);
        } else
        {
            if (!doneFadingIn)
            {
                // Runs once, when the fade first reaches 1, to deal the first round of a new game.
                doneFadingIn = true;
                gotoNextRound();
            }

            gc.setFill(bgGradient);
            gc.fillRect(0, 0, getWidth(), getHeight());

            gc.setGlobalAlpha(0.15);
        }

        // The logo shrinks from 2.75 times its size at the start of the fade to 1.6 times once the
        // fade is done, staying centered.
        double logoScale = 1.6 + (1.15 * (1.0 - Utils.smoothstep(fadeInProgress, 0.0, 1.0)));
        gc.drawImage(imgLogo, (getWidth()/2.0) - (imgLogo.getWidth() * logoScale)/2.0, (getHeight()/2.0) - (imgLogo.getHeight() * logoScale)/2.0, imgLogo.getWidth() * logoScale, imgLogo.getHeight() * logoScale);

        // Restores full opacity so the field and cards drawn afterwards are not faded.
        gc.setGlobalAlpha(1.0);
    }
}

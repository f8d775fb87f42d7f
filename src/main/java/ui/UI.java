/*
 * Runs a console session of a two-phase card game on top of DomainController, which holds all game
 * state, while this class only reads input, forwards moves and prints results. execute gathers a
 * player count within the controller's MIN_PLAYERS and MAX_PLAYERS bounds and the names, starts
 * the game, and then runs the buying phase and the selling phase in that order. Each phase loops
 * on dc.nextRound(). Within a round, it asks dc.getCurrentTurnHolder() whose turn it is until
 * dc.roundHasEnded(), and it retries a turn whenever the controller throws. The previous round's
 * outcome is read back through getters at the start of the next round, and once more after the
 * loop.
 */
package ui;

import domain.DomainController;

import java.util.ArrayList;
import java.util.Scanner;

import javafx.util.Pair;

public class UI {
    /**
     * Shared by every prompt; it reads whitespace-separated tokens, so each player name is taken
     * as a single token.
     */
    Scanner input = new Scanner(System.in);
    private final DomainController dc;

    public UI(DomainController dc)
    {
        this.dc = dc;
    }

    /**
     * Blocks until the next token parses as an int, discarding each non-integer token with a
     * message; for input "abc 4" it prints one error and then returns 4.
     */
    private int getIntInput() {
        while(!input.hasNextInt()) {
            System.out.printf("Invalid input, please try again.\n");
            input.next();
            System.out.printf("re-enter the input: ");
        }
        return input.nextInt();
    }

    public void execute() {
        int playerCount;

        System.out.printf("==========================================================================\n");
        System.out.printf("===                       Welcome to For Sale                          ===\n");
        System.out.printf("===          Written by Alex Example, Sam Sample and Kim Demo          ===\n");
        System.out.printf("==========================================================================\n\n");
        System.out.printf("Please enter the desired amount of players: ");

        playerCount = 0;
        // Repeats until the count lies inside the controller's inclusive bounds, re-prompting
        // after each rejected value.
        while (playerCount < DomainController.MIN_PLAYERS || playerCount > DomainController.MAX_PLAYERS)
        {
            playerCount = getIntInput();
            if (playerCount < DomainController.MIN_PLAYERS || playerCount > DomainController.MAX_PLAYERS) {
                System.out.printf("Invalid input! The amount of players must range from 3 up to and including 6.\n");
                System.out.printf("Please enter the desired amount of players: ");
            }
        }

        ArrayList<String> playerNames = new ArrayList<>();

        for (int counter = 0; counter < playerCount; counter++)
        {
            System.out.printf("Please enter the name for player %d: ", counter + 1);
            playerNames.add(input.next());
        }

        // If startGame throws, its message is printed and execute returns without running either
        // phase.
        try {
            dc.startGame(playerNames);
        } catch (Exception ex) {
            System.out.printf("ERROR: Unable to start the game: %s.\n", ex.getMessage());
            return;
        }

        executeFirstPhase();
        executeSecondPhase();


    }

    private void executeFirstPhase() {
        System.out.printf("\n==== Buying Phase ====\n");

        int roundNumber = 1;

        while(dc.nextRound()) {

            int lastWinnerId = dc.getLastRoundWinner();
            // A value of -1 means there is no previous winner, as in the first round; otherwise
            // the winner's newest house is read as the last entry of their owned houses.
            if (lastWinnerId != -1) {
                int [] ownedHouses = dc.getPlayerOwnedHouses(lastWinnerId);
                System.out.printf(">--- %s won the round!---<\n> Received: house card %d\n> Coins left: %d\n", dc.getPlayerName(lastWinnerId), ownedHouses[ownedHouses.length - 1], dc.getPlayerCoinsInPurse(lastWinnerId));
            }

            System.out.printf("\n>>> Round %d <<<\n\n", roundNumber);

            int[] cardsOnField = dc.getHouseCardsOnField();

            System.out.printf("#####################################################\n");
            System.out.printf("#          #                                        #\n");
            System.out.printf("#  Houses  #");
            for (int i = 0; i < cardsOnField.length; i++) {
                // Each column is 40 divided by the card count plus one wide; for 4 cards that
                // gives width 8, filling 32 characters, and the blank field printed after the loop
                // adds another 8 to reach 40 before the closing #.
                System.out.printf("%" + Integer.toString(40 / (cardsOnField.length + 1)) + "d" , cardsOnField[i]);
            }
            System.out.printf("%" + Integer.toString(40 / (cardsOnField.length+1)) + "s#", "");
            System.out.printf("\n#          #%40s#\n", "");
            System.out.printf("#####################################################\n\n");

            while(!dc.roundHasEnded()) {
                int playerId = dc.getCurrentTurnHolder();
                System.out.printf(">--- %s's turn --- Coins left: %d -- Coins offered: %d ---<\n", dc.getPlayerName(playerId), dc.getPlayerCoinsInPurse(playerId), dc.getPlayerCoinsOffered(playerId));

                boolean success = false;
                // The same player is prompted again until executePlayerTurn returns without
                // throwing, showing the controller's exception message each time, so a rejected
                // move never ends the turn.
                while (!success)
                {
                    System.out.printf("Enter the value to raise your offer with, or 0 to pass: ");
                    int playerInput = getIntInput();
                    try {
                        // Entering 0 means pass; the passing player's just-received house is then
                        // read back as the last entry of their owned houses.
                        if (playerInput == 0) {
                            dc.executePlayerTurn(DomainController.PlayerOperation.PLAYEROP_PASS, 0);
                            int [] ownedHouses = dc.getPlayerOwnedHouses(playerId);
                            System.out.printf("> %s has passed!\n> Received: house card %d\n> Coins left: %d\n\n", dc.getPlayerName(playerId), ownedHouses[ownedHouses.length - 1], dc.getPlayerCoinsInPurse(playerId));

                        } else {
                            dc.executePlayerTurn(DomainController.PlayerOperation.PLAYEROP_RAISEBID, playerInput);
                            System.out.printf("> %s has raised his offer by %d, for a total of %d!\n> Coins left: %d\n\n", dc.getPlayerName(playerId), playerInput, dc.getPlayerCoinsOffered(playerId), dc.getPlayerCoinsInPurse(playerId));

                        }

                        success = true;
                    } catch (Exception ex)
                    {
                        System.out.printf("ERROR: " +ex.getMessage()+"\n");
                    }
                }

            }

            roundNumber++;
        }

        // The loop stops as soon as nextRound returns false, before the final round's winner could
        // be reported inside it, so that winner is reported here.
        int lastWinnerId = dc.getLastRoundWinner();
        if (lastWinnerId != -1) {
            int [] ownedHouses = dc.getPlayerOwnedHouses(lastWinnerId);
            System.out.printf(">--- %s won the round!---<\n> Received: house card %d\n> Coins left: %d\n", dc.getPlayerName(lastWinnerId), ownedHouses[ownedHouses.length - 1], dc.getPlayerCoinsInPurse(lastWinnerId));
        }
        System.out.printf("=========================== The buying phase is over! ===========================\n\n");

        System.out.printf("################################################################\n");
        System.out.printf("#  Player Name     #               Owned house cards           #\n");
        System.out.printf("################################################################\n");

        // Row width shared by the house columns; each house gets len / count characters, so 3
        // houses give width 13 (39 characters), and the remainder 40 % 3 = 1 is printed as
        // padding.
        final int len = 40;

        for (int counter = 0; counter < dc.getPlayerCount(); counter++) {
            System.out.printf("# %16s # ", dc.getPlayerName(counter));

            int[] ownedHouses = dc.getPlayerOwnedHouses(counter);

            for (int house : ownedHouses) {
                System.out.printf("%" + (len / ownedHouses.length) + "d", house);
            }

            int padding = len % ownedHouses.length;

            if (padding != 0)
                System.out.printf("%" + padding + "s  #\n", "");
            else
                System.out.printf("  #\n");


        }

        System.out.printf("################################################################\n");
    }

    private void executeSecondPhase() {
        // The controller is switched to the selling phase explicitly before its rounds are
        // iterated with the same nextRound loop.
        dc.setPhase(DomainController.Phase.PHASE_HOUSESELLING);

        System.out.printf("\n==== Selling Phase ====\n");

        int roundNumber = 1;

        while(dc.nextRound()) {
            // Each pair maps a player id (key) to the cheque value (value) awarded in the previous
            // round; for the first round the list is empty and nothing is printed.
            ArrayList<Pair<Integer,Integer>> chequeAssignments = dc.getChequesAssignedToPlayersLastRound();
            if (chequeAssignments.size() > 0) {
                for (Pair<Integer,Integer> p : chequeAssignments)
                    System.out.printf("> Player %s received cheque %d $\n", dc.getPlayerName(p.getKey()), p.getValue());
            }

            System.out.printf("\n>>> Round %d <<<\n\n", roundNumber);

            int[] chequesOnField = dc.getChequesOnField();

            System.out.printf("######################################################################################\n");
            System.out.printf("#  Cheques  #");
            for (int i = 0; i < chequesOnField.length; i++) {
                // Uses the same column scheme as the house row, but over 80 characters and with a
                // $ after each value; 4 cheques give width 16, and each column takes 17 characters
                // with the sign.
                System.out.printf("%" + Integer.toString(80 / (chequesOnField.length + 1)) + "d$" , chequesOnField[i]);
            }
            System.out.printf("%" + Integer.toString(80 / (chequesOnField.length+1)) + "s", "");
            System.out.printf("\n######################################################################################\n\n");

            while(!dc.roundHasEnded()) {
                int playerId = dc.getCurrentTurnHolder();
                System.out.printf(">--- %s's turn ---<\n\n", dc.getPlayerName(playerId));

                int [] ownedHouses = dc.getPlayerOwnedHouses(playerId);

                System.out.printf("Available houses:\n\n");
                // Houses are listed from index 0, and the number the player enters is passed
                // unchanged as the argument of PLAYEROP_PUTHOUSE.
                for (int counter = 0; counter < ownedHouses.length; counter++)
                    System.out.printf("%d) %d\n", counter, ownedHouses[counter]);

                boolean success = false;
                while (!success)
                {
                    System.out.printf("Select a house to offer: ");
                    int playerInput = getIntInput();

                    try {
                        dc.executePlayerTurn(DomainController.PlayerOperation.PLAYEROP_PUTHOUSE, playerInput);
                        System.out.printf("\n");
                        success = true;
                    } catch (Exception ex)
                    {
                        System.out.printf("ERROR: " +ex.getMessage()+"\n");
                    }
                }

            }

            roundNumber++;
        }

        // The cheques from the final round are only available after nextRound has returned false,
        // so they are printed here after the loop.
        for (Pair<Integer,Integer> p : dc.getChequesAssignedToPlayersLastRound())
            System.out.printf("> Player %s received cheque %d $\n", dc.getPlayerName(p.getKey()), p.getValue());

        System.out.printf("\n=========================== The game is over! ===========================\n\n");

        System.out.printf("################################################################\n");
        System.out.printf("#  Player Name     #               Score                       #\n");
        System.out.printf("################################################################\n");

        final int len = 40;

        for (int counter = 0; counter < dc.getPlayerCount(); counter++) {
            System.out.printf("# %16s # ", dc.getPlayerName(counter));

            int score = dc.getPlayerScore(counter);


            // The score is right-aligned in a field len characters wide, matching the width of the
            // house table.
            System.out.printf("%" + len + "d" , score);

            System.out.printf("  #\n");


        }

        System.out.printf("################################################################\n\n");

        // getWinner yields a player id, which is turned back into a name for the banner.
        System.out.printf("=========================>>>>>>>>> The winner is: %s <<<<<<<<=========================\n\n", dc.getPlayerName(dc.getWinner()));

    }

}

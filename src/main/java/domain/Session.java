/*
 * Holds one saved game state: both decks, both field piles, the players, the phase, the turn index
 * and a timestamp, as DomainController fills and reads it.
 */
package domain;

import java.util.ArrayList;
import java.util.Date;

public class Session {
	public ArrayList<HouseCard> houseDeck = new ArrayList<>();
	public ArrayList<HouseCard> housesOnField = new ArrayList<>();
	public ArrayList<Cheque> chequeDeck = new ArrayList<>();
	public ArrayList<Cheque> chequesOnField = new ArrayList<>();
	public Date date;
	public ArrayList<Player> players = new ArrayList<>();
	public DomainController.Phase phase = DomainController.Phase.PHASE_HOUSEBUYING;
	public int currentPlayer = -1;
}

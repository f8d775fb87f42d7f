/*
 * Runs a two-phase card auction game in which players first bid coins for house cards and then
 * offer those houses to win cheques. startGame or loadPreviousSession sets up the decks and
 * players. Each round is opened by nextRound, which settles the previous round and deals a fresh
 * field, and executePlayerTurn applies one action and moves the turn on. The currentPlayer index
 * doubles as a round marker, with -1 meaning no turn is open, and phaseEnded is raised once a deck
 * cannot fill a field. Saved games are read from and written to the SessionMapper singleton.
 */
package domain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javafx.util.Pair;

import persistency.SessionMapper;

public class DomainController {
	
	private ArrayList<HouseCard> houseDeck;
	private ArrayList<HouseCard> housesOnField;
	private ArrayList<Cheque> chequeDeck;
	private ArrayList<Cheque> chequesOnField;
	/**
	 * Player and cheque pairs from the latest selling resolution, kept for
	 * getChequesAssignedToPlayersLastRound.
	 */
	private ArrayList<Pair<Player, Cheque>> chequeAssignments;
	private Player[] players;
	
	public static enum Phase {
		PHASE_HOUSEBUYING, PHASE_HOUSESELLING
	};
	public static enum PlayerOperation {
		PLAYEROP_PASS, PLAYEROP_RAISEBID, PLAYEROP_PUTHOUSE
	};
	
	private Phase currentPhase = Phase.PHASE_HOUSEBUYING;
	/**
	 * Index into players of whoever moves next; -1 means the round is closed, and
	 * executePlayerTurn then refuses turns.
	 */
	private int currentPlayer = -1;
	/**
	 * Leading bidder of the current buying round, or null before anyone bids.
	 */
	Player highestBidder = null;
	Player lastRoundWinner = null;
	/**
	 * Set by nextRound when a deck cannot fill a whole field; cleared by setPhase, resetGame and
	 * loading.
	 */
	private boolean phaseEnded = false;
	
	
	public final static int MAX_PLAYERS = 6;
	public final static int MIN_PLAYERS = 3;
	/**
	 * Split among players by integer division, so 84 / 5 gives 16 coins each.
	 */
	private final static int TOTAL_COIN_COUNT = 84;
	
	Session[] previousSessions = null;
	
	public DomainController() {
		previousSessions = SessionMapper.getSingleton().getSessionList();
		resetGame();
	}
	
	public int getSessionCount() {
		if(previousSessions != null)
			return previousSessions.length;
		else
			return 0;
	}

	public String getSessionDate(int index) {
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return df.format(previousSessions[index].date);
	}
	
	public String getSessionPlayerList(int index) {
		String list = "";
		for(int i=0; i <  previousSessions[index].players.size(); i++) {
			list += previousSessions[index].players.get(i).getName();
			if(i + 1 < previousSessions[index].players.size()) list += ", ";
		}
		return list;
	}

	public void loadPreviousSession(int index) {
		currentPhase = previousSessions[index].phase;
		chequeDeck = previousSessions[index].chequeDeck;
		chequesOnField = previousSessions[index].chequesOnField;
		currentPlayer = previousSessions[index].currentPlayer;
		houseDeck = previousSessions[index].houseDeck;
		housesOnField = previousSessions[index].housesOnField;
		players = new Player[previousSessions[index].players.size()];
		for(int i=0; i < previousSessions[index].players.size(); i++) {
			players[i] = previousSessions[index].players.get(i);
		}
		// The first player with the largest offer becomes highest bidder, since only a strictly
		// larger offer moves the index; if all offers are zero there is no bidder.
		int idxHighestBidder = 0;
		for(int i=0; i < players.length; i++) {
			if(players[i].getCoinsInCurrentOffer() > players[idxHighestBidder].getCoinsInCurrentOffer()) idxHighestBidder = i;
		}
		highestBidder = players[idxHighestBidder].getCoinsInCurrentOffer() > 0 ? players[idxHighestBidder] : null;
		phaseEnded = false;
		// The loaded game plays on with these objects: read the saved sessions afresh, so that they load as saved again.
		previousSessions = SessionMapper.getSingleton().getSessionList();
	}
	
	public void saveCurrentSession() {
		// Saves only while a game is running and its phase has not ended.
		if(players != null && phaseEnded == false) {
			Session s = getCurrentSession();
			SessionMapper.getSingleton().saveSession(s);
		}
	}
	
	private Session getCurrentSession() {
		Session s = new Session();
		s.phase = currentPhase;
		// The session refers to the live lists and Player objects, not copies.
		s.chequeDeck = chequeDeck;
		s.chequesOnField = chequesOnField;
		s.currentPlayer = currentPlayer;
		s.date = new Date();
		s.houseDeck = houseDeck;
		s.housesOnField = housesOnField;
		for(Player p : players)
			s.players.add(p);
		return s;
	}
	
	private void resetGame() {
		houseDeck = new ArrayList<HouseCard>();
		chequeDeck = new ArrayList<Cheque>();
		housesOnField = new ArrayList<HouseCard>();
		chequesOnField = new ArrayList<Cheque>();
		chequeAssignments = new ArrayList<>();
		players = null;
		currentPhase = Phase.PHASE_HOUSEBUYING;
		currentPlayer = -1;
		highestBidder = null;
		phaseEnded = false;
		
		// Thirty houses valued 1 to 30, then two sets of one 0 cheque plus 2000 to 15000 in steps
		// of 1000, giving 30 cheques.
		for(int i=0; i < 30; i++) 
			houseDeck.add(new HouseCard(i+1));
		
		for(int i=0; i < 2; i++) {
			chequeDeck.add(new Cheque(0));
			for(int j=0; j < 14; j++) 
				chequeDeck.add(new Cheque(2000+j*1000));
		}
		
		Collections.shuffle(houseDeck);
		Collections.shuffle(chequeDeck);
	}

	/**
	 * Steps forward to the next player who has not passed, wrapping from the last index to 0. With
	 * one or no active players left, it closes the round with -1. For example, with four players,
	 * current 3 and player 0 passed, the turn goes to 1.
	 */
	private void selectNextPlayer() {
		int nNotPassed = 0;
		for(Player p : players)
			if(p.hasPassed() == false) nNotPassed++;
		
		if(nNotPassed <= 1) {
			currentPlayer = -1;
		} else {
			do {
				currentPlayer++;
				if(currentPlayer >= players.length) currentPlayer = 0;
			} while(players[currentPlayer].hasPassed());
		}
	}
	
	/**
	 * Removes and returns the lowest-valued house on the field, the first one on ties, or null
	 * when the field is empty.
	 */
	private HouseCard takeLeastValuableHouseFromField() {
		if(housesOnField.isEmpty()) return null;
		
		HouseCard minCard = housesOnField.get(0);
		for(HouseCard hc : housesOnField) 
			if(hc.getValue() < minCard.getValue()) minCard = hc;
		housesOnField.remove(minCard);
		return minCard;
	}
	
	public Phase getCurrentPhase() {
		return currentPhase;
	}
	
	public void setPhase(Phase p) {
		currentPhase = p;
		phaseEnded = false;
	}
	
	public boolean phaseHasEnded() {
		return phaseEnded;
	}

	public int getCurrentTurnHolder() {
		return currentPlayer;
	}
	
	/**
	 * Selling rounds never pass, so turns keep cycling and currentPlayer stays set; the round ends
	 * only when every player has offered a house.
	 */
	public boolean roundHasEnded() {
		if(currentPhase == Phase.PHASE_HOUSEBUYING) {
			return currentPlayer == -1;
		} else if(currentPhase == Phase.PHASE_HOUSESELLING) {
			boolean everyoneOfferedHouse = true;
			for(Player p : players) {
				if(p.hasTakenHouseThisRound() == false) {
					everyoneOfferedHouse = false;
					break;
				}
			}
			return everyoneOfferedHouse;
		}
		return true;
	}
	
	/**
	 * Leaves currentPlayer at -1, so nextRound must deal the first field before any turn.
	 */
	public void startGame(ArrayList<String> playerList) throws Exception {
		resetGame();
		if(playerList.size() < MIN_PLAYERS || playerList.size() > MAX_PLAYERS) 
			throw new Exception("The amount of players must be a value between " + MIN_PLAYERS + " and " + MAX_PLAYERS + "!");
		
		players = new Player[playerList.size()];
		for(int counter = 0; counter < playerList.size(); counter++) {
			players[counter] = new Player(playerList.get(counter), TOTAL_COIN_COUNT / playerList.size());
			players[counter].setId(counter);
			}
		
		// Four players drop two cards from each shuffled deck, which leaves 28 cards, or seven
		// rounds of four. With 3, 5 or 6 players, 30 cards split evenly.
		if(players.length == 4) {
			for(int i=0; i < 2; i++) {
				houseDeck.remove(0);
				chequeDeck.remove(0);
			}
		}
		
		currentPlayer = -1;
		highestBidder = null;
	}
	
	public int[] getHouseCardsOnField() {
		int[] cards = new int[housesOnField.size()];
		for(int i=0; i < housesOnField.size(); i++) {
			cards[i] = housesOnField.get(i).getValue();
		}
		return cards;
	}
	
	public int[] getChequesOnField() {
		int[] cards = new int[chequesOnField.size()];
		for(int i=0; i < chequesOnField.size(); i++) {
			cards[i] = chequesOnField.get(i).getValue();
		}
		return cards;
	}
	
	public int getCurrentHighestBid() {
		if(highestBidder != null) {
			return highestBidder.getCoinsInCurrentOffer();
		}
		return 0;
	}
	
	public int getCurrentHighestBidder() {
		if(highestBidder != null) {
			return getPlayerIndex(highestBidder);
		}
		return -1;
	}
	
	/**
	 * opParam is the bid increment for PLAYEROP_RAISEBID and the owned-house index for
	 * PLAYEROP_PUTHOUSE; PLAYEROP_PASS ignores it.
	 */
	public void executePlayerTurn(PlayerOperation playerOp, int opParam) throws Exception {
		if(currentPlayer == -1) throw new Exception("The current round has ended."
				+ " call nextRound() to go to the next one, or gotoSellingPhase() to go to the selling phase.");
		switch(playerOp) {
		case PLAYEROP_PASS:
			if(currentPhase != Phase.PHASE_HOUSEBUYING) throw new Exception("This operation is not valid in the current phase.");
			// The passer gets back half the bid, rounded up, and takes the cheapest house on the
			// field.
			players[currentPlayer].passTurn();
			players[currentPlayer].addHouseCard(takeLeastValuableHouseFromField());
			
			int nNotPassed = 0;
			Player pNotPassed = null;
			for(Player p : players) {
				if(p.hasPassed() == false) {
					nNotPassed++;
					pNotPassed = p;
				}
			}
			
			// The sole remaining bidder wins, even with a zero bid, and nextRound hands over the
			// last house.
			if(nNotPassed == 1) {
				highestBidder = pNotPassed;
			}
			
			break;
		case PLAYEROP_RAISEBID:
			if(currentPhase != Phase.PHASE_HOUSEBUYING) throw new Exception("This operation is not valid in the current phase.");
			if(players[currentPlayer].getCoinsInPurse() < opParam) 
				throw new Exception("Player " + players[currentPlayer].getName() + " has insufficient coins to make that bid!");
			if(highestBidder != null) {
				// The increment is added to the player's existing offer before comparing: against
				// a high bid of 5, a player with 2 offered must raise by at least 4.
				if(opParam + players[currentPlayer].getCoinsInCurrentOffer() <= highestBidder.getCoinsInCurrentOffer())
					throw new Exception("Your bid must be higher than the current highest bid!");
			}
			players[currentPlayer].raiseCurrentOffer(opParam);
			highestBidder = players[currentPlayer];
			break;
		case PLAYEROP_PUTHOUSE:
			if(currentPhase != Phase.PHASE_HOUSESELLING) throw new Exception("This operation is not valid in the current phase.");
			if(players[currentPlayer].hasTakenHouseThisRound())
				throw new Exception("This player has already put a house on the field this round!");
			HouseCard card = players[currentPlayer].takeHouse(opParam);
			if(card == null) throw new Exception("Invalid house index!");
			players[currentPlayer].setOfferedHouseCard(card);
			break;
		}
		
		selectNextPlayer();
	}
	
	/**
	 * Settles the finished round and deals the next field; returns false once the current phase
	 * has ended.
	 */
	public boolean nextRound() {
		if(currentPhase == Phase.PHASE_HOUSEBUYING) {
			// Without a winner, the round starts at a random player. Otherwise the winner starts,
			// loses the whole bid, since raised coins already left the purse, and takes the last
			// house.
			currentPlayer = (int) (Math.random() * players.length);
			if(highestBidder != null) {
				for(int i=0; i < players.length; i++) {
					if(players[i] == highestBidder) {
						currentPlayer = i;
						break;
					}
				}
				lastRoundWinner = highestBidder;
				highestBidder.clearCurrentOffer();
				highestBidder.addHouseCard(takeLeastValuableHouseFromField());
				highestBidder = null;
			}
			
			// Draws one house per player; if too few remain, the partial field is discarded and
			// the phase ends. With 3 players and 30 houses, this happens on the eleventh call.
			for(int counter = 0; counter < players.length; counter++) {
				if(houseDeck.size() > 0) {
					housesOnField.add(houseDeck.get(0));
					houseDeck.remove(0);
				} else
					break;
			}
			if(housesOnField.size() < players.length) {
				housesOnField.clear();
				currentPlayer = -1;
				phaseEnded = true;
			}
		} else if(currentPhase == Phase.PHASE_HOUSESELLING) {
			// The first selling round starts at player 0; later rounds continue from where the
			// turn stood.
			if(currentPlayer == -1) currentPlayer = 0;
			//Resolve Selling Phase here.
			
			if(chequesOnField.size() > 0) {
				ArrayList<Pair<HouseCard, Player>> offeredHouseCards = new ArrayList<>();
				for(Player p : players) {
					offeredHouseCards.add(new Pair<HouseCard, Player>(p.getOfferedHouseCard(), p));
				}
				
				// Both lists are sorted ascending and matched by position. Houses 4, 17 and 9 with
				// cheques 0, 8000 and 3000 give 4 to 0, 9 to 3000 and 17 to 8000.
				Collections.sort(offeredHouseCards, (a, b) -> a.getKey().getValue() - b.getKey().getValue());
				Collections.sort(chequesOnField, (a, b) -> a.getValue() - b.getValue());
				
				chequeAssignments.clear();
				for(int counter=0; counter < players.length; counter++) {
					chequeAssignments.add(new Pair<Player, Cheque>(offeredHouseCards.get(counter).getValue(), chequesOnField.get(counter)));
					offeredHouseCards.get(counter).getValue().addCheque(chequesOnField.get(counter));
				}
				chequesOnField.clear();
			}
			// A short cheque deck ends the phase the same way as in buying.
			for(int counter=0; counter < players.length; counter++) {
				if(chequeDeck.size() > 0) {
					chequesOnField.add(chequeDeck.get(0));
					chequeDeck.remove(0);
				} else
					break;
			}
			if(chequesOnField.size() < players.length) {
				chequesOnField.clear();
				currentPlayer = -1;
				phaseEnded = true;
			}
		}
		// Resets the pass and offer flags and drops offered cards, so everyone may act again next
		// round.
		for(Player p : players)
			p.clearRoundInfo();
		return phaseEnded == false;
	}
	
	public int getPlayerOfferedHouseCard(int playerId) {
		if(players[playerId].getOfferedHouseCard() != null) return players[playerId].getOfferedHouseCard().getValue();
		else return -1;
	}
	
	public ArrayList<Pair<Integer, Integer>> getChequesAssignedToPlayersLastRound() {
		ArrayList<Pair<Integer, Integer>> list = new ArrayList<>();
		for(Pair<Player, Cheque> p : chequeAssignments) {
			list.add(new Pair<Integer, Integer>(getPlayerIndex(p.getKey()), p.getValue().getValue()));
		}
		return list;
	}
	
	private int getPlayerIndex(Player p) {
		for(int counter = 0; counter < players.length; counter++) {
			if(players[counter] == p) {
				return counter;
			}
		}
		return -1;
	}
	
	public int getLastRoundWinner() {
		for(int i=0; i < players.length; i++) 
			if(players[i] == lastRoundWinner) return i;
		return -1;
	}
	
	public int getPlayerCoinsInPurse(int playerIndex) {
		return players[playerIndex].getCoinsInPurse();
	}
	
	public int getPlayerCoinsOffered(int playerIndex) {
		return players[playerIndex].getCoinsInCurrentOffer();
	}
	
	public boolean playerHasPassedThisRound(int playerId) {
		return players[playerId].hasPassed();
	}
	
	public int[] getPlayerOwnedHouses(int playerIndex) {
		int[] houses = new int[players[playerIndex].getHouseCards().size()];
		for(int i=0; i < houses.length; i++) {
			houses[i] = players[playerIndex].getHouseCards().get(i).getValue();
		}
		return houses;
	}
	
	public int getPlayerCount() {
		return players.length;
	}
	
	public String getPlayerName(int playerId) {
		if(playerId < 0 || playerId >= players.length) return "";
		return players[playerId].getName();
	}
	
	public int getPlayerScore(int playerId) {
		if(playerId < 0 || playerId >= players.length) return -1;
		return players[playerId].getScore();
	}
	
	/**
	 * On a tie the earliest player keeps the lead, since only a strictly greater score replaces
	 * it.
	 */
	public int getWinner() {
		Player pWinner = players[0];
		for(Player p : players) {
			if(p.getScore() > pWinner.getScore()) {
				pWinner = p;
			}
		}
		return getPlayerIndex(pWinner);
	}
}

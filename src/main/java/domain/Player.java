/*
 * Tracks one player's coins in purse and in the current bid, owned houses, won cheques, and
 * per-round flags for passing and offering a house. DomainController moves coins between purse and
 * bid, hands over houses and cheques, and calls clearRoundInfo between rounds.
 */
package domain;

import java.util.ArrayList;

public class Player {

	private String name;
	private int coinsInPurse = 0;
	private int coinsOffered = 0;
	private ArrayList<HouseCard> ownedHouses = new ArrayList<>();
	private ArrayList<Cheque> cheques = new ArrayList<>();
	private HouseCard offeredHouseCard = null;
	private boolean offeredHouseThisRound = false;
	private boolean passed = false;
	
	int id = 0;
	
	public Player(String name, int coins) {
		this.name = name;
		coinsInPurse = coins;
	}
	
	public void setId(int _id) {
		id = _id;
	}
	
	public int getId() {
		return id;
	}
	
	public void addHouseCard(HouseCard card) {
		ownedHouses.add(card);
	}
	
	public void addCheque(Cheque cheque) {
		cheques.add(cheque);
	}
	
	public String getName() {
		return name;
	}
	
	public int getCoinsInPurse() {
		return coinsInPurse;
	}
	
	public int getCoinsInCurrentOffer() {
		return coinsOffered;
	}
	
	/**
	 * Moves coins from purse into the bid; an amount larger than the purse is silently ignored.
	 */
	public void raiseCurrentOffer(int amount) {
		if(amount <= coinsInPurse) {
			coinsInPurse -= amount;
			coinsOffered += amount;
		}
	}
	
	public void clearCurrentOffer() {
		coinsOffered = 0;
	}
	
	public void subtractCoins(int amount) {
		if(amount <= coinsInPurse) {
			coinsInPurse -= amount;
		}
	}
	
	/**
	 * Returns half the bid, rounded up, to the purse and drops the rest, so a bid of 5 gives back
	 * 3.
	 */
	public void passTurn() {
		coinsInPurse += (int) Math.ceil(coinsOffered / 2.0);
		coinsOffered = 0;
		passed = true;
	}
	
	public void setPassedThisRound(boolean state) {
		passed = state;
	}
	
	public void setCurrentOffer(int offer) {
		coinsOffered = offer;
	}
	
	public void setOfferedHouseThisRound(boolean state) {
		offeredHouseThisRound = state;
	}
	
	public boolean hasPassed() {
		return passed;
	}
	
	public void clearRoundInfo() {
		passed = false;
		offeredHouseThisRound = false;
		offeredHouseCard = null;
	}
	
	public ArrayList<HouseCard> getHouseCards() {
		return ownedHouses;
	}
	
	public ArrayList<Cheque> getCheques() {
		return cheques;
	}
	
	/**
	 * Returns null for an out-of-range index or for a second offer in the same round; otherwise it
	 * removes the house from the hand and marks the offer as made.
	 */
	public HouseCard takeHouse(int index) {
		if(index < 0 || index >= ownedHouses.size() || offeredHouseThisRound) return null;
		
		offeredHouseThisRound = true;
		HouseCard card = ownedHouses.get(index);
		ownedHouses.remove(index);
		return card;
	}
	
	public boolean hasTakenHouseThisRound() {
		return offeredHouseThisRound;
	}
	
	public void setOfferedHouseCard(HouseCard card) {
		offeredHouseCard = card;
	}
	
	public HouseCard getOfferedHouseCard() {
		return offeredHouseCard;
	}
	
	public boolean equals(Player p) {
		return p.getName() == null ? getName() == null : p.getName().equals(getName());
	}
	
	/**
	 * Each coin counts 1000, so 5 coins plus cheques of 3000 and 0 score 8000.
	 */
	public int getScore() {
		int score = coinsInPurse * 1000;
		for(Cheque c : cheques)
			score += c.getValue();
		return score;
	}
}

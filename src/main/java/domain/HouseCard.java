/*
 * A house card holding one integer value fixed at construction.
 */
package domain;

public class HouseCard {
	private int houseValue = 0;
	
	public HouseCard(int value) {
		houseValue = value;
	}
	
	public int getValue() {
		return houseValue;
	}
}

/*
 * A cheque card holding one integer value fixed at construction.
 */
package domain;

public class Cheque {
	private int chequeValue = 0;
	
	public Cheque(int value) {
		chequeValue = value;
	}
	
	public int getValue() {
		return chequeValue;
	}
}

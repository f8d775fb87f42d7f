/*
 * Pairs a player's name with a score in two public fields.
 */
package domain;

public class Highscore {
	public String playerName;
	public int score;
	
	public Highscore() {}
	
	public Highscore(String _pName, int _pScore) {
		playerName = _pName;
		score = _pScore;
	}
}

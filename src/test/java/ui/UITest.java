package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.DomainController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class UITest {

	@Test
	void playsAWholeGameOfThreePlayersOnTheConsole() {
		// 7 players is refused; in round 1 the second bidder's raise of 1 is not higher than 1,
		// every other turn of the buying phase (2 a round) passes; house 99 does not exist.
		String moves = "7\n3\nAnn\nBob\nCid\n1\n1\n0\n0\n" + "0\n".repeat(18) + "99\n" + "0\n".repeat(30);
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(moves.getBytes()));
		System.setOut(new PrintStream(printed));
		try {
			new UI(new DomainController()).execute();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text.contains("The amount of players must range from 3 up to and including 6."));
		assertTrue(text.contains("ERROR: Your bid must be higher than the current highest bid!"));
		assertTrue(text.contains("The buying phase is over!"));
		assertTrue(text.contains("ERROR: Invalid house index!"));
		assertTrue(text.contains("The game is over!"));
		// Three cheques in each of the ten selling rounds, the last one's too
		assertEquals(30, text.split("received cheque").length - 1);
		// The final table lists the players in the order they were entered.
		assertTrue(text.matches("(?s).*#\\s+Ann #\\s+\\d+  #\n# +Bob #\\s+\\d+  #\n# +Cid #\\s+\\d+  #.*"));
		assertTrue(text.matches("(?s).*The winner is: (Ann|Bob|Cid) .*"));
	}
}

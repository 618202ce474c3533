package com.solsavel.chtransitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	@Test
	public void launcherShowsRouteBulletinsOnTheMessageBoard() {
		CHTransitMainActivity main = launch();
		assertEquals("Message Board", ((TextView) main.findViewById(R.id.textViewfiller1)).getText().toString());
		TextView board = main.findViewById(R.id.textViewfiller2);
		waitUntil(() -> board.getText().toString().startsWith("Route Name : "));
		assertEquals("Route Name : A Martin Luther King Blvd\n\nDetour on Rosemary Street for road work."
				+ "\n\nAffected Stops : \n\nRosemary at Columbia\nFranklin at Henderson\n", board.getText().toString());
	}
}

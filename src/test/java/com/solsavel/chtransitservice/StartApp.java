package com.solsavel.chtransitservice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as the phone would (the README's start command; surefire's default includes leave it
 * out of mvn test): the feed stand-in, then the launcher activity from the manifest. Once the first
 * route bulletin is on the message board it prints the screen's visible text.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		CHTransitMainActivity main = launch();
		TextView board = main.findViewById(R.id.textViewfiller2);
		waitUntil(() -> board.getText().toString().startsWith("Route Name : "));
		StringBuilder screen = new StringBuilder("==== " + main.getTitle() + " ====\n");
		print(main.getWindow().getDecorView(), screen);
		System.out.println(screen.append("===="));
	}

	private static void print(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}

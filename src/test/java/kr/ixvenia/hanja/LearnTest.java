/*
 * Drives the Learn menu as Android starts it. It checks each button and spinner through the shared
 * preferences it writes, the screen it opens and the toast it shows. Each test writes the
 * preferences it needs before building a fresh Learn, because Learn reads them when it is created.
 * Robolectric gives every test a new application, so values no test wrote start out absent.
 */
package kr.ixvenia.hanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The menu's jobs, through Learn as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {
	/**
	 * This is the same file the app uses, so writes here reach Learn and Learn's own writes can be
	 * asserted here.
	 */
	private final SharedPreferences pref = RuntimeEnvironment.getApplication()
			.getSharedPreferences("user_settings", Context.MODE_PRIVATE);

	private Learn menu() {
		return Robolectric.buildActivity(Learn.class).setup().get();
	}

	/** Clicks a menu button and returns the screen it opens, or null. */
	private Intent click(Learn learn, int button) {
		learn.findViewById(button).performClick();
		// Returns null when the click started nothing, which the review test relies on when no
		// misses are saved.
		return shadowOf(learn).getNextStartedActivity();
	}

	@Test
	public void spinnerChoicesAreStoredAndShownAgain() {
		Learn learn = menu();
		((Spinner) learn.findViewById(R.id.level)).setSelection(4);
		((Spinner) learn.findViewById(R.id.type1)).setSelection(1);
		((Spinner) learn.findViewById(R.id.type2)).setSelection(1);
		// Lets the spinners' selection callbacks run; without this the preferences would still
		// give the default of -1.
		ShadowLooper.idleMainLooper();
		assertEquals(4, pref.getInt("level", -1));
		assertEquals(1, pref.getInt("type1", -1));
		assertEquals(1, pref.getInt("type2", -1));

		Learn again = menu();
		assertEquals("4급Ⅱ", ((Spinner) again.findViewById(R.id.level)).getSelectedItem());
		assertEquals(1, ((Spinner) again.findViewById(R.id.type1)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.type2)).getSelectedItemPosition());
		// Rebuilding the menu restores position 4 without writing another value over the stored
		// level.
		assertEquals(4, pref.getInt("level", -1));
	}

	@Test
	public void startOpensTheScreenOfTheChosenTypes() {
		// Rows are type1 and columns are type2. With type2 0 the result is always SlideActivity;
		// with type2 1 it is SelectActivity for type1 0 and KeyboardActivity for type1 1.
		Class<?>[][] expected = { { SlideActivity.class, SelectActivity.class },
				{ SlideActivity.class, KeyboardActivity.class } };
		for (int type1 = 0; type1 < 2; type1++) {
			for (int type2 = 0; type2 < 2; type2++) {
				// reviewing true and type3 1 are planted first, so the checks below can see Start
				// reset them to false and 0.
				pref.edit().putInt("type1", type1).putInt("type2", type2)
						.putBoolean("reviewing", true).putInt("type3", 1).commit();
				Intent opened = click(menu(), R.id.startproblem);
				assertEquals(expected[type1][type2].getName(), opened.getComponent().getClassName());
				assertFalse(pref.getBoolean("reviewing", true));
				assertEquals(0, pref.getInt("type3", -1));
			}
		}
	}

	@Test
	public void sequentialAlwaysOpensFlashcardsAndWarnsForQuiz() {
		Intent opened = click(menu(), R.id.sequentialproblem);
		assertEquals(SlideActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, pref.getInt("type3", -1));
		assertNull(ShadowToast.getTextOfLatestToast());

		// With type2 1 the sequential button still opens flashcards, but it now also shows the
		// seqwarning toast.
		pref.edit().putInt("type2", 1).commit();
		opened = click(menu(), R.id.sequentialproblem);
		assertEquals(SlideActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.seqwarning),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewOpensFlashcardsOnlyWithSavedMisses() {
		// With no saved misses, no activity starts and the noreview toast appears instead.
		assertNull(click(menu(), R.id.review));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noreview),
				ShadowToast.getTextOfLatestToast());

		pref.edit().putString("reviewproblems", "山").putString("reviewanswers", "메 산").commit();
		Intent opened = click(menu(), R.id.review);
		assertEquals(SlideActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(pref.getBoolean("reviewing", false));
		assertEquals(0, pref.getInt("type3", -1));
	}

	@Test
	public void resetClearsSavedMissesOnlyWhenConfirmed() {
		pref.edit().putString("reviewproblems", "山").putString("reviewanswers", "메 산").commit();
		Learn learn = menu();

		learn.findViewById(R.id.reset).performClick();
		// Cancelling through the negative button must leave the saved misses untouched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("山", pref.getString("reviewproblems", ""));

		learn.findViewById(R.id.reset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(learn.getString(R.string.reallyreset), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming stores empty strings rather than removing the keys; removed keys would return
		// the null default.
		assertEquals("", pref.getString("reviewproblems", null));
		assertEquals("", pref.getString("reviewanswers", null));
	}
}

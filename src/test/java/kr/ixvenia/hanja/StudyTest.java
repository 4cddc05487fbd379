/*
 * Starts each study screen exactly as the menu does, then plays it. Each test checks the question
 * shown, the "#n" counter and the percentage right, and after back or a closing dialog it checks
 * what was stored in the shared preferences. Correct answers are looked up in the app's raw
 * problem files rather than written into the tests. The stored keys are a prefix, then the level
 * digit, then the type1 digit. "last" holds the sequential position. "stat" adds a slot digit: 0
 * takes the newest score and 1 receives the score it replaced. Misses are appended tab-separated
 * to reviewproblems and reviewanswers.
 */
package kr.ixvenia.hanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The study screens' jobs, each started from the menu with the menu's choices. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("user_settings", Context.MODE_PRIVATE);

	/** Chooses on the menu, clicks one of its buttons and starts the screen it asks for. */
	private Activity open(int level, int type1, int type2, int button) throws Exception {
		// These are written before Learn is built, so the menu reads these choices and the study
		// screen it starts does too.
		pref.edit().putInt("level", level).putInt("type1", type1).putInt("type2", type2).commit();
		Learn learn = Robolectric.buildActivity(Learn.class).setup().get();
		learn.findViewById(button).performClick();
		Intent intent = shadowOf(learn).getNextStartedActivity();
		// The screen gets the very intent Learn built, so any extras Learn put on it arrive as
		// they would on a device.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** A problem file's entries, problem to answer, in file order. */
	private Map<String, String> entries(String name) throws Exception {
		Map<String, String> map = new LinkedHashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(
				app.getResources().getIdentifier(name, "raw", app.getPackageName())), StandardCharsets.UTF_8))) {
			// The first line is the entry count. Each entry is two lines, the answer first and
			// then the problem, and is stored as problem to answer. A repeated problem keeps its
			// first position but takes its last answer.
			for (int n = Integer.parseInt(in.readLine()); n > 0; n--) {
				String answer = in.readLine();
				map.put(in.readLine(), answer);
			}
		}
		return map;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A fast vertical fling across the question. */
	private static void swipe(Activity screen, boolean up) {
		View view = screen.findViewById(R.id.question);
		// The touches stay 10 pixels inside the top and bottom edges. The DOWN, MOVE and UP events
		// are 10 ms apart, so the gesture crosses nearly the full height in 20 ms.
		float x = view.getWidth() / 2f, low = view.getHeight() - 10f, high = 10f;
		long t = SystemClock.uptimeMillis();
		float[] ys = up ? new float[] { low, (low + high) / 2, high } : new float[] { high, (low + high) / 2, low };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Taps the question, checks the answer is shown, and grades with a button or a swipe. */
	private void grade(Activity screen, Map<String, String> file, boolean right, boolean bySwipe) {
		String problem = text(screen, R.id.question);
		// A tap puts the answer on a new line under the problem and shows the grading buttons;
		// grading hides them again.
		screen.findViewById(R.id.question).performClick();
		assertEquals(problem + "\n" + file.get(problem), text(screen, R.id.question));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonarea).getVisibility());
		// A swipe up grades the card right and a swipe down grades it wrong, the same as the two
		// buttons.
		if (bySwipe)
			swipe(screen, right);
		else
			screen.findViewById(right ? R.id.buttonyes : R.id.buttonno).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.buttonarea).getVisibility());
	}

	@Test
	public void randomFlashcardsGradeByButtonsAndSwipesAndSaveOnBack() throws Exception {
		// The planted stat000 of 70 must move to stat001 once the new score is saved.
		pref.edit().putInt("stat000", 70).putInt("last00", 3).commit();
		Activity screen = open(0, 0, 0, R.id.startproblem);
		Map<String, String> file = entries("char8");
		List<String> missed = new ArrayList<>();
		// Grading right, right, wrong, wrong gives 1/1, 2/2, 2/3 and 2/4. The 2/3 shows as 66%, so
		// the percentage is truncated, not rounded.
		String[] ratios = { "100%", "100%", "66%", "50%" };
		// Each pair says whether the card is graded right and whether it is graded by swipe, so
		// both paths are tried for both outcomes.
		boolean[][] plays = { { true, false }, { true, true }, { false, false }, { false, true } };
		for (int i = 0; i < 4; i++) {
			assertEquals("#" + (i + 1), text(screen, R.id.examstat));
			assertTrue(file.containsKey(text(screen, R.id.question)));
			// The question must be read before grading, because grading replaces it with the next
			// one.
			if (!plays[i][0])
				missed.add(text(screen, R.id.question));
			grade(screen, file, plays[i][0], plays[i][1]);
			assertEquals(ratios[i], text(screen, R.id.examratio));
		}
		assertEquals("#5", text(screen, R.id.examstat));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// The final 50% is stored as the plain number 50.
		assertEquals(50, pref.getInt("stat000", -1));
		assertEquals(70, pref.getInt("stat001", -1));
		assertEquals(3, pref.getInt("last00", -1)); // the sequential resume point stays
		assertEquals(String.join("\t", missed), pref.getString("reviewproblems", null));
		// Misses keep the order they were made in, and each answer sits at the same tab position
		// as its problem.
		assertEquals(file.get(missed.get(0)) + "\t" + file.get(missed.get(1)), pref.getString("reviewanswers", null));
	}

	@Test
	public void sequentialFlashcardsResumeSeekAndFinish() throws Exception {
		// A resume point of 2 means the third entry, shown as #3 of the file's five.
		pref.edit().putInt("last21", 2).commit();
		Activity screen = open(2, 1, 0, R.id.sequentialproblem);
		Map<String, String> file = entries("hanja6");
		List<String> order = new ArrayList<>(file.keySet());
		SeekBar seek = screen.findViewById(R.id.seekproblem);
		assertEquals(View.VISIBLE, seek.getVisibility());
		assertEquals(order.get(2), text(screen, R.id.question));
		assertEquals("#3/5", text(screen, R.id.examstat));

		grade(screen, file, true, false);
		assertEquals(order.get(3), text(screen, R.id.question));
		assertEquals(3, seek.getProgress());

		// Moving the bar updates the counter at once, but the question changes only when tracking
		// stops. The stop callback is therefore fired by hand.
		seek.setProgress(1);
		assertEquals("#2/5", text(screen, R.id.examstat));
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(order.get(1), text(screen, R.id.question));
		screen.onBackPressed();
		// Leaving saves the index now shown, 1, as the new resume point.
		assertEquals(1, pref.getInt("last21", -1));

		screen = open(2, 1, 0, R.id.sequentialproblem);
		assertEquals(order.get(1), text(screen, R.id.question));
		seek = screen.findViewById(R.id.seekproblem);
		seek.setProgress(4);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals("#5/5", text(screen, R.id.examstat));
		grade(screen, file, true, false);
		// Grading the last entry ends the run with the didall dialog. Confirming it finishes the
		// screen and sets the resume point back to 0.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.didall), shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(0, pref.getInt("last21", -1));
		assertEquals(50, pref.getInt("stat210", -1)); // one right of the two problems shown
	}

	@Test
	public void reviewStepsThroughSavedMissesInOrderAndKeepsLevelProgress() throws Exception {
		pref.edit().putString("reviewproblems", "山\t水\t一").putString("reviewanswers", "메 산\t물 수\t한 일")
				.putInt("last00", 4).putInt("stat000", 70).commit();
		Activity screen = open(0, 0, 0, R.id.review);
		// grade looks answers up in char8, so these three saved problems must appear in that file
		// with the same answers.
		Map<String, String> saved = entries("char8");
		assertEquals("山", text(screen, R.id.question));
		assertEquals("#1/3", text(screen, R.id.examstat));
		// Review shows the saved misses in their saved order, not at random.
		grade(screen, saved, false, false);
		assertEquals("水", text(screen, R.id.question));
		grade(screen, saved, true, true);
		assertEquals("一", text(screen, R.id.question));
		assertEquals("#3/3", text(screen, R.id.examstat));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// Backing out of review leaves the level's resume point, its score and the saved misses as
		// they were, including the one just graded wrong.
		assertEquals(4, pref.getInt("last00", -1));
		assertEquals(70, pref.getInt("stat000", -1));
		assertEquals("山\t水\t一", pref.getString("reviewproblems", null));

		screen = open(0, 0, 0, R.id.review);
		for (int i = 0; i < 3; i++)
			grade(screen, saved, true, false);
		// Once all three are right a dialog appears. Confirming it finishes the screen without
		// writing any score, so stat001 stays absent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertEquals(4, pref.getInt("last00", -1));
		assertEquals(70, pref.getInt("stat000", -1));
		assertEquals(-1, pref.getInt("stat001", -1));
	}

	@Test
	public void multipleChoiceGradesChoicesAndSavesOnBack() throws Exception {
		Activity screen = open(3, 0, 1, R.id.startproblem);
		Map<String, String> file = entries("char5");
		int[] choices = { R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4 };

		String problem = text(screen, R.id.question);
		List<String> shown = new ArrayList<>();
		for (int id : choices)
			shown.add(text(screen, id));
		List<String> answers = new ArrayList<>(file.values());
		int first = answers.indexOf(shown.get(0));
		// The four choices are consecutive answers from the file, starting at the first one shown,
		// so the right answer sits among its file neighbours.
		assertEquals(answers.subList(first, first + 4), shown);
		((RadioButton) screen.findViewById(choices[shown.indexOf(file.get(problem))])).performClick();
		assertEquals("100%", text(screen, R.id.examratio));
		assertEquals("#2", text(screen, R.id.examstat));

		problem = text(screen, R.id.question);
		int wrong = 0;
		// Finds the first choice that is not the right answer, to be clicked below.
		while (text(screen, choices[wrong]).equals(file.get(problem)))
			wrong++;
		((RadioButton) screen.findViewById(choices[wrong])).performClick();
		// A wrong pick does not advance. The answer is shown under the problem and the ratio drops
		// to 1/2.
		assertEquals(problem + "\n" + file.get(problem), text(screen, R.id.question));
		assertEquals("50%", text(screen, R.id.examratio));
		((RadioButton) screen.findViewById(choices[(wrong + 1) % 4])).performClick();
		assertEquals("#3", text(screen, R.id.examstat));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(50, pref.getInt("stat300", -1));
		// Only the missed problem is stored, because this test started with no saved misses.
		assertEquals(problem, pref.getString("reviewproblems", null));
		assertEquals(file.get(problem), pref.getString("reviewanswers", null));
	}

	@Test
	public void typedAnswersGradeExactReadingsAndSaveOnBack() throws Exception {
		pref.edit().putString("reviewproblems", "山").putString("reviewanswers", "메 산").putInt("stat110", 40).commit();
		Activity screen = open(1, 1, 1, R.id.startproblem);
		screen.onBackPressed(); // nothing answered: no score
		assertTrue(screen.isFinishing());
		assertEquals(40, pref.getInt("stat110", -1));
		assertEquals(-1, pref.getInt("stat111", -1));

		screen = open(1, 1, 1, R.id.startproblem);
		Map<String, String> file = entries("hanja7");
		EditText field = screen.findViewById(R.id.answertext);
		View send = screen.findViewById(R.id.sendanswer);

		// The exact reading from the file is accepted and the screen moves on.
		field.setText(file.get(text(screen, R.id.question)));
		send.performClick();
		assertEquals("100%", text(screen, R.id.examratio));
		assertEquals("#2", text(screen, R.id.examstat));

		String missed = text(screen, R.id.question);
		// One trailing space is enough to mark the reading wrong. As with multiple choice, the
		// answer is then shown and the next send moves on.
		field.setText(file.get(missed) + " ");
		send.performClick();
		assertEquals(missed + "\n" + file.get(missed), text(screen, R.id.question));
		assertEquals("50%", text(screen, R.id.examratio));
		send.performClick();
		assertEquals("#3", text(screen, R.id.examstat));

		String empty = text(screen, R.id.question);
		// Sending an empty field on a new question counts as a miss: 1 of 3, shown as 33%.
		send.performClick();
		assertEquals("33%", text(screen, R.id.examratio));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(33, pref.getInt("stat110", -1));
		// The new 33 goes to slot 0 and the planted 40 moves to slot 1.
		assertEquals(40, pref.getInt("stat111", -1));
		// New misses are appended after the one already saved, in the order they were missed.
		assertEquals("山\t" + missed + "\t" + empty, pref.getString("reviewproblems", null));
		assertEquals("메 산\t" + file.get(missed) + "\t" + file.get(empty), pref.getString("reviewanswers", null));
	}

	@Test
	public void everyLevelOpensItsOwnFiles() throws Exception {
		// The index is the level choice, and each value is the suffix of that level's file name:
		// "char" goes before it for type1 0 and "hanja" for type1 1.
		String[] grades = { "8", "7", "6", "5", "42", "41", "32", "31", "2", "1" };
		for (int level = 0; level < 10; level++) {
			for (int type1 = 0; type1 < 2; type1++) {
				Activity screen = open(level, type1, 0, R.id.startproblem);
				String file = (type1 == 0 ? "char" : "hanja") + grades[level];
				// The file name is the assertion message, so a failure names the file that lacked
				// the question.
				assertTrue(file, entries(file).containsKey(text(screen, R.id.question)));
			}
		}
	}
}

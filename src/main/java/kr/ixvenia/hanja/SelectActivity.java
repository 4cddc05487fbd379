/*
 * Runs a multiple-choice quiz. It reads a problem and answer list for the saved level from a raw
 * resource and shows one problem with four neighbouring answers as the choices. The radio listener
 * scores each pick and either moves straight on or shows the right answer and waits for one more
 * click, which is tracked in curStatus. Wrongly answered items are added, tab-separated, to
 * builders that start from the saved review queue. DoneProblem, run on back, shifts the per-level
 * score history and saves that queue before the activity finishes.
 */
package kr.ixvenia.hanja;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class SelectActivity extends Activity {
	private int level;
	private int countProblems;
	private int correctProblems;
	private int ratio;
	private String[] listProblems;
	private String[] listAnswers;
	private int curProblem;
	private int curStatus; // 0:Asking 1:Wrong answer shown, next click goes on
	private StringBuilder sbProblems;
	private StringBuilder sbAnswers;
	private int type1;

	/**
	 * Level 0 or any value outside 1..9 falls back to char8. The file holds a count line, then
	 * that many pairs of lines, answer first and problem second, so a count of 2 reads four more
	 * lines.
	 */
	private void LoadProblems() {
		// 레벨 불러오기
		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
		level = pref.getInt("level", 0);

		listProblems = null;
		listAnswers = null;
		int levelres;
		InputStream infile;
		BufferedReader reader;

		switch(level) {
		case 1:
			levelres = R.raw.char7;
			break;
		case 2:
			levelres = R.raw.char6;
			break;
		case 3:
			levelres = R.raw.char5;
			break;
		case 4:
			levelres = R.raw.char42;
			break;
		case 5:
			levelres = R.raw.char41;
			break;
		case 6:
			levelres = R.raw.char32;
			break;
		case 7:
			levelres = R.raw.char31;
			break;
		case 8:
			levelres = R.raw.char2;
			break;
		case 9:
			levelres = R.raw.char1;
			break;
		case 0:
		default:
			levelres = R.raw.char8;
			break;
		}
		// On an IOException the stack trace is printed and the arrays may stay null, which
		// GetProblem checks for.
		try {
			infile = getResources().openRawResource(levelres);
			reader = new BufferedReader(new InputStreamReader(infile, "UTF-8"));
			int num = Integer.parseInt(reader.readLine());
			listProblems = new String[num];
			listAnswers = new String[num];
			for(int i=0; i<num; i++) {
				listAnswers[i] = reader.readLine();
				listProblems[i] = reader.readLine();
			}
			reader.close();
			infile.close();
		} catch(IOException ie) {
			ie.printStackTrace();
		}
	}
	private void GetProblem() {
		if(listProblems == null || listProblems.length == 0) return;
		Random rand = new Random();
		int randProblem;
		// The start index lies in 0..length-4, so the window of four stays in bounds: with 10
		// items, nextInt(7) gives 0..6 and the last shown index is at most 9.
		int tmpProblem = rand.nextInt(listProblems.length-3);

		RadioButton ra;
		ra = (RadioButton)findViewById(R.id.answer1);
		ra.setText(listAnswers[tmpProblem]);
		ra = (RadioButton)findViewById(R.id.answer2);
		ra.setText(listAnswers[tmpProblem+1]);
		ra = (RadioButton)findViewById(R.id.answer3);
		ra.setText(listAnswers[tmpProblem+2]);
		ra = (RadioButton)findViewById(R.id.answer4);
		ra.setText(listAnswers[tmpProblem+3]);

		RadioGroup radio = (RadioGroup)findViewById(R.id.answers);
		// clearCheck calls the listener with -1, which it ignores.
		radio.clearCheck();

		// Picks one of the four shown answers as the asked item and retries until it differs from
		// the previous index.
		randProblem = tmpProblem + rand.nextInt(4);
		while(randProblem == curProblem)
			randProblem = tmpProblem + rand.nextInt(4);
		curProblem = randProblem;

		TextView textView = (TextView)findViewById(R.id.question);
		textView.setText(listProblems[curProblem]);
		// Counted when asked, so the ratio's divisor includes the problem being answered.
		countProblems++;
		TextView textStat = (TextView)findViewById(R.id.examstat);
		textStat.setText("#" + countProblems);

		curStatus = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectproblem);

		// Setup variables
		countProblems = 0;
		correctProblems = 0;
		// -1 until the first answer, so a session with no answers records no score
		ratio = -1;
		sbProblems = new StringBuilder();
		sbAnswers = new StringBuilder();
		type1 = 0;

		// Load queued cards
		String tmp = getSharedPreferences("user_settings", MODE_PRIVATE).getString("reviewproblems", "");
		// A trailing tab is added so that new wrong items join the saved list as further
		// tab-separated entries.
		if(tmp.compareTo("") != 0) {
			sbProblems.append(tmp);
			sbProblems.append('\t');
			sbAnswers.append(getSharedPreferences("user_settings", MODE_PRIVATE).getString("reviewanswers", ""));
			sbAnswers.append('\t');
		}

		// Load Problems from file
		TextView textView = (TextView)findViewById(R.id.question);
		try {
			// If the font cannot be loaded, the exception is swallowed and the default typeface
			// stays.
			textView.setTypeface(Typeface.createFromFile("/system/fonts/DroidSansFallback.ttf"));
		} catch(Exception e) { }
		LoadProblems();

		// Start first problem
		GetProblem();

		// Setup Radio button actions
		RadioGroup radio = (RadioGroup)findViewById(R.id.answers);
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == -1) return;
				RadioButton item = (RadioButton) findViewById(checkedId);
				switch(curStatus) {
				case 0:
					TextView textView = (TextView)findViewById(R.id.question);
					TextView ratioView = (TextView)findViewById(R.id.examratio);
					// Correct when the chosen text equals the asked item's answer, for example 3
					// right of 4 asked gives 75%, and 2 of 3 truncates to 66%.
					if(item.getText().toString().compareTo(listAnswers[curProblem]) == 0) {
						correctProblems ++;
						ratioView.setTextColor(getResources().getColor(R.color.correct));
						ratio = correctProblems*100/countProblems;
						ratioView.setText(String.format("%d%%", ratio));
						GetProblem();
					} else {
						sbProblems.append(listProblems[curProblem]);
						sbProblems.append("\t");
						sbAnswers.append(listAnswers[curProblem]);
						sbAnswers.append("\t");
						textView.setText(listProblems[curProblem]+"\n"+listAnswers[curProblem]);
						ratioView.setTextColor(getResources().getColor(R.color.wrong));
						ratio = correctProblems*100/countProblems;
						ratioView.setText(String.format("%d%%", ratio));
						// In the wrong-answer state, the next selection only advances to a new
						// problem.
						curStatus = 1;
					}
					break;
				case 1:
					GetProblem();
					break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		DoneProblem();
	}

	public void DoneProblem() {
		// Save statistics
		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Skipped when nothing was answered.
		if(ratio >= 0) {
			// The old values are read from pref rather than the editor, so each slot i+1 receives
			// the pre-shift value of slot i. Slots 1..9 end up holding the old 0..8, and the
			// oldest value is dropped. The key for level 3 and type1 0, slot 0, is "stat300".
			for(int i=0; i<9; i++) {
				int val = pref.getInt(String.format("stat%d%d%d", level, type1, i), 0);
				edit.putInt(String.format("stat%d%d%d", level, type1, i+1), val);
			}
			edit.putInt(String.format("stat%d%d%d", level, type1, 0), ratio);
		}

		// Save queued cards, dropping the trailing tab
		if(sbProblems.length() > 0)
			sbProblems.deleteCharAt(sbProblems.length()-1);
		if(sbAnswers.length() > 0)
			sbAnswers.deleteCharAt(sbAnswers.length()-1);
		// An empty queue is saved as an empty string, which onCreate treats as no queued cards.
		edit.putString("reviewproblems", sbProblems.toString());
		edit.putString("reviewanswers", sbAnswers.toString());
		// Commits synchronously before finish.
		edit.commit();
		finish();
	}
}

/*
 * Runs a typed-answer drill. On create it reads the saved level and any earlier review lists from
 * the "user_settings" preferences, loads problem and answer pairs from a raw resource, and shows a
 * random problem. The send button compares the typed text with the stored answer. A match updates
 * the ratio and moves on; a miss adds the pair to the review buffers, reveals the answer and waits
 * for one more press. Back calls DoneProblem, which shifts the score history, saves the ratio and
 * the tab-joined review lists, then finishes.
 */
package kr.ixvenia.hanja;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class KeyboardActivity extends Activity {
	// selected level, picks the raw problem file
	private int level;
	/**
	 * listProblems and listAnswers are parallel: index i of each comes from the same pair in the
	 * resource file.
	 */
	private String[] listProblems;
	private String[] listAnswers;
	

	// current status
	// 0 = waiting answer
	// 1 = you were wrong!
	private int curStatus;

	/**
	 * countProblems grows when a problem is shown, not when it is answered, so the ratio divides
	 * correct answers by problems shown including the current one.
	 */
	private int countProblems;
	private int correctProblems;
	private int ratio;

	//the problem ID
	private int curProblem;
	
	//for Review
	private StringBuilder sbProblems;
	private StringBuilder sbAnswers;
	/**
	 * type1 is set to 1 in onCreate and is only used to build the stat keys in DoneProblem.
	 */
	private int type1;

	/**
	 * If reading throws an IOException, the trace is printed and the arrays stay null, or keep
	 * null entries from the failure point on.
	 */
	private void LoadProblems() {
	    SharedPreferences pref = getSharedPreferences("user_settings",
	    		MODE_PRIVATE);
	    level = pref.getInt("level", 0);
		listProblems = null;
		listAnswers = null;
		int resnumber;

		// Levels 0 to 9 each pick a resource, and any other stored value falls back to the level 0
		// file.
		switch(level) {
		case 0: resnumber = R.raw.hanja8; break;
		case 1: resnumber = R.raw.hanja7; break;
		case 2: resnumber = R.raw.hanja6; break;
		case 3: resnumber = R.raw.hanja5; break;
		case 4: resnumber = R.raw.hanja42; break;
		case 5: resnumber = R.raw.hanja41; break;
		case 6: resnumber = R.raw.hanja32; break;
		case 7: resnumber = R.raw.hanja31; break;
		case 8: resnumber = R.raw.hanja2; break;
		case 9: resnumber = R.raw.hanja1; break;
		default: resnumber = R.raw.hanja8; break;
		}

		InputStream infile;
		try {
			infile = getResources().openRawResource(resnumber);
			BufferedReader reader
				= new BufferedReader(
					new InputStreamReader(infile, "UTF-8"));
			// The first line holds the pair count n, which sizes both arrays.
			int num = Integer.parseInt(reader.readLine());

			listProblems = new String[num];
			listAnswers = new String[num];

			// Each pair takes two lines, answer first, then problem; for n = 2 the loop reads four
			// more lines.
			for(int i = 0; i < num; i++) {
				listAnswers[i] = reader.readLine();
				listProblems[i] = reader.readLine();
			}

			reader.close();
			infile.close();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	private void GetProblem() {
		// With no loaded problems nothing is shown, and the counter and status stay as they were.
		if(listProblems == null || listProblems.length == 0) return;

		Random rand = new Random();
		int randProblem = rand.nextInt(listProblems.length);
		// Redraws until the index differs from the one just shown, so one problem never appears
		// twice in a row.
		while(randProblem == curProblem)
			randProblem = rand.nextInt(listProblems.length);

		curProblem = randProblem;
		TextView textView = (TextView)findViewById(R.id.question);
		textView.setText(listProblems[curProblem]);
		countProblems++;

		TextView textStat = (TextView)findViewById(R.id.examstat);
		textStat.setText("#" + countProblems);
		
		//Back to current status
		curStatus = 0;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboardproblem);
        countProblems = 0;
        correctProblems = 0;
        // -1 until the first answer, so a session with no answers records no score
        ratio = -1;
        sbProblems = new StringBuilder();
        sbAnswers = new StringBuilder();
        
        type1 = 1;
        
	    SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);

        // An empty stored string means there is no earlier review. Otherwise the old list gets a
        // trailing tab so entries appended later stay tab-separated.
        String tmp = pref.getString("reviewproblems", "");
        if(tmp.compareTo("") != 0) {
        	sbProblems.append(tmp);
        	sbProblems.append('\t');
        	sbAnswers.append(pref.getString("reviewanswers", ""));
        	sbAnswers.append('\t');
        }

        TextView textView = (TextView)findViewById(R.id.question);
		try {
			// Any failure to load this font leaves the question with its default typeface.
			textView.setTypeface(Typeface.createFromFile(
					"/system/fonts/DroidSansFallback.ttf"));
		} catch (Exception e) {
		}

        // Problems must be loaded before GetProblem can show one.
        LoadProblems();
        GetProblem();

		Button sendbutton = (Button) findViewById(R.id.sendanswer);
		sendbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Status 0 checks the typed answer; status 1 means the correct answer is on screen
				// and this press only advances.
				switch(curStatus) {
				case 0:
					TextView textView = (TextView)findViewById(R.id.question);
					TextView ratioView = (TextView)findViewById(R.id.examratio);
					EditText answer = (EditText)findViewById(R.id.answertext);

					// Exact string comparison, so case and spacing must match the stored answer.
					if(answer.getText().toString().compareTo(listAnswers[curProblem]) == 0) {
						correctProblems++;
						ratioView.setTextColor(getResources().getColor(R.color.correct));
						// Integer percentage: 3 correct out of 4 shown gives 300 / 4 = 75.
						ratio = 100 * correctProblems / countProblems;
						ratioView.setText(String.format("%d%%", ratio));

						GetProblem();
					}
					else {

						// Set Review
						sbProblems.append(listProblems[curProblem]);
						// Each missed pair is followed by a tab; DoneProblem strips the final one
						// before saving.
						sbProblems.append("\t");
						sbAnswers.append(listAnswers[curProblem]);
						sbAnswers.append("\t");

						// Wrong answer, please wait:(
						textView.setText(listProblems[curProblem] + "\n" +
								listAnswers[curProblem]);

						ratioView.setTextColor(getResources().getColor(R.color.wrong));
						ratio = 100 * correctProblems / countProblems;
						ratioView.setText(String.format("%d%%", ratio));

						// The next press takes the case 1 branch and loads a new problem.
						curStatus = 1;
					}
					// The answer field is cleared whether the answer was right or wrong.
					answer.setText("");
					break;
				case 1:
					GetProblem();
					break;
				}
			}
		});
    }

    //override onBackPressed
    @Override
	public void onBackPressed() {
		// Back ends the drill by saving the results instead of only closing.
		DoneProblem();
	}

    public void DoneProblem() {
        // shift stat
	    SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Shifts history up one slot, reading old values from pref so the writes don't cascade.
        // Slot 0 moves to 1 and 8 moves to 9, and the old 9 is dropped. Key example: level 3, slot
        // 0 gives "stat310". Skipped when nothing was answered.
        if(ratio >= 0) {
        	for(int i = 0; i < 9; i++) {
        		int val = pref.getInt(String.format("stat%d%d%d",
        				level, type1, i), 0);
        		edit.putInt(String.format("stat%d%d%d",
        				level, type1, i + 1), val);
        	}

        	// set stat
        	edit.putInt(String.format("stat%d%d%d", level, type1, 0), ratio);
        }

        // set review, dropping the trailing tab
        if(sbProblems.length() > 0)
        	sbProblems.deleteCharAt(sbProblems.length() - 1);
        if(sbAnswers.length() > 0)
        	sbAnswers.deleteCharAt(sbAnswers.length() - 1);
        edit.putString("reviewproblems", sbProblems.toString());
        edit.putString("reviewanswers", sbAnswers.toString());
        // commit writes synchronously, so the data is stored before finish closes the activity.
        edit.commit();
        finish();
    }
}

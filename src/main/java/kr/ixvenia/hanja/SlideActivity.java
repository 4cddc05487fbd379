/*
 * Runs a flashcard drill: it loads parallel problem and answer lists, shows one problem at a time,
 * reveals the answer on a tap, and lets the user grade it with buttons or a vertical swipe. The
 * list comes from a raw resource chosen by the stored level and type1 settings, or from the saved
 * review list when the reviewing flag is set. GetProblem is the single step that moves to and
 * shows the next card, and every grading path calls it after updating the correct count and
 * percentage. Wrong answers accumulate in a tab-separated review list kept in StringBuilders. On
 * exit, DoneProblem writes the score history, the sequential resume position and the review list
 * to the "user_settings" preferences, then finishes.
 */
package kr.ixvenia.hanja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class SlideActivity extends Activity {
	
	/**
	 * Problem texts, matched by index with listAnswers; filled by LoadProblems or
	 * LoadReviewProblems before the first GetProblem.
	 */
	private String[] listProblems;
	private String[] listAnswers;
	private int level;
	/**
	 * A value of 1 selects the hanja resources and any other value the char resources; it is also
	 * part of the score and position preference keys.
	 */
	private int type1;
	/**
	 * A value of 1 means sequential order with a visible seek bar; any other value means random
	 * order, unless reviewing, which also steps in order.
	 */
	private int type3;
	/**
	 * Index of the shown card; onCreate starts it at -1 so that the first sequential advance lands
	 * on 0.
	 */
	private int curProblem;
	/**
	 * Cards shown this session, raised once for each card GetProblem displays; the ratio divides
	 * by it.
	 */
	private int countProblems;
	private GestureDetector gestureDetector;
	/**
	 * Forwards touches on the question view to gestureDetector; built in onCreate.
	 */
	View.OnTouchListener gestureListener;
	/**
	 * Swipe limits in pixels and pixels per second, checked by MyGestureDetector.onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;		
	private int ratio;
	private int correctProblems;
	/**
	 * Card state: 0 means the question is shown, 1 means the answer is revealed with the grade
	 * buttons, 2 is set after a swipe grade; swipes register only in state 1.
	 */
	private int curStatus;
	/**
	 * Review list being built, seeded in onCreate with the stored list; every entry is followed by
	 * a tab until DoneProblem strips the last one.
	 */
	private StringBuilder sbProblems;
	private StringBuilder sbAnswers;		
	private String[] reviewProblems;
	/**
	 * Read once in onCreate; it picks the list source, enables in-order stepping and skips score
	 * recording.
	 */
	private boolean reviewing;
	
	
	private void LoadProblems()
	{		
		// 단계 읽기
		level=getSharedPreferences("user_settings",MODE_PRIVATE).getInt("level",0);
		type1=getSharedPreferences("user_settings",MODE_PRIVATE).getInt("type1",0);
		
		// 문제 읽기
		InputStream infile;
		BufferedReader reader;
		
		listProblems = null;
		listAnswers = null;
		
		int levelres;
		// Levels 1 to 9 map to their own resources; any other level, including the unset default
		// 0, falls back to the *8 resource of the chosen set.
		if (type1==1)
		{
			switch(level)
			{
			case 1:
				levelres=R.raw.hanja7;
				break;
			  case 2:
				levelres=R.raw.hanja6;
				break;
			  case 3:
				levelres=R.raw.hanja5;
				break;
			  case 4:
				levelres=R.raw.hanja42;
				break;
			  case 5:
				levelres=R.raw.hanja41;
				break;
			  case 6:
				levelres=R.raw.hanja32;
				break;
			  case 7:
				levelres=R.raw.hanja31;
				break;
			  case 8:
				levelres=R.raw.hanja2;
				break;
			  case 9:
				levelres=R.raw.hanja1;
				break;
			  default:
				  levelres=R.raw.hanja8;
				  break;
			}
		}
		else
		{
			switch(level)
			{
			case 1:
				levelres=R.raw.char7;
				break;
			  case 2:
				levelres=R.raw.char6;
				break;
			  case 3:
				levelres=R.raw.char5;
				break;
			  case 4:
				levelres=R.raw.char42;
				break;
			  case 5:
				levelres=R.raw.char41;
				break;
			  case 6:
				levelres=R.raw.char32;
				break;
			  case 7:
				levelres=R.raw.char31;
				break;
			  case 8:
				levelres=R.raw.char2;
				break;
			  case 9:
				levelres=R.raw.char1;
				break;
			  default:
				  levelres=R.raw.char8;
				  break;
			}
		}
		    
		    try {
		    	infile = getResources().openRawResource(levelres);
				reader = new BufferedReader(new InputStreamReader(infile, "UTF-8"));
				// Resource format: the first line holds the count n, then n pairs of lines, the
				// answer first and the problem second; a count of 2 is followed by four lines.
				int num = Integer.parseInt(reader.readLine());
				
				listProblems = new String[num];
				listAnswers = new String[num];
				
				for (int i = 0; i < num; i++) {			
					listAnswers[i]=reader.readLine();
					listProblems[i]=reader.readLine();					
				}
				
				reader.close();
				infile.close();
				
			} catch (IOException ie) {
					// If reading fails before the arrays are created they stay null, which
					// GetProblem checks before showing anything.
					ie.printStackTrace();
			}
	}
	
	/**
	 * Both stored strings are split on tabs into parallel arrays; entries line up because wrong
	 * answers always append to both builders together. An empty stored string splits into one
	 * empty element, so the arrays then have length 1.
	 */
	private void LoadReviewProblems()
	{
		// 복습목록 로드
		listProblems = getSharedPreferences( "user_settings", MODE_PRIVATE ).getString("reviewproblems","").split("\t");
		listAnswers = getSharedPreferences( "user_settings", MODE_PRIVATE ).getString("reviewanswers","").split("\t");
	}
	
	private void GetReviewProblems()
	{
		// This holds the review list as saved before this session. Wrong answers skip items already
		// in it and refresh it from sbProblems after appending, so no item is appended twice.
		reviewProblems = getSharedPreferences( "user_settings", MODE_PRIVATE ).getString("reviewproblems","").split("\t");
	}
	
	private void GetProblem()
	{
		// 문제가 없으면 패스
		if (listProblems==null || listProblems.length==0)
			return;
		
		// 다음 문제 얻기
		if ((type3==1)||(reviewing))
		{
			// Sequential or review step: the index goes up by one, for example from the -1 set in
			// onCreate to 0.
			curProblem++;
			if (curProblem>=listProblems.length)
			{
				// Past the last card the index resets and a dialog appears; its confirm button
				// runs DoneProblem, which saves and finishes. Returning here skips the count and
				// label update, so they keep the last card's values.
				curProblem=0;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.didall))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									DoneProblem();						
								}
						});
				AlertDialog alert = builder.create();					
				alert.show();									
				return;
			}
			else
			{
				SeekBar seekbar = (SeekBar)findViewById(R.id.seekproblem);
				seekbar.setProgress(curProblem);
			}
		}
		else
		{
			// 랜덤문제 얻기
			Random rand=new Random();
			// Redraws until the index differs from the current one, so a card never repeats twice
			// in a row; with curProblem at -1 the first draw is always accepted.
			int randProblem=rand.nextInt(listProblems.length);
			while(randProblem==curProblem)
				randProblem=rand.nextInt(listProblems.length);
			curProblem=randProblem;
		}
		
		// 한자,단어 설정
		TextView textView = (TextView)findViewById(R.id.question);
		textView.setText(listProblems[curProblem]);
		
		// 문제카운트값 설정
		countProblems++;

		// 한자시험 수, 번호 설정
		TextView textStat = (TextView)findViewById(R.id.examstat);
		// Random mode shows the running count, such as "#7"; the other modes show the position, so
		// index 4 of 30 reads "#5/30".
		if (!reviewing&&type3!=1)
			textStat.setText("#"+countProblems);
		else
			textStat.setText("#"+(curProblem+1)+"/"+listProblems.length);
		
		// 텍스트뷰모드 설정
		curStatus=0;
		
		// 버튼 숨기기
		LinearLayout layout = (LinearLayout)findViewById(R.id.buttonarea);
		// The grade buttons stay hidden until a tap reveals the answer.
		layout.setVisibility(View.GONE);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideproblem);
        
        // 변수 초기화
        curProblem=-1;
        countProblems=0;
        correctProblems=0;
        // -1 until the first grade, so a session with nothing graded records no score
        ratio=-1;
        sbProblems=new StringBuilder(); 
        sbAnswers=new StringBuilder();
        
        GetReviewProblems();
				
    	// 리뷰문제 가져오기
		String tmp=getSharedPreferences( "user_settings", MODE_PRIVATE ).getString("reviewproblems","");
		// The stored list is copied in with a trailing tab so that new entries stay separated;
		// when nothing is stored nothing is added, which avoids a leading empty entry.
		if (tmp.compareTo("")!=0)
		{
			sbProblems.append(tmp);
			sbProblems.append('\t');
			sbAnswers.append(getSharedPreferences( "user_settings", MODE_PRIVATE ).getString("reviewanswers",""));
			sbAnswers.append('\t');
		}
                
  		// 폰트설정
  		TextView textView = (TextView)findViewById(R.id.question);
        try {
        	// If the font cannot be loaded the exception is ignored and the view keeps its default
        	// typeface.
        	textView.setTypeface(Typeface.createFromFile("/system/fonts/DroidSansFallback.ttf"));
        } catch (Exception e) {
        }        

  		// 설정파일 관련 동작들
  		reviewing = getSharedPreferences( "user_settings", MODE_PRIVATE ).getBoolean("reviewing", false);
  		type3=getSharedPreferences( "user_settings", MODE_PRIVATE ).getInt("type3",0);
  		
  		// 한자 목록 불러오기
  		if (reviewing)
  			LoadReviewProblems();
  		else
  			LoadProblems();
  		
  		// 순차출제면 마지막 문제 불러오기
  		if (type3==1)
  		{
			// Resumes from the saved index; level 3 with type1 0 reads "last30". The decrement
			// cancels GetProblem's increment, so the saved card is shown again. In review mode
			// level and type1 are not loaded and stay 0.
			curProblem = getSharedPreferences( "user_settings", MODE_PRIVATE ).getInt(String.format("last%d%d", level,type1),0);
	    	curProblem--;
  		}
  		
	    // 진도바 설정
	    SeekBar seekbar = (SeekBar)findViewById(R.id.seekproblem);
	    if (type3!=1 && !reviewing)
	    {
	    	seekbar.setVisibility(View.GONE);
	    }
	    else
	    {
	    	seekbar.setVisibility(View.VISIBLE);
	    	// With the maximum set to the list length the progress runs from 0 to length, one step
	    	// per card plus the end position.
	    	seekbar.setMax(listProblems.length);
	    }
	    
	    // 문제 설정
	    GetProblem();
        
	    // 진도바 이동시 현재 문제 변경
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		// 한자시험 수, 번호 설정
        		TextView textStat = (TextView)findViewById(R.id.examstat);
        		// Progress at the maximum would read one past the last card, so the label is
        		// clamped to "#n/n".
        		if (progress >= listProblems.length)
        			textStat.setText("#"+(listProblems.length)+"/"+listProblems.length);
        		else
        			textStat.setText("#"+(progress+1)+"/"+listProblems.length);
        		
        	}

        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {
	    	}

        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		// Subtracts one because GetProblem advances before showing. With 50 cards,
        		// dropping at 10 sets 9, then index 10 is shown as "#11/50"; dropping at 50 sets
        		// 49, the advance reaches 50 and the end-of-list dialog opens.
        		curProblem=seekBar.getProgress()-1;
        		if (curProblem >= listProblems.length)
        			curProblem=listProblems.length - 1;
        		GetProblem();
        	}
        });
        
        // 슬라이드 클래스 설정
        gestureDetector = new GestureDetector(new MyGestureDetector());
	    gestureListener = new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	// Swipes count only while the answer is revealed; returning false in other states
	        	// leaves the tap to the click listener.
	        	if (curStatus!=1)
	        		return false;
	            if (gestureDetector.onTouchEvent(event)) {
	                return true;
	            }
	            return false;
	        }
	    };

	    
        // OK버튼 눌렀을 때
        Button obutton = (Button) findViewById(R.id.buttonyes);
		obutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 맞은 갯수 추가
				correctProblems++;
	        	
	        	// 글자색 설정 / 비율 표시
	        	TextView textView = (TextView)findViewById(R.id.examratio);
	        	textView.setTextColor(getResources().getColor(R.color.correct));
	        	// Integer percentage over the cards shown so far, which already includes this card
	        	// because it is computed before GetProblem raises the count: 2 correct of 3 gives
	        	// 66.
	        	ratio = correctProblems * 100 / countProblems;
	        	textView.setText(String.format("%d%%", ratio));
	            
	        	// 설명보기로 설정
	        	TextView textDesc = (TextView)findViewById(R.id.examdesc);
	        	textDesc.setText(getResources().getString(R.string.explanation1));
	            
	        	// 문제 가져오기
	        	GetProblem();
	        	
	        	// 버튼 숨기기
				LinearLayout layout = (LinearLayout)findViewById(R.id.buttonarea);
				layout.setVisibility(View.GONE);
			
				// 상태변수
				curStatus=0;
				
			}
		});
		
        // 오답 버튼 눌렀을 때
        Button xbutton = (Button) findViewById(R.id.buttonno);
		xbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 오답노트 등록(중복 안되게)
				boolean inReview=false;
				// Duplicates are found by problem text alone, compared with the stored list plus
				// this session's additions.
				for (int i = 0; i < reviewProblems.length; i++) {
					if (reviewProblems[i].compareTo(listProblems[curProblem])==0)
					{
						inReview=true;
						break;
					}
				}
				if (!inReview)
				{
					sbProblems.append(listProblems[curProblem]);
					sbProblems.append("\t");
					sbAnswers.append(listAnswers[curProblem]);
					sbAnswers.append("\t");
					// Refreshed from the builder so that missing the same card again this session
					// does not append it a second time.
					reviewProblems=sbProblems.toString().split("\t");
				}
				
	        	// 글자색 설정 / 비율 표시
	        	TextView textView = (TextView)findViewById(R.id.examratio);
	        	textView.setTextColor(getResources().getColor(R.color.wrong));
	        	ratio = correctProblems * 100 / countProblems;
	        	textView.setText(String.format("%d%%", ratio));
	            
	        	// 설명보기로 설정
	        	TextView textDesc = (TextView)findViewById(R.id.examdesc);
	        	textDesc.setText(getResources().getString(R.string.explanation1));
	            
	        	// 문제 가져오기
	        	GetProblem();
	        	
	        	// 버튼 숨기기
				LinearLayout layout = (LinearLayout)findViewById(R.id.buttonarea);
				layout.setVisibility(View.GONE);
			
				// 상태변수
				curStatus=0;
				
			}
		});
        
        // 텍스트뷰 눌렀을 때
        TextView panel = (TextView) findViewById(R.id.question);
        panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView textDesc = (TextView)findViewById(R.id.examdesc);
				LinearLayout layout = (LinearLayout)findViewById(R.id.buttonarea);
				// State 0 reveals the answer under the problem and shows the buttons. State 2, set
				// after a swipe, only restores the prompt and returns to 0, so a further tap is
				// needed to reveal. Taps in state 1 do nothing; grading then needs a button or a
				// swipe.
				switch(curStatus)
				{
				case 0:	// 답보기 누르면
					TextView textView = (TextView)findViewById(R.id.question);
			        textView.setText(listProblems[curProblem]+"\n"+listAnswers[curProblem]);
			        
			        // 설명 변경
			        textDesc.setText(getResources().getString(R.string.explanation2));
			        
			        // 상태 변경
					curStatus=1;
					
					// 버튼 보이기
					layout.setVisibility(View.VISIBLE);
					break;
				case 2:	// 다음문제 누르면
					 // 설명 변경
					textDesc.setText(getResources().getString(R.string.explanation1));
					
			        // 상태 변경
					curStatus=0;				
					
					// 버튼 숨기기					
					layout.setVisibility(View.GONE);
					break;
				}
            }
        });
        // Both listeners sit on the same view; the touch listener passes touches on unless a swipe
        // is detected in state 1.
        panel.setOnTouchListener(gestureListener);        
        
    }
    
    @Override 
    public void onBackPressed() 
    {
    	// Saved and committed here as well, because review mode closes without reaching
    	// DoneProblem.
    	SharedPreferences pref = getSharedPreferences( "user_settings", MODE_PRIVATE );
		SharedPreferences.Editor edit = pref.edit();
				
 		// 마지막 문제 저장
		if (type3==1)
			edit.putInt(String.format("last%d%d", level,type1), curProblem);
		// The position is saved only in sequential mode, the one mode that resumes from it. Review
		// mode then closes without recording a score or rewriting the review list.
		edit.commit();
    	
    	if (reviewing) // 복습
    	{
    		finish();
    	}
    	else
    	{    	
        	// Outside review, DoneProblem records the score and review list and writes the
        	// position again.
        	DoneProblem();
    	}
    }
    
    public void DoneProblem()
    {
		// 점수 기록
		SharedPreferences pref = getSharedPreferences( "user_settings", MODE_PRIVATE );
		SharedPreferences.Editor edit = pref.edit();
		// 점수 읽기
		int val;
		// 이전점수 밀기: skipped in review, whose level and type1 are not loaded, and when nothing
		// was graded this session
		if (!reviewing && ratio>=0)
		{
			for (int i = 0; i < 9; i++) 
			{
				// Reads come from the committed preferences, not the editor, so each slot gets its old
				// neighbour whatever the loop order. Slot 0 moves to 1, and so on up to 8 moving to 9;
				// the old slot 9 is dropped. For level 2, type1 1, slot 0 the key is "stat210".
				val = pref.getInt(String.format("stat%d%d%d", level,type1, i), 0);
				edit.putInt(String.format("stat%d%d%d", level,type1, i+1), val);		
			}
			// 현재점수 추가
			edit.putInt(String.format("stat%d%d%d", level,type1, 0), ratio);
		}
		
		// 마지막 문제 저장
		if (type3==1)
			edit.putInt(String.format("last%d%d", level,type1), curProblem);
				
		// 리뷰등록
		if (sbProblems.length()>0)
			sbProblems.deleteCharAt(sbProblems.length()-1);
    	if (sbAnswers.length()>0)
    		sbAnswers.deleteCharAt(sbAnswers.length()-1);
		// The trailing tab is removed so the stored value has tabs only between entries, which
		// matches onCreate adding exactly one tab back.
		edit.putString("reviewproblems", sbProblems.toString());			
		edit.putString("reviewanswers", sbAnswers.toString());
		
		// commit writes synchronously, so the values are stored before finish closes the activity.
		edit.commit();

		finish();
    }
    
    /**
     * Turns vertical flings on the question into grades: an upward swipe counts as correct and a
     * downward one as wrong, each followed by the same ratio update and advance as the buttons.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Flings drifting more than 250 px sideways are ignored.
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
                    return false;
            	// A swipe needs more than 120 px of vertical travel at more than 200 px/s; a start
            	// at y 600 and an end at y 400 moves 200 px upward and counts as correct.
            	TextView textDesc = (TextView)findViewById(R.id.examdesc);
                // down to up swipe
                if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    
                	// 맞은 갯수 추가
                	correctProblems++;
                	
                	// 글자색 설정 / 비율 표시
                	TextView textView = (TextView)findViewById(R.id.examratio);
                	textView.setTextColor(getResources().getColor(R.color.correct));
                	ratio = correctProblems * 100 / countProblems;
                	textView.setText(String.format("%d%%", ratio));
                    
                	// 설명보기로 설정
                	textDesc.setText(getResources().getString(R.string.explanation1));
                    
                	// 문제 가져오기
                	GetProblem();
                	
                	// 상태변수
    				curStatus=2;
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                	// up to down swipe
            		
            		// 오답노트 등록(중복 안되게)
    				boolean inReview=false;
    				// Same duplicate check as the wrong-answer button, against the stored list
    				// plus this session's entries.
    				for (int i = 0; i < reviewProblems.length; i++) {
    					if (reviewProblems[i].compareTo(listProblems[curProblem])==0)
    					{
    						inReview=true;
    						break;
    					}
    				}
    				if (!inReview)
    				{
    					sbProblems.append(listProblems[curProblem]);
    					sbProblems.append("\t");
    					sbAnswers.append(listAnswers[curProblem]);
    					sbAnswers.append("\t");
    					reviewProblems=sbProblems.toString().split("\t");
    				}
    				
                	// 글자색 설정 / 비율 표시
                	TextView textView = (TextView)findViewById(R.id.examratio);
                	textView.setTextColor(getResources().getColor(R.color.wrong));
                	ratio = correctProblems * 100 / countProblems;
                	textView.setText(String.format("%d%%", ratio));
                    
                	// 설명보기로 설정
                	textDesc.setText(getResources().getString(R.string.explanation1));
                    
                	// 문제 가져오기
                	GetProblem();
                	
                	// 상태변수
    				curStatus=2;
                }
            } catch (Exception e) {
            }
            // Always false; any exception raised while grading is swallowed, leaving whatever
            // steps already ran in place.
            return false;
        }
    }

}

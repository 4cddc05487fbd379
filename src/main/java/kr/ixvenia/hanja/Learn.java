/*
 * Shows the main menu. Three spinners save level, type1 and type2 to the "user_settings"
 * preferences as soon as an item is picked. Each start button writes the "reviewing" and "type3"
 * flags, then opens a drill activity. The plain start button opens SlideActivity when type2 is 0,
 * otherwise SelectActivity when type1 is 0, otherwise KeyboardActivity. The sequential and review
 * buttons always open SlideActivity, and review only does so when stored review problems exist.
 * Reset clears both review lists after the user confirms.
 */
package kr.ixvenia.hanja;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

public class Learn extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.main);
        
        // Handling Level Selection
        final Spinner btnLevel = (Spinner)findViewById(R.id.level);
        SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        // The stored level, 0 by default, is used directly as the spinner position, so spinner
        // items and level numbers must stay in the same order.
        int level = pref.getInt("level", 0);
        btnLevel.setSelection(level);
        
        btnLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// The position is stored as is. KeyboardActivity maps level 0 to 9 to its problem
        	// files, so reordering the spinner items changes which file each entry loads.
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        	    SharedPreferences.Editor prefedit = pref.edit();
        	    prefedit.putInt("level", position);
        	    prefedit.commit();
        	}
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        
        // Handling Type1 Selection
        final Spinner btnType1 = (Spinner)findViewById(R.id.type1);
        pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        // type1 defaults to 0, which the start button treats as selection mode.
        int type1 = pref.getInt("type1", 0);
        btnType1.setSelection(type1);
        
        btnType1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// The start button reads this value: 0 means selection, any other position means
        	// keyboard.
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        	    SharedPreferences.Editor prefedit = pref.edit();
        	    prefedit.putInt("type1", position);
        	    prefedit.commit();
        	}
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        // Handling Type2 Selection
        final Spinner btnType2 = (Spinner)findViewById(R.id.type2);
        pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        // type2 defaults to 0, which sends the start button to SlideActivity whatever type1 is.
        int type2 = pref.getInt("type2", 0);
        btnType2.setSelection(type2);
        
        btnType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// Both the start and sequential buttons read the stored type2.
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
        	    SharedPreferences.Editor prefedit = pref.edit();
        	    prefedit.putInt("type2", position);
        	    prefedit.commit();
        	}
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        
        Button startbutton = (Button) findViewById(R.id.startproblem);
        startbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Clears the reviewing flag so a flag left by an earlier review does not carry
                // into a normal run.
                edit.putBoolean("reviewing", false);
                edit.putInt("type3", 0);	//type3 : 0 means it is not sequential problem
                edit.commit();
                
                // These are read after the commit and reflect the latest spinner choices, since
                // each selection is committed at once.
                int type1 = pref.getInt("type1", 0);
                int type2 = pref.getInt("type2", 0);

                // For example, type2 1 with type1 0 opens SelectActivity, and type2 1 with type1 2
                // opens KeyboardActivity.
                if(type2 == 0) {
                	Intent intent = new Intent(Learn.this, SlideActivity.class);
                	startActivity(intent);
                }
                else if(type1 == 0){
                	// type is selection
                	Intent intent = new Intent(Learn.this, SelectActivity.class);
                	startActivity(intent);
                }
                else {
                	// type is keyboard
                	Intent intent = new Intent(Learn.this, KeyboardActivity.class);
                	startActivity(intent);
                }
        	}
        });
        
        Button seqbutton = (Button) findViewById(R.id.sequentialproblem);
        seqbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("reviewing", false);
                edit.putInt("type3", 1);	//type3 : 1 means it is sequential problem
                edit.commit();
                
                int type2 = pref.getInt("type2", 0);
                // A nonzero type2 only triggers a warning toast; SlideActivity opens either way.
                if(type2 != 0) {
                	Toast.makeText(getBaseContext(), getResources().getString(R.string.seqwarning),
                			Toast.LENGTH_SHORT).show();
                }
            	Intent intent = new Intent(Learn.this, SlideActivity.class);
            	startActivity(intent);
        	}
        });
        
        Button reviewbutton = (Button) findViewById(R.id.review);
        reviewbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
                // An empty string, which is both the default and what reset writes, means there is
                // nothing to review. The toast is shown and no flags are changed.
                if(pref.getString("reviewproblems", "").compareTo("") == 0) {
                	Toast.makeText(getBaseContext(), getResources().getString(R.string.noreview),
                			Toast.LENGTH_SHORT).show();
                }
                else {
                	SharedPreferences.Editor edit = pref.edit();
                    // Sets the flag to true and type3 to 0, marking a non-sequential review run
                    // for SlideActivity.
                    edit.putBoolean("reviewing", true);
                    edit.putInt("type3", 0);	//type3 : 0 means it is not sequential problem
                    edit.commit();
                	Intent intent = new Intent(Learn.this, SlideActivity.class);
                	startActivity(intent);
                }
        	}
        });
        
        Button resetbutton = (Button) findViewById(R.id.reset);
        resetbutton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The dialog can be cancelled, and only the confirm button clears anything.
        		AlertDialog.Builder builder = new AlertDialog.Builder(Learn.this);
                builder.setMessage(getResources().getString(R.string.reallyreset))
                              .setCancelable(true)
                              .setPositiveButton(getResources().getString(R.string.confirm),
                                      new DialogInterface.OnClickListener() {
                                	  public void onClick(DialogInterface dialog, int id) {
	                        		SharedPreferences pref = getSharedPreferences("user_settings", MODE_PRIVATE);
	                                SharedPreferences.Editor edit = pref.edit();
	                                // Both lists are cleared together so problems and answers stay
	                                // paired. The stat history and the level are left untouched.
	                                edit.putString("reviewproblems", "");
	                                edit.putString("reviewanswers", "");
	                                edit.commit();
                                	  }
                              })
                              .setNegativeButton(getResources().getString(R.string.cancel),
                                      new DialogInterface.OnClickListener() {
                                	  // Cancel does nothing beyond the dialog closing, which is
                                	  // the default behaviour.
                                	  public void onClick(DialogInterface dialog, int id) {
                                      }
                              });
                AlertDialog alert = builder.create();
                alert.show();
        	}
        });
    }
}

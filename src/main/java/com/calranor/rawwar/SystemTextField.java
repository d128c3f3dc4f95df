/*
 * Creates and manages on-screen text input boxes identified by integer handles. addTextField
 * returns a handle at once, and the EditText is built later on the UI thread. Every other method
 * also posts its work to the UI thread, so it runs after the field exists and does nothing for an
 * unknown or removed handle. The handle-to-field map is touched only inside those UI-thread
 * runnables. Typed text reaches native code through textFieldChange and textFieldDone, which
 * TextChangedListener calls with JSON.
 */
package com.calranor.rawwar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class SystemTextField{
	
	/**
	 * Next handle to hand out; handles are never reused, so a removed handle stays dead.
	 */
	private static int sTextHandlers = 0;
	private static HashMap<Integer, EditText> s_kTextFields = new HashMap<Integer, EditText>();
	
	public static int addTextField( int x, int y, int width, int height, boolean trackReturn, boolean showKeyboard ){
		final int fx = x;
		final int fy = y;
		final int fwidth = width;
		final int fheight = height;
		final boolean freturn = trackReturn;
		final boolean fshowKeyboard = showKeyboard;
		// The handle is taken and incremented on the caller's thread, so it can be returned before
		// the UI thread runs the runnable.
		final int fhandler = sTextHandlers;
		sTextHandlers++;
		
		GameActivity.m_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				EditText textEdit = new EditText(GameActivity.m_gameActivity);
				textEdit.setBackgroundColor(Color.TRANSPARENT);
				textEdit.setTextColor(Color.WHITE);
				textEdit.setText("");
				textEdit.setTextSize(12);
				
				if( freturn ){
					// A return-tracking field is single-line, and TextChangedListener treats a
					// typed newline as completion.
					textEdit.setMaxLines( 1 );
				}
				textEdit.setPadding(0,0,0,0);
				textEdit.setGravity(Gravity.NO_GRAVITY);
				s_kTextFields.put( fhandler, textEdit );

				// The listener gets the handle so each reported change names the field it came
				// from.
				textEdit.addTextChangedListener( new TextChangedListener(textEdit, fhandler, freturn) );
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fwidth, fheight);
				params.leftMargin = fx;
				// The field is placed 5 pixels above y on creation, while changeTextPosition and
				// changeTextBounds use y unchanged. Example: y = 100 gives a top margin of 95 here
				// and 100 after a reposition.
				params.topMargin = fy-5;
				textEdit.setLayoutParams(params);
				GameActivity.m_gameActivity.mlayout.addView(textEdit);
				if(fshowKeyboard){
					InputMethodManager imm= (InputMethodManager)GameActivity.m_gameActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					// Any open keyboard is hidden before this field takes focus, and then the
					// keyboard is shown for this field.
					imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
					textEdit.requestFocus();
					imm.showSoftInput(textEdit, 0);
				}
			}
		});
		return fhandler;
	}
	
	public static void removeTextField( int handler ){
		final int fhandler = handler;
		GameActivity.m_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				EditText textEdit = s_kTextFields.get(fhandler);
				if( textEdit != null ){ 
					// Removing the entry from the map makes later calls with this handle do
					// nothing.
					s_kTextFields.remove(fhandler);
					GameActivity.m_gameActivity.mlayout.removeView(textEdit);
				}
			}
		});
	}
	
	public static void changeTextPosition( int handler, int x, int y ){
		// Looks up on the UI thread, so that a call right after addTextField finds its field.
		final int fhandler = handler;
		final int f_x = x;
		final int f_y = y; 
		GameActivity.m_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				EditText textEdit = s_kTextFields.get(fhandler);
				if( textEdit != null ){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
					params.leftMargin = f_x;
					params.topMargin = f_y;
					textEdit.setLayoutParams(params);
					textEdit.invalidate();
				}
			}
		});
	}
	
	public static void changeTextBounds( int handler, int x, int y, int width, int height ){

		final int f_x = x;
		final int f_y = y;
		final int f_w = width;
		final int f_h = height;
		final int fhandler = handler;

		GameActivity.m_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				EditText textEdit = s_kTextFields.get(fhandler); 
				if( textEdit != null ){ 
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEdit.getLayoutParams();
					params.leftMargin = f_x;
					params.topMargin = f_y;
					// Width and height replace the size given to addTextField.
					params.width = f_w;
					params.height = f_h;
					textEdit.setLayoutParams(params);
					textEdit.invalidate();
				}
			}
		});
	}
	
	public static void setText( int handler, String text ){
		final String ftext= text;
		final int fhandler = handler;
		
		GameActivity.m_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				EditText textEdit = s_kTextFields.get(fhandler); 
				if( textEdit != null ){
					textEdit.setText(ftext);
					textEdit.invalidate();
				}
			}
		});
	}
	
	public static void setMaxCharacters( int handler, int characters ){
		final int fchara = characters;
		final int fhandler = handler;

		GameActivity.m_gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				EditText textEdit = s_kTextFields.get(fhandler);
				if( textEdit != null ){
					// Replaces any earlier filters with a single length limit; a value of 10, for
					// example, keeps the input to 10 characters.
					InputFilter maxLengthFilter = new InputFilter.LengthFilter(fchara);
					textEdit.setFilters(new InputFilter[]{maxLengthFilter});
					textEdit.invalidate();
				}
			}
		});
	}
	
	/**
	 * Implemented in native code; receives JSON with "handler" and "text" on every edit.
	 */
	public static native void textFieldChange(String text);
	/**
	 * Receives the same JSON, with the trailing newline stripped, once return is typed in a
	 * return-tracking field.
	 */
	public static native void textFieldDone(String text);	
}

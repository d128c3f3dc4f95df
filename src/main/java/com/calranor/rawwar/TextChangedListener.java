/*
 * Forwards every edit of one text field to native code as JSON holding the field's handle and full
 * text. For return-tracking fields it turns a typed newline into a completion event.
 */
package com.calranor.rawwar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class TextChangedListener implements TextWatcher{
	
	/**
	 * The watched field, which is rewritten when a newline completes the input.
	 */
	private EditText textField;
	private boolean trackReturn;
	private int textHandler;

	TextChangedListener( EditText _textField, int _handler, boolean _trackReturn ){
		textField = _textField;
		textHandler = _handler;
		trackReturn = _trackReturn;
	}
	@Override
	public void afterTextChanged(Editable s) {	
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text is reported only when characters were removed, so clearing the field sends it.
		if( s.length() > 0 || before > 0 ){
			try{
				JSONObject resp = new JSONObject();
				resp.put("handler", textHandler );
				resp.put("text", s.toString());
				SystemTextField.textFieldChange(resp.toString());
				
				if( trackReturn && s.length() > 0 && s.charAt(s.length()-1) == '\n' ){
					// Only a single inserted character completes input, so pasted text that ends
					// in a newline does not.
					if( count == 1 ){
						CharSequence seq = s.subSequence(0, s.length()-1);
						Log.d("TEXT", seq.toString() );
						// This re-enters onTextChanged, which reports the stripped text as a
						// change before textFieldDone is sent. Example: Enter after "abc" sends
						// change "abc\n", then change "abc", then done "abc".
						textField.setText(seq);
						
						InputMethodManager imm = (InputMethodManager)GameActivity.m_gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
						// Moves focus to the game view so the text field gives it up.
						GameActivity.m_gameActivity.mView.requestFocus();
						
						resp.put("text", seq.toString() );
						SystemTextField.textFieldDone( resp.toString() );
					}
				}	
			}catch( JSONException e ){
				e.printStackTrace();
			}
		}
	}
}

/*
 * A text field for in-game input that caps its content by a byte-like count and ends edit mode
 * through GameActivity's shared state. A touch lift on it makes it GameActivity.enableEditText and
 * sets editState to 1, which stops GameSurfaceView from recording touches. Enter, Back on key-up,
 * or a lift on the surface clear that state and call SoftKeyFoucsChanged(true).
 */
package com.rentevo.push;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ImeEditText extends EditText implements View.OnKeyListener, View.OnTouchListener
{
	/**
	 * Holds the last accepted text, which is restored when an edit goes over maxBytes.
	 */
	String lastText = null;
	
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int maxBytes;
	
	// centre and size in device pixels, as the renderer places the field
	public int centerX;
	public int centerY;
	public int areaWidth;
	public int areaHeight;
	
	public ImeEditText(Context context) {
		super(context);
	}

	public void setArea(int centerX, int centerY, int width, int height) {
		this.centerX    = centerX;
		this.centerY    = centerY;
		this.areaWidth  = width;
		this.areaHeight = height;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		this.left   = left;
		this.top    = top;
		this.right  = right;
		this.bottom = bottom;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// 키보드 이벤트  
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter is consumed even when no field is active.
			if (GameActivity.enableEditText != null) {
				InputMethodManager imm = (InputMethodManager) GameActivity.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( GameActivity.enableEditText.getWindowToken(),  0);
				GameActivity.enableEditText = null;
				GameActivity.mContext.editState  = 0;
				GameActivity.SoftKeyFoucsChanged(true);					
			}
			return true;
		}
		return false;
	}

	

	@Override	
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back clears the edit state, but the event still goes to super so the keyboard is handled
        // as usual.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
        	GameActivity.enableEditText = null;
        	GameActivity.mContext.editState  = 0;
        	GameActivity.SoftKeyFoucsChanged(true);
        }
        return super.onKeyPreIme(keyCode, event);
    }
    
    @Override
	protected void onTextChanged(CharSequence text, int start,int lengthBefore, int lengthAfter)
	{
		// For example, "ab" followed by one Hangul syllable counts 1 + 1 + 2 = 4.
		int len = 0;
	
		// printable ASCII counts as one byte, anything else as two
		for (int i=0; i<this.getText().length(); i++)
		{
			if (this.getText().charAt(i) >= 0x20 && this.getText().charAt(i) <= 0x7e)
				len += 1;
			else
				len += 2;
		}
		
		// With maxBytes 4 and that text, typing "c" gives 5, so the text reverts to lastText with
		// the cursor at its end. That setText call runs this method again, which then accepts
		// lastText.
		if (len > this.maxBytes)
		{
			this.setText(lastText);
			this.setSelection(lastText.length());
		}

		
		lastText = this.getText().toString();
		
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
				
		int action = event.getAction();
		if ( action == MotionEvent.ACTION_UP) {
			GameActivity.enableEditText = (ImeEditText) v;
		
			// 이벤트 
			GameActivity.mContext.editState  = 1;
			
		}
		// Returns false so the field still handles the touch itself, for focus and the cursor.
		return false;
	}
}

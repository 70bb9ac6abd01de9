package com.daldavel.module.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class CharacterWrapTextView extends AppCompatTextView {

	public CharacterWrapTextView(Context context) {
        super(context);
    }

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		String s = text == null ? "" : text.toString();
		// Replacing every space with U+00A0 stops the layout from breaking lines at word
		// boundaries, so wrapping falls back to any character. A null text is treated as empty.
		s = s.replace(" ", "\u00A0"); // spaces become non-breaking spaces
		super.setText(s, type);
	}

	public CharacterWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CharacterWrapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

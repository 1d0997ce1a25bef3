// Stand-in for the ASE NumberPicker widget (outside code no registry serves): only what the app calls.
package com.google.ase.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;

/**
 * Shows a number between two bounds in the app's number_picker layout; the increment and
 * decrement buttons step it by one, wrapping around at the bounds.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {
    private int mStart;
    private int mEnd;
    private int mCurrent;
    private TextView mText;

    public NumberPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ADDConstants.CustomR.layout.number_picker(), this, true);
        findViewById(ADDConstants.CustomR.id.increment()).setOnClickListener(this);
        findViewById(ADDConstants.CustomR.id.decrement()).setOnClickListener(this);
        mText = (TextView) findViewById(ADDConstants.CustomR.id.timepicker_input());
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        mCurrent = start;
        mText.setText(Integer.toString(mCurrent));
    }

    public void onClick(View v) {
        int current = mCurrent + (v.getId() == ADDConstants.CustomR.id.increment() ? 1 : -1);
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }
        mCurrent = current;
        mText.setText(Integer.toString(mCurrent));
    }
}

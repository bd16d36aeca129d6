/*
 * Wraps an EditText and a counter TextView, inflated from count_edit_text, in a vertical layout. A
 * LengthFilter caps the input, and a TextWatcher refreshes the counter after every change, so the
 * "length/max" text follows typing, pasting and setText alike.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;

/**
 * 计数输入框: a text box with at most TEXT_MAX_SIZE characters and a count "n/max" under it.
 */
public class CountEditTextWithoutEmoji extends LinearLayout {
    /**
     * The cap stays at 200 until setTEXT_MAX_SIZE is called, and showCount reads this field, so
     * the filter and the counter are changed together there.
     */
    private int TEXT_MAX_SIZE = 200;
    private EditText editText;
    private TextView countView;

    public CountEditTextWithoutEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.count_edit_text, this, true);
        editText = (EditText) findViewById(R.id.count_edit);
        countView = (TextView) findViewById(R.id.count_num);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        // Installs the filter and draws "0/200" before anything is typed.
        setTEXT_MAX_SIZE(TEXT_MAX_SIZE);
    }

    public void setTEXT_MAX_SIZE(int size) {
        TEXT_MAX_SIZE = size;
        // setFilters replaces any filters set in the layout. Text already longer than a new, lower
        // size is not cut, so the counter can then read, say, 150/100.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size)});
        showCount();
    }

    private void showCount() {
        countView.setText(editText.getText().length() + "/" + TEXT_MAX_SIZE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }
}

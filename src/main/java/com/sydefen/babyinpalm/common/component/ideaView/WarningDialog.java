/*
 * Shows warning_dialog with a message and two buttons. Clicks on both buttons arrive at onClick,
 * which reports the choice to the current DialogListener and leaves the dialog open.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.listener.DialogListener;

/**
 * Asks the user to confirm; the listener gets true for OK and false for cancel. The caller dismisses it.
 */
public class WarningDialog extends Dialog implements View.OnClickListener {
    private final TextView warning_text;
    private DialogListener dialogListener;
    /**
     * Not read in this class; it holds whatever index a caller sets.
     */
    public int position;

    public WarningDialog(Context context, int themeResId, DialogListener listener) {
        super(context, themeResId);
        this.dialogListener = listener;
        setContentView(R.layout.warning_dialog);
        warning_text = (TextView) findViewById(R.id.warning_text);
        findViewById(R.id.warning_ok).setOnClickListener(this);
        findViewById(R.id.warning_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the warning_ok id yields true; the cancel button, and any other view this is set
        // on, yields false. A listener must be in place, from the constructor or
        // setDialogListener, before any click.
        dialogListener.getResultBoolean(view.getId() == R.id.warning_ok);
    }

    public void setWarnText(int resId) {
        warning_text.setText(resId);
    }

    public void setWarnText(String text) {
        warning_text.setText(text);
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }
}

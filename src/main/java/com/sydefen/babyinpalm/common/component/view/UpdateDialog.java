/*
 * Update prompt dialog with a warning text and four buttons, each click forwarded to an
 * UpdateListener. The constructor inflates the layout and binds the views at once, so setWarnText
 * works right after construction, before show. The listener can be swapped with setUpdateListener
 * and must be non-null before any button is clicked.
 */
package com.sydefen.babyinpalm.common.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.listener.UpdateListener;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Button no_update, is_yyb_update, cancel_update,
            normal_update;
    private TextView warning_text;
    public int position;
    private UpdateListener dialogListener = null;

    public UpdateDialog(Context context, int theme,
                        UpdateListener dialogListener) {
        super(context, theme);
        this.dialogListener = dialogListener;
        // The layout must be set before initDialog, because findViewById returns null until the
        // views are inflated.
        setContentView(R.layout.update_layout);
        initDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    private void initDialog() {
        no_update = (Button) findViewById(R.id.no_update);
        is_yyb_update = (Button) findViewById(R.id.is_yyb_update);
        cancel_update = (Button) findViewById(R.id.cancel_update);
        warning_text = (TextView) findViewById(R.id.warning_text);
        normal_update = (Button) findViewById(R.id.normal_update);

        no_update.setOnClickListener(this);
        cancel_update.setOnClickListener(this);
        is_yyb_update.setOnClickListener(this);
        normal_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two update buttons share isYYBUpdate: is_yyb_update passes true and
            // normal_update passes false.
            case R.id.is_yyb_update:
                dialogListener.isYYBUpdate(v, true);
                break;
            case R.id.normal_update:
                dialogListener.isYYBUpdate(v, false);
                break;

            // The two cancel buttons share CancelUpdate: no_update passes true and cancel_update
            // passes false.
            case R.id.no_update:
                dialogListener.CancelUpdate(true);
                break;

            case R.id.cancel_update:
                dialogListener.CancelUpdate(false);
                break;
            default:
                break;
        }
    }

    /**
     * resid must be a string resource id; an id that matches no string resource makes setText
     * throw Resources.NotFoundException.
     */
    public void setWarnText(int resid) {
        warning_text.setText(resid);
    }

    public void setWarnText(CharSequence ch) {
        warning_text.setText(ch);
    }

    public void setUpdateListener(UpdateListener dialogListener) {
        this.dialogListener = dialogListener;
    }

}

/*
 * A themed dialog built from update_layout, with four buttons whose clicks are forwarded to an
 * UpdateListener, plus a settable warning text. The view is inflated and the buttons are bound in
 * the constructor, so setWarnText works before show(). The dialog never dismisses itself, leaving
 * that to the listener.
 */
package com.sydefen.babyinpalm.common.component.ideaView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.listener.UpdateListener;

public class UpdateDialog extends Dialog implements View.OnClickListener{
    private Button no_update;
    private Button is_yyb_update;
    private Button cancel_update;
    private TextView warning_text;
    private UpdateListener dialogListener=null;
    private Button normal_update;
    public int position;
    public UpdateDialog(Context context,int themeResId,UpdateListener  listener){
        super(context,themeResId);
        this.dialogListener=listener;
        setContentView(R.layout.update_layout);
        initDialog();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void initDialog() {
        this.no_update = (Button) findViewById(R.id.no_update);
        this.is_yyb_update = (Button) findViewById(R.id.is_yyb_update);
        this.cancel_update = (Button) findViewById(R.id.cancel_update);
        this.warning_text = (TextView) findViewById(R.id.warning_text);
        this.normal_update = (Button)findViewById(R.id.normal_update);
        this.no_update.setOnClickListener(this);
        this.cancel_update.setOnClickListener(this);
        this.is_yyb_update.setOnClickListener(this);
        this.normal_update.setOnClickListener(this);
    }
    /**
     * The four buttons map to two listener calls: cancel_update gives CancelUpdate(false),
     * no_update gives CancelUpdate(true), is_yyb_update gives isYYBUpdate(view, true) and
     * normal_update gives isYYBUpdate(view, false). Any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_update:
                this.dialogListener.CancelUpdate(false);
                return;
            case R.id.is_yyb_update:
                this.dialogListener.isYYBUpdate(view,true);
                return;
            case R.id.no_update:
                this.dialogListener.CancelUpdate(true);
                return;
            case R.id.normal_update:
                this.dialogListener.isYYBUpdate(view,false);
                return;
            default:
                return;
        }
    }
    /**
     * Both overloads write to warning_text, which is bound once the constructor has run.
     */
    public void setWarnText(int resId) {
        this.warning_text.setText(resId);
    }
    public void setWarnText(CharSequence text) {
        this.warning_text.setText(text);
    }
    /**
     * Replaces the constructor's listener; clicks go to whichever listener is set at the moment of
     * the click.
     */
    public void setUpdateListener(UpdateListener listener) {
        this.dialogListener = listener;
    }
}

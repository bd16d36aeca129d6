/*
 * Shows one of two agreement texts in a scrollable view, with the header's back arrow acting as
 * the back button. The int extra "ag" decides which title and text are shown.
 */
package com.sydefen.babyinpalm.about.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;

public class ActivityAgreement_about extends AppCompatActivity {
    private TextView agreement_text1 = null;
    private int ag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement2);
        UsualHeaderLayout header = (UsualHeaderLayout) findViewById(R.id.header);
        // Only the back action is used on this screen, so the second header action is hidden.
        header.getEdit2View().setVisibility(View.INVISIBLE);
        header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView version = (TextView) findViewById(R.id.version);
        TextView agreement_text1 = (TextView) findViewById(R.id.agreement_text1);

        // Lets the long agreement text scroll inside the TextView itself.
        agreement_text1.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The default of -1 means a missing extra matches no case, so the layout's own title and
        // text stay.
        ag = getIntent().getIntExtra("ag", ag);
        switch (ag) {
            case 0:
                header.setTitle(R.string.agreement2);
                agreement_text1.setText(R.string.agreement_text2);
                break;
            case 1:
                header.setTitle(R.string.agreement3);
                agreement_text1.setText(R.string.agreement_text3);
                break;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

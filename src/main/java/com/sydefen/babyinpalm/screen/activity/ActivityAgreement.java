/*
 * Shows the agreement text in a scrolling text view under a shared header, and sends the user to
 * ActivityScreen when leaving. The header's back view and the system back key both start a new
 * ActivityScreen. The back key also finishes this screen through the default back handling.
 */
package com.sydefen.babyinpalm.screen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;

public class ActivityAgreement extends AppCompatActivity {
    private TextView version;
    private UsualHeaderLayout header;
    private TextView agreement_text1=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement2);

        header = (UsualHeaderLayout) findViewById(R.id.header);
        // INVISIBLE rather than GONE hides the header's second edit control but keeps the space it
        // takes in the header.
        header.getEdit2View().setVisibility(View.INVISIBLE);
        header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAgreement.this, ActivityScreen.class);
                startActivity(intent);
            }
        });
        header.setTitle(R.string.agreement);
        version = (TextView) findViewById(R.id.version);
        agreement_text1 = (TextView) findViewById(R.id.agreement_text1);
        // The movement method lets the text view scroll its own long content, so the layout needs
        // no scroll container around it.
        agreement_text1.setMovementMethod(ScrollingMovementMethod.getInstance());
        agreement_text1.setText(R.string.agreement_text1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
            Intent intent=new Intent(this,ActivityScreen.class);
            startActivity(intent);
            super.onBackPressed();
    }
}

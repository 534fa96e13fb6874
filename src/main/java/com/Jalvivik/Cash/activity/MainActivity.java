/*
 * Shows the home layout and opens Earn_Activity when the view with id earn is clicked.
 */
package com.Jalvivik.Cash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Jalvivik.Cash.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.earn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed because a plain this inside the listener would be
                // the anonymous OnClickListener, not a Context.
                MainActivity.this.startActivity(new Intent(MainActivity.this, Earn_Activity.class));
            }
        });
    }
}

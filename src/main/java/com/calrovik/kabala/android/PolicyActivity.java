/*
 * Shows the policy notice with two buttons. Agreeing saves the flag and moves on to login.
 * Disagreeing closes the app's activities.
 */
package com.calrovik.kabala.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The first-run policy notice: agree is remembered and leads to login, disagree closes the app.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        AndroidUtils.setStatusBarFontColor(this);

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SplashActivity.firstRun() reads this flag
                getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
                // Login starts before finish(), so the notice drops out of the back stack and Back
                // from login does not return to it.
                startActivity(new Intent(PolicyActivity.this, LoginActivity.class));
                finish();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity();
            }
        });
    }
}

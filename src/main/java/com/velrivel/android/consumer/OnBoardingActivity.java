package com.velrivel.android.consumer;

import android.os.Bundle;
import android.widget.Button;

/** How scanning works: a short page of steps that the scanner's info button opens, closed by its button. */
public class OnBoardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        Button done = findViewById(R.id.btn_on_boarding_done);
        done.setOnClickListener(v -> finish());
    }
}

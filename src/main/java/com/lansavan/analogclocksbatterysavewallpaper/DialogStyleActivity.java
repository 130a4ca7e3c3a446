/*
 * Activity whose only job is to display the reward layout; it holds no state and handles no input.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DialogStyleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reward);
    }
}

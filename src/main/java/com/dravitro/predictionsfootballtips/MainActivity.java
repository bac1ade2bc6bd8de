/*
 * Inflates the menu layout and gives each of its seven buttons a listener that starts the activity
 * at the same index in SCREENS. BUTTONS and SCREENS are paired only by position, so they must keep
 * the same length and order.
 */
package com.dravitro.predictionsfootballtips;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The menu: button N opens BoutonNActivity.
 */
public class MainActivity extends AppCompatActivity {
    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7};
    private static final Class<?>[] SCREENS = {Bouton1Activity.class, Bouton2Activity.class,
            Bouton3Activity.class, Bouton4Activity.class, Bouton5Activity.class, Bouton6Activity.class,
            Bouton7Activity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied to a local because the lambda can capture only an effectively final variable,
            // not the changing loop counter i.
            Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(v -> startActivity(new Intent(this, screen)));
        }
    }
}

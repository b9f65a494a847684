package com.evnerio.granny7.Activities.CompiledPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evnerio.granny7.R;

/**
 * Splash shown when the intro video fails. It opens CompiledPlayer after 1500 ms.
 */
public class CompilledIntroStatic extends AppCompatActivity {
    private Handler mHandler;
    private Runnable mOpenPlayer;

    public static void onDelayElapsed(final CompilledIntroStatic i) {
        i.openPlayer();
    }

    public final void closeSplash(){
        finish();
    }
    public final void openPlayer(){
        Intent i = new Intent(this, com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer.class);
        startActivity(i);
        closeSplash();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disable actionbar
        try
        {
            ActionBar ab = getSupportActionBar(); // get actionbar
            if (ab != null)
            {
                ab.setHomeButtonEnabled(false); // disable home button
                ab.setDisplayHomeAsUpEnabled(false); // disable home button as up button
                ab.setDisplayShowHomeEnabled(false); // disable home button visibility
            }
        }
        catch (Exception | Error exc) {
            exc.printStackTrace();
        }
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception | Error exc) {
            exc.printStackTrace();
        }
        setContentView(R.layout.activity_compilled_intro_static);
        // The Handler uses the main looper here, so openPlayer runs on the UI thread. The
        // runnable is posted in onResume and removed in onPause, so it does not fire once the screen is left.
        mHandler = new Handler();
        mOpenPlayer = new Runnable() {
            @Override
            public void run() {
                onDelayElapsed(CompilledIntroStatic.this);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(mOpenPlayer, 1500);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mOpenPlayer);
        super.onPause();
    }
}

/*
 * Plays an intro video full-screen, then hands off to CompiledPlayer. When the video completes,
 * the player opens; a playback error, or any exception while the VideoView is set up, opens
 * CompilledIntroStatic instead. Each path starts the next activity and then finishes this one, so
 * Back does not return to the intro.
 */
package com.evnerio.granny7.Activities.CompiledPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evnerio.granny7.R;

public class CompilledIntro extends AppCompatActivity {
    /**
     * The media listeners call these static entry points, which pass straight to the instance
     * methods.
     */
    public static void onVideoCompleted(final CompilledIntro i) {
        i.openPlayer();
    }
    public static void onVideoError(final CompilledIntro i) {
        i.openStaticIntro();
    }

    public final void closeIntro(){
        finish();
    }
    public final void openStaticIntro() {
        Intent i = new Intent(this, com.evnerio.granny7.Activities.CompiledPlayer.CompilledIntroStatic.class);
        startActivity(i);
        closeIntro();
    }
    public final void playIntroVideo(){
        try{
            VideoView videoViewIntro = findViewById(R.id.videoView); // find video view
            videoViewIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoCompleted(CompilledIntro.this);
                }
            });
            videoViewIntro.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled; under MediaPlayer's contract, a
                    // false return would also fire the completion listener and open the player.
                    onVideoError(CompilledIntro.this);
                    return true;
                }
            });
            // The video source is an android.resource URI built from the app's package name and a
            // fixed numeric resource id.
            videoViewIntro.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131558400")); // prepare video to play
            videoViewIntro.start(); // play video
        }catch (Exception | Error exc) {
            exc.printStackTrace();
            openStaticIntro();
        }
    }
    public final void openPlayer(){
        Intent i = new Intent(this, com.evnerio.granny7.Activities.CompiledPlayer.CompiledPlayer.class);
        startActivity(i);
        closeIntro();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disable titlebar
        try {
            // requestWindowFeature only works before setContentView, which is why these window
            // settings come first; any failure is just logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);// hide title
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);// hide status bar
        }
        catch (Exception | Error exc) {
            exc.printStackTrace();
        }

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
        setContentView(R.layout.activity_compilled_intro);
        playIntroVideo(); // play intro video (or show static intro if video failed)
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the listeners, URI and start call are
        // applied again on first display and on every return to this screen.
        playIntroVideo(); // try play video, after resume
    }
}

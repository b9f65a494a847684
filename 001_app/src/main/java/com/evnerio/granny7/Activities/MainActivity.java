/*
 * Launch step that checks whether a compiled game is packaged in the assets. It installs a
 * NoEditorHost backed by this activity and initialises AssetRoot, then lists the compiled asset
 * folder. If the folder has entries, it initialises AssetPaths and opens CompilledIntro; otherwise
 * nothing opens, and the activity finishes itself either way.
 */
package com.evnerio.granny7.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evnerio.granny7.Activities.CompiledPlayer.CompilledIntro;
import com.evnerio.granny7.R;

import host.EngineHost;
import host.NoEditorHost;
import core.AssetRoot;
import app.assets.AssetPaths;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    /**
     * Opens the intro screen for compiled apps.
     */
    public void openIntro() {
        // AssetPaths is initialised only on this path, before the intro and the player that later
        // checks its compiled prefix.
        AssetPaths.init();
        Intent i = new Intent(this, CompilledIntro.class);
        startActivity(i);
    }

    // Opens the intro only when the "compiled" asset folder has content
    public void checkCompiledAssets() {
        AssetManager assets = getAssets();
        String[] list = null;
        // An IOException is logged and leaves list null, which is handled the same way as an empty
        // folder.
        try {
            list = assets.list("compiled");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        if (list == null || list.length == 0) {
            finish();
        } else {
            openIntro();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainActivity activity = MainActivity.this;
        // The host is set before AssetRoot.init and the asset check, and it supplies only the
        // context and activity; everything else comes from NoEditorHost.
        EngineHost.setHost(new NoEditorHost() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
        AssetRoot.init(this);
        checkCompiledAssets();
        // This finishes even after the intro has been opened, so this screen does not stay on the
        // back stack.
        finish();
    }
}

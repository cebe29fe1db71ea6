/*
 * Starts the app on the forum account screen and passes on results from the sign-in or sign-up
 * screens it started. The module id comes from the settings that ApplicationContext loaded at
 * start-up and goes into the fragment's arguments. Later results go to that same fragment in
 * android.R.id.content.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the forum module that the settings name.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the fragment,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public void refreshNavigation() {
        // Makes the options menu be rebuilt before it is next shown.
        invalidateOptionsMenu();
    }

    /**
     * A sign-in (3) or sign-up (7) that succeeded reaches the account screen as 111, which reloads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }
}

package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A plain screen with its title: the first commit holds none of its code.
 */
public class ForumMessageActivity extends AppCompatActivity {
}

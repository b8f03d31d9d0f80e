/*
 * Displays the post management layout and adds no behavior of its own.
 */
package com.lannelix.facehr.main;

import android.app.Activity;
import android.os.Bundle;

import com.lannelix.facehr.R;

public class PostManagementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_management);
    }
}

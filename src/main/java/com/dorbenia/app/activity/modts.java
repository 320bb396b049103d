/*
 * Activity whose onCreate does nothing beyond the superclass call, so it sets no content view of
 * its own.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class modts extends Activity {
    TextView dialog_share_edit_layout_tv_exit,
            dialog_share_edit_layout_tv_share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

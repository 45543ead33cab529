/*
 * Shows a static help layout whose back image and back text share one listener that simply
 * finishes the activity.
 */
package com.pelveno.software.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 帮助页
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.help_img_fanhui).setOnClickListener(back);
        findViewById(R.id.help_text_fanhui).setOnClickListener(back);
    }
}

package com.calbetra.agileplugin.testplugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Activity of the test plug-in; it is declared only in the plug-in's manifest.
 */
public class DemoActivity extends Activity {
    public static volatile DemoActivity created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("text"));
        setContentView(text);
        created = this;
    }
}

// Stand-in for the ayeT-Studios offer wall screen: one line, no offers.
package com.ayetstudios.publishersdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferwallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView line = new TextView(this);
        line.setText("This wall has no offers.");
        setContentView(line);
    }
}

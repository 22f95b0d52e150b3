/*
 * Thin Activity subclass whose onCreate and setContentView only forward to the platform Activity
 * and add no behavior.
 */
package com.DrameRia.Helper.GraphHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

class GraphicsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setContentView(View view) {
        super.setContentView(view);
    }
}

/*
 * An empty FragmentActivity that only runs the base onCreate.
 */
package net.draneria.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class FragActTest extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

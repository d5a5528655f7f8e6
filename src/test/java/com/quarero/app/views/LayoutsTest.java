/*
 * Inflates every layout resource listed as a field of R.layout in a LoginActivity context and
 * fails, naming the layout, on the first one that inflates to null or throws. Slide animation
 * files kept under layout are skipped by their name prefix.
 */
package com.quarero.app.views;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quarero.enterprisemobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field field : R.layout.class.getFields()) {
            // The slide animations live under layout/ too; they are not views.
            if (!field.getName().startsWith("pull_in_") && !field.getName().startsWith("push_out_")) {
                // With attachToRoot false, the new FrameLayout only supplies layout parameters and
                // the inflated view itself is returned.
                assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
            }
        }
    }
}

/*
 * Displays the loading layout and records itself in a static field of the application class,
 * setting the field in onCreate and clearing it in finish, so that shared reference can be used to
 * reach the open screen.
 */
package com.quarero.app.views;

import android.app.Activity;
import android.os.Bundle;

import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

public class LoadingView extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view);

        EnterpriseMobile.loadingView = this;
    }

    @Override
    public void finish()
    {
        EnterpriseMobile.loadingView = null;
        super.finish();
    }
}

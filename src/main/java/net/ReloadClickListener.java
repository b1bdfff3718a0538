/*
 * Forwards each click on its view to the activity's checkNetworkAndLoad, so the view acts as a
 * retry trigger.
 */
package net;

import android.view.View;

import com.evrinor.casino.MainActivity;

public final class ReloadClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReloadClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.checkNetworkAndLoad();
    }
}

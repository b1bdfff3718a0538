/*
 * Holds a fixed MainActivity reference that LiveUrlResolver carries across threads.
 */
package net;

import com.evrinor.casino.MainActivity;

public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}

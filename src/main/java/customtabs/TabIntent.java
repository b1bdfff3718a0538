package customtabs;

import android.content.Intent;

public final class TabIntent {
    public final Intent intent;

    public TabIntent(Intent intent) {
        this.intent = intent;
    }
}

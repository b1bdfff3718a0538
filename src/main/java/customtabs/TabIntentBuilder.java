package customtabs;

import android.content.Intent;
import android.os.Bundle;

/**
 * Builds a VIEW intent that a browser supporting Custom Tabs opens as a tab.
 */
public final class TabIntentBuilder {
    public final Colors colors = new Colors();

    public static final class Colors {
        /** Toolbar colour, or 0 for the browser's own. */
        public int toolbarColor;
    }

    public TabIntent build() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A session extra, even an empty one, is what marks the intent as a Custom Tab request.
        Bundle extras = new Bundle();
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        if (colors.toolbarColor != 0) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", colors.toolbarColor);
        }
        return new TabIntent(intent);
    }
}

package ui;

import android.view.Window;

public final class SystemBars {
    private SystemBars() {
    }

    /** Whether the window's content is laid out inside the system bars (API 30+). */
    public static void setDecorFits(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}

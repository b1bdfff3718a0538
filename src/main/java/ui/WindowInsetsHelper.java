package ui;

import android.view.View;

import viewcompat.InsetsListener;
import viewcompat.WindowInsetsHolder;

public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    /** Hands each WindowInsets the view receives to the listener and returns its answer. */
    public static void setListener(View view, InsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, new WindowInsetsHolder(insets)).impl.insets);
    }
}

package viewcompat;

import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

import graphicscompat.InsetValues;

/**
 * Wraps the platform WindowInsets.
 */
public final class WindowInsetsHolder {
    public final Impl impl;

    public WindowInsetsHolder(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** Insets of the given types: 1 status bars, 2 navigation bars, 4 caption bar. */
        public InsetValues getInsets(int typeMask) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets i = insets.getInsets(typeMask);
                return new InsetValues(i.left, i.top, i.right, i.bottom);
            }
            // Before API 30 the system window insets cover the status and navigation bars.
            return new InsetValues(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
    }
}

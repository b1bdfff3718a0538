/*
 * Pads the view by the current system-bar insets on each inset dispatch, keeping content clear of
 * the bars. It returns the insets unchanged, so they are not consumed and children still receive
 * them.
 */
package net;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Insets innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(innerPadding, "getInsets(...)");
        v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return insets;
    }
}

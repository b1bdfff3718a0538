package net;

import android.view.View;

import com.evrinor.casino.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import viewcompat.WindowInsetsHolder;

public final class WindowInsetsListener implements viewcompat.InsetsListener {
    @Override
    public final WindowInsetsHolder onApplyWindowInsets(View v, WindowInsetsHolder insets) {
        List list = MainActivity.allowedHosts;
        Intrinsics.checkNotNullParameter(v, "v");
        // Pads the view by these insets so content is kept clear of them. The same insets object
        // is returned unchanged.
        graphicscompat.InsetValues innerPadding = insets.impl.getInsets(7);
        Intrinsics.checkNotNullExpressionValue(innerPadding, "getInsets(...)");
        v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return insets;
    }
}

package viewcompat;

import android.view.View;

public interface InsetsListener {
    WindowInsetsHolder onApplyWindowInsets(View v, WindowInsetsHolder insets);
}

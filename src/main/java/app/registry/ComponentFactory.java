package app.registry;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity;

import java.util.ArrayList;

/**
 * One class serves several callback roles; kind picks the branch, so each instance must be built
 * with the kind its caller expects.
 */
public final class ComponentFactory implements OnApplyWindowInsetsListener, Observer {
  public final int kind;

  public ComponentFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public void onChanged(Object obj) {
    ArrayList list = (ArrayList) obj;
    int i = BackgroundSmartActivity.DEFAULT_TYPE;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
    // Top and bottom padding are forced to zero, so only the horizontal insets apply.
    view.setPadding(insets.left, 0, insets.right, 0);
    // The insets are returned unchanged, so later listeners still see them.
    return windowInsetsCompat;
  }
}

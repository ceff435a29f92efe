package app.batteryusage.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Date header row of the restriction log (WakeupAdapter). */
public final class AppItemHolder extends RecyclerView.ViewHolder {
    public TextView dateLabel;

    public AppItemHolder(View view) {
        super(view);
    }
}

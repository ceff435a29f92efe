package app.batteryusage.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** App row of the restriction log (WakeupAdapter): icon, label, time and drain type. */
public final class AppDetailHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;
    public TextView timeLabel;
    public TextView typeLabel;

    public AppDetailHolder(View view) {
        super(view);
    }
}

package app.batteryusage.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Flag and action row of the restriction log (WakeupAdapter). */
public final class FlagHolder extends RecyclerView.ViewHolder {
    public TextView flagText;

    public FlagHolder(View view) {
        super(view);
    }
}

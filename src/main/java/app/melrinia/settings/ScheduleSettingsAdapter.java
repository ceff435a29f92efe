/*
 * Maps each ComponentRequest to a row, with its state picking the view type, and binds the
 * request's fields to that row. The list is replaced from outside through data and refresh, and
 * taps are passed back with the request itself, so the listener receives the very object bound to
 * the row.
 */
package app.melrinia.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;

import java.util.List;

import app.batteryusage.ui.AppListListener;
import app.batteryusage.ui.SwitchViewHolder;
import z2.ComponentRequest;

/**
 * Rows of ScheduleReminderActivity: state 3 is a section header, states 1 and 2 a switch row with
 * a hint. A tap on the row or its switch goes to the listener, which stores the new state.
 */
public final class ScheduleSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AppListListener listener;
    public List<ComponentRequest> data;

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only state 3 is a header; every other state, not just 1 and 2, gets the switch row.
        return data.get(position).state == 3 ? 3 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 3) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_text_row, parent, false)) {
            };
        }
        return new SwitchViewHolder(inflater.inflate(R.layout.sb_item_battery_setting_switch_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ComponentRequest request = data.get(position);
        // Branches on the holder class rather than the state, so the header row only needs a view
        // with a title.
        if (!(holder instanceof SwitchViewHolder)) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(request.requestId);
            return;
        }
        SwitchViewHolder row = (SwitchViewHolder) holder;
        row.getTitleView().setText(request.requestId);
        // A zero sequence hides the hint line; visibility is set on both paths because rows are
        // recycled.
        if (request.sequence == 0) {
            row.getSummaryView().setVisibility(View.GONE);
        } else {
            row.getSummaryView().setVisibility(View.VISIBLE);
            row.getSummaryView().setText(request.sequence);
        }
        row.getSwitchView().setChecked(request.pending);
        // An OnClickListener rather than a checked-change listener, so the setChecked above during
        // binding does not report a tap.
        row.getSwitchView().setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClickListener(request);
            }
        });
        row.itemView.setOnClickListener(new ActionClickListener(this, request, row, 1));
    }
}

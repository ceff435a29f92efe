/*
 * Drives three kinds of list with one adapter. For kind 1, each InstalledApp's count doubles as
 * its view type, which picks the layout in onCreateViewHolder and the branch in onBindViewHolder;
 * kinds 0 and 2 always use type 0 and the plain text row. On essential-app rows the sort radios
 * write the choice into the EssentialAppsActivity held as context and ask its view model to
 * reload, and the action icon is wired to EssentialAppsClickListener.
 */
package app.click;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;
import com.motorola.melrinia.smartbackground.activity.EssentialAppsActivity;

import java.util.List;

import app.base.LaunchTarget;
import app.batteryusage.ui.EssentialAppsClickListener;
import z2.InstalledApp;

/**
 * One adapter for three lists, chosen by kind: 0 the debug entries (LaunchTarget), 1 the essential
 * apps of EssentialAppsActivity (InstalledApp rows, typed by their count), 2 a list of text lines.
 */
public final class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int kind;
    public Object context;
    public List data;
    public Object listener;

    /**
     * Builds a kind 1 adapter with no context or data; the list stays empty until data is set, and
     * count 3 rows need context to be an EssentialAppsActivity.
     */
    public AppsAdapter() {
        this.kind = 1;
    }

    public AppsAdapter(Context context, List data, int kind) {
        this.context = context;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For kind 1 the type is the app's count, e.g. 3 for the sort row; other kinds never read
        // the item here.
        return kind == 1 ? ((InstalledApp) data.get(position)).count : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        // Type 1 and every row of kinds 0 and 2 share the text row; type 3 gets the sort radios;
        // any other count, such as 0 or 2, gets the app row with an action icon.
        if (kind != 1 || viewType == 1) {
            layout = R.layout.item_text_row;
        } else if (viewType == 3) {
            layout = R.layout.item_essential_sort;
        } else {
            layout = R.layout.item_essential_app;
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object item = data.get(position);
        if (kind == 0) {
            LaunchTarget target = (LaunchTarget) item;
            ((TextView) view.findViewById(R.id.title)).setText(target.label);
            view.setOnClickListener(new ActionClickListener(this, target, 0));
            return;
        }
        if (kind == 2) {
            ((TextView) view.findViewById(R.id.title)).setText((String) item);
            return;
        }
        InstalledApp app = (InstalledApp) item;
        if (app.count == 1) {
            ((TextView) view.findViewById(R.id.title)).setText(app.label);
        } else if (app.count == 3) {
            // Sort order of the usage list: 0 recent use, 1 battery use.
            EssentialAppsActivity activity = (EssentialAppsActivity) context;
            RadioButton recent = view.findViewById(R.id.sort_recent);
            RadioButton battery = view.findViewById(R.id.sort_battery);
            recent.setChecked(activity.selectedIndex == 0);
            battery.setChecked(activity.selectedIndex == 1);
            recent.setOnClickListener(v -> selectSort(activity, 0));
            battery.setOnClickListener(v -> selectSort(activity, 1));
        } else {
            ((TextView) view.findViewById(R.id.label)).setText(app.label);
            ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(app.icon);
            ImageView action = view.findViewById(R.id.action);
            if (app.count == 2) {
                action.setVisibility(View.VISIBLE);
                action.setImageResource(R.drawable.ic_essential_remove);
                action.setOnClickListener(new EssentialAppsClickListener(this, true, app));
            } else if (app.enabled) {
                // Rows are recycled, so each branch sets both visibility and listener; without
                // clearing it, the icon would keep the click handler of the app bound to this row
                // before.
                action.setVisibility(View.GONE);
                action.setOnClickListener(null);
            } else {
                action.setVisibility(View.VISIBLE);
                action.setImageResource(R.drawable.ic_essential_add);
                action.setOnClickListener(new EssentialAppsClickListener(this, false, app));
            }
        }
    }

    private static void selectSort(EssentialAppsActivity activity, int index) {
        // Reloads only on a real change: with selectedIndex 0, tapping the battery radio sets 1,
        // shows the progress bar and calls loadData(1), while tapping recent again does nothing.
        if (activity.selectedIndex != index) {
            activity.selectedIndex = index;
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.viewModel.loadData(index);
        }
    }
}

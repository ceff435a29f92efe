/*
 * Feeds a RecyclerView from a list set by the caller, whose contents depend on the mode fixed at
 * construction. With kind 0 each item is a string shown in a title row. Otherwise each item is a
 * SmartBackgroundRecord, and its beanType picks a date header, an app row or a flag row.
 * getItemViewType chooses the type, onCreateViewHolder inflates the matching layout and fills the
 * holder's view fields, and onBindViewHolder dispatches on the holder's class to write text, an
 * icon or decoded flag and action bits. In kind 0 items must be assigned before the count is asked
 * for, while other kinds treat a null list as empty.
 */
package app.usage.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.batteryusage.ui.AppDetailHolder;
import app.batteryusage.ui.AppItemHolder;
import app.batteryusage.ui.FlagHolder;

import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.R;

import java.util.List;

import z2.SmartBackgroundRecord;

/**
 * Adapter with two modes: kind 0 lists plain strings, any other kind lists
 * {@link SmartBackgroundRecord} entries as headers, app rows and flag rows.
 */
public final class WakeupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned from outside, and its element type must match kind: strings for kind 0,
     * SmartBackgroundRecord otherwise, because binding casts each element.
     */
    public List items;
    /**
     * Fixed at construction: 0 lists strings, 1 lists records with position ids and record view
     * types, and any other value lists records using the base class's id and view type.
     */
    public final int kind;

    public WakeupAdapter(int kind) {
        this.kind = kind;
    }

    /**
     * Appends one label per set bit in a fixed order that does not follow bit value order. For
     * example, actions 9 (bits 1 and 8) gives "action:force stopped;restricted autorun;", and 0
     * leaves just "action:".
     */
    public static String describeActions(int actions) {
        String str = "action:";
        if ((actions & 1) != 0) {
            // Bit 1 is tested first, so replacing the string here instead of appending drops no
            // earlier label.
            str = "action:force stopped;";
        }
        if ((actions & 8) != 0) {
            str = str.concat("restricted autorun;");
        }
        if ((actions & 4) != 0) {
            str = str.concat("ignore wakelock;");
        }
        if ((actions & 2) != 0) {
            str = str.concat("restricted location;");
        }
        if ((actions & 16) != 0) {
            str = str.concat("disable background data;");
        }
        if ((actions & 64) != 0) {
            str = str.concat("send notification;");
        }
        // Bit 32 is checked last, so when it is set "skipped;" always ends the text.
        return (actions & 32) != 0 ? str.concat("skipped;") : str;
    }

    /**
     * Uses the same pattern for resource flags, with each label followed by a space, so flags 5
     * (bits 1 and 4) gives "flag:CPU Wifi ". With none of bits 1 to 16 set it returns exactly
     * "flag:", and onBindViewHolder relies on that as its empty test.
     */
    public static String describeFlags(int flags) {
        String str = "flag:";
        if ((flags & 1) == 1) {
            str = "flag:CPU ";
        }
        if ((flags & 2) == 2) {
            str = str.concat("MobileRadio ");
        }
        if ((flags & 4) == 4) {
            str = str.concat("Wifi ");
        }
        if ((flags & 8) == 8) {
            str = str.concat("GPS ");
        }
        return (flags & 16) == 16 ? str.concat("WakeLock ") : str;
    }

    @Override
    public final int getItemCount() {
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                // Record modes report zero rows while items is null, so nothing is shown until a
                // list is assigned.
                List list = this.items;
                return list == null ? 0 : list.size();
        }
    }

    @Override
    public long getItemId(int position) {
        switch (this.kind) {
            case 1:
                // Ids equal positions, so they follow list order rather than record identity.
                return position;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.kind) {
            case 1:
                // -1 marks an app row (type 2), -2 a date header (type 1); anything else is a flag row (type 3)
                int beanType = ((SmartBackgroundRecord) this.items.get(position)).beanType;
                return beanType != -1 ? beanType != -2 ? 3 : 1 : 2;
            default:
                // Kinds other than 0 and 1 get the base view type, which matches neither 1 nor 2
                // in onCreateViewHolder and so produces a flag row for every item.
                return super.getItemViewType(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.kind) {
            case 0:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                String title = (String) this.items.get(position);
                titleViewHolder.title.setText(title);
                break;
            default:
                final SmartBackgroundRecord smartBackgroundRecord = (SmartBackgroundRecord) this.items.get(position);
                Context appContext = BaseApplication.getAppContext();
                // When the record or the application context is null the row is left unbound and
                // keeps whatever a recycled view showed before.
                if (smartBackgroundRecord != null && appContext != null) {
                    // Dispatch goes by the holder class created for the view type, not by reading
                    // beanType again.
                    if (holder instanceof AppItemHolder) {
                        AppItemHolder appItemHolder = (AppItemHolder) holder;
                        String dateLabel = smartBackgroundRecord.getDateLabel();
                        appItemHolder.dateLabel.setText(dateLabel);
                    } else if (holder instanceof AppDetailHolder) {
                        AppDetailHolder appDetailHolder = (AppDetailHolder) holder;
                        appDetailHolder.label.setText(smartBackgroundRecord.label);
                        appDetailHolder.icon.setImageBitmap(smartBackgroundRecord.icon);
                        String timeLabel = smartBackgroundRecord.getTimeLabel();
                        appDetailHolder.timeLabel.setText(timeLabel);
                        // Only types 2, 4, 8 and 16 map to a tag; any other value, including
                        // combined bits, shows "(NONE)".
                        int type = smartBackgroundRecord.type;
                        if (type == 2) {
                            appDetailHolder.typeLabel.setText("(USELESS)");
                        } else {
                            appDetailHolder.typeLabel.setText(type == 4 ? "(RAPID)" : type == 8 ? "(ALWAYS)" : type == 16 ? "(FOREGROUND)" : "(NONE)");
                        }
                    } else if (holder instanceof FlagHolder) {
                        int flag = smartBackgroundRecord.flag;
                        String description = describeFlags(flag) + "\r\n" + describeActions(smartBackgroundRecord.actions);
                        // With no flag bits set, only the action line is shown instead of a bare
                        // "flag:" line; otherwise flags and actions appear on two lines separated
                        // by CRLF.
                        if (describeFlags(flag).equals("flag:")) {
                            ((FlagHolder) holder).flagText.setText(describeActions(smartBackgroundRecord.actions));
                        } else {
                            ((FlagHolder) holder).flagText.setText(description);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        switch (this.kind) {
            case 0:
                // Kind 0 inflates against the parent without attaching it, so the parent supplies
                // the layout params for the row's root view.
                View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_grouped_list, recyclerView, false);
                return new TitleViewHolder(inflate);
            default:
                if (viewType == 1) {
                    // Record rows are inflated with no parent, so the root's XML layout params are
                    // not applied and the layout manager supplies defaults.
                    View inflate2 = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_bk_usage, null);
                    AppItemHolder appItemHolder = new AppItemHolder(inflate2);
                    appItemHolder.dateLabel = (TextView) inflate2.findViewById(R.id.layout_header_text);
                    TextView label = (TextView) inflate2.findViewById(R.id.header_title);
                    return appItemHolder;
                }
                if (viewType == 2) {
                    View inflate3 = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_bk_sub_usage, null);
                    AppDetailHolder appDetailHolder = new AppDetailHolder(inflate3);
                    appDetailHolder.icon = (ImageView) inflate3.findViewById(R.id.icon);
                    appDetailHolder.label = (TextView) inflate3.findViewById(R.id.label);
                    appDetailHolder.timeLabel = (TextView) inflate3.findViewById(R.id.time);
                    appDetailHolder.typeLabel = (TextView) inflate3.findViewById(R.id.type);
                    RelativeLayout layout = (RelativeLayout) inflate3.findViewById(2131296334);
                    return appDetailHolder;
                }
                // Any view type other than 1 and 2 reaches this point and becomes a flag row.
                View inflate4 = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_bk_header_usage, null);
                FlagHolder flagHolder = new FlagHolder(inflate4);
                flagHolder.flagText = (TextView) inflate4.findViewById(R.id.desc_flag);
                return flagHolder;
        }
    }
}

package app.usage.list;

import recycler.ItemHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.melrinia.R;

public final class TitleViewHolder extends ItemHolder {
    /**
     * Shows the string at this row's position when WakeupAdapter is in kind 0.
     */
    public final TextView title;

    public TitleViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.item_title);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content_layout);
    }
}

/*
 * Holds a RecyclerView row's title TextView, found once when the holder is built so that binding
 * can set text without searching the view again.
 */
package app.usage.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.melrinia.R;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;

    public TitleViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.item_title);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content_layout);
    }
}

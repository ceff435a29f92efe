/*
 * Makes a stretch of help text clickable and reacts according to which TextView holds it. On the
 * extreme-care help text it builds and shows a dialog that lists explanatory strings in a
 * RecyclerView, with a button that closes it. On the battery-saver help text it launches the
 * intent passed in at construction. Drawing keeps the usual link look but recolours it with the
 * app bar text colour.
 */
package app.melrinia.settings;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.motorola.melrinia.R;
import com.motorola.melrinia.smartbackground.activity.BatterySaveActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.accelerate.SmartLog;
import app.click.AppsAdapter;
import app.melrinia.util.MelriNiaHelper;
import app.ui.dialog.DialogBuilder;
import app.accelerate.util.BatteryUtils;

public final class LearnMoreSpan extends ClickableSpan {

    public final BatterySaveActivity activity;
    /**
     * This may be null, in which case a click on the battery-saver help text does nothing.
     */
    public final Intent intent;

    public LearnMoreSpan(BatterySaveActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        if (widget.getId() == R.id.extreme_battery_care_help_text) {
            SmartLog.i("BatterySaveActivity", "Extreme LearnMore onClick");
            DialogBuilder builder = new DialogBuilder(activity);
            View content = LayoutInflater.from(activity).inflate(2131493027, null);
            RecyclerView recyclerView = (RecyclerView) content.findViewById(2131296654);
            TextView gotItView = (TextView) content.findViewById(2131296828);
            ArrayList<String> items = new ArrayList<>();
            String[] entries = activity.getResources().getStringArray(2130903049);
            // Devices with this property set leave out the first entry
            Collections.addAll(items,
                    MelriNiaHelper.getSystemPropertyBoolean("ro.product.is_fcnt")
                            ? Arrays.copyOfRange(entries, 1, entries.length)
                            : entries);
            AppsAdapter adapter = new AppsAdapter(activity, items, 2);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            builder.setView(content);
            builder.setTitle(2131886256);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The close handler is attached after show() and uses mode 1 of
            // DialogDismissListener2, so pressing the button logs a line before dismissing.
            gotItView.setOnClickListener(new DialogDismissListener2(dialog, 1));
            BatteryUtils.setDialogWidth(dialog, activity);
        } else if (widget.getId() == R.id.level_battery_care_help_text) {
            SmartLog.i("BatterySaveActivity", "BatterySaver LearnMore onClick");
            if (intent != null) {
                // The activity is started for a result with request code 0, so any result comes
                // back through the activity's onActivityResult.
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The superclass call applies ClickableSpan's standard styling of link colour and
        // underline; the next line then replaces only the colour.
        super.updateDrawState(ds);
        ds.setColor(activity.getColor(R.color.settings_app_bar_text));
    }
}

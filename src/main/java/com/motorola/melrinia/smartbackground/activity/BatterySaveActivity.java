/*
 * Settings screen that turns the system power-save mode on and off, chooses between a normal and
 * an extreme saver level, and links to a details screen and a scheduling screen. onCreate binds
 * the views and routes their clicks to onClick. onResume re-reads the power-save state, the
 * charging state, the saved extreme level and a device restriction setting, registers a
 * PowerStateReceiver once, and then enables or dims the controls. Saver taps update the views at
 * once and post a PowerSaveRunnable on the shared handler 180 ms later; onDestroy unregisters the
 * receiver and removes both runnables.
 */
package com.motorola.melrinia.smartbackground.activity;

import app.accelerate.SmartLog;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.PreferenceUtils;

import accelerate.MelriNiaUtils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.motorola.android.provider.MotorolaSettings;
import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.R;
import com.motorola.internal.batterycare.MotoBatteryCareManager;

import androidx.appcompat.app.AlertDialog;

import app.ui.dialog.DialogBuilder;

import java.util.Objects;

import app.melrinia.settings.ActionClickListener;
import app.melrinia.settings.DialogDismissListener2;
import app.melrinia.settings.LearnMoreSpan;
import app.melrinia.settings.PowerSaveRunnable;
import app.melrinia.settings.PowerStateReceiver;

public class BatterySaveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BatterySaveActivity";

    /**
     * Set in onResume when the secure setting disallow_battery_saver_motorola equals 1; any other
     * value, including the default 0, leaves it false.
     */
    public boolean disallowedByDevice = false;

    /**
     * Posted by onClick 180 ms after a saver tap and removed before each repost, so rapid taps
     * leave only one pending run; onDestroy removes it too.
     */
    public final PowerSaveRunnable disableSaverRunnable = new PowerSaveRunnable(this, 0);
    public ImageView detailsButton;
    public LinearLayout batterySaverDetailsLayout;
    public RelativeLayout extremeInfoLayout;
    public PreferenceUtils prefs;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; both PowerSaveRunnables are posted to and removed from this handler.
     */
    public final Handler handler = new Handler();


    /**
     * Posted 300 ms after updateViewsEnabled takes its restricted branch while power-save mode is
     * on; it is removed first, so repeated resumes keep only one pending run.
     */
    public final PowerSaveRunnable enableSaverRunnable = new PowerSaveRunnable(this, 1);


    /**
     * Guards registerReceiver in onResume so repeated resumes register powerReceiver only once,
     * and lets onDestroy unregister only when a registration happened.
     */
    public boolean receiverRegistered = false;
    public RadioButton normalModeRadio;
    public static final int defaultValue = 0;
    public RadioButton extremeModeRadio;
    public LinearLayout batterySaverLayout;
    public TextView batterySaverHelpText;
    public TextView extremeHelpText;
    public LinearLayout scheduleLayout;
    public MaterialSwitch batterySaverSwitch;

    /**
     * Sets the saver through the MotoBatteryCareManager service, then checks the two per-user
     * warning acknowledgement flags if the app may write secure settings. Both flags must be
     * nonzero for alreadyShown to be true. On an enable with either flag still 0, both are written
     * as 1 for the current user. Without the permission nothing is read or written, so the flags
     * keep their values.
     */
    public static void applyPowerSaveState(BatterySaveActivity activity, boolean enable) {
        MotoBatteryCareManager manager = (MotoBatteryCareManager) activity.getApplication().getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        manager.setPowerSaveEnabled(enable);
        Context appContext = activity.getApplication();

        boolean alreadyShown = false;

        if (BatteryUtils.hasWriteSecureSettingsPermission(appContext)) {
            if ((Settings.Secure.getIntForUser(appContext.getContentResolver(), "low_power_warning_acknowledged", 0, UserHandle.myUserId()) != 0) && (Settings.Secure.getIntForUser(appContext.getContentResolver(), "extra_low_power_warning_acknowledged", 0, UserHandle.myUserId()) != 0)) {
                alreadyShown = true;
            }
        }
        SmartLog.debug(TAG, "enable = " + enable + " alreadyShown = " + alreadyShown);
        if (enable && !alreadyShown) {
            Context application = activity.getApplication();
            if (BatteryUtils.hasWriteSecureSettingsPermission(application)) {
                Settings.Secure.putIntForUser(application.getContentResolver(), "low_power_warning_acknowledged", 1, UserHandle.myUserId());
                Settings.Secure.putIntForUser(application.getContentResolver(), "extra_low_power_warning_acknowledged", 1, UserHandle.myUserId());
            }
        }
    }

    /**
     * Enables or disables the saver switch and row, dimming the row to 0.6 alpha when disabled.
     * onResume passes !isCharging, so the saver cannot be toggled while plugged in. Both views are
     * null-checked, so a call made before onCreate binds them does nothing.
     */
    public final void setBatterySaverEnabled(boolean enable) {
        SmartLog.i(TAG, "setBatterySaverEnable = " + enable);
        if (batterySaverSwitch != null) {
            batterySaverSwitch.setEnabled(enable);
        }
        if (batterySaverLayout != null) {
            batterySaverLayout.setEnabled(enable);
            batterySaverLayout.setAlpha(enable ? 1.0f : 0.6f);
        }
    }

    /**
     * Copies PowerManager.isPowerSaveMode() into the switch's checked state and the row's selected
     * state, so each resume shows the current system state.
     */
    public final void syncPowerSaveSwitch() {
        boolean isEnabled = ((PowerManager) getSystemService(PowerManager.class)).isPowerSaveMode();
        SmartLog.debug(TAG, "isPowerSaveMode = " + isEnabled);
        if (batterySaverSwitch != null) {
            batterySaverSwitch.setChecked(isEnabled);
        }
        if (batterySaverLayout != null) {
            batterySaverLayout.setSelected(isEnabled);
        }
    }

    /**
     * Passing true checks the normal radio, unchecks the extreme radio and writes 0 to
     * melrinia_extreme_battery_saver_switch; passing false does the reverse and writes 1.
     * requireNonNull throws if the application context is not yet available.
     */
    public final void setExtremeSaverEnabled(boolean enable) {
        normalModeRadio.setChecked(enable);
        extremeModeRadio.setChecked(!enable);
        Context appContext = BaseApplication.getAppContext();
        Objects.requireNonNull(appContext);
        MotorolaSettings.Secure.putInt(appContext.getContentResolver(), "melrinia_extreme_battery_saver_switch", enable ? 0 : 1);
    }

    /**
     * When hasRestriction is false, only the extreme, details and schedule sections, the radios
     * and the details button change, and the saver row and switch keep the state
     * setBatterySaverEnabled gave them. When it is true, the saver row and switch get the same
     * alpha and enabled state as the rest. Disabled items are dimmed to 0.3 alpha.
     */
    public final void updateViewsEnabled(boolean hasRestriction, boolean enable) {
        if (!hasRestriction) {
            extremeInfoLayout.setAlpha(enable ? 1f : 0.3f);
            batterySaverDetailsLayout.setAlpha(enable ? 1f : 0.3f);
            scheduleLayout.setAlpha(enable ? 1f : 0.3f);
            scheduleLayout.setEnabled(enable);
            normalModeRadio.setEnabled(enable);
            extremeModeRadio.setEnabled(enable);
            detailsButton.setEnabled(enable);
        } else {
            extremeInfoLayout.setAlpha(enable ? 1.0f : 0.3f);
            batterySaverDetailsLayout.setAlpha(enable ? 1.0f : 0.3f);
            batterySaverLayout.setAlpha(enable ? 1.0f : 0.3f);
            batterySaverLayout.setEnabled(enable);
            scheduleLayout.setAlpha(enable ? 1.0f : 0.3f);
            scheduleLayout.setEnabled(enable);
            normalModeRadio.setEnabled(enable);
            extremeModeRadio.setEnabled(enable);
            detailsButton.setEnabled(enable);
            batterySaverSwitch.setEnabled(enable);
            // In the restricted branch, if power-save mode is currently on, enableSaverRunnable is
            // rescheduled to run 300 ms later.
            if (((PowerManager) getApplication().getSystemService(PowerManager.class)).isPowerSaveMode() && handler != null) {
                handler.removeCallbacks(enableSaverRunnable);
                handler.postDelayed(enableSaverRunnable, 300L);
            }
        }

    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // The row and the switch share one path. The switch flips its own checked state when
        // clicked, so only a row tap sets it, to the opposite of the current mode; the row's
        // selected state is set in both cases.
        if (vid == R.id.battery_saver_item || vid == R.id.battery_saver_switch) {
            // Cancelling the pending run first means several taps within 180 ms lead to a single
            // run.
            handler.removeCallbacks(disableSaverRunnable);

            boolean isEnabled = ((PowerManager) getSystemService(PowerManager.class)).isPowerSaveMode();
            if (vid == R.id.battery_saver_item) {
                batterySaverSwitch.setChecked(!isEnabled);
            }
            batterySaverLayout.setSelected(!isEnabled);
            // toggle the saver after a short delay so the switch animation can finish
            handler.postDelayed(disableSaverRunnable, 180L);
        } else if (vid == R.id.normal_mode_radio) {
            setExtremeSaverEnabled(true);
        } else if (vid == R.id.extreme_mode_radio) {
            // The extreme level is applied directly only when show_extreme_dialog_again is false,
            // and that preference defaults to true. Otherwise a confirmation dialog is shown, and
            // its confirm button receives the checkbox and the dialog through ActionClickListener.
            boolean showDialog = PreferenceUtils.prefs.getBoolean("show_extreme_dialog_again", true);
            SmartLog.debug(TAG, "showDialog = " + showDialog);
            if (showDialog) {
                // Unchecks the radio that the click just checked, so the extreme level does not
                // show as selected before the dialog is confirmed.
                extremeModeRadio.setChecked(false);
                DialogBuilder builder = new DialogBuilder(this);
                View viewView = LayoutInflater.from(this).inflate(R.layout.extreme_dialog, null);
                CheckBox checkBox = viewView.findViewById(R.id.cb_dialog_checkbox);
                TextView cancelButton = viewView.findViewById(R.id.btn_cancel);
                TextView confirmButton = viewView.findViewById(R.id.btn_confirm);
                builder.setView(viewView);
                builder.setTitle(R.string.extreme_battery_care_dialog_title);
                AlertDialog dialog = builder.create();
                dialog.show();
                cancelButton.setOnClickListener(new DialogDismissListener2(dialog, 0));
                confirmButton.setOnClickListener(new ActionClickListener(this, checkBox, dialog, 0));
                BatteryUtils.setDialogWidth(dialog, this);
            } else {
                setExtremeSaverEnabled(false);
            }
        } else if (vid == R.id.battery_care_details_button) {
            Intent intent = new Intent(this, ExtremeMelriNiaDetailsActivity.class);
            startActivity(intent);
        } else if (vid == R.id.schedule) {
            Intent intent = new Intent(this, ScheduleReminderActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view registered below uses this activity as its click listener, and onClick tells
        // them apart by view id.
        setContentView(R.layout.activity_battery_save_settings);
        batterySaverLayout = findViewById(R.id.battery_saver_item);
        batterySaverLayout.setOnClickListener(this);

        batterySaverSwitch = findViewById(R.id.battery_saver_switch);
        batterySaverSwitch.setOnClickListener(this);

        normalModeRadio = findViewById(R.id.normal_mode_radio);
        normalModeRadio.setOnClickListener(this);

        extremeModeRadio = findViewById(R.id.extreme_mode_radio);
        extremeModeRadio.setOnClickListener(this);

        batterySaverHelpText = findViewById(R.id.level_battery_care_help_text);

        detailsButton = findViewById(R.id.battery_care_details_button);
        detailsButton.setOnClickListener(this);

        scheduleLayout = findViewById(R.id.schedule);
        scheduleLayout.setOnClickListener(this);

        batterySaverDetailsLayout = findViewById(R.id.battery_saver_detail_layout);
        extremeInfoLayout = findViewById(R.id.extreme_selection);
        extremeHelpText = findViewById(R.id.extreme_battery_care_help_text);
        // A space separates the existing help text from the link text appended after it.
        batterySaverHelpText.append(" ");
        extremeHelpText.append(" ");

        SpannableString mSpannableString = new SpannableString(getString(R.string.level_battery_care_help_text_link));
        UnderlineSpan mUnderlineSpan = new UnderlineSpan();
        final Intent helpIntent = BatteryUtils.parseIntentOrFallback(this, getString(R.string.learn_more_uri));
        SmartLog.debug(TAG, "helpIntent = " + helpIntent);
        // The learn-more string becomes a clickable LearnMoreSpan and is underlined across its
        // whole length. LinkMovementMethod is what lets the TextView pass clicks to the span.
        mSpannableString.setSpan(new LearnMoreSpan(this, helpIntent), 0, mSpannableString.length(), 33);
        mSpannableString.setSpan(mUnderlineSpan, 0, mSpannableString.length(), 18);
        batterySaverHelpText.append(mSpannableString);
        batterySaverHelpText.setMovementMethod(LinkMovementMethod.getInstance());
        // The saver help text gets the link even when parseIntentOrFallback returned null, but the
        // extreme help text gets it only when the intent is non-null.
        if (helpIntent != null) {
            extremeHelpText.append(mSpannableString);
            extremeHelpText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            SmartLog.warn(TAG, "helpIntent is null");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters only when onResume registered the receiver, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(powerReceiver);
            receiverRegistered = false;
        }
        // Drops the pending saver runnables so that neither runs after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(disableSaverRunnable);
            handler.removeCallbacks(enableSaverRunnable);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The switch state and the charging-based enabling are applied first, and
        // updateViewsEnabled runs last, so a restriction can override them.
        syncPowerSaveSwitch();
        boolean isCharging = BatteryUtils.isPluggedIn(this);
        SmartLog.debug(TAG, "isCharging = " + isCharging);
        setBatterySaverEnabled(!isCharging);
        // init runs before the static extreme-level read. The radios are then set from the stored
        // value without writing the setting back.
        prefs = PreferenceUtils.init(this);
        boolean isExtreme = PreferenceUtils.isExtremeBatterySaverEnabled();
        SmartLog.debug(TAG, "extremeBatterySaverMode = " + isExtreme);
        normalModeRadio.setChecked(!isExtreme);
        extremeModeRadio.setChecked(isExtreme);

        // The receiver stays registered across pause and resume until onDestroy. It listens for
        // power-save changes and for charger connect and disconnect broadcasts.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            // 2 = Context.RECEIVER_EXPORTED
            registerReceiver(this.powerReceiver, intentFilter, 2);
            receiverRegistered = true;
        }

        // Only user 0 can get a fully enabled screen. User 0 with the setting at 1 calls
        // updateViewsEnabled(true, false), which disables everything including the switch. User 0
        // with 0 enables the sections. Any other user gets (false, false): the sections are
        // dimmed, but the saver switch keeps its charging-based state.
        boolean myUserOwner = UserHandle.myUserId() == 0;
        Application application = getApplication();
        Objects.requireNonNull(application);
        int disallow_battery_saver_motorola = MotorolaSettings.Secure.getInt(application.getContentResolver(), "disallow_battery_saver_motorola", 0);
        SmartLog.debug(TAG, "disallow_battery_saver_motorola value = " + disallow_battery_saver_motorola);
        disallowedByDevice = disallow_battery_saver_motorola == 1;
        if (myUserOwner) {
            if (disallowedByDevice) {
                updateViewsEnabled(true, false);
            } else {
                updateViewsEnabled(false, true);
            }
        } else {
            updateViewsEnabled(false, false);
        }

    }


    /**
     * Built at field initialisation with a reference to this activity; it is registered in
     * onResume and unregistered in onDestroy.
     */
    public final PowerStateReceiver powerReceiver = new PowerStateReceiver(this);

}

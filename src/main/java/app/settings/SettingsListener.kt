package app.settings

/** The screen and the option dialog an option row of BackgroundSettingAdapter acts on. */
class SettingsListener(val activity: Any, val dialog: Any)

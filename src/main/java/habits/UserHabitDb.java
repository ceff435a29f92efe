package habits;

import android.content.Context;

/**
 * Access to the user_habits table (screen-off and user-present minutes per session), which lives
 * in the MelriNiaDbHelper database.
 */
public final class UserHabitDb {
    private static UserHabitDb instance;
    public final Context context;

    private UserHabitDb(Context context) {
        this.context = context;
    }

    public static synchronized UserHabitDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserHabitDb(context.getApplicationContext());
        }
        return instance;
    }
}

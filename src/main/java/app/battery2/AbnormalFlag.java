package app.battery2;

/**
 * Abnormal type flags
 */
public enum AbnormalFlag {

    /**
     * Each flag holds its own single bit, so several flags can be combined into one int mask.
     */
    NONE(1 << 0),

    USELESS(1 << 1),

    RAPID(1 << 2),

    ALWAYS(1 << 3),

    FOREGROUND(1 << 4),
    ;

    AbnormalFlag(int bitValue) {
        this.bitValue = bitValue;
    }

    // flag bit value
    public final int bitValue;
}

package checkin;

/**
 * One name/value attribute of a check-in event.
 */
public final class CheckInEntry {
    public final String name;
    public final String value;

    public CheckInEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

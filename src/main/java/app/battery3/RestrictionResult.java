package app.battery3;

/**
 * What the controller did to one abnormal app: the usage flags seen and the action bits taken.
 */
public final class RestrictionResult {
    public int flags;
    public int action;
}

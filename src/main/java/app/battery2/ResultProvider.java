package app.battery2;

/**
 * Source of the detection result for one hour.
 */
public interface ResultProvider {
    /**
     * Gets the hourly result
     *
     * @return the result
     */
    HourlyResult getResult();

}

package rules;

/**
 * One rule of a remote-config condition: a system property (key) of a type (NUMBER, STRING,
 * BOOLEAN) compared by operator with value.
 */
public final class ConditionRule {
    public String type;
    public String key;
    public String operator;
    public String value;
}

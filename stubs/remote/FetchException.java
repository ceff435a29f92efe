// Stands in for Firebase Remote Config's FirebaseRemoteConfigException (code 2 invalid file, 3 not fetched).
package remote;

public final class FetchException extends Exception {
    public final int code;

    public FetchException(int code, String message) {
        super(message);
        this.code = code;
    }
}

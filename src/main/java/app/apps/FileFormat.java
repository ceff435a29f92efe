/*
 * Pairs each supported file format with its file extension, which toString returns.
 */
package app.apps;

public enum FileFormat {

    JSON(".json"), ZIP(".zip");

    public final String extension;

    private FileFormat(final String extension) {
        this.extension = extension;
    }

    @Override
    public final String toString() {
        return this.extension;
    }

}

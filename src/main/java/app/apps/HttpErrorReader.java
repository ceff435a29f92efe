/*
 * Wraps an HttpURLConnection to turn a failed response into a readable message built from the URL,
 * the status code and the error body; close disconnects the connection.
 */
package app.apps;

import diagnostics.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(final HttpURLConnection connection) {
        this.connection = connection;
    }

    // Returns null for a 2xx response, otherwise a description that includes the error body.
    public final String getErrorMessage() {
        try {
            // Integer division maps codes 200 to 299 to 2; if getResponseCode throws here, the
            // exception is dropped and the block below runs instead.
            if(this.connection.getResponseCode() / 100 == 2) {
                return null;
            }
        } catch (final IOException ignore) {
        }

        try {
            final StringBuilder builder = new StringBuilder();
            builder.append("Unable to fetch ")
                   .append(this.connection.getURL())
                   .append(". Failed with ")
                   .append(this.connection.getResponseCode())
                   .append('\n');

            // With no error stream the message stops after the status line, for example "Unable to
            // fetch <url>. Failed with 404" and a newline.
            final InputStream errorStream = this.connection.getErrorStream();
            if(errorStream == null) {
                return builder.toString();
            }
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(errorStream));
            final StringBuilder stringBuilder = new StringBuilder();
            try {
                String line;
                // readLine strips line endings, so each body line gets a newline back; decoding
                // uses the platform default charset.
                while((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }
            } finally {
                try {
                    reader.close();
                } catch (final Exception ignore) {
                }
            }
            builder.append(stringBuilder.toString());

            return builder.toString();
        } catch (final IOException e) {
            Logger.error("get error failed ", e);
            // On failure the exception message, which may be null, is returned in place of a
            // description.
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        this.connection.disconnect();
    }
}

/*
 * Unchecked exception that carries the HTTP status code of a download that did not return 200.
 */
package dk.velberel.bnet.utils;

public class DownloadTaskException extends RuntimeException {

    public final int statusCode;

    public DownloadTaskException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

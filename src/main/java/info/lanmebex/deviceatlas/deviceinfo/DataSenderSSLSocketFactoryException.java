package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Thrown when no TLS socket factory can be made for an HTTPS collector endpoint.
 */
public class DataSenderSSLSocketFactoryException extends Exception {
    public DataSenderSSLSocketFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}

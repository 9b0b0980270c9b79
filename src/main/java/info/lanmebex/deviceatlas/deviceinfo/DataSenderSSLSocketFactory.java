package info.lanmebex.deviceatlas.deviceinfo;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for HTTPS collector endpoints: a TLS context with the platform's default key and
 * trust managers (TLS 1.2 and later on current releases), made once.
 */
final class DataSenderSSLSocketFactory {
    private static SSLSocketFactory instance;

    private DataSenderSSLSocketFactory() {
    }

    static synchronized SSLSocketFactory getSocketFactoryInstance() throws DataSenderSSLSocketFactoryException {
        if (instance == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                instance = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new DataSenderSSLSocketFactoryException("No TLS socket factory: " + e.getMessage(), e);
            }
        }
        return instance;
    }
}

/*
 * WebView client whose mode decides whether page loads are logged: mode 0 writes each start and
 * finish URL to the log, and any other mode only runs the default handling.
 */
package app.dorrato.support;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LoggingWebViewClient extends WebViewClient {

    public LoggingWebViewClient(int m) {
        mode = m;
    }
    public final int mode;
@Override
public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Super is called in every mode, so logging is only ever added to the default
                // behaviour.
                switch(mode) {
                        case 0:
                        super.onPageStarted(view, url, favicon);
                        Log.i("WebViewStart", url);
                        break;
                        default:
                        super.onPageStarted(view, url, favicon);
                        }
                }

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches load the URL into the same WebView and return true, so every link
                // opens inside this view instead of being handed to another app.
                switch(mode) {
                        case 0:
                        view.loadUrl( url );
                        break;
                        default:
                        view.loadUrl( url );
                        break;
                        }
                return true;
                }

@Override
public void onPageFinished(WebView view, String url) {
                switch(mode) {
                        case 0:
                        super.onPageFinished(view, url);
                        Log.i("WebViewFinish", url);
                        break;
                        default:
                        super.onPageFinished(view, url);
                        break;
                        }
                }
}

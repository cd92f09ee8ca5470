package ui.webview.serialLoaders;

/**
 * Loader handed to CustomWebViewClient.setLoader. Only its type is used so far.
 */
public class ConsecutiveUrlLoader {
}

/*
 * Reports connectivity changes to a listener and offers a static connectivity check. Every
 * constructor puts an application-context ConnectivityManager into a static field shared by all
 * instances, so isConnected works only after a receiver has been constructed.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ui.GameWrapperApplication;

import util.Utils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private ConnectivityReceiverListener connectivityReceiverListener;
    private static ConnectivityManager connectivityManager;


    /**
     * Supplies a listener that ignores every change; it still sets up the shared manager.
     */
    public NetworkChangeReceiver() {
        this(new ConnectivityReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {

            }
        });
    }

    public NetworkChangeReceiver(ConnectivityReceiverListener connectivityReceiverListener) {
        Utils.checkNotNull(connectivityReceiverListener);
        this.connectivityReceiverListener = connectivityReceiverListener;
        connectivityManager = (ConnectivityManager) GameWrapperApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected, and a network that is still connecting counts
        // as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
    }

    public static boolean isConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

}

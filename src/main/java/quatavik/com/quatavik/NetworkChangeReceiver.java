/*
 * Reacts to connectivity change broadcasts. When Utils says a sync is due, it starts the sync with
 * a pending result so the work can outlive onReceive.
 */
package quatavik.com.quatavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "Start onReceive");

        String action = intent.getAction();

        Log.d(TAG, action);

        // Only the connectivity change action is handled. Any other action falls through and does
        // nothing.
        switch (action) {
            case "android.net.conn.CONNECTIVITY_CHANGE":

                // Check if is time to sync
                if (Utils.isTimeToSync(context)) {

                    Log.d(TAG, "isTimeToSync ok");

                    // Get pending result
                    final PendingResult pendingResult = goAsync();

                    // Sync data
                    Utils.syncData(context, pendingResult);
                }
                break;
        }
    }

}

/*
 * Broadcast receiver whose onReceive does nothing with the broadcasts it gets.
 */
package remove.panchdev.duplicate.finder.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckScanReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}

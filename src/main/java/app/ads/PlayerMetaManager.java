/*
 * Sends the player id to the Seldara SDK as a one-entry metadata map under the key "playerid", and
 * opens its offer wall on request.
 */
package app.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import com.seldara.android.PlayerMetaData;
import com.seldara.android.Seldara;

//Advertising agent
public class PlayerMetaManager {

    public static PlayerMetaManager instance;


    public void setPlayerId(String userId) {

        try {

            Map<String, String> metaData = new HashMap<>();

            // Both checks throw into the catch below, so an invalid id is dropped with no message.
            // For example, a 65,536-character id sends nothing.
            if (userId == null) {
                throw new IllegalArgumentException("Player ID can not be null");
            }
            if (userId.length() > 65535) {
                throw new IllegalArgumentException("Player ID can not be more than 65535 characters");
            }
            metaData.put("playerid", userId);
            Seldara.get().setPlayerMetaData(new PlayerMetaData(metaData, null));

        } catch (Exception e) {
        }

    }

    public void showOfferWall(Activity activity) {
        // Unlike setPlayerId, this call catches no exceptions.
        Seldara.get().showOfferWall(activity);
    }


}

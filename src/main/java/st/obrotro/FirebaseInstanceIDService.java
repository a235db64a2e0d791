/*
 * Whenever the Firebase instance token is refreshed, subscribes the device to the "rignsignals"
 * messaging topic without reading the new token.
 */
package st.obrotro;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().subscribeToTopic("rignsignals");

    }
}

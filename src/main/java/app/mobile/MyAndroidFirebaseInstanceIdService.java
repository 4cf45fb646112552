/*
 * Subclass of FirebaseMessagingService that overrides nothing, so all of its behaviour is the
 * library default.
 */
package app.mobile;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyAndroidFirebaseInstanceIdService extends FirebaseMessagingService {
}

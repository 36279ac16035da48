package com.jaldeza.prestashopgenericapp.classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldeza.prestashopgenericapp.CategoryProductsActivity;
import com.jaldeza.prestashopgenericapp.MainActivity;
import com.jaldeza.prestashopgenericapp.ProductActivity;

import java.util.Map;

/**
 * Push messaging of the app (registered in the manifest for com.google.firebase.MESSAGING_EVENT).
 * A new token is stored, announced with the "registrationComplete" broadcast (the home screen's
 * receiver subscribes it to the ANDROID_USERS topic) and mapped to the current cart on the server
 * (appFCMregister). A message is shown as a notification that opens the product or category it
 * names, flagged as coming from a push so that Back there leads to the home screen.
 * Data keys of a message: "click_target" ("product" or "category", anything else opens the home
 * screen), "target_id" (product or category id), "title" and "message" (used when the message has
 * no notification part).
 */
public class PushMessagingService extends FirebaseMessagingService {

    public static final String channelId = "store_notifications";
    public static final String pushNotificationValue = "Push_Notification";

    @Override
    public void onNewToken(String token) {
        Context context = getApplicationContext();
        AppPreferences.setFcmId(context, token);
        // The server knows only the previous token, so the new one is registered with the cart.
        AppPreferences.setFcmLoggedOnServer(context, false);

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
        CommonMethods.registerFcmToken(null, context, AppPreferences.getCartSessionData(context));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }
        showNotification(title, message, data.get("click_target"), data.get("target_id"));
    }

    /**
     * The intent a notification opens: the product or the category page with the push flag, or
     * the home screen for any other target.
     */
    public static Intent buildTargetIntent(Context context, String clickTarget, String targetId) {
        Intent intent;
        Bundle bundle = new Bundle();
        if ("product".equalsIgnoreCase(clickTarget)) {
            intent = new Intent(context, ProductActivity.class);
            bundle.putString(AppConstants.keyProductId, targetId);
            bundle.putString(AppConstants.keyPushNotification, pushNotificationValue);
        } else if ("category".equalsIgnoreCase(clickTarget)) {
            intent = new Intent(context, CategoryProductsActivity.class);
            bundle.putString(AppConstants.keyCategoryId, targetId);
            bundle.putString(AppConstants.keyPushNotification, pushNotificationValue);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void showNotification(String title, String message, String clickTarget, String targetId) {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                buildTargetIntent(context, clickTarget, targetId), flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }
}

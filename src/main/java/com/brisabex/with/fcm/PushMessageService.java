package com.brisabex.with.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;

import java.util.Map;



public class PushMessageService extends FirebaseMessagingService {

    final static String FromToken = "YOUR_SENDER_ID";

    @Override
    public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // 메세지 수신
        if (FromToken.equals(remoteMessage.getFrom())) {
            Map<String, String> arrayMap = remoteMessage.getData();
            if (!arrayMap.isEmpty()) {
                if (arrayMap.containsKey("action")) {
                    int id;
                    String action = arrayMap.get("action");

                    switch (action) {
                        case "view.article":
                            id = 1;
                            break;
                        case "view.farm":
                        case "view.message":
                            id = 2;
                            break;
                        case "view.calendar":
                            id = 3;
                            break;
                        default:
                            arrayMap.clear();
                            return;
                    }

                    switch (id) {
                        case 1:
                            Intent intent = new Intent("view.article");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                            NhWithApp.instance.putIntSetting(NhWithApp.instance.getIntSetting("article_new_count") + 1, "article_new_count");

                            break;
                        case 2:
                            Intent intent2 = new Intent("view.message");
                            intent2.setPackage(getPackageName());
                            sendBroadcast(intent2);

                            NhWithApp.instance.putIntSetting(NhWithApp.instance.getIntSetting("message_new_count") + 1, "message_new_count");

                            break;
                        case 3:
                            Intent intent3 = new Intent("view.calendar");
                            intent3.setPackage(getPackageName());
                            sendBroadcast(intent3);

                            NhWithApp.instance.putIntSetting(NhWithApp.instance.getIntSetting("schedule_new_count") + 1, "schedule_new_count");

                            break;
                    }

                    if (!action.equals("view.farm")) {
                        if (!action.equals("view.article")) {

                            try {
                                showMessageNotification(action, id, arrayMap.get("body"), arrayMap.get("title"));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        } else {

                            try {
                                showArticleNotification(id, action, arrayMap.get("body"), arrayMap.get("title"), arrayMap.get("boardType"),
                                        arrayMap.get("groupId"), arrayMap.get("articleId"), arrayMap.get("directUrl"));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        }

                    } else {

                        try {
                            showFarmNotification(id, action, arrayMap.get("body"), arrayMap.get("title"), arrayMap.get("url"));
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }

                    if (!NhWithApp.hasStartedActivities()) {
                        if (NhWithApp.badgeCount == 0) {
                            NhWithApp app = NhWithApp.instance;
                            if (app != null) {
                                NhWithApp.badgeCount = app.getIntSetting("badge_count");
                            }
                        }

                        NhWithApp.updateBadgeCount(PushMessageService.this, ++NhWithApp.badgeCount);

                    }
                }

                arrayMap.clear();
            }
        }
    }

    public final void showFarmNotification(int i, String str, String str2, String str3, final String str4) {
        int i2;
        // 팜 푸시
        Uri defaultUri;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            String str5 = "";
            if (str3 == null) {
                str3 = str5;
            }
            if (str2 != null) {
                str5 = str2;
            }
            Intent intent = new Intent(this, NhWithActivity.class);
            intent.addFlags(67108864 | 536870912);
            intent.putExtra("action", str);
            intent.putExtra("url", str4);
            intent.setAction(Long.toString(System.currentTimeMillis()));

            PendingIntent activity = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultUri2 = RingtoneManager.getDefaultUri(2);
            int i3 = Build.VERSION.SDK_INT;
            NotificationCompat.Builder builder;
            if (i3 < 26) {
                if (i3 < 23) {
                    builder = new NotificationCompat.Builder(this);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentTitle(str3);
                    builder.setContentText(str5);
                    builder.setAutoCancel(true);
                    defaultUri = defaultUri2;
                    builder.setSound(defaultUri);
                    builder.setContentIntent(activity);
                } else {
                    builder = new NotificationCompat.Builder(this);
                    builder.setColor(ContextCompat.getColor(this, R.color.status_bar_color));
                    builder.setSmallIcon(R.mipmap.ic_push);
                    builder.setLargeIcon(NhWithApp.launcherIcon);
                    builder.setContentTitle(str3);
                    builder.setContentText(str5);
                    builder.setAutoCancel(true);
                    builder.setSound(defaultUri2);
                    builder.setContentIntent(activity);
                }
            } else {
                switch (str) {
                    case "view.farm":
                    case "view.message":
                        i2 = 1;
                        break;
                    case "view.calendar":
                        i2 = 2;
                        break;
                    default:
                        i2 = -1;
                        break;
                }
                NotificationChannel notificationChannel = null;
                switch (i2) {
                    case 1:
                        notificationChannel = new NotificationChannel(getString(R.string.default_push_channel_id), "메시지 알림", NotificationManager.IMPORTANCE_HIGH);
                        break;
                    case 2:
                        notificationChannel = new NotificationChannel(getString(R.string.default_push_channel_id), "일정 알림", NotificationManager.IMPORTANCE_HIGH);
                        break;
                }

                if (notificationChannel == null) {
                    return;
                }

                notificationManager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(this, notificationChannel.getId());
                builder.setColor(ContextCompat.getColor(this, R.color.status_bar_color));
                builder.setSmallIcon(R.mipmap.ic_push);
                builder.setLargeIcon(NhWithApp.launcherIcon);
                builder.setContentTitle(str3);
                builder.setContentText(str5);
                builder.setAutoCancel(true);
                builder.setSound(defaultUri2);
                builder.setContentIntent(activity);
                builder.setChannelId(getString(R.string.default_push_channel_id));
            }

            notificationManager.notify(i, builder.build());
        }
    }

    public final void showArticleNotification(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7) {
        // 아티클 푸시
        Uri defaultUri;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (str3 == null) {
            str3 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        Intent intent = new Intent(this, NhWithActivity.class);
        intent.addFlags(67108864 | 536870912);
        intent.putExtra("action", str);
        intent.putExtra("boardType", str4);
        intent.putExtra("groupId", str5);
        intent.putExtra("articleId", str6);
        if (str7 != null) {
            intent.putExtra("directUrl", str7);
        }
        intent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultUri2 = RingtoneManager.getDefaultUri(2);
        int i2 = Build.VERSION.SDK_INT;
        NotificationCompat.Builder builder;
        if (i2 < 26) {
            if (i2 < 23) {
                builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(str3);
                builder.setContentText(str2);
                builder.setAutoCancel(true);
                defaultUri = defaultUri2;
                builder.setSound(defaultUri);
                builder.setContentIntent(activity);
            } else {
                builder = new NotificationCompat.Builder(this);
                builder.setColor(ContextCompat.getColor(this, R.color.status_bar_color));
                builder.setSmallIcon(R.mipmap.ic_push);
                builder.setLargeIcon(NhWithApp.launcherIcon);
                builder.setContentTitle(str3);
                builder.setContentText(str2);
                builder.setAutoCancel(true);
                builder.setSound(defaultUri2);
                builder.setContentIntent(activity);
            }
        } else {
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_push_channel_id), "게시글 알림", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, channel.getId());
            builder.setColor(ContextCompat.getColor(this, R.color.status_bar_color));
            builder.setSmallIcon(R.mipmap.ic_push);
            builder.setLargeIcon(NhWithApp.launcherIcon);
            builder.setContentTitle(str3);
            builder.setContentText(str2);
            builder.setAutoCancel(true);
            builder.setSound(defaultUri2);
            builder.setContentIntent(activity);
            builder.setChannelId(getString(R.string.default_push_channel_id));
        }

        notificationManager.notify(i, builder.build());
    }

    public final void showMessageNotification(String str, int i, String str2, String str3) {
        // 메세지, 일정 푸시
        Uri defaultUri;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (str3 == null) {
                str3 = "";
            }
            if (str2 == null) {
                str2 = "";
            }
            Intent intent = new Intent(this, NhWithActivity.class);
            intent.addFlags(67108864 | 536870912);
            intent.putExtra("action", str);
            intent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent activity = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultUri2 = RingtoneManager.getDefaultUri(2);
            int i2 = Build.VERSION.SDK_INT;
            NotificationCompat.Builder builder;
            if (i2 < 26) {
                if (i2 < 23) {
                    builder = new NotificationCompat.Builder(this);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentTitle(str3);
                    builder.setContentText(str2);
                    builder.setAutoCancel(true);
                    defaultUri = defaultUri2;
                    builder.setSound(defaultUri);
                    builder.setContentIntent(activity);
                } else {
                    builder = new NotificationCompat.Builder(this);
                    builder.setColor(ContextCompat.getColor(this, R.color.status_bar_color));
                    builder.setSmallIcon(R.mipmap.ic_push);
                    builder.setLargeIcon(NhWithApp.launcherIcon);
                    builder.setContentTitle(str3);
                    builder.setContentText(str2);
                    builder.setAutoCancel(true);
                    builder.setSound(defaultUri2);
                    builder.setContentIntent(activity);
                }
            } else {
                NotificationChannel notificationChannel;
                if (str.equals("view.message")) {
                    notificationChannel = new NotificationChannel(getString(R.string.default_push_channel_id), "메시지 알림", NotificationManager.IMPORTANCE_HIGH);
                } else if (str.equals("view.calendar")) {
                    notificationChannel = new NotificationChannel(getString(R.string.default_push_channel_id), "일정 알림", NotificationManager.IMPORTANCE_HIGH);
                } else {
                    return;
                }

                notificationManager.createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(this, notificationChannel.getId());
                builder.setColor(ContextCompat.getColor(this, R.color.status_bar_color));
                builder.setSmallIcon(R.mipmap.ic_push);
                builder.setLargeIcon(NhWithApp.launcherIcon);
                builder.setContentTitle(str3);
                builder.setContentText(str2);
                builder.setAutoCancel(true);
                builder.setSound(defaultUri2);
                builder.setContentIntent(activity);
                builder.setChannelId(getString(R.string.default_push_channel_id));
            }
            notificationManager.notify(i, builder.build());
        }
    }

    public final void registerToken(@NonNull String token) {
        NhWithApp.instance.putStringSetting("pushToken", token);
        NhWithApp.instance.putBooleanSetting("token_change", true);

        Intent intent = new Intent("RegistrationSuccess");
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public final void onNewToken(@NonNull String s) {
        // 토큰 변경
        if (!s.isEmpty()) {

            String token = NhWithApp.instance.getStringSetting("pushToken");

            if (token.isEmpty()) {
                registerToken(s);
            } else if (!token.equals(s)) {
                registerToken(s);
            }
        }
    }
}

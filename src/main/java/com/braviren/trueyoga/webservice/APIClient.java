/*
 * Sends the app's push-notification requests to a fixed host and posts the resulting
 * notifications. InvoiceAPIClient posts JSON on a background thread, reads a token from the
 * ResponseDTO result and passes it to RegisterData. RegisterData URL-encodes the token, saves it
 * in the "token" preferences and posts a device registration, and success starts
 * NotificationService. getMessage fetches pending pushes with that saved token, and
 * messageFromJson shows the last one as a notification. The response and encodeToken fields are
 * shared between these calls, and unregister is the only request that runs on the caller's thread.
 */
package com.braviren.trueyoga.webservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.receiver.NotificationReceiver;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.dto.MessageDTO;
import com.braviren.trueyoga.webservice.dto.RegisterRequestDTO;
import com.braviren.trueyoga.webservice.dto.ResponseDTO;
import com.braviren.trueyoga.webservice.dto.login.MessageResponseDTO;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.UUID;

public class APIClient {

    public static final String Host = "https://app.fitness-studio.example";


    /**
     * Body last stored by InvoiceAPIClient's worker thread through setResponse.
     */
    private String response = "";
    /**
     * URL-encoded token used in request query strings; it stays "" until RegisterData or loadToken
     * sets it.
     */
    private String encodeToken = "";
    private MessageDTO messageDTO = new MessageDTO();

    public String InvoiceAPIClient(final Context context, final String url, final String json){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDownloader downloader = new HttpDownloader();
                    ResponseDTO res = new ResponseDTO();
                    Gson gson = new Gson();
                    setResponse(downloader.DownloadString(url, json, HttpDownloader.RequestMethodType.POST,
                            "application/json"));
                    res = gson.fromJson(response,ResponseDTO.class);

                    // Registration goes ahead only when the response has a result. It runs on this
                    // worker thread and starts a second thread for its own POST.
                    if(res.getResult() != null){
                        RegisterData(context, res.getResult().getToken());
                        Log.d(response, "res InvoiceAPIClient response");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // The thread has only been started, so this returns whatever response held at this moment,
        // initially ""; the worker stores the new body later.
        return getResponse();
    }

    public String Uuid(){
        UUID guid = UUID.randomUUID();
        String s = guid.toString();
        return  s;
    }

    private final String TEST_NOTIFY_ID = "1";
    private AlarmManager alarmManager;
    /**
     * Every notification is posted with this id, so a new one replaces the one shown before.
     */
    private int testNotifyId = 1;


    public void RegisterData(final Context context, String token) throws UnsupportedEncodingException {
        RegisterRequestDTO registerRequestDTO = new RegisterRequestDTO();
        Gson gson = new Gson();
        // The request body carries a new random UUID on each call, while the server token travels
        // in the t query parameter.
        registerRequestDTO.setToken(Uuid());
        registerRequestDTO.setType("android");
        // Encoding keeps reserved characters intact in the query string, e.g. "a+b/c" becomes
        // "a%2Bb%2Fc".
        String encodeStr = URLEncoder.encode(token,"UTF-8");
        setEncodeToken(encodeStr);
        if(getEncodeToken()!=null){
            saveToken(context);
        }

        final String url = Host + "/api/device/register" + "?t=" + getEncodeToken();
        RegisterDevice(context, url, gson.toJson(registerRequestDTO));
        Log.d("res","註冊 RegisterData:url"+Host + "/api/device/register");
    }

    private void  RegisterDevice(final Context context, final String url, final String json){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDownloader downloader = new HttpDownloader();
                    String res1 = downloader.DownloadString(url, json, HttpDownloader.RequestMethodType.POST,
                            "application/json");

                    Log.d("res","註冊"+res1);
                    // The notification service starts only after the POST returns without an
                    // exception.
                    Intent intent = new Intent(context, NotificationService.class);
                    context.startService(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void alarm(final Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 10); // 10秒後

        Intent intent = new Intent();
        intent.setClass(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 精確的計時器, 在 API Level 19 以上才有提供
            alarmService.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
        else {
            alarmService.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    public void getMessage(final Context context, final String token){

        // An empty token, such as the one removeToken leaves behind, stops the poll before any
        // request is made.
        if(token.equals("")){
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDownloader downloader = new HttpDownloader();
                    // The token is appended without encoding here; the value saveToken stores is
                    // already the URL-encoded form.
                    String url = Host + "/api/android/push" + "?t=" + token;
                    Log.d("getMessage","url"+Host + "/api/android/push");
                    String res = downloader.DownloadString(url);
                    messageFromJson(context,res);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void messageFromJson(final Context context, String json){
        Gson gson = new Gson();
        MessageResponseDTO dto = gson.fromJson(json, MessageResponseDTO.class);
        if(dto != null){
            // An empty result array shows no notification.
            if(dto.getResult().length != 0){
                notification(context, dto);
            }
        }
    }


    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
        Log.d("response","response:"+response);

    }

    public String getEncodeToken() {
        return encodeToken;
    }

    public void setEncodeToken(String encodeToken) {
        this.encodeToken = encodeToken;
    }

    /**
     * A token already held in memory is kept, because the stored one fills encodeToken only while
     * it is empty; the stored value is returned either way.
     */
    public String loadToken(Context context){
        SharedPreferences settings = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String result = settings.getString("token", "");
        Log.d("res","loadToken token");
        if(getEncodeToken().equals("")){
            setEncodeToken(result);
        }
        return result;

    }

    public void saveToken(Context context){
        SharedPreferences settings = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        settings.edit().putString("token", getEncodeToken()).commit();

    }
    /**
     * Writes "" rather than removing the key, so loadToken later returns "" and getMessage skips
     * its request.
     */
    public void removeToken(Context context){
        SharedPreferences settings = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        settings.edit().putString("token", "").commit();

    }

    /**
     * Runs the POST synchronously on the calling thread, and a null or empty token sends nothing.
     */
    public void  unregister(final String token) throws Exception {
        if(token != null){
            if(!token.equals("")) {
                HttpDownloader downloader = new HttpDownloader();
                String url = Host + "/api/device/unregister" + "?t=" + token;
                String res = downloader.DownloadString(url, null, HttpDownloader.RequestMethodType.POST,
                        "application/json");
                Log.d("res", "反註冊"+res);
            }
        }
    }

    private void notification(final Context context, MessageResponseDTO messageDTO) {
        // Only the last entry becomes the title, e.g. three results give index 2.
        int array = messageDTO.getResult().length;
        array -= 1;
        Log.d("res","notification messageDTO"+messageDTO.getResult()[array]);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 產生一個通知
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(messageDTO.getResult()[array])
                .setContentText(context.getString(R.string.lbl_notification_detailed));

        // From API 26 a notification needs a channel, and it is created before notify so that
        // channel "1" exists when the notification is posted.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "1";// The id of the channel.
            CharSequence name = "推播通知設定";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            builder
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.drawable.ty_small_n_icon);

            mNotificationManager.createNotificationChannel(mChannel);
            Log.d("res","API26以上 通知");
        } else {
            // Older versions have no channels, so sound, vibration and lights come from the
            // builder's defaults.
            builder
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ty_small_n_icon);
            Log.d("res","API26以下 通知");
        }

        Intent i = new Intent(context, NotificationReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent to
        // NotificationReceiver for every notification.
        PendingIntent pen =
                PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pen);

        mNotificationManager.notify(testNotifyId, builder.build());
    }

}

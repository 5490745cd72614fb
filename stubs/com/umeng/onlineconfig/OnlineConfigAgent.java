// Stand-in for Umeng's com.umeng.onlineconfig.OnlineConfigAgent (the Umeng SDK and its server can't be had
// here). The parameters come from the local JSON file that the system property "onlineconfig.file" names
// (none named: no parameters). Like a fetch from a server, an update starts after the caller's current work
// and runs off the main thread: it keeps the parameters on the device and hands them, or null when there are
// none, to the listener.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;

public class OnlineConfigAgent {
    public static final String FILE_PROPERTY = "onlineconfig.file";

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    private volatile UmengOnlineConfigureListener listener;

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /**
     * Empty in this stub, so no debug logging is switched on, unlike the Umeng SDK, where this
     * call turns on its log output.
     */
    public void setDebugMode(boolean debug) {
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public String getConfigParams(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void updateOnlineConfig(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject params = fetch(context);
                        if (listener != null) {
                            listener.onDataReceived(params);
                        }
                    }
                }).start();
            }
        });
    }

    private static JSONObject fetch(Context context) {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.equals("")) {
            return null;
        }
        try {
            Scanner scanner = new Scanner(new File(path), "UTF-8");
            JSONObject params = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            SharedPreferences.Editor editor = prefs(context).edit().clear();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Parameters are strings; a nested object or a number is kept as its text
                editor.putString(key, params.getString(key));
            }
            editor.commit();
            return params.length() > 0 ? params : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("onlineconfig", Context.MODE_PRIVATE);
    }
}

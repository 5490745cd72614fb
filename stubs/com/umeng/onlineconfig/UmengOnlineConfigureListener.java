// Stand-in for Umeng's com.umeng.onlineconfig.UmengOnlineConfigureListener (the Umeng SDK can't be had here).
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}

/*
 * Holds one shared JSON array of level ranges, set through setJsonArray, and turns a level into a
 * delay in milliseconds from the first range containing it, or ten minutes when none does.
 */
package com.lanvadex.msdk.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanOffDetection {
    //单例实例
    private static BanOffDetection instance;
    //全局参数
    private JSONArray jsonArray;

    private BanOffDetection() {}

    //获取单例对象
    public synchronized static BanOffDetection getInstance() {
        if (instance == null) {
            instance = new BanOffDetection();
        }
        return instance;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    //遍历JSON数组，找到level所在区间对应的time（分钟），并转换为毫秒
    public long getDelayMillis(int level) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int levelStart = obj.optInt("level_start");
                int levelEnd = obj.optInt("level_end");
                // Ranges are half-open and the first match wins: with level_start 1, level_end 10
                // and time 3, level 9 gets 3*60*1000 = 180000 ms, while level 10 matches nothing
                // there.
                if (level >= levelStart && level < levelEnd) {
                    return obj.optInt("time") * 60 * 1000L;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 默认10分钟
        return 10 * 60 * 1000;
    }
}

/*
 * Tracks which configured level entries may still show an ad, and keeps that state in
 * SharedPreferences named after the class so it lasts across restarts. The constructor loads the
 * cached state, then applies the JSON config, and then checks for expiry. The config replaces the
 * cached list and timing only when its lastTime differs from the cached one. The first
 * removeShowAt starts a timer, and once duration has passed refreshIfExpired refills the show list
 * from the level list.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdShowRecord {
    private Context context = null;
    private String lastTime = null;
    /**
     * -1 means the timer has not started, which blocks refreshIfExpired.
     */
    private long startTime = -1; // 计数开始时间
    /**
     * -1 means no reset interval is configured, so the show list is never refilled.
     */
    private int duration = -1; // 重制间隔时间
    private ArrayList<String> showList = null; // 剩余可显示的列表
    /**
     * Filled only from the config's "level" array and never stored, so after a restart hasShowList
     * stays false until a config with that key is loaded.
     */
    private ArrayList<String> levelList = null;
	
	public AdShowRecord(Context context, JSONObject jsonObj) {
		this.context = context;

        // loading cached config data
        this.loadFromLocation();

        // 读取配置数据
        this.loadFromJson(jsonObj);

        // check if refresh
        this.refreshIfExpired();
	}
	
	private void loadFromLocation() {
        SharedPreferences prefs = this.context.getSharedPreferences(this.getClass().getName(),Context.MODE_PRIVATE);

        // lastTime
        String updateTime = prefs.getString("lastTime", null);
        if (null != updateTime && updateTime.length() > 0) {
            this.lastTime = updateTime;
            TGSDKUtil.debug("loadFromLocation updateTime = " + this.lastTime);
        }

        // startTime
        this.startTime = prefs.getLong("start_time", -1);
        TGSDKUtil.debug("loadFromLocation startTime = " + String.valueOf(this.startTime));

        // resetTime
        this.duration = prefs.getInt("duration", -1);
        TGSDKUtil.debug("loadFromLocation resetTime = " + String.valueOf(this.duration));

        // showList
        String list = prefs.getString("show_list",null);
        if (null != list && list.length() > 0) {
            TGSDKUtil.debug("loadFromLocation showList = " + list);

            if (null == this.showList)
                this.showList = new ArrayList<String>();

            // Entries are joined with commas in saveToLocation, so an entry that contains a comma
            // comes back as two entries.
            String[] data = list.split(",");
            for (int i=0; i<data.length; i++) {
                this.showList.add(data[i]);

                TGSDKUtil.debug("loadFromLocation showList[" + String.valueOf(i) + "] = " + data[i]);
            }
        }

    }
	
	private void saveToLocation() {
        SharedPreferences prefs = this.context.getSharedPreferences(this.getClass().getName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // lastTime
        if (null != this.lastTime && this.lastTime.length() > 0) {
            editor.putString("lastTime", this.lastTime);
            TGSDKUtil.debug("saveToLocation updateTime = " + this.lastTime);
        }

        // startTime
        editor.putLong("start_time", this.startTime);
        TGSDKUtil.debug("saveToLocation startTime = " + String.valueOf(this.startTime));

        // duration
        editor.putInt("duration", this.duration);
        TGSDKUtil.debug("saveToLocation resetTime = " + String.valueOf(this.duration));

        // showList
        if (null != this.showList && this.showList.size() > 0) {
            String data = null;
            if (1 == this.showList.size()) {
                data = this.showList.get(0);
                editor.putString("show_list",data);
                TGSDKUtil.debug("saveToLocation showList = " + data);
            }
            else {
                // Builds "a,b,c" from [a, b, c]; the single-entry branch above stores the same
                // string the loop would produce.
                StringBuffer buffer = new StringBuffer();
                buffer.append(this.showList.get(0));
                for (int i=1; i<this.showList.size(); i++) {
                    buffer.append(",");
                    buffer.append(this.showList.get(i));
                }
                data = buffer.toString();
                editor.putString("show_list",data);
                TGSDKUtil.debug("saveToLocation showList = " + data);
            }
        } else {
            editor.remove("show_list");
        }

        // commit writes synchronously, so the state is on disk before the method returns.
        editor.commit();
	}
	
	private void loadFromJson(JSONObject jsonObj) {
        if (null == jsonObj)
            return;

        try {
            // level
            JSONArray levels = null;
            if (jsonObj.has("level")) {
                // 配置文件预设的关卡列表
                this.levelList = new ArrayList<String>();

                levels = jsonObj.getJSONArray("level");
                for (int i=0; i<levels.length(); i++) {
                    this.levelList.add(levels.getString(i));
                }
            }

            // lastTime
            String updateTime = jsonObj.getString("lastTime");
            // A missing lastTime throws here, which ends the method after levelList is already
            // filled. A changed lastTime resets the timer and duration and reloads showList. An
            // unchanged one keeps the cached progress even if the config's level array changed.
            if (null == this.lastTime || !this.lastTime.equalsIgnoreCase(updateTime)) {
                this.lastTime = updateTime;

                this.startTime = -1;
                this.duration = -1;

                // resetTime
                if (jsonObj.has("duration"))
                    this.duration = Integer.parseInt(String.valueOf(jsonObj.get("duration")));

                // Without a "level" key, showList keeps its cached value.
                if (null != levels) {
                    this.showList = new ArrayList<String>();
                    for (int i=0; i<levels.length(); i++) {
                        this.showList.add(levels.getString(i));
                    }
                }

                // 缓存数据
                this.saveToLocation();
            }
        }
        catch (JSONException e) {
            TGSDKUtil.debug("TGSDKADRecoard loadFromJSON Error : " + e.getLocalizedMessage());
            return;
        }
    }
	
	public final boolean hasShowList() {
        // Both lists must be present and levelList non-empty, so cached entries on their own,
        // without a loaded level list, report nothing to show.
        if (null != this.showList && null != this.levelList && 0 != this.levelList.size()) {
            if (this.showList.size() > 0)
                return true;
        }
        return false;
    }
	
	public final void refreshIfExpired() {
        // This runs only after the timer has started and when a duration exists; with startTime
        // 1000, duration 600 and now 1700, 700 >= 600 triggers a refill.
        if (0L <= this.startTime && 0 <= this.duration) {
            // 超过重制间隔后，按关卡列表重置显示列表
            long time = TGSDKUtil.getNowTimestamp();
            if (time - this.startTime >= this.duration) {
                TGSDKUtil.debug("Refresh because " + String.valueOf(time) + " - " + String.valueOf(this.startTime) + " = " + String.valueOf(time - this.startTime) + " >= " + String.valueOf(this.duration));

                // Clearing startTime stops further refreshes until removeShowAt starts the timer
                // again.
                this.startTime = -1L;

                if (null != this.levelList && this.levelList.size() > 0) {
                    this.showList = new ArrayList<String>();
                    for (int i=0; i<this.levelList.size(); i++) {
                        this.showList.add(this.levelList.get(i));
                    }
                }

                this.saveToLocation();
            }
        }
    }
	
	public final List<String> getShowList() {
        // Returns null rather than an empty list when nothing can show.
        if (false == this.hasShowList())
            return null;

        ArrayList<String> list = new ArrayList<String>();
        // Each stored entry must be at least six characters long or substring throws; "abcdefX"
        // comes out as "X". The copy keeps the same order, so its indexes match removeShowAt.
        for (int i=0; i<this.showList.size(); i++) {
            // 去掉前 6 个字符
            list.add(this.showList.get(i).substring(6));
        }

        return list;
    }
	
	public final void removeShowAt(int index) {
        // The first removal after a refresh or a new config starts the reset timer.
        if (0L > this.startTime) {
            this.startTime = TGSDKUtil.getNowTimestamp();
        }

        // An index at or past the size is ignored, although the timer still starts and the state
        // is saved; a negative index makes ArrayList.remove throw.
        if (null != this.showList && this.showList.size() > index)
            this.showList.remove(index);

        this.saveToLocation();

        TGSDKUtil.debug("remove showList at " + String.valueOf(index));
    }
}

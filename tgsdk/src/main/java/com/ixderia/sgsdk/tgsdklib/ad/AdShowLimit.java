/*
 * Holds a display cap and a list of level strings read from a JSON config, and compares the cap
 * with the ad show count kept by the TGDatabaseHelper singleton. loadFromJson has to run before
 * the checks, because limit starts at 0 and both checks return false while limit is zero or
 * negative.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdShowLimit {
    private int limit = 0; // 显示次数限制
    private ArrayList<String> list = null; // 关卡列表
	
	public final void loadFromJson(JSONObject obj) {
        // 次数
        if (null != obj && obj.has("limit")) {
            try {
                // Going through String.valueOf accepts the limit as a number or as a numeric
                // string, so 3 and "3" both give 3, while "abc" sets it to 0.
                this.limit = Integer.parseInt(String.valueOf(obj.get("limit")));
            } catch (JSONException e) {
                this.limit = 0;
            } catch (NumberFormatException e) {
                this.limit = 0;
            }
        }

        // 关卡列表
        if (null != obj && obj.has("list")) {
            try {
                JSONArray levels = obj.getJSONArray("list");
                final int count = levels.length();
                this.list = new ArrayList<String>(count);
                for (int i=0; i<count; i++) {
                    this.list.add(levels.getString(i));
                }
            } catch (JSONException e) {
                this.list = null;
            }
        }
    }
	
	public final List<String> getList() {
        return this.list;
    }
	
	/**
	 * The limit is reached once the count is at or past the cap, so limit 3 with 5 shows gives
	 * true.
	 */
	public final boolean isLimitReached() {
        if (this.limit <= 0)
            return false;

        return (TGDatabaseHelper.getInstance().getShowADTimes() >= this.limit);
    }
	
	public final boolean isLimitHit() {
        if (this.limit <= 0)
            return false;

        int times = TGDatabaseHelper.getInstance().getShowADTimes();
        // This is true only at exactly the cap, and only when a non-empty list was loaded; with
        // limit 3, a count of 4 gives false.
        if (times == this.limit && null != this.list && !this.list.isEmpty())
            return true;

        return false;
    }
}

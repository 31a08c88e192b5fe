/*
 * Holds one ad entry's settings parsed from a JSON object: id and name, start and end times,
 * landing url and image, scene and status fields, show counters, extra params, and an ad type
 * mapped from a numeric code. It also holds two weight tables, adcontent and adcontent_nowifi,
 * that map a network name to a weight string. loadFromJSON overwrites only the keys present in the
 * JSON, so reusing an instance for another entry needs reset() first. Both weight tables are
 * emptied on every load, but params_value is rebuilt only when its key is present. getADNames
 * merges the names from both tables.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ad config from input-config(such as url/img/adcontent/area)
 * */

public class TGSDKADConfig {
	
	// basic info
	public String id						= null;
	public String name						= null;
	public Date   starttime					= null;
	public Date   endtime					= null;
	public String url						= null;		/* landing url */
	public String img						= null;
	/**
	 * Holds the TGSDKUtil.MD5 result of img. After a load it is "__null__" when img is null or
	 * empty.
	 */
	public String hashimg					= null;
	public String info						= null;
	public String addtime					= null;
	public String platform					= null;
	public String appid						= null;
	public String toappid					= null;

	public String scene						= null;
	public String status					= null;
	public String ab						= null;
	/**
	 * Never read from JSON directly; loadFromJSON derives it from the numeric adtype string.
	 */
	public TGAdType type					= TGAdType.TGAdTypeNone;	/* local ad type */

	// 与 type 相对应
	public String adtype					= null;

	public String cpadnetwork				= null;
	public String scene_name				= null;
	public String status_name				= null;
	public String platform_name				= null;
	public int	  isab						= 1;
	public int    backfill					= 0;
	public int    env						= 0;
	/**
	 * Both showtimes and showlimit fall back to 0 when the JSON value is not a parseable long.
	 */
	public long   showtimes					= 0;
	public long   showlimit					= 0;
    public int    chooseType                = 0;
	public TGBannerType bannerType = TGBannerType.TGBannerNormal;
	/**
	 * Weights stay as strings; loadFromJSON replaces any weight that is not an integer with "0".
	 */
	public Map<String, String> adcontent	= null;	/* format: <adName, addWeight> */
	public Map<String, String> adcontent_nowifi	= null;	/* format: <adName, addWeight> */
	public List<String> area				= null;
	public Map<String, Object> params_value = null;
	public String params_key = null;
	public int bannerInterval = 30;

	/**
	 * Restores the declared defaults; bannerType and bannerInterval are left as they are.
	 */
	public void reset() {
		id = null;      name = null;
		starttime = null;
		endtime = null; url = null;
		img = null;     hashimg = null;
		info = null;    addtime = null;
		platform = null;appid = null;
		toappid = null; scene = null;
		status = null;  ab = null;
		type = TGAdType.TGAdTypeNone;
		adtype = null;  cpadnetwork = null;
		scene_name = null;
		status_name = null;
		platform_name = null;
		isab = 1;
		backfill = 0;
		env = 0;
		showtimes = 0;
		showlimit = 0;
		chooseType = 0;
		adcontent = null;
		adcontent_nowifi = null;
		area = null;
		params_value = null;
		params_key = null;
	}

	/**
	 * Each field is assigned only when its key exists, so absent keys keep their previous values.
	 * Values go through String.valueOf, so a JSON number 5 becomes "5". A JSONException escapes
	 * when isab is not numeric, or when adcontent or adcontent_nowifi is not a JSON object.
	 */
	public void loadFromJSON(JSONObject js) throws JSONException {
		/* basic info */
		if (js.has("id"))			id = String.valueOf(js.get("id"));
		if (js.has("name")) 	name = String.valueOf(js.get("name"));

		/* start/end time */
		final SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (js.has("starttime")) {
			try {
				starttime = timeFormatter.parse(String.valueOf(js.get("starttime")));
			} catch (ParseException e) {
				starttime = null;
			}
		}
		if (js.has("endtime")) {
			try {
				endtime = timeFormatter.parse(String.valueOf(js.get("endtime")));
			} catch (ParseException e) {
				endtime = null;
			}
		}

		/* create ad param */
		if (js.has("url")) 		url = String.valueOf(js.get("url"));
		if (js.has("img")) {
			img	= String.valueOf(js.get("img"));
			hashimg = TGSDKUtil.MD5(img);
		}
		// This runs even when "img" is absent, so an unset or empty image always yields the
		// "__null__" marker.
		if (img == null || img.length() == 0) {
			hashimg = "__null__";
		}
		if (js.has("info"))		info = String.valueOf(js.get("info"));
		if (js.has("addtime")) 	addtime = String.valueOf(js.get("addtime"));
		if (js.has("platform")) platform = String.valueOf(js.get("platform"));
		if (js.has("appid")) 	appid = String.valueOf(js.get("appid"));
		if (js.has("toappid")) 	toappid = String.valueOf(js.get("toappid"));

		if (js.has("scene")) 	scene = String.valueOf(js.get("scene"));
		if (js.has("status")) 	status = String.valueOf(js.get("status"));
		if (js.has("ab")) 		ab = String.valueOf(js.get("ab"));

		// The JSON "type" key fills adtype, the raw code; the enum field type is derived from it
		// further down.
		if (js.has("type")) 	adtype = String.valueOf(js.get("type"));
		if (js.has("cpadnetwork")) cpadnetwork = String.valueOf(js.get("cpadnetwork"));
		if (js.has("scene_name")) scene_name = String.valueOf(js.get("scene_name"));
		if (js.has("status_name")) status_name = String.valueOf(js.get("status_name"));
		if (js.has("platform_name")) platform_name = String.valueOf(js.get("platform_name"));

		// getInt throws JSONException on a non-numeric value. The numeric fields below instead
		// fall back to 0.
		if (js.has("isab")) 	isab = js.getInt("isab");
		if (js.has("backfill")) {
			try {
				backfill = Integer.parseInt(String.valueOf(js.get("backfill")));
			} catch (NumberFormatException nfe) {
				backfill = 0;
			}
		}
		if (js.has("env")) {
			try {
				env = Integer.parseInt(String.valueOf(js.get("env")));
			} catch (NumberFormatException nfe) {
				env = 0;
			}
		}
		if (js.has("showtimes")) {
			try {
				showtimes = Long.parseLong(String.valueOf(js.get("showtimes")));
			} catch (NumberFormatException nfe) {
				showtimes = 0;
			}
		}
		if (js.has("showlimit")) {
			try {
				showlimit = Long.parseLong(String.valueOf(js.get("showlimit")));
			} catch (NumberFormatException nfe) {
				showlimit = 0;
			}
		}
		if (js.has("chooseType")) {
			try {
				chooseType = Integer.parseInt(String.valueOf(js.get("chooseType")));
			} catch (NumberFormatException nfe) {
				chooseType = 0;
			}
		}

		/* parse ad-type */
		int adtypeint = 0;
		// Integer.parseInt throws NumberFormatException on null too, so a missing or non-numeric
		// type becomes code 0 and then TGAdTypeNone.
		try {
			adtypeint = Integer.parseInt(adtype);
		} catch (NumberFormatException nfe) {
			adtypeint = 0;
		}

		// Code 1 yields TGAdTypeCP only when both url and img are non-empty. For example, code "1"
		// with a url but no img gives TGAdType3rdCP. Codes 5, 7 and any other unlisted value fall
		// to TGAdTypeNone.
		if (1 == adtypeint) {
			if ( url != null && url.length() > 0 &&
					img != null && img.length() > 0)
				type = TGAdType.TGAdTypeCP;
			else
				type = TGAdType.TGAdType3rdCP;
		} else if (2 == adtypeint) {
			type = TGAdType.TGAdType3rdAward;
		} else if (3 == adtypeint) {
			type = TGAdType.TGAdType3rdVideo;
		} else if (4 == adtypeint) {
			type = TGAdType.TGAdType3rdPop;
		} else if (6 == adtypeint) {
			type = TGAdType.TGAdType3rdInteract;
		} else if (8 == adtypeint) {
			type = TGAdType.TGAdType3rdBanner;
		} else {
			type = TGAdType.TGAdTypeNone;
		}
		if (js.has("params_key")){
			params_key = String.valueOf(js.get("params_key"));
		}
		if (js.has("params_value")){
			// If params_value is not a JSON object, the field becomes null. A key whose value
			// cannot be read is skipped on its own, without stopping the loop.
			try {
				JSONObject jsonObject = js.getJSONObject("params_value");
				if (params_value == null) {
					params_value = new HashMap<String, Object>();
				} else {
					params_value.clear();
				}

                Iterator<String> sIterator = jsonObject.keys();
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    try {
                        Object value = jsonObject.get(key);
                        params_value.put(key, value);
                    }catch (JSONException e){
                    }

                }
			}catch (JSONException je){
				params_value = null;
			}

		}

		// The tables are emptied before refilling, even when the JSON has no adcontent keys, so no
		// entries from an earlier load remain.
		if (adcontent != null) {
			adcontent.clear();
		}
		if (adcontent_nowifi != null) {
			adcontent_nowifi.clear();
		}

		/* force to use one ad */
		String force_ad_name = null;
		// A non-empty debugForceADSDK setting makes both tables hold only that network at weight
		// "100". The method then returns early, skipping the adcontent parsing and the default
		// video weights.
		force_ad_name = TGSDK.getSDKConfig("debugForceADSDK");
		if ( force_ad_name != null && force_ad_name.length() > 0 ) {
			TGSDKUtil.debug("[Waring] You enable debugForceADSDK and force use " + force_ad_name + " to show AD.");
			adcontent 		= new HashMap<String, String>(1);
			adcontent.put(force_ad_name, "100");
			adcontent_nowifi	= new HashMap<String, String>(1);
			adcontent_nowifi.put(force_ad_name, "100");
			return;
		}

		/* adcontent */
		if (js.has("adcontent")) {
			if (adcontent == null) {
				adcontent = new HashMap<String, String>(4);
			}
			JSONObject temp = js.getJSONObject("adcontent");
			Iterator<String> sIterator = temp.keys();
			while(sIterator.hasNext()) {
				// keys start with "third_", such as "third_vungle"
				String item = sIterator.next();
				if (item.equalsIgnoreCase("third_heyzap")) {
					TGSDKUtil.debug("[Waring!!!] Heyzap we have not support, do not add again please!!!");
					continue;
				}
				// Drops the first 6 characters whatever they are, so "third_vungle" becomes
				// "vungle". A key of exactly 6 characters leaves an empty name, and that key is
				// skipped.
				String name 	= item.substring(6);	// 6 = "third_".length()
				if (name.length() == 0) {
					continue;
				}
				String weight	= String.valueOf(temp.get(item));

				// The weight is validated, not converted: "25" stays "25", while "abc" or "2.5" is
				// stored as "0".
				try {
					Integer.parseInt(weight);
				} catch (NumberFormatException nfe) {
					weight	= "0";
				}

				adcontent.put(name, weight);
			}
		}

		/* default video/award weights if ad content is empty */
		if ( (type == TGAdType.TGAdType3rdAward || type == TGAdType.TGAdType3rdVideo)
				&& (adcontent == null || adcontent.isEmpty()) ) {
			// Reached only for award or video types whose adcontent is null or empty after
			// parsing. The fallback weights 40, 40 and 20 sum to 100.
			if (adcontent == null) {
				adcontent = new HashMap<String, String>(4);
			}
			adcontent.put("unityads"	, "40");
			adcontent.put("vungle"		, "40");
			adcontent.put("adcolony"	, "20");
		}

		// Parsed like adcontent but with no default weights. Here the put sits in finally, so it
		// runs for both a valid weight and the "0" replacement.
		if (js.has("adcontent_nowifi")) {
			if (adcontent_nowifi == null) {
				adcontent_nowifi = new HashMap<String, String>();
			}
			JSONObject temp = js.getJSONObject("adcontent_nowifi");
			Iterator<String> sIterator = temp.keys();
			while(sIterator.hasNext()) {
				// keys start with "third_", such as "third_vungle"
				String item = sIterator.next();
				if (item.equalsIgnoreCase("third_heyzap")) {
					TGSDKUtil.debug("[Waring!!!] Heyzap we have not support, do not add again please!!!");
					continue;
				}
				String name 	= item.substring(6);	// 6 = "third_".length()
				if (name.length() == 0) {
					continue;
				}
				String weight	= String.valueOf(temp.get(item));

				try {
					Integer.parseInt(weight);
				} catch (NumberFormatException nfe) {
					weight	= "0";
				} finally {
					adcontent_nowifi.put(name, weight);
				}
			}
		}
	}

	/**
	 * A network listed in both tables appears once in the result. When both tables are null, the
	 * set is empty.
	 */
	public Set<String> getADNames() {
		Set<String> names = new HashSet<String>();
		if (adcontent != null) {
			names.addAll(adcontent.keySet());
		}
		if (adcontent_nowifi != null) {
			names.addAll(adcontent_nowifi.keySet());
		}
		return names;
	}

	/**
	 * Returns the raw JSON code string, not the derived TGAdType in type.
	 */
	public String adType() {
		return adtype;
	}
	
}

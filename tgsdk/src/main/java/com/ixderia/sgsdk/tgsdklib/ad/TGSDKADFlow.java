/*
 * Parses a JSON object whose keys each map to an array of entries. For each key it builds a list
 * of AdFlow records holding placement, price and ad type, sorted by price from highest to lowest.
 * Entries without a placement or a parseable price are dropped. A key whose value is missing, not
 * an array or empty still gets an empty list. Each AdFlow's name is the key it was listed under,
 * not the placement.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad flows loaded from JSON, each list sorted by price, highest first
 */
public class TGSDKADFlow {

    /**
     * A non-static inner class, so an AdFlow can be created only through a TGSDKADFlow instance.
     */
    public class AdFlow {
        public float price;
        public String name;
        public TGAdType type;
        public String placement;

        public AdFlow(String name) {
            this.name = name;
        }
    }

    public Map<String/*energy*/, List<AdFlow>> adflow;

    public TGSDKADFlow(JSONObject jsFlow) {
        loadFromJson(jsFlow);
    }

    private void loadFromJson(JSONObject jsFlow) {
        if (adflow == null) {
            adflow = new HashMap<>(1);
        } else {
            adflow.clear();
        }
        Iterator<String> iterator = jsFlow.keys();
        while (iterator.hasNext()) {
            String energy = iterator.next();
            // An empty key is skipped entirely and gets no list in adflow.
            if (TextUtils.isEmpty(energy)) {
                continue;
            }
            JSONArray jsArr = jsFlow.optJSONArray(energy);

            List<AdFlow> flows = new ArrayList<>();
            if (jsArr != null && jsArr.length() > 0) {
                for (int i = 0; i < jsArr.length(); i++) {
                    JSONObject adInfo = jsArr.optJSONObject(i);
                    String networkName = adInfo.optString("placement");
                    AdFlow flow = new AdFlow(energy);
                    if (TextUtils.isEmpty(networkName)) {
                        continue;
                    }
                    flow.placement = networkName;
                    String price = adInfo.optString("price");
                    // optString returns "" for a missing key, so an entry with no price is
                    // skipped. The parse below also drops "abc", while "1.5" is kept as 1.5f.
                    if (TextUtils.isEmpty(price)) {
                        continue;
                    }
                    try {
                        flow.price = Float.parseFloat(price);
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    String adTypeStr = adInfo.optString("type");
                    int adType;
                    try {
                        adType = Integer.parseInt(adTypeStr);
                    } catch (NumberFormatException nfe) {
                        adType = 0;
                    }
                    // Unlike TGSDKADConfig, code 1 always maps to TGAdType3rdCP here, and code 8
                    // has no case, so it maps to TGAdTypeNone.
                    switch (adType) {
                        case 1:
                            flow.type = TGAdType.TGAdType3rdCP;
                            break;
                        case 2:
                            flow.type = TGAdType.TGAdType3rdAward;
                            break;
                        case 3:
                            flow.type = TGAdType.TGAdType3rdVideo;
                            break;
                        case 4:
                            flow.type = TGAdType.TGAdType3rdPop;
                            break;
                        case 6:
                            flow.type = TGAdType.TGAdType3rdInteract;
                            break;
                        default:
                            flow.type = TGAdType.TGAdTypeNone;
                            break;
                    }
                    flows.add(flow);
                }
            }
            Collections.sort(flows, new Comparator<AdFlow>() {
                @Override
                public int compare(AdFlow lhs, AdFlow rhs) {
                    // The operands are swapped to sort in descending order: prices 0.5, 2.0 and
                    // 1.2 end up as 2.0, 1.2, 0.5. Collections.sort is stable, so equal prices
                    // keep their JSON order.
                    return Float.compare(rhs.price, lhs.price);
                }
            });
            adflow.put(energy, flows);
        }
    }
}

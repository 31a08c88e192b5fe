/*
 * Lists the comma-separated ad sources from the "sdks" intent extra for the "scene" extra, showing
 * each name with its couldShow value; tapping a row whose value is true shows that ad through
 * TGSDK.showAd. The bean list is built in onCreate and rebuilt with a fresh adapter in onResume,
 * so readiness is asked again each time the activity comes back to the front.
 */
package com.ixderia.sgsdk.tgsdklib.testsuite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import java.util.ArrayList;
import java.util.List;

public class TestSuiteActivity extends Activity {
    private Context context;
    private List<SuiteBean> beans = null;
    private String sdks;
    private String scene;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = getIntent().getStringExtra("scene");
        // sdks must be non-null, since split is called on it here and in onResume; "a,b" gives two
        // rows and an empty string gives one row with an empty name.
        sdks = getIntent().getStringExtra("sdks");
        context = getBaseContext();
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("测试 Sdk");
        parentLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        beans = new ArrayList<>();

        for (String sdkStr : sdks.split(",")) {
            boolean couldShow = TGSDKAD.getInstance().couldShow(scene, sdkStr);
            beans.add(new SuiteBean(sdkStr, couldShow));
        }

        listView = new ListView(context);
        listView.setAdapter(new SuiteAdapter());
        parentLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replacing both the list and the adapter, rather than notifying, makes the ListView drop
        // every old row; on first launch onResume runs right after onCreate, so the list is built
        // twice.
        beans = new ArrayList<>();

        for (String sdkStr : sdks.split(",")) {
            boolean couldShow = TGSDKAD.getInstance().couldShow(scene, sdkStr);
            beans.add(new SuiteBean(sdkStr, couldShow));
        }

        listView.setAdapter(new SuiteAdapter());
    }

    final class SuiteAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return beans.size();
        }

        @Override
        public final Object getItem(int i) {
            return i;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            TextView itemSuites = new TextView(context);
            final SuiteBean bean = beans.get(i);
            // Shows the raw boolean, e.g. "abc   :     true".
            String s = String.format("%s   :     %s", bean.getAdName(), bean.getCouldShow());
            itemSuites.setPadding(20, 30, 10, 30);
            itemSuites.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (bean.getCouldShow())
                        TGSDK.showAd(TestSuiteActivity.this, scene, bean.getAdName());
                }
            });
            itemSuites.setText(s);
            return itemSuites;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

/*
 * Shows a cancelable dialog that lists ad sources for one scene, each row giving install state and
 * a Ready or Not Ready badge; tapping a ready row shows that source's ad through TGSDKAD and
 * closes the dialog. The constructor builds the whole view tree, show() opens it and sizes the
 * window from the screen, and refresh() re-asks TGSDKAD for each bean's couldShow and redraws the
 * list. The bean list passed in is shared with the caller and changed in place. On dismiss the
 * activity field is cleared and the optional DismissListener is told.
 */
package com.ixderia.sgsdk.tgsdklib.testsuite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import java.util.List;

public class SuiteDialog {
    private Activity activity;
    private final String scene;
    private AlertDialog dialog = null;
    private List<SuiteBean> beans;
    private ListView listView;
    private ItemAdapter adapter;
    private DismissListener listener;

    public SuiteDialog(final Activity activity, String scene, final List<SuiteBean> beans) {
        this.activity = activity;
        this.scene = scene;
        this.beans = beans;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Padding and the other sizes in this class are raw pixels, not dp.
        int px = 20;
        layout.setPadding(px, px, px, px);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //添加标题
        TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(21);
        titleView.setText("TGSDK1.8.2-Test View");
        layout.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //ListView
        listView = new ListView(activity);
        listView.setSelector(new ColorDrawable(Color.parseColor("#ff303F9F")));
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        layout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //添加到AlertDialog上
        dialog = new AlertDialog.Builder(activity).setView(layout)
                .setCancelable(true).create();

        // The listener field is read only at dismiss time, so setDismissListener can be called any
        // time before the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SuiteDialog.this.activity = null;
                if (listener != null) listener.onDismiss();
            }
        });
    }

    public final SuiteDialog show() {
        // A call while the dialog is already showing does nothing; the dialog is returned either
        // way for chaining.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            ScreenSize s = new ScreenSize(activity);
            // If getWindow() gives null, the NullPointerException is swallowed and the dialog
            // keeps its default size.
            try {
                int height = s.getHeight();
                int width = s.getWidth();
                // Leaves 100 px off the short side and 240 px off the long side; e.g. a 1080x1920
                // portrait screen gives a 980x1680 window.
                if (height > width)
                    dialog.getWindow().setLayout(width - 100, height - 240);
                else
                    dialog.getWindow().setLayout(width - 240, height - 100);
            } catch (NullPointerException ignored) {
            }
        }

        return this;
    }

    /**
     * Builds a new row view on every getView call and ignores the recycled view; getItem and
     * getItemId both return the position, not the bean.
     */
    final class ItemAdapter extends BaseAdapter {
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
            FrameLayout content = new FrameLayout(activity);
            content.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView itemSuites = new TextView(activity);
            itemSuites.setTextColor(Color.BLACK);

            final SuiteBean bean = beans.get(i);
            // E.g. an installed source "abc" reads "abc   :     install".
            String s = String.format("%s   :     %s", bean.getAdName(),
                    bean.getInstalled() ? "install" : "uninstall");
            SpannableString spannable = new SpannableString(s);
            final int px5 = 5;
            final int px10 = 10;
            final int px20 = 20;
            final int px30 = 30;

            // Only "uninstall" is searched for, so installed rows stay black; the red span runs
            // from that word to the end of the text.
            if (s.contains("uninstall")) {
                int start = s.indexOf("uninstall");
                spannable.setSpan(new ForegroundColorSpan(Color.RED),
                        start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            itemSuites.setPadding(px20, px30, px10, px30);
            // The handler reads the captured bean's couldShow at tap time, so a refresh after the
            // row was built still decides whether the tap shows an ad; rows that are not ready
            // ignore taps.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (bean.getCouldShow()) {
                        TGSDKAD.getInstance().show(activity, scene, bean.getAdName());
                        dialog.dismiss();
                    }
                }
            });

            itemSuites.setText(spannable);
            content.addView(itemSuites, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final TextView readyText = new TextView(activity);
            String backGround = bean.getCouldShow() ? "#FFBE1640" : "#FF5AA1A9";
            readyText.setBackgroundColor(Color.parseColor(backGround));
            readyText.setText(bean.getCouldShow() ? "Ready" : "Not Ready");
            readyText.setPadding(px20, px5, px5, px10);
            readyText.setTextColor(Color.parseColor("#ffffff"));

            FrameLayout.LayoutParams readyLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // The badge sits over the label in the FrameLayout, pinned to the right edge 30 px in
            // and centred vertically.
            readyLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            readyLp.rightMargin = px30;
            content.addView(readyText, readyLp);
            return content;
        }

    }

    public final void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Reads the default display's size in pixels once, when constructed.
     */
    public final class ScreenSize {
        private final Point size;

        public ScreenSize(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
        }

        public final int getWidth() {
            return size.x;
        }

        public final int getHeight() {
            return size.y;
        }
    }

    /**
     * Updates each bean's couldShow in place, then redraws only if the list still has its adapter,
     * so badges and tap handling follow the new state.
     */
    public final void refresh() {
        for (int i = 0; i < beans.size(); i++) {
            String adName = beans.get(i).getAdName();
            boolean couldShow = TGSDKAD.getInstance().couldShow(scene, adName);
            beans.get(i).setCouldShow(couldShow);
        }

        if (listView != null && listView.getAdapter() != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

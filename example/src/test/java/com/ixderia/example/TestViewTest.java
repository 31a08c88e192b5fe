/*
 * Robolectric test of the SDK's debug list, reached two ways: the dialog that TGSDK.showTestView
 * opens over the example activity, and TestSuiteActivity started with "scene" and "sdks" extras.
 * Both screens are read the same way: list() finds the ListView in the window and rows() asks its
 * adapter for each row view and its text. The test checks each SDK's readiness text, then taps
 * rows. Tapping a ready SDK shows its ad, and the activity's event log then records "show success"
 * and "close" for it.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.testsuite.TestSuiteActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The test view: SuiteDialog from TGSDK.showTestView and TestSuiteActivity, each listing SDKs and
 * showing a ready one when its row is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class TestViewTest {

    @Before
    public void fresh() throws Exception {
        // Runs before the test so it starts from whatever state Sdk.reset sets up, not from a
        // ready ad or open dialog left by another test class.
        Sdk.reset();
    }

    /**
     * Depth-first search that returns the first ListView under the given view, or null when there
     * is none; a leaf that is not a ViewGroup fails the loop condition at once, so the cast is
     * never reached for it.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each row's texts joined by " | ", e.g. "uniplay   :     install | Ready".
     */
    private static List<View> rows(ListView list, List<String> texts) {
        // Each row comes from adapter.getView with a null convertView, so these are new views that
        // are not attached to the list. The test's performClick calls on them work only while the
        // adapter sets its click handling on each row view; an OnItemClickListener on the ListView
        // would never fire for them.
        List<View> rows = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
                // Every child of a row is cast to TextView, so a row holding any other kind of
                // child would throw ClassCastException.
                text.append(j > 0 ? " | " : "").append(((TextView) ((ViewGroup) row).getChildAt(j)).getText());
            }
            // A row that is itself a TextView gives its own text. TestSuiteActivity's rows have
            // this single-text form, "baidu   :     false", while the dialog's rows join two
            // texts.
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString() : text.toString());
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void listsTheScenesSdksAndShowsTheTappedReadyOne() throws Exception {
        // Both SDKs go into one award scene with weight "100" each; only uniplay is then waited
        // for, so baidu is expected to stay not ready.
        JSONObject config = ShowRulesTest.config("uniplay", "baidu");
        ShowRulesTest.scene(config, "scene", ShowRulesTest.AWARD, "baidu", "100", "uniplay", "100");
        ExampleActivity activity = Sdk.startExample(config);
        Sdk.waitFor("ready", 5000, () -> TGSDK.couldShowAd("scene", "uniplay"));

        TGSDK.showTestView(activity, "scene");
        // Gives the dialog 50 ms to come up before ShadowDialog is asked for the latest one.
        Sdk.settle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<String>();
        List<View> rows = rows(list(dialog.getWindow().getDecorView()), texts);
        assertTrue(texts.toString(), texts.contains("uniplay   :     install | Ready"));
        assertTrue(texts.toString(), texts.contains("baidu   :     install | Not Ready"));
        // The event log is cleared so the checks below see only what the two taps caused.
        activity.events.clear();
        // Tapping the row that is not ready must leave the dialog open and show nothing.
        rows.get(texts.indexOf("baidu   :     install | Not Ready")).performClick();
        assertTrue(dialog.isShowing());
        rows.get(texts.indexOf("uniplay   :     install | Ready")).performClick();
        Sdk.waitFor("close", 5000, () -> activity.events.contains("close: uniplay"));
        assertTrue(activity.events.contains("show success: uniplay"));
        // Showing the ad dismisses the dialog.
        assertFalse(dialog.isShowing());

        // The shown ad has been used up, so uniplay has to load again before the suite activity
        // can show it.
        Sdk.waitFor("ready again", 5000, () -> TGSDK.couldShowAd("scene", "uniplay"));
        // The rows follow the order of the comma-separated "sdks" extra, so row 1 below is
        // uniplay.
        Intent intent = new Intent(activity, TestSuiteActivity.class).putExtra("scene", "scene").putExtra("sdks", "baidu,uniplay");
        TestSuiteActivity suite = Robolectric.buildActivity(TestSuiteActivity.class, intent).setup().get();
        texts.clear();
        rows = rows(list(suite.getWindow().getDecorView()), texts);
        assertEquals("[baidu   :     false, uniplay   :     true]", texts.toString());
        activity.events.clear();
        rows.get(1).performClick();
        Sdk.waitFor("close", 5000, () -> activity.events.contains("close: uniplay"));
        assertTrue(activity.events.contains("show success: uniplay"));
    }
}

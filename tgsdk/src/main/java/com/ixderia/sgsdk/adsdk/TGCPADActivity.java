/*
 * Shows a full-screen image ad, decoded from a file path in the launching intent, with a round
 * close button on its top-right corner. onCreate first reports the show to TGSDKADTgcpad, then
 * builds a weighted grid: 12-weight margins on each side around a 76-weight centre that holds the
 * image. Tapping the image sets isClicked and opens the intent's "link" with ACTION_VIEW. Both the
 * close button and onPause lead to close(). close() sets the result extras "scene" and "clicked",
 * calls TGSDKADTgcpad.returnToTGSDKADTgcpad, and finishes.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

public class TGCPADActivity extends Activity {

    /**
     * Read from the "scene" extra in onCreate and returned unchanged in the result intent. It
     * stays null if the extra is absent.
     */
    private String sceneId = null;

    /**
     * Set only by the image click listener. It is the value reported as "clicked", both in the
     * result intent and to TGSDKADTgcpad.
     */
    private boolean isClicked = false;

    /**
     * Guard that lets close() do its work on the first call only.
     */
    private boolean closed = false;

    /**
     * 关闭广告页并返回结果
     * isClicked 表示广告图片是否被点击过
     */
    private void close() {
        // Runs from both the close button and onPause, and acts once: the pause that follows its
        // own finish() does nothing. Opening the link pauses this page, so a click also ends the
        // ad and reports clicked as true.
        if (closed) {
            return;
        }
        closed = true;
        // setResult runs before finish(), so the caller receives RESULT_OK with both extras even
        // when the page closes because the user left it.
        Intent i = new Intent();
        i.putExtra("scene", sceneId);
        i.putExtra("clicked", isClicked);
        setResult(RESULT_OK, i);
        TGSDKADTgcpad.returnToTGSDKADTgcpad(isClicked);
        finish();
    }

    /**
     * The weights sum to 100. The top row gets 12, the centre row 100 - 2*12 = 76 and the bottom
     * row 12. Inside the centre row the left column gets 12, the image column 76 and the right
     * column 12. The image area is therefore exactly 76% of the window's width and height.
     */
    private static final float LAYOUT_TOTAL = 100.0f;

    private static final float LAYOUT_MARGIN = 12.0f;

    /**
     * Given in dp and turned into pixels by dp2px, so the button keeps the same physical size on
     * every screen density.
     */
    private static final int CLOSE_BUTTON_SIZE = 24;

    /**
     * Scales by display density and rounds to the nearest pixel. At density 2.625, 24 dp gives
     * 24*2.625 + 0.5 = 63.5, which truncates to 63 px.
     */
    private int dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开页面时关闭广告页
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation so a rebuilt page starts as not clicked.
        isClicked = false;
        // 通知广告页已显示
        TGSDKADTgcpad.onTGCPADActivityShowSuccess();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before any content is added (addContentView below). Android rejects window
        // feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // #75000000 is black with alpha 0x75, about 46% opaque, behind the ad grid.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#75000000")));
        Intent intent = getIntent();
        sceneId = intent.getStringExtra("scene");
        String adImageFilePath = intent.getStringExtra("file");
        TGSDKUtil.debug("[TG CP AD : ]" + adImageFilePath);
        // Returns null if the file is missing or cannot be decoded. The image view then shows only
        // its white rounded background.
        Bitmap adImgBitmap = BitmapFactory.decodeFile(adImageFilePath);

        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutparams);

        LinearLayout top_layout = new LinearLayout(this);
        top_layout.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 plus a weight makes the weight alone decide the row height. The same params
        // object is reused for bottom_layout, so both margin rows stay equal.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, LAYOUT_MARGIN);
        top_layout.setLayoutParams(topParams);
        layout.addView(top_layout);

        LinearLayout center_layout = new LinearLayout(this);
        center_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams midParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, LAYOUT_TOTAL - 2 * LAYOUT_MARGIN);
        center_layout.setLayoutParams(midParams);
        layout.addView(center_layout);

        LinearLayout left_layout = new LinearLayout(this);
        left_layout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 12 on a horizontal parent. The same params are reused for
        // right_layout to keep both side columns equal.
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                LAYOUT_MARGIN);
        left_layout.setLayoutParams(leftParam);
        center_layout.addView(left_layout);

        LinearLayout mid_layout = new LinearLayout(this);
        mid_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, LAYOUT_TOTAL - 2 * LAYOUT_MARGIN);
        mid_layout.setLayoutParams(imgParams);
        center_layout.addView(mid_layout);

        // A RelativeLayout lets the close button sit on top of the image, pinned to its top-right
        // corner.
        RelativeLayout midRelativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);
        midRelativeLayout
                .setLayoutParams(layoutParams);
        mid_layout.addView(midRelativeLayout);

        int closeBtnOutSideSize = dp2px(CLOSE_BUTTON_SIZE);

        ImageView imgBtn = new ImageView(this);
        RelativeLayout.LayoutParams imgPara = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int paddingValue = dp2px(12);
        // The 12 dp inset means the 24 dp close button, placed at the corner from 0 to 24 dp, has
        // its centre exactly on the image's corner at 12 dp.
        imgPara.setMargins(paddingValue, paddingValue, paddingValue, paddingValue); // 外边距通过 margin 设置
        int insidePadding = dp2px(4);
        // The 4 dp inner padding lets the white rounded background show as a frame around the
        // bitmap.
        imgBtn.setPadding(insidePadding, insidePadding, insidePadding, insidePadding);
        imgBtn.setLayoutParams(imgPara);
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setColor(Color.WHITE);
        gradient.setCornerRadius(dp2px(6));
        imgBtn.setBackground(gradient);
        midRelativeLayout.addView(imgBtn);

        Button closeBtn = new Button(this);
        RelativeLayout.LayoutParams btnPara = new RelativeLayout.LayoutParams(closeBtnOutSideSize, closeBtnOutSideSize);
        btnPara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        btnPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn.setLayoutParams(btnPara);

        // This drawable paints the oval and then an X across it. It is given the button so it can
        // read the button's layout size.
        TGCPADCloseButtonBackground btnGradient = new TGCPADCloseButtonBackground(this, closeBtn);
        btnGradient.setShape(TGCPADCloseButtonBackground.OVAL);
        btnGradient.setColor(Color.parseColor("#1B81C9"));
        // The stroke width is in raw pixels, not dp. It uses the fill colour, so no separate
        // border colour shows.
        btnGradient.setStroke(12, Color.parseColor("#1B81C9"));
        closeBtn.setBackground(btnGradient);
        midRelativeLayout.addView(closeBtn);

        LinearLayout right_layout = new LinearLayout(this);
        right_layout.setOrientation(LinearLayout.VERTICAL);
        right_layout.setLayoutParams(leftParam);
        center_layout.addView(right_layout);

        LinearLayout bottom_layout = new LinearLayout(this);
        bottom_layout.setOrientation(LinearLayout.HORIZONTAL);
        bottom_layout.setLayoutParams(topParams);
        layout.addView(bottom_layout);

        // The root fills the window through the MATCH_PARENT params, so the weights above divide
        // the full screen.
        addContentView(layout, layoutparams);
        // FIT_XY stretches the bitmap to fill the image area without keeping its aspect ratio.
        imgBtn.setImageBitmap(adImgBitmap);
        imgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClicked = true;
                // The link is read from the launch intent at click time. The effectively final
                // local intent is captured by this listener.
                Uri uri = Uri.parse(intent.getStringExtra("link"));
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);

            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();

            }
        });
    }
}

/*
 * Builds a small in-app message view in code from a PushData. It starts from default colours and
 * font, overrides them from `pushData.content`, then assembles a fixed-size content box anchored
 * bottom-centre. The box holds the graphic on the left, optionally wrapped in a bordered layout,
 * the body text to its right, and a "×" close control at the top right. Tapping the box forwards
 * the first action's event and link to the `inAppActionListener` held by BaseRootView, and tapping
 * the close control forwards a dismiss. Styling errors are logged and the defaults are kept.
 */
package com.ralnoro.mkt.mobile.sdk.iam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;
import com.ralnoro.mkt.mobile.sdk.util.ImageHandler;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * This custom View renders the Small variant of an In-App Message.
 */
public class SmallIAMRootView extends BaseRootView {

    private static final String TAG = SmallIAMRootView.class.getSimpleName();
    private boolean shouldAnimate = true;
    private RelativeLayout content;
    private ImageView imgGraphic;
    private TextView txtBody;
    private RelativeLayout graphLayout;
    /**
     * Both are taken from the first action only and stay null when there are no actions, so
     * `action()` then reports null event and link.
     */
    private String link;
    private String event;

    private PushData pushData;

    // Tags for the views of the message.
    public static final Object TAG_ROOT_LAYOUT = SmallIAMRootView.class.getName() + ".TAG_ROOT_LAYOUT";
    public static final Object TAG_BODY = SmallIAMRootView.class.getName() + ".TAG_BODY";
    public static final Object TAG_GRAPHIC = SmallIAMRootView.class.getName() + ".TAG_GRAPHIC";
    public static final Object TAG_CLOSE_BTN = SmallIAMRootView.class.getName() + ".TAG_CLOSE_BTN";

    public SmallIAMRootView(Context context, PushData pushData, String bmpParcel) {
        super(context, pushData, bmpParcel);

        this.pushData = pushData;

        // Only `actions[0]` is read; a null or empty array leaves `link` and `event` null.
        if(pushData.actions != null && pushData.actions.length > 0){
            link = pushData.actions[0].link;
            event = pushData.actions[0].event;
        }

        // Defaults, used where the push data doesn't override them.
        int bodyColor = Color.parseColor("#4e4e4e");
        int bodyFontSize = 12;
        int bodyFontStyle = Typeface.NORMAL;
        int backgroundColor = Color.parseColor("#efefef");
        int borderColor = 0;
        boolean borderFlag = false;

        // Apply styling from pushData.content
        try{
            if(pushData.content.bodyFont != null){
                if(pushData.content.bodyFont.color != null){
                    bodyColor = Color.parseColor(pushData.content.bodyFont.color);
                }

                // The size is taken whenever `bodyFont` is present. A null `style` throws here,
                // which skips the background block. A style other than the three listed keeps
                // `NORMAL`.
                bodyFontSize = pushData.content.bodyFont.size;

                if(pushData.content.bodyFont.style.equals("normal")){
                    bodyFontStyle = Typeface.NORMAL;
                }
                else if (pushData.content.bodyFont.style.equals("bold")){
                    bodyFontStyle = Typeface.BOLD;
                }
                else if (pushData.content.bodyFont.style.equals("italic")){
                    bodyFontStyle = Typeface.ITALIC;
                }
            }

            if(pushData.content.background != null){
                backgroundColor = Color.parseColor(pushData.content.background.color);
                borderFlag = pushData.content.background.border;
                borderColor = Color.parseColor(pushData.content.background.borderColor);
            }
        }
        catch(Exception e){
            SLog.w(TAG, "Error parsing push data: " + e.getMessage());
        }

        // The whole message sits horizontally centred at the bottom of its RelativeLayout parent.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        setLayoutParams(rootParams);

        // Create Child Views.
        content = new RelativeLayout(getContext());
        // The box is a fixed 360 by 76, converted through `ImageHandler.pixelsToDip`, and the
        // image below uses a matching height of 76.
        content.setLayoutParams(new LinearLayout.LayoutParams(ImageHandler.pixelsToDip(context, 360), ImageHandler.pixelsToDip(context, 76)));

        ShapeDrawable contentDrawable = new ShapeDrawable();
        contentDrawable.setShape(new RectShape());
        contentDrawable.getPaint().setColor(backgroundColor);

        // With a border, a 4px stroked rectangle is layered over the fill, and the 3px padding
        // keeps the children off that stroke.
        if(borderFlag){
            ShapeDrawable contentBorder = new ShapeDrawable();
            contentBorder.setShape(new RectShape());
            contentBorder.getPaint().setColor(borderColor);
            contentBorder.getPaint().setStrokeWidth(4f);
            contentBorder.getPaint().setStyle(Paint.Style.STROKE);

            LayerDrawable contentLayers = new LayerDrawable(new Drawable[]{contentDrawable, contentBorder});
            content.setPadding(3, 3, 3, 3);
            content.setBackground(contentLayers);
        }
        else{
            content.setBackground(contentDrawable);
        }

        // Tapping the box counts as the message action. The close control has its own listener, so
        // taps on it go there instead.
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action();
            }
        });

        imgGraphic = new ImageView(getContext());
        // The ID is needed so the body container can be placed `RIGHT_OF` the graphic when no
        // border wrapper is used.
        imgGraphic.setId(generateViewId());
        imgGraphic.setTag(TAG_GRAPHIC);
        imgGraphic.setBackgroundColor(backgroundColor);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ImageHandler.pixelsToDip(context, 85), ImageHandler.pixelsToDip(context, 76));
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgGraphic.setLayoutParams(imgParams);
        imgGraphic.setPadding(0,0,0,0);
        imgGraphic.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The image is scaled to the same 85 by 76 box. If it fails to load, the ImageView stays
        // empty but keeps its size and background colour.
        Bitmap graphic = ImageHandler.loadAndScaleImage(getContext(), bmpParcel, 85, 76);
        if(graphic != null){
            imgGraphic.setImageBitmap(graphic);
        }

        // Styling information can modify the image.
        if(pushData.content.graphicBorder != null && pushData.content.graphicBorder.border){
            // The image is nested inside `graphLayout` so that the stroke drawable can frame it.
            // Because `imgGraphic` becomes a child of `graphLayout`, it must not also be added to
            // `content` directly.
            imgGraphic.setCropToPadding(true);

            ShapeDrawable imgBorder = new ShapeDrawable();
            imgBorder.setShape(new RectShape());
            if(pushData.content.graphicBorder.borderColor != null) {
                try {
                    imgBorder.getPaint().setColor(Color.parseColor(pushData.content.graphicBorder.borderColor));
                }
                catch (Exception e){
                    SLog.w(TAG, "Error parsing graphic border color: " + e.getMessage());
                }
            }
            imgBorder.getPaint().setStrokeWidth(4f);
            imgBorder.getPaint().setStyle(Paint.Style.STROKE);
            // Once this drawable is set as the background, its padding becomes `graphLayout`'s
            // padding, which insets the image by 3px inside the stroke.
            imgBorder.setPadding(3, 3, 3, 3);

            graphLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams graphParams = new RelativeLayout.LayoutParams(ImageHandler.pixelsToDip(context, 85), ImageHandler.pixelsToDip(context, 76));
            graphParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            graphParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            graphLayout.setLayoutParams(graphParams);
            graphLayout.setId(generateViewId());
            graphLayout.addView(imgGraphic);
            graphLayout.setBackground(imgBorder);
        }

        // Add image to content
        int leftOfAnchor = 0;
        if(graphLayout != null){
            content.addView(graphLayout);
            leftOfAnchor = graphLayout.getId();
        }
        else{
            content.addView(imgGraphic);
            leftOfAnchor = imgGraphic.getId();
        }

        RelativeLayout bodyContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bodyContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyContainerParams.addRule(RelativeLayout.RIGHT_OF, leftOfAnchor);
        bodyContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 20px side margins separate the text from the graphic and from the box edge.
        bodyContainerParams.setMargins(20,0, 20,0);

        bodyContainer.setLayoutParams(bodyContainerParams);

        // Add textView to content
        txtBody = new TextView(getContext());
        txtBody.setId(generateViewId());
        txtBody.setTag(TAG_BODY);
        // A null body is shown as empty text rather than passed through.
        txtBody.setText(pushData.content.body == null ? "" : pushData.content.body);
        txtBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyFontSize);
        // Passing the current typeface keeps its family and changes only the style.
        txtBody.setTypeface(txtBody.getTypeface(), bodyFontStyle);
        txtBody.setTextColor(bodyColor);
        txtBody.setGravity(Gravity.START);
        // Long bodies are limited to three lines, with the end ellipsised.
        txtBody.setMaxLines(3);
        txtBody.setEllipsize(TextUtils.TruncateAt.END);


        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        txtBody.setLayoutParams(bodyParams);

        bodyContainer.addView(txtBody);
        content.addView(bodyContainer);

        TextView btnClose = new TextView(getContext());
        btnClose.setText("\u00D7");
        btnClose.setTag(TAG_CLOSE_BTN);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // No ID is set because no other view is positioned against the close control. Being added
        // last, it is drawn above the body.
        closeParams.setMargins(0,0,20,0);

        btnClose.setLayoutParams(closeParams);
        btnClose.setBackgroundColor(Color.TRANSPARENT);
        // Only the listener is notified; removing the view is left to that listener.
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(inAppActionListener != null) {
                    inAppActionListener.onInAppMessageDismiss();
                }
            }
        });

        content.addView(btnClose);

        addView(content);
        this.setTag(TAG_ROOT_LAYOUT);
    }

    /**
     * Reports this view together with the first action's event and link, which may be null.
     */
    private void action(){
        if(inAppActionListener != null) {
            inAppActionListener.onInAppMessageAction(this, event, link);
        }
    }

    /**
     * Sends the same notification as the close control's handler.
     */
    private void dismiss(){
        if(inAppActionListener != null) {
            inAppActionListener.onInAppMessageDismiss();
        }
    }
}

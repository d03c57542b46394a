/*
 * A list row for a WearableListView that dims itself when it is not the centered item. After
 * inflation it looks up a circle image and a name label; the proximity callbacks then set both to
 * full opacity or to 0.4 alpha. The circle's fill color comes from setType and is only applied
 * when a callback runs.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private ImageView mCircle;
    private TextView mName;
    private final float mFadedTextAlpha;

    private int mFadedCircleColor;
    private int mChosenCircleColor;

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFadedTextAlpha = 0.4f;
        mFadedCircleColor = getResources().getColor(R.color.grey);
        mChosenCircleColor = getResources().getColor(R.color.section_color_6);

    }

    /**
     * Maps type 0 to 4 onto section colors 1 to 5, e.g. type 2 gives section_color_3; any other
     * value, negative included, falls back to section_color_6, the constructor's default.
     */
    public void setType(int type){
        if (type == 0){
            mChosenCircleColor = getResources().getColor(R.color.section_color_1);
        }else if (type == 1){
            mChosenCircleColor = getResources().getColor(R.color.section_color_2);
        }else if (type == 2){
            mChosenCircleColor = getResources().getColor(R.color.section_color_3);
        }else if (type == 3){
            mChosenCircleColor = getResources().getColor(R.color.section_color_4);
        }else if (type == 4){
            mChosenCircleColor = getResources().getColor(R.color.section_color_5);
        }else {
            mChosenCircleColor = getResources().getColor(R.color.section_color_6);
        }
    }

    @Override
    //一旦Layout文件被渲染，就会调用该方法
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These are defined in the layout file for list items
        mCircle = (ImageView) findViewById(R.id.circle);
        mName = (TextView) findViewById(R.id.name);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        mName.setAlpha(1f);
        ((GradientDrawable) mCircle.getDrawable()).setColor(mChosenCircleColor);
        mCircle.setAlpha(1f);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        ((GradientDrawable) mCircle.getDrawable()).setColor(mChosenCircleColor);
        mName.setAlpha(mFadedTextAlpha);
        mCircle.setAlpha(mFadedTextAlpha);
    }
}

/*
 * The same centered-or-dimmed list row as WearableListItemLayout, with two differences: after
 * inflation it gives itself RecyclerView layout params, and its setType keeps the previous color
 * for an unknown type instead of falling back to a default.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WearableListItemLayout2 extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private ImageView mCircle;
    private TextView mName;
    private final float mFadedTextAlpha;

    private int mFadedCircleColor;
    private int mChosenCircleColor;

    public WearableListItemLayout2(Context context) {
        this(context, null);
    }

    public WearableListItemLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFadedTextAlpha = 0.4f;
        mFadedCircleColor = getResources().getColor(R.color.grey);
        mChosenCircleColor = getResources().getColor(R.color.section_color_6);

    }

    /**
     * Only 0 to 4 change the color, e.g. type 2 gives section_color_3; any other value leaves the
     * constructor's section_color_6 or whatever an earlier call chose.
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
        }
    }

    @Override
    //一旦Layout文件被渲染，就会调用该方法
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These are defined in the layout file for list items
        mCircle = (ImageView) findViewById(R.id.circle);
        mName = (TextView) findViewById(R.id.name);
        // Replaces the row's layout params with RecyclerView ones that span the full parent width
        // and wrap the content height; this runs once per inflation.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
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

/*
 * Fills one native app-install ad layout with an ad's icon, call to action, headline and body, and
 * registers those views on the ad view so the ads SDK links them to the ad. create must run first:
 * it puts the icon and call-to-action views into a new holder and stores that holder, the layout
 * and the NativeAppInstallAdView in static fields. populateListItem then reads those statics,
 * finds the headline and body views in the stored layout, fills each from the ad, binds the ad and
 * returns that same layout object. Because this state is static, each call fills whichever layout
 * create stored last.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class AppInstallAdViewHolder {
    public ImageView appIcon;
    public ImageView attributionAdIcon;
    public ImageView attributionIcon;
    public TextView attributionText;
    public TextView body;
    public TextView callToAction;
    public TextView headline;
    public ImageView image;
    public TextView price;
    public RatingBar stars;
    public TextView store;
    public ImageView storeIcon;
    /**
     * holder, view and adView are written by create and read by populateListItem; they stay null
     * until create has run.
     */
    public static AppInstallAdViewHolder holder;
    public static AppInstallAdViewHolder holder1;
    public static AppInstallAdViewHolder holder2;
    public static NativeAppInstallAdView adView;
    public static ViewGroup view;
    public static NativeAppInstallAdView view1;
    public static NativeAppInstallAdView view2;

    public static View populateListItem(NativeAppInstallAd install,Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The icon is shown only when the ad has an icon with a drawable; in every other case it
        // is hidden, so an icon left by an earlier ad does not stay visible.
        if(install.getIcon()!= null){
            if(install.getIcon().getDrawable()!= null){
                holder.appIcon.setImageDrawable(install.getIcon().getDrawable());
                holder.appIcon.setVisibility(ImageView.VISIBLE);
            } else {
                holder.appIcon.setVisibility(ImageView.GONE);
            }
        } else {
            holder.appIcon.setVisibility(ImageView.GONE);
        }
        // The icon view is registered even when it is hidden.
        adView.setIconView(holder.appIcon);
        holder.callToAction.setText(install.getCallToAction());
        holder.callToAction.setVisibility(TextView.VISIBLE);
        adView.setCallToActionView(holder.callToAction);


        // The headline is upper-cased at its first character and the rest appended, so "cheap
        // flights" shows as "Cheap flights"; this needs a non-empty headline for charAt(0).
        holder.headline  = (TextView) view.findViewById(R.id.media_actions);
        holder.headline.setText(Character.toUpperCase(install.getHeadline().charAt(0)) +  install.getHeadline().toString().substring(1)  );
        adView.setHeadlineView(holder.headline);
        holder.headline.setSingleLine(false);

        // A null or empty body hides the body view, which a previous ad may have filled, and
        // does not register it.
        if (install.getBody() != null &&  install.getBody().length() > 0 ) {
            holder.body = (TextView) view.findViewById(R.id.time);
            ((TextView) view.findViewById(R.id.time)).setMaxLines(SharedClass.native_line_limit);
            holder.body.setText(install.getBody());
            holder.body.setVisibility(TextView.VISIBLE);
            adView.setBodyView(holder.body);
        } else {
            view.findViewById(R.id.time).setVisibility(TextView.GONE);
        }

        // The ad is bound only after every asset view has been filled and registered on adView.
        adView.setNativeAd(install);
        return view;
    }
    /**
     * Replaces the static holder, layout and ad view on each call, so later populateListItem calls
     * fill the newest layout.
     */
    public static void create(ViewGroup adLayout){
        AppInstallAdViewHolder holder = new AppInstallAdViewHolder();
        holder.appIcon = (ImageView) adLayout.findViewById(R.id.scrollIndicatorUp);
        holder.callToAction = (TextView) adLayout.findViewById(R.id.chronometer);
        AppInstallAdViewHolder.holder = holder;
        AppInstallAdViewHolder.view = adLayout;
        adView = (NativeAppInstallAdView) adLayout.findViewById(R.id.goback);
    }
}

/*
 * Fills one native content-ad layout with an ad's call to action, headline, body and a logo, and
 * registers those views on the ad view. create must run first: it stores a new holder with the
 * call-to-action and logo views, along with the layout and the NativeContentAdView, in static
 * fields that populateListItem then reads. populateListItem takes the logo from the ad's own logo
 * or else from its first image. It finds the headline and body views in the stored layout, binds
 * the ad and returns that same layout object.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class ContentAdViewHolder {
    public TextView advertiser;
    public ImageView attributionIcon;
    public TextView attributionText;
    public TextView body;
    public TextView callToAction;
    public TextView headline;
    public ImageView image;
    public ImageView logo;
    public static ContentAdViewHolder holder;
    public static ContentAdViewHolder holder1;
    public static ContentAdViewHolder holder2;

    public static NativeContentAdView adView;
    public static ViewGroup view;
    public static NativeContentAdView view1;
    public static NativeContentAdView view2;


    public static View populateListItem(NativeContentAd content, Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the first image is looked at, and only as a logo fallback; with no images
        // imageDrawable stays null and the fallback is skipped.
        Drawable imageDrawable = null;
        if (content.getImages().size() > 0) {
            imageDrawable = content.getImages().get(0).getDrawable();
        }
        holder.callToAction.setText(content.getCallToAction());
        adView.setCallToActionView(holder.callToAction);

        holder.headline  = (TextView) view.findViewById(R.id.media_actions);
        // "cheap flights" becomes "Cheap flights"; the headline must be non-empty for charAt(0).
        holder.headline.setText(Character.toUpperCase(content.getHeadline().charAt(0)) +  content.getHeadline().toString().substring(1)  );

        adView.setHeadlineView(holder.headline);
        holder.headline.setSingleLine(false);

        // A null or empty body hides the body view, which a previous ad may have filled, and
        // does not register it.
        if (content.getBody() != null &&  content.getBody().length() > 0 ) {
            holder.body = (TextView) view.findViewById(R.id.time);
            ((TextView) view.findViewById(R.id.time)).setMaxLines(SharedClass.native_line_limit);
            holder.body.setText(content.getBody());
            holder.body.setVisibility(TextView.VISIBLE);
            adView.setBodyView(holder.body);
        } else {
            view.findViewById(R.id.time).setVisibility(TextView.GONE);
        }

        // Prefer the ad's logo; otherwise fall back to a square first image
        if ((content.getLogo() != null) && (content.getLogo().getDrawable().getIntrinsicWidth() > 0) && (content.getLogo().getDrawable().getIntrinsicHeight() > 0) ) {
            holder.logo.setImageDrawable(content.getLogo().getDrawable());
            holder.logo.setVisibility(ImageView.VISIBLE);
        } else {
            // A 120x120 first image passes and becomes the logo. A 300x250 one fails the
            // equal-sides test, and the logo view is hidden.
            if  ((imageDrawable != null) && (imageDrawable.getIntrinsicWidth() > 0) && (imageDrawable.getIntrinsicHeight() == imageDrawable.getIntrinsicWidth()) ) {
                holder.logo.setImageDrawable(imageDrawable);
                holder.logo.setVisibility(ImageView.VISIBLE);
            } else {
                holder.logo.setVisibility(ImageView.GONE);
            }
        }

        // The logo view is registered even when hidden, and setNativeAd is called only after all
        // asset views are set.
        adView.setLogoView(holder.logo);

        adView.setNativeAd(content);
        return view;
    }
    /**
     * Must run before populateListItem; a later call replaces the static holder, layout and ad
     * view, so later ads fill the new layout.
     */
    public static void create(ViewGroup adLayout){
        ContentAdViewHolder holder = new ContentAdViewHolder();
        holder.callToAction = (TextView) adLayout.findViewById(R.id.chronometer);
        holder.logo = (ImageView) adLayout.findViewById(R.id.scrollIndicatorUp);
        ContentAdViewHolder.holder = holder;
        ContentAdViewHolder.view = adLayout;
        adView = (NativeContentAdView) adLayout.findViewById(R.id.goback);
    }
}

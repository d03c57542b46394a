/*
 * Stand-in for com.google.android.gms.appindexing.AndroidAppUri, which no registry serves: it
 * parses an android-app:// referrer such as android-app://com.example.app/https/example.com/page
 * into the referring package and the web link it carries.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

/**
 * Without equals, hashCode or toString here, instances for the same uri are unequal and print as
 * plain objects, unlike the library's class.
 */
public final class AndroidAppUri {
    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    /** Throws IllegalArgumentException when the uri is not android-app:// with a package. */
    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        if (!"android-app".equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty())
            throw new IllegalArgumentException("Not an android-app uri: " + uri);
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }

    /** The link after the package (scheme, host, path, query and fragment), or null when there is none. */
    public Uri getDeepLinkUri() {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2)
            return null;
        Uri.Builder builder = new Uri.Builder().scheme(segments.get(0)).authority(segments.get(1));
        for (String segment : segments.subList(2, segments.size()))
            builder.appendPath(segment);
        return builder.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
    }
}

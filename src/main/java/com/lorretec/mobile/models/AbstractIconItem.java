/*
 * Base for model items that carry a downloadable icon. Subclasses supply the icon's URL and its
 * local file path, and getIconBitmap passes both, with the caller's callback, to the shared
 * BitmapCache, returning null when either is blank.
 */
package com.lorretec.mobile.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.lorretec.mobile.compliance.Action;
import com.lorretec.mobile.manager.BitmapCache;
import com.lorretec.mobile.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class AbstractIconItem {
    /**
     * Package-private constructor, so only classes in this package can extend this type.
     */
    AbstractIconItem() {
    }

    @JsonIgnore
    public final Bitmap getIconBitmap(Action callback) {
        String iconUrl = getIconUrl();
        String iconFilename = getIconFilename();
        if (StringUtils.isBlank(iconUrl) || StringUtils.isBlank(iconFilename))
            return null;
        return BitmapCache.getInstance().getBitmap(iconUrl, iconFilename, callback);
    }
    @JsonIgnore
    @NonNull
    protected abstract String getIconUrl();
    @JsonIgnore
    @NonNull
    public abstract String getIconFilename();
}

/*
 * Shows an arrow bitmap on a list row only for CCFeedItem entries that need login, and clears it
 * for every other row. clone gives each copy the same bitmap reference, so one configured holder
 * sets the arrow for all rows cloned from it.
 */
package com.syvito.clients;

import android.graphics.Bitmap;

import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;

public class CCHolder extends StandardHolder {

    Bitmap arrowBitmap;

    @Override
    public void bind(AbstractItem item, StandardGraphics standardGraphics) {

        super.bind(item, standardGraphics);

        // Rows without an arrow view are skipped; otherwise the image is cleared explicitly so a
        // row that showed the arrow before does not keep it.
        if (arrow != null) {
            // only if item type matches
            if (item instanceof CCFeedItem) {
                CCFeedItem feedItem = (CCFeedItem) item;
                if (feedItem.isLoginRequired()) {
                    // show arrow
                    arrow.setImageBitmap(arrowBitmap);
                } else {
                    arrow.setImageBitmap(null);
                }
            } else {
                arrow.setImageBitmap(null);
            }
        }
    }

    @Override
    public StandardHolder clone() {
        CCHolder copy = new CCHolder();
        // Only arrowBitmap is carried over; other fields start as a new CCHolder leaves them.
        copy.arrowBitmap = this.arrowBitmap;
        return copy;
    }

    public void setArrowBitmap(Bitmap _bitmap) {
        this.arrowBitmap = _bitmap;
    }

}

package com.lantano.offerwall;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The wall's two images, PNGs read from the class path beside this class, so the plug-in needs no
 * Android resource.
 */
enum OfferwallIcon {
    HEADER("offerwall_header.png"),
    INSTALL("offerwall_install.png");

    private final String fileName;

    OfferwallIcon(String aFileName) {
        this.fileName = aFileName;
    }

    Drawable loadDrawable(Context aContext) {
        InputStream inStream = OfferwallIcon.class.getResourceAsStream(fileName);

        try {
            return new BitmapDrawable(aContext.getResources(), inStream);
        } finally {
            try {
                inStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}

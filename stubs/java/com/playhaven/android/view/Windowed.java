package com.playhaven.android.view;

import android.app.Dialog;
import android.content.Context;

/** Stand-in for the Upsight (PlayHaven) content unit window: a plain dialog titled with its placement. */
public class Windowed extends Dialog {
    public Windowed(Context context, String placement) {
        super(context);
        setTitle(placement);
    }
}

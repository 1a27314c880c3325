/*
 * Text view that draws its text in a typeface read from a bundled font asset and cached in a
 * static ConstantsApp field. Each constructor calls initFont only after the superclass constructor
 * has applied the XML attributes.
 */
package com.ixlenor.webrtc.fontviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlenor.webrtc.constants.ConstantsApp;

public class EMBrandTextView extends AppCompatTextView
{
    public EMBrandTextView(Context context) {
        super(context);
        initFont(context);
    }

    public EMBrandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public EMBrandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont(context);
    }

    private synchronized void initFont(Context context)
    {
        if(ConstantsApp.FONT_BRAND == null)
        {
            // the typeface is loaded once and shared by all instances
            ConstantsApp.FONT_BRAND = Typeface.createFromAsset(context.getAssets(),"font/font-icons-10.ttf");
        }

        // Runs on every construction, after the superclass has set up the view, so this typeface
        // replaces any typeface set from the layout or a style.
        this.setTypeface(ConstantsApp.FONT_BRAND);
    }
}

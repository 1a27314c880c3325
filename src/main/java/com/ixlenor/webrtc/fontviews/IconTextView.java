/*
 * Text view counterpart of IconButtonView: it sets the FONT_ICONS typeface from ConstantsApp on
 * every instance and loads it from the asset on first use. Each constructor delegates to
 * initFontView once the superclass has processed the attributes.
 */
package com.ixlenor.webrtc.fontviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlenor.webrtc.constants.ConstantsApp;

public class IconTextView extends AppCompatTextView
{
    public IconTextView(Context context) {
        super(context);
        initFontView(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFontView(context);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFontView(context);
    }

    private synchronized void initFontView(Context context)
    {
        // Either this class or IconButtonView may fill the field first; the other then finds it
        // non-null and reuses that same Typeface object.
        if(ConstantsApp.FONT_ICONS == null)
        {
            // the typeface is loaded once and shared by all instances
            ConstantsApp.FONT_ICONS = Typeface.createFromAsset(context.getAssets(),"font/fonticons.ttf");
        }

        this.setTypeface(ConstantsApp.FONT_ICONS);
    }
}

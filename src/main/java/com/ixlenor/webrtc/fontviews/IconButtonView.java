/*
 * Button that sets the FONT_ICONS typeface from ConstantsApp on every instance. The typeface is
 * read from an asset the first time it is needed, held in that static field, and applied by
 * initFontView at the end of each constructor.
 */
package com.ixlenor.webrtc.fontviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.ixlenor.webrtc.constants.ConstantsApp;

public class IconButtonView extends AppCompatButton
{
    public IconButtonView(Context context) {
        super(context);
        initFontView(context);
    }

    public IconButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFontView(context);
    }

    public IconButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFontView(context);
    }

    private synchronized void initFontView(Context context)
    {
        // The cache is shared with IconTextView, which loads the same asset into the same field,
        // so whichever of the two views is built first does the loading.
        if(ConstantsApp.FONT_ICONS == null)
        {
            // the typeface is loaded once and shared by all instances
            ConstantsApp.FONT_ICONS = Typeface.createFromAsset(context.getAssets(),"font/fonticons.ttf");
        }

        this.setTypeface(ConstantsApp.FONT_ICONS);
    }
}

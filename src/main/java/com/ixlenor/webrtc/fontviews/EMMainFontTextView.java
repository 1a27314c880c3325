/*
 * Text view that shows its text in the application font, which is loaded from an asset on first
 * use and kept in a static ConstantsApp field. All three constructors end by calling initFont, so
 * inflated views and views built in code get the same typeface.
 */
package com.ixlenor.webrtc.fontviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlenor.webrtc.constants.ConstantsApp;

public class EMMainFontTextView extends AppCompatTextView
{
    public EMMainFontTextView(Context context) {
        super(context);
        initFont(context);
    }

    public EMMainFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context);
    }

    public EMMainFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont(context);
    }

    private synchronized void initFont(Context context)
    {
        if(ConstantsApp.FONT_APPLICATION == null)
        {
            // the typeface is loaded once and shared by all instances
            ConstantsApp.FONT_APPLICATION = Typeface.createFromAsset(context.getAssets(),"font/avgardn.ttf");
        }

        // Applied after the superclass constructor has run, so it overrides any typeface that came
        // from XML attributes or styles.
        this.setTypeface(ConstantsApp.FONT_APPLICATION);
    }
}

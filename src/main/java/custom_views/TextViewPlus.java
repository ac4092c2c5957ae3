/*
 * TextViews that apply a Tahoma face from the app's assets, read from the first TextViewPlus
 * styleable attribute or set later through setCustomFont. Font lookup goes through
 * ButtonPlus.initTypeface, so both views share one keyword-to-file mapping.
 */
package custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import dalrato.conpds.R;

public class TextViewPlus extends TextView
{
    public TextViewPlus(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }
    public TextViewPlus(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(context, attrs);
    }
    public TextViewPlus(Context context)
    {
        super(context);
    }

    private void setCustomFont(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // first attribute of the TextViewPlus styleable
        String customFont = typedArray.getString(0);
        setCustomFont(context, customFont);
        typedArray.recycle();
    }

    /**
     * Returns false and keeps the current typeface when no font loads; the context-only
     * constructor never calls this.
     */
    public boolean setCustomFont(Context context, String asset)
    {
        Typeface tf;

        tf = ButtonPlus.initTypeface(context, asset);

        if (tf == null)
            return false;

        setTypeface(tf);
        return true;
    }
}

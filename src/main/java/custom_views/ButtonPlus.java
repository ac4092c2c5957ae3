/*
 * Buttons that load a Tahoma face from the app's assets and apply it as their typeface. The font
 * comes from the first TextViewPlus styleable attribute in XML, or from a later setCustomFont
 * call. initTypeface maps style keywords to asset files and is shared with TextViewPlus, and when
 * no font can be loaded the view keeps its current typeface.
 */
package custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import dalrato.conpds.R;

public class ButtonPlus extends Button
{
    public static final String FONTS_FOLDER_PATH_IN_ASSETS = "Fonts/tahoma/";

    public static final String  TS_REGULAR = "regular",
                                TS_BOLD = "bold",
                                TS_ITALIC = "italic",
                                TS_BOLD_ITALIC = "bold|italic";

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }
    public ButtonPlus(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(context, attrs);
    }
    /**
     * A button built from code alone gets no custom font until setCustomFont is called.
     */
    public ButtonPlus(Context context)
    {
        super(context);
    }

    private void setCustomFont(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // first attribute of the TextViewPlus styleable
        String customFont = typedArray.getString(0);
        setCustomFont(context, customFont);
        // The TypedArray is recycled only after the string is read from it, since its values must
        // not be used once recycled.
        typedArray.recycle();
    }

    /**
     * Returns false and leaves the typeface unchanged when initTypeface yields null.
     */
    public boolean setCustomFont(Context context, String asset)
    {
        Typeface tf;

        tf = initTypeface(context, asset);

        if (tf == null)
            return false;

        setTypeface(tf);
        return true;
    }

    /**
     * Null or empty maps to the regular file, and each of the four keywords maps to its file under
     * Fonts/tahoma/, so "bold" becomes "Fonts/tahoma/Tahoma Bold.ttf". Any other string goes to
     * createFromAsset unchanged, as a full asset path. A load failure is printed and gives null.
     */
    public static Typeface initTypeface(Context context, String fontPreference){
        Typeface tf = null;
        String currentPreference = fontPreference;

        try {
            if (isBlank(currentPreference)){
                currentPreference = FONTS_FOLDER_PATH_IN_ASSETS + "Tahoma Regular.ttf";
            }else{
                if (currentPreference.equals(TS_BOLD)){
                    currentPreference = FONTS_FOLDER_PATH_IN_ASSETS + "Tahoma Bold.ttf";
                }else{
                    if (currentPreference.equals(TS_REGULAR)){
                        currentPreference = FONTS_FOLDER_PATH_IN_ASSETS + "Tahoma Regular.ttf";
                    }else{
                        if (currentPreference.equals(TS_ITALIC)){
                            currentPreference = FONTS_FOLDER_PATH_IN_ASSETS + "Tahoma Faux Italic.ttf";
                        }else{
                            if (currentPreference.equals(TS_BOLD_ITALIC)){
                                currentPreference = FONTS_FOLDER_PATH_IN_ASSETS + "Tahoma Bold Faux Italic.ttf";
                            }
                        }
                    }
                }
            }

            tf = Typeface.createFromAsset(context.getAssets(), currentPreference);
        } catch (Exception e){
            e.printStackTrace();
        }

        return tf;
    }

    public static boolean isBlank(String str){
        return (str == null || str.isEmpty());
    }
}

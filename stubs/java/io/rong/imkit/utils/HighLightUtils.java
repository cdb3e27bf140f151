/* Stand-in for the RongCloud IMKit 1.x text helpers (io.rong.imkit.utils.HighLightUtils), which no
   registry serves: prepares a message text for a list preview. */
package io.rong.imkit.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/** Steps that turn a message text into styled preview text. */
public class HighLightUtils {

    /**
     * The text as styled text. Messages carry emoji as Unicode characters; the kit's own emoji
     * images are not part of the stand-in, so the system font draws them. Null gives empty text.
     */
    public static SpannableStringBuilder replaceEmoji(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    /** Marks every e-mail address in the text as a "mailto:" link. */
    public static Spannable loadHighLight(Spannable text) {
        Matcher m = Patterns.EMAIL_ADDRESS.matcher(text);
        while (m.find()) {
            text.setSpan(new URLSpan("mailto:" + m.group()), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}

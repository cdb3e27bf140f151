/* Stand-in for the RongCloud IMKit 1.x utility class (io.rong.imkit.utils.Util), which no registry
   serves: only the link marking the app's conversation list uses. */
package io.rong.imkit.utils;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/** Text helpers of the kit. */
public class Util {

    /**
     * Marks every web address in the text as a link, skipping text already inside a link (such as
     * the domain of an e-mail address).
     */
    public static Spannable highLightLink(Spannable text) {
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), URLSpan.class).length > 0) {
                continue;
            }
            String url = m.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            text.setSpan(new URLSpan(url), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}

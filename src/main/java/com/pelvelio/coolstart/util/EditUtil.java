/*
 * Small static helpers for text input. They check an EditText for characters outside a permitted
 * set, join strings with commas, convert dp to pixels, and focus a field while toggling the soft
 * keyboard.
 */
package com.pelvelio.coolstart.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditUtil {

    /**
     * Returns true for characters in the listed ranges and false otherwise. Surrogate halves
     * 0xD800 to 0xDFFF, which encode characters such as emoji, return false, as do most control
     * characters below 0x20.
     */
    public static Boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Returns true as soon as any char fails isEmojiCharacter, so an emoji stored as a surrogate
     * pair makes it true; empty text gives false.
     */
    public static  Boolean restrictInputEmoji(EditText editText) {  //输入表情
        String inputcontent = editText.getText().toString();

        for (int i = 0; i < inputcontent.length(); i++) {
            char codePoint = inputcontent.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    public static String getTypeString(String [] movieType){//用逗号将影片类型拼接起来
        String movies ;
        if (movieType != null) {
            StringBuilder sb = new StringBuilder();
            for(int x=0;x<movieType.length;x++) {
                sb.append(movieType[x]+",");
            }
            // Drops the trailing comma, so {"a","b"} gives "a,b". An empty array gives "".
            movies = sb.toString().substring(0,Math.max(0,sb.toString().length()-1));
        } else {
            movies = null;
        }
        return movies;
    }

    /**
     * 将dp值转换为px值（适配工具）
     * @param context  上下文
     * @param dpValue		dp值(注：不是px值)
     * @return px值
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example,
        // 11dp at density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 焦点改变
     * @param context 上下文
     * @param et EditText
     */
    public static void letEditTextFocus(Context context, EditText et){
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
        // calling this while the keyboard is open closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

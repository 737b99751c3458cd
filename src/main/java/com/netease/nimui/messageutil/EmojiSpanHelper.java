/*
 * Turns emoji text codes in a message into image spans. A static block loads every emoji from
 * EmojiData into a map from a literal-match Pattern to a value that is either an Integer drawable
 * resource id or a String file path. buildEmojiText wraps any CharSequence in a new Spannable and
 * hands it to replaceEmojiSpans, which scans the text once for each registered pattern. Each
 * public method first asks the Robust PatchProxy whether a patch handles the call; if so it
 * returns the patch's result and skips the body.
 */
package com.netease.nimui.messageutil;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimui.helper.EmojiData;
import com.netease.nimui.domain.NimEmoji;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final Spannable.Factory spanFactory = Spannable.Factory.getInstance();
    /**
     * Keys are compiled Pattern objects, and Pattern does not override equals, so registering the
     * same text twice adds a second entry instead of replacing the first; iteration order over the
     * entries is unspecified.
     */
    private static final Map<Pattern, Object> emojiPatterns = new HashMap<>();

    static {
        for (NimEmoji emoji : EmojiData.getEmojis()) {
            registerEmoji(emoji.getText(), emoji.getCode());
        }

    }

    public static Spannable buildEmojiText(Context context, CharSequence text) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context,text}, null, changeQuickRedirect, true, 10427, new Class[]{Context.class,CharSequence.class}, Spannable.class);
        if (proxyResult.isSupported) {
            return (Spannable) proxyResult.result;
        } else {
            Spannable spannable;
            // A null text yields an empty Spannable rather than an exception.
            if (text == null) {
                spannable = spanFactory.newSpannable("");
            } else {
                spannable = spanFactory.newSpannable(text);
            }
            EmojiSpanHelper.replaceEmojiSpans(context, spannable);
            return spannable;
        }

    }

    public static void registerEmoji(String emojiText, Object emoji) {
        if (!PatchProxy.proxy(new Object[]{emojiText,emoji}, null, changeQuickRedirect, true, 10425, new Class[]{String.class,Object.class}, Void.TYPE).isSupported) {
            String str = emojiText;
            // Quoting makes the emoji text match literally, so characters such as "[" or "*" in it
            // carry no regex meaning.
            Pattern pattern = Pattern.compile(Pattern.quote(str));
            emojiPatterns.put(pattern, emoji);
        }

    }

    public static boolean replaceEmojiSpans(Context context, Spannable text) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context,text}, null, changeQuickRedirect, true, 10426, new Class[]{Context.class,Spannable.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        } else {
            boolean emoSet = false;
            Iterator<Map.Entry<Pattern, Object>> iterator = emojiPatterns.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Pattern, Object> entry = iterator.next();
                Matcher matcher = entry.getKey().matcher(text);
                while (matcher.find()) {
                    boolean set = true;
                    int start = matcher.start();
                    int end = matcher.end();
                    // Old spans inside the match are replaced; a span reaching outside it keeps the match unchanged
                    for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        if (spanStart >= start && spanEnd <= end) {
                            text.removeSpan(span);
                        } else {
                            set = false;
                            break;
                        }
                    }
                    if (set) {
                        Object value = entry.getValue();
                        // A String value not starting with "http" is read as a local file path. If
                        // that file is missing or is a directory, the method returns false at
                        // once, and spans already set on this text stay in place.
                        if (value instanceof String && !((String) value).startsWith("http")) { // file:
                            File file = new File(((String) value));
                            if (!file.exists() || file.isDirectory()) {
                                return false;
                            }
                            text.setSpan(new ImageSpan(context, Uri.fromFile(file)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (value instanceof Integer) {
                            // An Integer value is used as a drawable resource id.
                            text.setSpan(new ImageSpan(context, ((Integer) value)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        emoSet = true;
                    }
                }
            }
            // True when at least one match was handled in the span-setting branch.
            return emoSet;
        }

    }
}

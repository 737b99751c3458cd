/*
 * Turns bracketed emoji text such as "[酷]" inside a chat string into inline images. A static table
 * maps a literal regex for each emoji text to its image source, and it is filled from EmojiData
 * when the class loads. getSmiledText wraps any CharSequence in a new Spannable and hands it to
 * addSmiles. addSmiles scans the text once per registered pattern and sets an ImageSpan over each
 * accepted match, taking the image from a local file path or an Integer resource id. Each method
 * first offers its call to PatchProxy and runs its own body only when that call reports it
 * unsupported.
 */
package com.netease.nimui.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.netease.nimui.domain.NimEmoji;
import com.netease.nimui.helper.EmojiData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件描述：表情符号数据管理类（内建表情）
 */
public class NimSmileUtils {
    public static final String DELETE_KEY = "nim_delete_expression";
    /**
     * Redirect handle shared by all three methods here; when PatchProxy.proxy reports a call as
     * supported, the method returns the proxy's result (or nothing) and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * These constants are not read in this class; emojiMap is filled only from EmojiData's texts,
     * so adding a constant here does not by itself make it render.
     */
    public final static String emoji_00 = "[大笑]";
    public final static String emoji_01 = "[可爱]";
    public final static String emoji_02 = "[色]";
    public final static String emoji_03 = "[嘘]";
    public final static String emoji_04 = "[亲]";
    public final static String emoji_05 = "[呆]";
    public final static String emoji_06 = "[口水]";
    public final static String emoji_07 = "[呲牙]";
    public final static String emoji_08 = "[鬼脸]";
    public final static String emoji_09 = "[害羞]";
    public final static String emoji_10 = "[偷笑]";

    public final static String emoji_11 = "[调皮]";
    public final static String emoji_12 = "[可怜]";
    public final static String emoji_13 = "[敲]";
    public final static String emoji_14 = "[惊讶]";
    public final static String emoji_15 = "[流感]";
    public final static String emoji_16 = "[委屈]";
    public final static String emoji_17 = "[流泪]";
    public final static String emoji_18 = "[嚎哭]";
    public final static String emoji_19 = "[惊恐]";
    public final static String emoji_20 = "[怒]";

    public final static String emoji_21 = "[酷]";
    public final static String emoji_22 = "[不说]";
    public final static String emoji_23 = "[鄙视]";
    public final static String emoji_24 = "[阿弥陀佛]";
    public final static String emoji_25 = "[奸笑]";
    public final static String emoji_26 = "[睡着]";
    public final static String emoji_27 = "[口罩]";
    public final static String emoji_28 = "[努力]";
    public final static String emoji_29 = "[抠鼻孔]";
    public final static String emoji_30 = "[疑问]";

    public final static String emoji_31 = "[怒骂]";
    public final static String emoji_32 = "[晕]";
    public final static String emoji_33 = "[呕吐]";
    public final static String emoji_34 = "[强]";
    public final static String emoji_35 = "[弱]";
    public final static String emoji_36 = "[OK]";
    public final static String emoji_37 = "[拳头]";
    public final static String emoji_38 = "[胜利]";
    public final static String emoji_39 = "[鼓掌]";
    public final static String emoji_40 = "[发怒]";

    public final static String emoji_41 = "[骷髅]";
    public final static String emoji_42 = "[便便]";
    public final static String emoji_43 = "[火]";
    public final static String emoji_44 = "[溜]";
    public final static String emoji_45 = "[爱心]";
    public final static String emoji_46 = "[心碎]";
    public final static String emoji_47 = "[钟情]";
    public final static String emoji_48 = "[唇]";
    public final static String emoji_49 = "[戒指]";
    public final static String emoji_50 = "[钻石]";

    public final static String emoji_51 = "[太阳]";
    public final static String emoji_52 = "[有时晴]";
    public final static String emoji_53 = "[多云]";
    public final static String emoji_54 = "[雷]";
    public final static String emoji_55 = "[雨]";
    public final static String emoji_56 = "[雪花]";
    public final static String emoji_57 = "[爱人]";
    public final static String emoji_58 = "[帽子]";
    public final static String emoji_59 = "[皇冠]";
    public final static String emoji_60 = "[篮球]";

    public final static String emoji_61 = "[足球]";
    public final static String emoji_62 = "[垒球]";
    public final static String emoji_63 = "[网球]";
    public final static String emoji_64 = "[台球]";
    public final static String emoji_65 = "[咖啡]";
    public final static String emoji_66 = "[啤酒]";
    public final static String emoji_67 = "[干杯]";
    public final static String emoji_68 = "[柠檬汁]";
    public final static String emoji_69 = "[餐具]";
    public final static String emoji_70 = "[汉堡]";

    public final static String emoji_71 = "[鸡腿]";
    public final static String emoji_72 = "[面条]";
    public final static String emoji_73 = "[冰淇淋]";
    public final static String emoji_74 = "[沙冰]";
    public final static String emoji_75 = "[生日蛋糕]";
    public final static String emoji_76 = "[蛋糕]";
    public final static String emoji_77 = "[糖果]";
    public final static String emoji_78 = "[葡萄]";
    public final static String emoji_79 = "[西瓜]";
    public final static String emoji_80 = "[光碟]";

    public final static String emoji_81 = "[手机]";
    public final static String emoji_82 = "[电话]";
    public final static String emoji_83 = "[电视]";
    public final static String emoji_84 = "[声音开启]";
    public final static String emoji_85 = "[声音关闭]";
    public final static String emoji_86 = "[铃铛]";
    public final static String emoji_87 = "[锁头]";
    public final static String emoji_88 = "[放大镜]";
    public final static String emoji_89 = "[灯泡]";
    public final static String emoji_90 = "[锤头]";

    public final static String emoji_91 = "[烟]";
    public final static String emoji_92 = "[炸弹]";
    public final static String emoji_93 = "[枪]";
    public final static String emoji_94 = "[刀]";
    public final static String emoji_95 = "[药]";
    public final static String emoji_96 = "[打针]";
    public final static String emoji_97 = "[钱袋]";
    public final static String emoji_98 = "[钞票]";
    public final static String emoji_99 = "[银行卡]";
    public final static String emoji_100 = "[手柄]";

    public final static String emoji_101 = "[麻将]";
    public final static String emoji_102 = "[调色板]";
    public final static String emoji_103 = "[电影]";
    public final static String emoji_104 = "[麦克风]";
    public final static String emoji_105 = "[耳机]";
    public final static String emoji_106 = "[音乐]";
    public final static String emoji_107 = "[吉他]";
    public final static String emoji_108 = "[火箭]";
    public final static String emoji_109 = "[飞机]";
    public final static String emoji_110 = "[火车]";

    public final static String emoji_111 = "[公交]";
    public final static String emoji_112 = "[轿车]";
    public final static String emoji_113 = "[出租车]";
    public final static String emoji_114 = "[警车]";
    public final static String emoji_115 = "[自行车]";
    public final static String emoji_145 = "[汗]";
    public final static String emoji_160 = "[拜一拜]";
    public final static String emoji_161 = "[惊喜]";
    public final static String emoji_162 = "[流汗]";
    public final static String emoji_163 = "[卖萌]";
    public final static String emoji_164 = "[默契眨眼]";
    public final static String emoji_165 = "[烧香拜佛]";
    public final static String emoji_166 = "[晚安]";
    public final static String emoji_167 = "[握手]";

    /**
     * Keys are compiled literal patterns; values are a String path or an Integer resource id, and
     * addSmiles sets no span for other value types. Pattern keeps Object's identity equality, so
     * each addPattern call adds a new entry, even for text already present.
     */
    private final static Map<Pattern, Object> emojiMap = new HashMap<Pattern, Object>();
    /**
     * Shared factory that getSmiledText uses to build the Spannable that addSmiles then edits in
     * place.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    static {
        // Runs once at class load, so every EmojiData emoji is registered before any addSmiles
        // call; later addPattern calls extend the same table.
        for(NimEmoji emoji : EmojiData.getEmojis()) {
            addPattern(emoji.getText(), emoji.getCode());
        }
    }

    public static void addPattern(String emoji, Object id) {
        if (!PatchProxy.proxy(new Object[]{emoji, id}, null, changeQuickRedirect, true, 12968, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            // Pattern.quote makes the text match literally, so the square brackets in "[OK]" are
            // not read as a regex character class.
            emojiMap.put(Pattern.compile(Pattern.quote(emoji)), id);
        }
    }

    /**
     * Sets ImageSpans in place and returns true once at least one match passes the overlap check.
     * A false result can also mean a path value named no regular file; scanning then stops, and
     * spans set earlier in the call are kept.
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, spannable}, null, changeQuickRedirect, true, 12969, new Class[]{Context.class, Spannable.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            boolean hasChanges = false;
            // HashMap iteration order is unspecified, so patterns are applied in no fixed order;
            // each pattern walks the whole text with find().
            for (Map.Entry<Pattern, Object> entry : emojiMap.entrySet()) {
                Matcher matcher = entry.getKey().matcher(spannable);
                while (matcher.find()) {
                    boolean set = true;
                    int start = matcher.start();
                    int end = matcher.end();
                    // An ImageSpan lying wholly inside the match is removed so it can be replaced.
                    // For "a[酷]b" the match is 1..4: an old span at 1..4 passes (1>=1, 4<=4) and
                    // is removed, while a span at 0..4 fails the start test, so that match is
                    // skipped and gets no span.
                    for (ImageSpan span : spannable.getSpans(start, end, ImageSpan.class))
                        if (spannable.getSpanStart(span) >= start
                                && spannable.getSpanEnd(span) <= end)
                            spannable.removeSpan(span);
                        else {
                            set = false;
                            break;
                        }
                    if (set) {
                        // hasChanges is set as soon as the overlap check passes, before the
                        // value's type is examined.
                        hasChanges = true;
                        Object value = entry.getValue();
                        // A String not starting with "http" is read as a local file path; Strings
                        // starting with "http" get no new span here.
                        if (value instanceof String && !((String) value).startsWith("http")) {
                            File file = new File((String) value);
                            // A missing path or a directory ends the whole call with false, so the
                            // remaining matches and patterns are not processed.
                            if (!file.exists() || file.isDirectory()) {
                                return false;
                            }
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the
                            // emoji from being pulled into the image span.
                            spannable.setSpan(
                                    new ImageSpan(context, Uri.fromFile(file)),
                                    start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (value instanceof Integer) {
                            // An Integer value is a resource id that ImageSpan loads through the
                            // given context.
                            spannable.setSpan(
                                    new ImageSpan(context,
                                            ((Integer) value).intValue()),
                                    start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            return hasChanges;
        }
    }

    /**
     * Null text becomes "", so the local body never returns null; the spans are set on the new
     * Spannable made from text.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, text}, null, changeQuickRedirect, true, 12970, new Class[]{Context.class, CharSequence.class}, Spannable.class);
        if (proxyResult.isSupported) {
            return (Spannable) proxyResult.result;
        } else {
            Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
            // The boolean from addSmiles is dropped, so if an image file is missing the caller
            // gets only the spans placed before that match.
            addSmiles(context, spannable);
            return spannable;
        }
    }

}

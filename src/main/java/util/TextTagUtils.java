/*
 * Maps bracketed tag text to drawable icons and draws them inside text. A static table pairs each
 * drawable resource with its tag string; it is built on first use from that call's Context and
 * then reused. toSpannableText finds "[...]" runs that match an entry and covers them with image
 * spans sized from 24 dip. measureTextWidth estimates width from the text outside matched tags
 * plus 24 per icon. buildNamedSpan puts a display name, or a stored remark, before the content and
 * makes that name clickable.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import app.db.RemarkUserDao;
import span.TagClickSpan;

import java.util.ArrayList;

public abstract class TextTagUtils {

    /**
     * One table row: the resource id to draw and the text that must match exactly, brackets
     * included, for the icon to be used.
     */
    static class TagEntry {
        int resId;
        String text;

        public TagEntry(int resId, String text) {
            this.resId = resId;
            this.text = text;
        }
    }

    /**
     * Raw, untyped list, so readers cast each item to TagEntry. It is filled once and never
     * cleared, so its strings come from whichever Context built it first.
     */
    private static ArrayList tags;
    /**
     * The initial capacity of 129 equals the number of entries added below. Their order fixes the
     * indexes that getTagText and getTagResId use, so inserting a row shifts every later index.
     */
    private static ArrayList buildTags(Context ctx) {
        if (tags == null) {
            tags = new ArrayList(129);
            tags.add(new TagEntry(2131689526, ctx.getString(2131886256)));
            tags.add(new TagEntry(2131689585, ctx.getString(2131886315)));
            tags.add(new TagEntry(2131689514, ctx.getString(2131886244)));
            tags.add(new TagEntry(2131689478, ctx.getString(2131886208)));
            tags.add(new TagEntry(2131689593, ctx.getString(2131886323)));
            tags.add(new TagEntry(2131689539, ctx.getString(2131886269)));
            tags.add(new TagEntry(2131689492, ctx.getString(2131886222)));
            tags.add(new TagEntry(2131689599, ctx.getString(2131886329)));
            tags.add(new TagEntry(2131689520, ctx.getString(2131886250)));
            tags.add(new TagEntry(2131689521, ctx.getString(2131886251)));
            tags.add(new TagEntry(2131689532, ctx.getString(2131886262)));
            tags.add(new TagEntry(2131689546, ctx.getString(2131886276)));
            tags.add(new TagEntry(2131689517, ctx.getString(2131886247)));
            tags.add(new TagEntry(2131689518, ctx.getString(2131886248)));
            tags.add(new TagEntry(2131689564, ctx.getString(2131886294)));
            tags.add(new TagEntry(2131689550, ctx.getString(2131886280)));
            tags.add(new TagEntry(2131689568, ctx.getString(2131886298)));
            tags.add(new TagEntry(2131689495, ctx.getString(2131886225)));
            tags.add(new TagEntry(2131689563, ctx.getString(2131886293)));
            tags.add(new TagEntry(2131689493, ctx.getString(2131886223)));
            tags.add(new TagEntry(2131689489, ctx.getString(2131886219)));
            tags.add(new TagEntry(2131689488, ctx.getString(2131886218)));
            tags.add(new TagEntry(2131689572, ctx.getString(2131886302)));
            tags.add(new TagEntry(2131689524, ctx.getString(2131886254)));
            tags.add(new TagEntry(2131689513, ctx.getString(2131886243)));
            tags.add(new TagEntry(2131689560, ctx.getString(2131886290)));
            tags.add(new TagEntry(2131689561, ctx.getString(2131886291)));
            tags.add(new TagEntry(2131689565, ctx.getString(2131886295)));
            tags.add(new TagEntry(2131689555, ctx.getString(2131886285)));
            tags.add(new TagEntry(2131689551, ctx.getString(2131886281)));
            tags.add(new TagEntry(2131689547, ctx.getString(2131886277)));
            tags.add(new TagEntry(2131689537, ctx.getString(2131886267)));
            tags.add(new TagEntry(2131689591, ctx.getString(2131886321)));
            tags.add(new TagEntry(2131689605, ctx.getString(2131886335)));
            tags.add(new TagEntry(2131689586, ctx.getString(2131886316)));
            tags.add(new TagEntry(2131689575, ctx.getString(2131886305)));
            tags.add(new TagEntry(2131689569, ctx.getString(2131886299)));
            tags.add(new TagEntry(2131689533, ctx.getString(2131886263)));
            tags.add(new TagEntry(2131689494, ctx.getString(2131886224)));
            tags.add(new TagEntry(2131689590, ctx.getString(2131886320)));
            tags.add(new TagEntry(2131689604, ctx.getString(2131886334)));
            tags.add(new TagEntry(2131689516, ctx.getString(2131886246)));
            tags.add(new TagEntry(2131689562, ctx.getString(2131886292)));
            tags.add(new TagEntry(2131689535, ctx.getString(2131886265)));
            tags.add(new TagEntry(2131689484, ctx.getString(2131886214)));
            tags.add(new TagEntry(2131689508, ctx.getString(2131886238)));
            tags.add(new TagEntry(2131689481, ctx.getString(2131886211)));
            tags.add(new TagEntry(2131689519, ctx.getString(2131886249)));
            tags.add(new TagEntry(2131689486, ctx.getString(2131886216)));
            tags.add(new TagEntry(2131689525, ctx.getString(2131886255)));
            tags.add(new TagEntry(2131689534, ctx.getString(2131886264)));
            tags.add(new TagEntry(2131689487, ctx.getString(2131886217)));
            tags.add(new TagEntry(2131689527, ctx.getString(2131886257)));
            tags.add(new TagEntry(2131689505, ctx.getString(2131886235)));
            tags.add(new TagEntry(2131689584, ctx.getString(2131886314)));
            tags.add(new TagEntry(2131689522, ctx.getString(2131886252)));
            tags.add(new TagEntry(2131689480, ctx.getString(2131886210)));
            tags.add(new TagEntry(2131689554, ctx.getString(2131886284)));
            tags.add(new TagEntry(2131689503, ctx.getString(2131886233)));
            tags.add(new TagEntry(2131689559, ctx.getString(2131886289)));
            tags.add(new TagEntry(2131689567, ctx.getString(2131886297)));
            tags.add(new TagEntry(2131689577, ctx.getString(2131886307)));
            tags.add(new TagEntry(2131689582, ctx.getString(2131886312)));
            tags.add(new TagEntry(2131689589, ctx.getString(2131886319)));
            tags.add(new TagEntry(2131689498, ctx.getString(2131886228)));
            tags.add(new TagEntry(2131689500, ctx.getString(2131886230)));
            tags.add(new TagEntry(2131689530, ctx.getString(2131886260)));
            tags.add(new TagEntry(2131689490, ctx.getString(2131886220)));
            tags.add(new TagEntry(2131689566, ctx.getString(2131886296)));
            tags.add(new TagEntry(2131689512, ctx.getString(2131886242)));
            tags.add(new TagEntry(2131689543, ctx.getString(2131886273)));
            tags.add(new TagEntry(2131689497, ctx.getString(2131886227)));
            tags.add(new TagEntry(2131689510, ctx.getString(2131886240)));
            tags.add(new TagEntry(2131689594, ctx.getString(2131886324)));
            tags.add(new TagEntry(2131689588, ctx.getString(2131886318)));
            tags.add(new TagEntry(2131689602, ctx.getString(2131886332)));
            tags.add(new TagEntry(2131689576, ctx.getString(2131886306)));
            tags.add(new TagEntry(2131689606, ctx.getString(2131886336)));
            tags.add(new TagEntry(2131689579, ctx.getString(2131886309)));
            tags.add(new TagEntry(2131689515, ctx.getString(2131886245)));
            tags.add(new TagEntry(2131689549, ctx.getString(2131886279)));
            tags.add(new TagEntry(2131689491, ctx.getString(2131886221)));
            tags.add(new TagEntry(2131689536, ctx.getString(2131886266)));
            tags.add(new TagEntry(2131689552, ctx.getString(2131886282)));
            tags.add(new TagEntry(2131689571, ctx.getString(2131886301)));
            tags.add(new TagEntry(2131689479, ctx.getString(2131886209)));
            tags.add(new TagEntry(2131689482, ctx.getString(2131886212)));
            tags.add(new TagEntry(2131689483, ctx.getString(2131886213)));
            tags.add(new TagEntry(2131689485, ctx.getString(2131886215)));
            tags.add(new TagEntry(2131689496, ctx.getString(2131886226)));
            tags.add(new TagEntry(2131689499, ctx.getString(2131886229)));
            tags.add(new TagEntry(2131689501, ctx.getString(2131886231)));
            tags.add(new TagEntry(2131689502, ctx.getString(2131886232)));
            tags.add(new TagEntry(2131689504, ctx.getString(2131886234)));
            tags.add(new TagEntry(2131689506, ctx.getString(2131886236)));
            tags.add(new TagEntry(2131689507, ctx.getString(2131886237)));
            tags.add(new TagEntry(2131689509, ctx.getString(2131886239)));
            tags.add(new TagEntry(2131689523, ctx.getString(2131886253)));
            tags.add(new TagEntry(2131689528, ctx.getString(2131886258)));
            tags.add(new TagEntry(2131689531, ctx.getString(2131886261)));
            tags.add(new TagEntry(2131689538, ctx.getString(2131886268)));
            tags.add(new TagEntry(2131689540, ctx.getString(2131886270)));
            tags.add(new TagEntry(2131689541, ctx.getString(2131886271)));
            tags.add(new TagEntry(2131689544, ctx.getString(2131886274)));
            tags.add(new TagEntry(2131689542, ctx.getString(2131886272)));
            tags.add(new TagEntry(2131689545, ctx.getString(2131886275)));
            tags.add(new TagEntry(2131689548, ctx.getString(2131886278)));
            tags.add(new TagEntry(2131689553, ctx.getString(2131886283)));
            tags.add(new TagEntry(2131689557, ctx.getString(2131886287)));
            tags.add(new TagEntry(2131689558, ctx.getString(2131886288)));
            tags.add(new TagEntry(2131689570, ctx.getString(2131886300)));
            tags.add(new TagEntry(2131689573, ctx.getString(2131886303)));
            tags.add(new TagEntry(2131689574, ctx.getString(2131886304)));
            tags.add(new TagEntry(2131689580, ctx.getString(2131886310)));
            tags.add(new TagEntry(2131689578, ctx.getString(2131886308)));
            tags.add(new TagEntry(2131689581, ctx.getString(2131886311)));
            tags.add(new TagEntry(2131689583, ctx.getString(2131886313)));
            tags.add(new TagEntry(2131689592, ctx.getString(2131886322)));
            tags.add(new TagEntry(2131689595, ctx.getString(2131886325)));
            tags.add(new TagEntry(2131689596, ctx.getString(2131886326)));
            tags.add(new TagEntry(2131689601, ctx.getString(2131886331)));
            tags.add(new TagEntry(2131689597, ctx.getString(2131886327)));
            tags.add(new TagEntry(2131689598, ctx.getString(2131886328)));
            tags.add(new TagEntry(2131689600, ctx.getString(2131886330)));
            tags.add(new TagEntry(2131689603, ctx.getString(2131886333)));
            tags.add(new TagEntry(2131689511, ctx.getString(2131886241)));
            tags.add(new TagEntry(2131689587, ctx.getString(2131886317)));
            tags.add(new TagEntry(2131689529, ctx.getString(2131886259)));
            tags.add(new TagEntry(2131689556, ctx.getString(2131886286)));
        }
        return tags;
    }
    /**
     * Building the table on first use means any count or index call can run first.
     */
    public static int getTagCount(Context ctx) {
        return buildTags(ctx).size();
    }
    /**
     * Indexes run from 0 to getTagCount() - 1; anything outside that range throws
     * IndexOutOfBoundsException.
     */
    public static String getTagText(Context ctx, int index) {
        TagEntry entry = (TagEntry)buildTags(ctx).get(index);
        return entry.text;
    }

    /**
     * Linear scan using exact, case-sensitive equality; the first match wins. 0 means no match,
     * and callers treat that as plain text. Calling buildTags on each pass only returns the cached
     * list.
     */
    private static int findTagResId(Context ctx, String tag) {
        for (int i = 0; i < buildTags(ctx).size(); i++) {
            TagEntry entry = (TagEntry) buildTags(ctx).get(i);
            if (entry.text.equals(tag)) {
                return entry.resId;
            }
        }
        return 0;
    }

    public static int getTagResId(Context ctx, int index) {
        TagEntry entry = (TagEntry)buildTags(ctx).get(index);
        return entry.resId;
    }

    /**
     * Compared literally by isSpecialTag; being public and non-final, any caller can reassign
     * them.
     */
    public static String marqueeTag = "[text_marquee]";
    public static String shimmerTag = "[text_shimmer]";
    public static String downUpTag = "[text_downup]";

    /**
     * Each step takes the next '[' and ']' at or after start. If ']' comes first, scanning resumes
     * after it. Otherwise text[i1..i2] is looked up: a match gets an icon and scanning resumes
     * after ']', while a miss resumes just after '['. So in "a[b[ok]", the miss "[b[ok]" gives way
     * to "[ok]".
     */
    public static SpannableStringBuilder toSpannableText(Context ctx, String text) {
        float iconDip = 24.0F;
        int iconSize = AppUtils.dpToPx(ctx, iconDip);
        int textSize = text.length();
        SpannableStringBuilder result =  new SpannableStringBuilder(text);
        int i1 = text.indexOf('[');
        int i2 = text.indexOf(']');
        int start;
        while (i1 >= 0 && i2 >= 0) {
            if (i2 > i1) {
                // 未识别的标签从'['后继续查找，识别后从']'后继续
                start = i1 + 1;
                String tag = text.substring(i1, i2 + 1);
                int resId = findTagResId(ctx, tag);
                if (resId > 0) {
                    Drawable drawable = ContextCompat.getDrawable(ctx, resId);
                    // iconSize is used for both width and height, so every icon is a square of 24
                    // dip.
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    ImageSpan icon = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // EXCLUSIVE_INCLUSIVE lets text inserted right after the closing ']' join the
                    // span, while text inserted before '[' does not.
                    result.setSpan(icon, i1, i2 + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    start = i2 + 1;
                }
            }
            else {
                start = i2 + 1;
            }
            // Stops when two or fewer characters remain, too few for '[', one character and ']'.
            // For a 7-character text, start 5 ends the scan.
            if (start >= textSize - 2) {
                break;
            }
            i1 = text.indexOf('[', start);
            i2 = text.indexOf(']', start);
        }
        return result;
    }

    /**
     * Builds "name: content" with icons drawn, then puts a TagClickSpan over the name and the
     * colon. With dynName "Ann" and content "hi", the text is "Ann: hi" and the span covers 0 to
     * 4, "Ann:". When bRemark is set and a non-empty remark is stored for focusDynId, the remark
     * is shown, but the span still receives dynName.
     */
    public static SpannableStringBuilder buildNamedSpan(Context context,
                                                        String content,
                                                        int focusDynId,
                                                        String dynName,
                                                        int nameColor,
                                                        boolean bRemark) {
        String remarkName = dynName;
        if (bRemark) {
            RemarkUserDao remarkUserDao = new RemarkUserDao(context);
            String remark = remarkUserDao.findUserName(focusDynId);
            if (!TextUtils.isEmpty(remark)) {
                remarkName = remark;
            }
        }
        content = remarkName + ": " + content;
        SpannableStringBuilder result = TextTagUtils.toSpannableText(context, content);
        TagClickSpan span = new TagClickSpan(context, focusDynId, dynName, nameColor);
        // The +1 extends the clickable range over the ':' after the name, but not the space.
        result.setSpan(span, 0, remarkName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /*
    用于设置App字体，ttf文件放在assets/fonts下
    * */
    public static Typeface getAppFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/zcoolcangeryuyangti-w05.ttf");
    }

    /**
     * Exact, case-sensitive match against the three effect tags; null or empty text gives false.
     */
    public static boolean isSpecialTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.equals(marqueeTag)) {
            return true;
        }
        if (text.equals(shimmerTag)) {
            return true;
        }
        if (text.equals(downUpTag)) {
            return true;
        }
        return false;
    }

    /**
     * For each '[' that has a later ']', a matched tag adds one icon and keeps only the text
     * before it, while a miss keeps everything up to and including ']'. For "ab[ok]cd" where
     * "[ok]" is a tag, the kept text is "abcd" and the width is measureText("abcd") + 24.
     */
    public static float measureTextWidth(Context context, String text, TextPaint paint) {
        int i1 = text.indexOf('[');
        int last = 0;
        String pureText = "";
        int iconCount = 0;
        while (i1 >= 0) {
            int i2 = text.indexOf(']', i1 + 1);
            if (i2 < 0) {
                break;
            }
            // i2 now points just past ']', so substring includes the bracket, and the next search
            // and the kept-text start both begin after it.
            i2 += 1;
            String tag = text.substring(i1, i2);
            int resId = findTagResId(context, tag);
            if (resId > 0) {
                iconCount++;
                // Skips appending when two tags sit back to back and nothing lies between them.
                if (i1 > last) {
                    pureText += text.substring(last, i1);
                }
            }
            else {
                pureText += text.substring(last, i2);
            }
            i1 = text.indexOf('[', i2);
            last = i2;
        }
        // Appends text after the last closed tag, or the whole string when it has no '[' with a
        // later ']'.
        if (last < text.length()) {
            pureText += text.substring(last);
        }
        float textWidth = 0;
        if (!TextUtils.isEmpty(pureText)) {
            textWidth = paint.measureText(pureText);
        }
        if (iconCount > 0) {
            // Adds a flat 24 per icon, with no dip conversion like the one toSpannableText applies
            // to the icons it draws.
            textWidth += iconCount * 24;
        }
        return textWidth;
    }

}

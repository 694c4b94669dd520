/*
 * Appends an index marker once: index 0 maps to "[0]" and any other index to "", which leaves a
 * non-empty URL unchanged.
 */
package util;

import android.text.TextUtils;

public abstract class SuffixUtils {

    private static String getIndexSuffix(int index) {
        String suffix = "";
        switch (index) {
            case 0:
                suffix = "[0]";
                break;
        }
        return suffix;
    }

    public static String appendIndexSuffix(int nodeId, String url) {
        String nodeSuffix = getIndexSuffix(nodeId);
        String result = url;
        if (TextUtils.isEmpty(url)) {
            result = nodeSuffix;
        }
        else if (result.indexOf(nodeSuffix) < 0) {
            result += getIndexSuffix(nodeId);
        }
        return result;
    }
}

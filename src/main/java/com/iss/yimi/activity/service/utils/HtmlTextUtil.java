/*
 * clipHtmlText cuts a window of visible characters around an index without splitting markup. It
 * first marks each character as markup ('0'), plain text ('1') or text following an opening tag
 * ('2'), then grows the window left and right, counting only non-'0' characters. isHtmlTag_,
 * readTag_ and isNotSlash recognise e, img and a tags delimited by <> or []. visibleLength
 * measures text after replacing each <a href=...>...</a> with its inner text.
 */
package com.iss.yimi.activity.service.utils;

public class HtmlTextUtil {
    /**
     * 在 index 处截取文本：向左取 leftcount 个可见字符，共取 length 个可见字符，不拆开标签
     */
    public static String clipHtmlText(String content, int index, int leftcount, int length) {
        char[] chars = content.toCharArray();
        char[] vector = new char[chars.length];
        for (int i = 0; i < vector.length; i++) {
            vector[i] = '0';
        }

        // isTagBegin is true while scanning tag markup; isBeginTag stays true from an opening tag
        // until the next closing tag, so the characters between them get '2'.
        boolean isBeginTag = false;
        boolean isTagBegin = false;
        char lastTag = '0';
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == '<' || ch == '[') {
                if (ch == '<') {
                    lastTag = '>';
                }
                if (ch == '[') {
                    lastTag = ']';
                }
                if (isHtmlTag_(readTag_(i + 1, chars, lastTag))) {
                    isTagBegin = true;
                    isBeginTag = isNotSlash(i + 1, chars);
                } else {
                    // Unrecognised brackets are not markup and count as visible characters.
                    lastTag = '0';
                }
            }
            if (!isTagBegin) {
                if (isBeginTag) {
                    vector[i] = '2';
                } else {
                    vector[i] = '1';
                }
            }
            if (lastTag != '0' && ch == lastTag) {
                lastTag = '0';
                isTagBegin = false;
            }
        }
        int type2count = 0;
        int rightcount = length - leftcount;
        StringBuilder text = new StringBuilder();
        int pos = index - 1;
        // Walking left, the loop stops only at a '1' character once leftcount is used up, so '2'
        // runs and tag markup are taken whole. For "abcdef", index 3, leftcount 1 and length 3, it
        // takes c; the right loop then takes d and e and stops at f, giving "cde".
        for (; pos >= 0; pos--) {
            if ((leftcount <= 0) && (vector[pos] == '1')) {
                break;
            }
            text.insert(0, chars[pos]);
            if (vector[pos] != '0') {
                leftcount--;
                type2count++;
            }
        }
        for (int i = index; i < chars.length && ((rightcount > 0) || (vector[i] != '1')); i++) {
            text.append(chars[i]);
            if (vector[i] != '0') {
                rightcount--;
                type2count++;
            }
        }
        // Near the end the right side falls short, so the rest comes from the left: with index 5
        // the first passes give "ef" and this adds d, giving "def".
        if (type2count < length) {
            int remaining = length - type2count;
            for (; pos >= 0 && (remaining > 0 || vector[pos] != '1'); pos--) {
                text.insert(0, chars[pos]);
                if (vector[pos] != '0') {
                    remaining--;
                }
            }
        }
        return text.toString();
    }

    private static boolean isNotSlash(int start, char[] chars) {
        int i = start;
        return chars[i] != '/';
    }

    private static boolean isHtmlTag_(String tagvalue) {
        String[] inlines = new String[]{"e", "img", "a"};
        for (String set : inlines) {
            if (set.equals(tagvalue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Skips leading whitespace and slashes, then reads the name up to whitespace or the closing
     * delimiter, so "</a >" yields "a".
     */
    private static String readTag_(int start, char[] chars, char endchar) {
        StringBuilder builder = new StringBuilder();
        int i = start;
        boolean begin = false;
        for (; i < chars.length; i++) {
            char c = chars[i];
            if (Character.isWhitespace(c)) {
                if (!begin) {
                    continue;
                }
                if (begin) {
                    break;
                }
            } else if (c == '/') {
                if (!begin) {
                    continue;
                }
            } else if (c == endchar) {
                break;
            }
            begin = true;
            builder.append(c);
        }

        return builder.toString();
    }

    public static int visibleLength(String text) {
        //将Html文本内容中含有的链接全用昵称代替
        int start = 0;
        // For example, "hi <a href=x>Tom</a>" becomes "hi Tom", length 6; String.replace removes
        // every identical copy of a link at once.
        while (start != -1) {
            start = text.indexOf("<a href=");
            if (start != -1) {
                String sub = text.substring(start, text.indexOf("</a>", start) + "</a>".length());
                String tag = sub.substring(sub.indexOf(">") + 1, sub.length() - "</a>".length());
                text = text.replace(sub, tag);
            }
        }
        return text.length();
    }
}

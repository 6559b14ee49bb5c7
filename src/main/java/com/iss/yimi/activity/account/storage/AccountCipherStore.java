/*
 * Stores one string in the private account preferences, scrambled with a repeating-key character
 * shift, and restores it on load. saveContent encodes with the fixed key yimi, commits
 * synchronously and runs the shell sync command. loadContent decodes with the same key, and clear
 * overwrites the value with an empty string. encode adds each key code point to the matching
 * character and decode subtracts it, with results over 0xffff reduced modulo 0xffff.
 */
package com.iss.yimi.activity.account.storage;

import android.content.Context;

import java.io.IOException;

public class AccountCipherStore {

    public static void saveContent(Context context,String content){
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("content",
                encode(content, "yimi")).commit();
        try {
            // Running sync after the commit asks the system to flush file buffers to storage; an
            // IOException from starting it is only printed.
            Process process = Runtime.getRuntime().exec("sync");
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }


    public static String loadContent(Context context){
       return decode(context.getSharedPreferences("account", Context.MODE_PRIVATE).getString("content", ""),"yimi");
    }

    public static void clear(Context context){
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("content", "").commit();
        try {
            Process process = Runtime.getRuntime().exec("sync");
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }


    /**
     *
     * @param s 需要加密的内容
     * @param key 加密的密码
     */
    public static  String encode(String s, String key) {
        String r;
        if (key.length() == 0) return s;
        if (s == null) return "";
        else {
            r = "";
            for (int i = 0, j = 0; i < s.length(); i++, j++) {
                // The key index wraps, so a four-character key is reused every four characters;
                // for example, i=5 uses j=1.
                if (j > key.length() - 1) j %= key.length();
                int k = s.codePointAt(i) + key.codePointAt(j);
                // Sums above 0xffff are reduced before the cast to char; for example, 0xfff0 +
                // 0x79 = 0x10069 becomes 0x006a.
                if (k > 0xffff) k %= 0xffff;
                r += (char) k;
            }
        }
        return r;

    }

    public static String decode(String s, String key) {
        String r;
        if (key.length() == 0) return s;
        // A stored value equal to the key itself decodes to an empty string without entering the
        // loop.
        if (s.equals(key)) return "";
        else {
            r = "";
            for (int i = 0, j = 0; i < s.length(); i++, j++) {
                if (j > key.length() - 1) j %= key.length();
                // Adding 0xffff before subtracting keeps k non-negative; for example, a stored
                // 0x62 with key code 0x61 gives 0x10000, which is reduced to 0x0001.
                int k = s.codePointAt(i) + 0xffff - key.codePointAt(j);
                if (k > 0xffff) k %= 0xffff;
                r += (char) k;
            }
        }
        return r;

    }
}

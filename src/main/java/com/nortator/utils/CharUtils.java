/*
 * Static text helpers: MD5 hex hashing, HTML filtering and summarizing, title cutting, URL and
 * format checks, length counting and search highlighting. The only shared state is the URL
 * pattern, which getFirstURL and isUrlfirst both use with the rule that a match counts only at
 * index 0. summary runs onRemoveMedia before parsing. getOssFileUrl, isOssImage and isOssAudio
 * read ConfigUtils statics on each call, so they follow its latest onInit or onUpdate.
 */
package com.nortator.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.webkit.WebView;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * CharUtils 字符工具统一封装
 */

public class CharUtils {

    /** A web or FTP address at its scheme; the path stops at markup and quotes. */
    private static final Pattern URL = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[[a-zA-Z0-9\\&%_\\./-~-]&&[^<>\"']]*)?", Pattern.CASE_INSENSITIVE);

    /**
     * 字符串MD5编码
     *
     */
    public static String md5(String s) {
        // Null input, or a failure of the digest, gives null; otherwise the result is 32 lowercase
        // hex characters for the 16-byte digest.
        if (s != null) {
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            try {
                // getBytes uses the platform default charset, so the hash of non-ASCII text
                // depends on it.
                byte[] btInput = s.getBytes();
                // 获得MD5摘要算法的 MessageDigest 对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(btInput);
                // 获得密文
                byte[] md = mdInst.digest();
                // 把密文转换成十六进制的字符串形式
                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;
                for (byte byte0 : md) {
                    // The mask after the shift drops the sign bits of a negative byte: 0xA3 (-93)
                    // gives 'a' from the high nibble and '3' from the low one.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];
                }
                return new String(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 字符串非法标签过滤
     *
     */
    public static String clean(String str) {
        // Tags and attributes not listed here are dropped by Jsoup.clean, while the text inside
        // them is kept. Links and image sources keep only web and file addresses (a bare path
        // counts as a file), so a script address is dropped.
        Whitelist list = new Whitelist()
                .addTags("i", "b", "u", "ul", "ol", "li", "br", "hr", "strong", "img", "sub", "sup", "pre", "a", "em",
                        "span", "div", "p", "h1", "h2", "h3", "h4", "h5", "h6", "small", "code", "section", "article",
                        "blockquote")
                .addAttributes("img", "alt", "src", "_src", "data-width", "data-height", "data-size", "data-type", "data-duration")
                .addAttributes("a", "href", "target", "title", "data-media", "data-translated", "data-type", "data-duration")
                .addAttributes("div", "id", "class", "contenteditable")
                .addAttributes("span", "id", "style", "class")
                .addAttributes("li", "id", "class")
                .addProtocols("a", "href", "http", "https", "ftp", "mailto", "file")
                .addProtocols("img", "src", "http", "https", "file", "data")
                .preserveRelativeLinks(true);
        // Relative href and src values are checked against this base, and preserveRelativeLinks
        // keeps them in the output as written instead of made absolute.
        return Jsoup.clean(str, "file:///", list);
    }

    /**
     * The result is a prefix letter, the Base64 of a fixed word with its first index characters
     * cut, then the Base64 of str. The random index in 0..7 sets both the letter and the cut, and
     * those eight letters are distinct. str must not be null.
     */
    public static String secret(String str) {
        String[] replaces = {"A", "b", "C", "D", "E", "k", "G", "H", "w", "P", "X"};
        String baseStr = Base64.encodeToString("funpin".getBytes(), Base64.DEFAULT);
        int index = (int) (Math.random() * 8);
        String encode = baseStr.substring(index);
        String tmp = replaces[index] + encode + Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT breaks its output into lines; removing the newlines gives a one-line
        // result.
        return TextUtils.isEmpty(tmp) ? "" : tmp.replaceAll("\\n", "");
    }

    public static String getTitle(WebView mWeb) {
        String tmp = mWeb.getTitle();
        if (tmp == null) tmp = "";
        else if (tmp.length() > 24) tmp = tmp.substring(0, 24);
        return tmp;
    }

    public static String getTitle(String summary) {
        if (summary == null) summary = "";
        else {
            // A first line of 1 to 24 characters becomes the title, and a longer first line is cut
            // to 24. A text with no newline or with one at index 0 is kept whole, cut to 24 if
            // longer. Example: "Shopping\nmilk" gives "Shopping".
            int n_pos = summary.indexOf('\n');
            if (n_pos > 24) summary = summary.substring(0, 24);
            else if (n_pos > 0) summary = summary.substring(0, n_pos);
            else if (summary.length() > 24) summary = summary.substring(0, 24);
        }
        return summary;
    }

    /**
     * 根据内容提取摘要
     *
     */
    public static String summary(String html) {
        if (TextUtils.isEmpty(html))
            return "";
        // Block tags written without attributes, and raw newlines, become a marker so that line
        // breaks survive text(), which collapses whitespace. A tag with attributes such as <p
        // class="x"> is not matched.
        Document document = Jsoup.parse(onRemoveMedia(html).replaceAll("</?(div|p|h1|h2|h3|h4|h5|h6|section|code|blockquote|li|ul|ol|article)>", "@_n_n_@").replaceAll("\\n", "@_n_n_@"));
        String tmp = document.text();
        if (TextUtils.isEmpty(tmp))
            return "";
        // All spaces are dropped, then each run of markers becomes one newline: <p>Hi
        // there</p><p>Ok</p> gives "\nHithere\nOk\n", trimmed below to "Hithere\nOk", and the
        // result is then capped at 100 characters.
        tmp = tmp.replaceAll(" ", "").replaceAll("(@_n_n_@)+", "\n");
        if (tmp.indexOf("\n") == 0) tmp = tmp.substring(1);
        if (tmp.length() > 0 && tmp.lastIndexOf("\n") == tmp.length() - 1)
            tmp = tmp.substring(0, tmp.length() - 1);
        if (tmp.length() > 100) tmp = tmp.substring(0, 100);
        return tmp;
    }

    /**
     * OSS链接地址
     *
     */
    public static String getOssFileUrl(String key) {
        return ConfigUtils.HOST_FILE + key;
    }

    /**
     * 获取字符串中首个URL
     *
     */
    public static String getFirstURL(String htmlString) {
        // htmlString must not be null. Text that begins with an address returns that address,
        // while text with the address later on returns null.
        Matcher matcher = URL.matcher(htmlString);
        if (matcher.find()) {
            String tmp = matcher.group();
            if (LoggerUtils.isDebug())
                LoggerUtils.debug(tmp);
            if (htmlString.indexOf(tmp) == 0) return tmp;
        }
        return null;
    }

    /**
     * 获取URL的HOST
     *
     */
    public static String getSourceHost(String originFrom) {
        int start = originFrom.indexOf("//");
        String tmp = originFrom;
        if (start > 0) tmp = originFrom.substring(start + 2);
        start = tmp.indexOf("/");
        if (start > 0) tmp = tmp.substring(0, start);
        return tmp.toUpperCase(Locale.getDefault());
    }

    /**
     * 删除富文本内容中的媒体标签
     */
    public static String onRemoveMedia(String source) {
        // Each pattern removes a block only when its inner markup is this simple: a div with class
        // "res" holding text and at most one link, a link carrying data-media with at most one
        // span, or a non-editable div holding only text.
        return source.replaceAll("<div[^>]+class=\"res\">[^<]*(<a[^>]*>[^<]*</a>)?[^<]*</div>", "")
                .replaceAll("<a[^>]+data-media[^>]+>(<span[^>]*>[^<]*</span>)?[^<]*</a>", "")
                .replaceAll("<div[^>]+contenteditable=\"false\"[^>]*>[^<]*</div>", "");
    }

    /**
     * 统计字符个数 字母一个 汉字 2个
     *
     */
    public static int getAsciiLength(String msg) {
        // A char whose code point is over 255 counts 2 and any other counts 1, so "a中" gives 3.
        int count = 0;
        for (int i = 0; i < msg.length(); i++) {
            int value = Character.codePointAt(msg, i);
            if (value < 0 || value > 255) count += 2;
            else count++;
        }
        return count;
    }

    /**
     * 邮箱地址验证
     *
     */
    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    public static boolean isOssImage(String md5) {
        if (TextUtils.isEmpty(md5)) return false;
        // The pattern is compiled from ConfigUtils on each call, and find() accepts a match
        // anywhere in the string, not only the whole string.
        Pattern pattern = Pattern.compile(ConfigUtils.COMPILE_IMAGE);
        Matcher matcher = pattern.matcher(md5);
        return matcher.find();
    }

    public static boolean isOssAudio(String md5) {
        if (TextUtils.isEmpty(md5)) return false;
        Pattern pattern = Pattern.compile(ConfigUtils.COMPILE_AUDIO);
        Matcher matcher = pattern.matcher(md5);
        return matcher.find();
    }

    /**
     * 判断笔记是否以URL开头
     *
     */
    public static boolean isUrlfirst(String url) {
        // Same test as getFirstURL: true only when the first URL match is at index 0.
        if (TextUtils.isEmpty(url))
            return false;
        Matcher matcher = URL.matcher(url);
        if (matcher.find()) {
            try {
                String match = matcher.group();
                if (url.indexOf(match) == 0)
                    return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 高亮内容
     *
     */
    public static SpannableString getHighLight(String highLight, String content) {
        // Null content gives an empty SpannableString, and an empty highLight returns the text
        // with no spans.
        SpannableString spannable = new SpannableString(content == null ? "" : content);
        if (TextUtils.isEmpty(highLight) || TextUtils.isEmpty(content))
            return spannable;
        int start = 0;
        int end;
        // Matches are case-sensitive and do not overlap, because the search resumes after each
        // one: "aa" in "aaaa" marks 0-2 and 2-4, but in "aaa" only 0-2.
        while ((start = content.indexOf(highLight, start)) != -1) {
            end = start + highLight.length();
            spannable.setSpan(new BackgroundColorSpan(Color.rgb(255, 255, 0)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += highLight.length();
        }
        return spannable;
    }
}

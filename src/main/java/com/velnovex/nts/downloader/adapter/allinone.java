package com.velnovex.nts.downloader.adapter;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for scraping pages: regex capture, character references and file names.
 */
public class allinone {

    private static final Pattern REFERENCE = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|quot|apos|lt|gt);");

    /** Group 1 of the first match of regex in text, or "" when nothing matches. */
    public static String getRegexBack(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Group 1 of every match of regex in text, in order. */
    public static ArrayList<String> getRegexBackArray(String text, String regex) {
        ArrayList<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }

    /** Turns XML/HTML character references (&amp;amp; &amp;#39; &amp;#x2F; ...) back into characters. */
    public static String xmlCharacterConverter(String text) {
        Matcher matcher = REFERENCE.matcher(text);
        StringBuffer converted = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String character;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                character = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                character = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                character = name.equals("amp") ? "&" : name.equals("quot") ? "\"" : name.equals("apos") ? "'" : name.equals("lt") ? "<" : ">";
            }
            matcher.appendReplacement(converted, Matcher.quoteReplacement(character));
        }
        matcher.appendTail(converted);
        return converted.toString();
    }

    /** A new file name, without extension, on each call. */
    public static String getRandomName() {
        return UUID.randomUUID().toString();
    }
}

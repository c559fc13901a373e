package com.lanvedor.ml.queryparser.common;

import java.util.regex.Pattern;

/**
 * Turns MediaWiki markup into plain text: templates, references, tags, comments and tables are
 * dropped, links give their label, and the quote runs of bold and italic text and the '=' of
 * headings are removed.
 */
public class WikiTextParser {

    private static final Pattern COMMENT = Pattern.compile("(?s)<!--.*?-->");
    private static final Pattern REFERENCE = Pattern.compile("(?s)<ref[^>]*/>|<ref[^>]*>.*?</ref>");
    /** Innermost templates first, so nested ones go in several passes. */
    private static final Pattern TEMPLATE = Pattern.compile("\\{\\{[^{}]*\\}\\}");
    private static final Pattern TABLE = Pattern.compile("(?s)\\{\\|.*?\\|\\}");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    /** "[[target|label]]" gives label, "[[target]]" gives target; innermost links first. */
    private static final Pattern INTERNAL_LINK = Pattern.compile("\\[\\[(?:[^\\[\\]]*\\|)?([^\\[\\]|]*)\\]\\]");
    private static final Pattern EXTERNAL_LINK = Pattern.compile("\\[(?:https?|ftp)://[^\\s\\]]*\\s*([^\\]]*)\\]");
    /**
     * Two or more quotes only, so the apostrophe in "men's" stays.
     */
    private static final Pattern QUOTES = Pattern.compile("'{2,}");
    private static final Pattern HEADING = Pattern.compile("(?m)^=+\\s*(.*?)\\s*=+\\s*$");

    private final String markup;

    public WikiTextParser(String markup) {
        this.markup = markup;
    }

    public String getPlainText() {
        // Comments go first, so markup inside them is never read as templates or links.
        String text = COMMENT.matcher(markup).replaceAll("");
        // References go before tags, which would drop only the ref tags and keep the reference
        // text.
        text = REFERENCE.matcher(text).replaceAll("");
        text = removeAll(TEMPLATE, text, "");
        text = TABLE.matcher(text).replaceAll("");
        text = TAG.matcher(text).replaceAll("");
        text = removeAll(INTERNAL_LINK, text, "$1");
        text = EXTERNAL_LINK.matcher(text).replaceAll("$1");
        text = QUOTES.matcher(text).replaceAll("");
        text = HEADING.matcher(text).replaceAll("$1");
        return text.trim();
    }

    /**
     * Repeats until a pass changes nothing: "{{a|{{b}}}}" loses "{{b}}" first, then "{{a|}}".
     */
    private static String removeAll(Pattern pattern, String text, String replacement) {
        String previous;
        do {
            previous = text;
            text = pattern.matcher(text).replaceAll(replacement);
        } while (!text.equals(previous));
        return text;
    }
}

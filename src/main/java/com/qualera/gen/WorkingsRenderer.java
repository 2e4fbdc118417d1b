package com.qualera.gen;

import app.algebra.MathHtml;

import org.jsoup.Jsoup;

/**
 * Turns workings text into what is shown or spoken.
 */
public class WorkingsRenderer {

    /**
     * Renders the math markup of a text as HTML.
     */
    public static String format(String text) {
        return MathHtml.formatTextHtml(text);
    }

    /**
     * The visible text of an HTML fragment, without tags.
     */
    public static String toPlainText(String html) {
        return Jsoup.parse(html).text();
    }
}

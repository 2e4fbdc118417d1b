/*
 * Replace-all where a subclass computes each replacement; replacement() may call group() to read
 * the current match, held in this instance's matcher.
 */
package com.qualera.gen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexReplacer {
    private Pattern pattern;
    private Matcher matcher;

    public RegexReplacer(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }
    public abstract String replacement();
    public String group(int index){
        return matcher.group(index);
    }
    public String replaceAllMatches(CharSequence s) {
        matcher = pattern.matcher(s);
        StringBuffer sbuff = new StringBuffer(s.length());
        while (matcher.find()) {
            // Appending the replacement after an empty appendReplacement keeps it literal, so $
            // and \ need no escaping.
            matcher.appendReplacement(sbuff, "");
            sbuff.append(replacement());
        }
        matcher.appendTail(sbuff);
        return sbuff.toString();
    }
}

package app.text;

import org.tartarus.snowball.ext.porterStemmer;

/**
 * Porter stemming of single lower-case words, e.g. "meanings" gives "mean", through the Snowball
 * stemmer.
 */
public class Stemmer {
    private final porterStemmer stemmer = new porterStemmer();

    public String stemWord(String word) {
        stemmer.setCurrent(word);
        stemmer.stem();
        return stemmer.getCurrent();
    }
}

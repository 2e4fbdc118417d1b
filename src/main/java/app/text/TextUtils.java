/*
 * Text-analysis helpers built on regexes, a stop-word list and a Stemmer. Keyword extraction
 * lowercases and stems words, drops stop words and adds bigrams of the stemmed text;
 * termFrequencies counts those keywords. splitAroundKeyword produces a word list with the keyword
 * kept intact, and scoreNearby uses it to score other terms by whether they occur in n-grams just
 * before or just after the first keyword occurrence. Phrase extraction splits sentences at stop
 * words and punctuation.
 */
package app.text;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    /**
     * Comma-separated letters-only entries, used both as a word list and, in extractPhrases, as
     * regex alternatives, which is safe only because the entries contain no regex metacharacters.
     */
    private static String STOP_WORDS = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";

    /**
     * Keys keep first-appearance order, e.g. [a, b, a] gives {a=2, b=1}.
     */
    public static LinkedHashMap<String, Integer> countWords(List<String> words) {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();

        for (String word : words) {
            result.put(word, result.containsKey(word) ? result.get(word) + 1 : 1);
        }
        return result;
    }

    public static List<String> extractPhrases(String rawString) {
        List<String> sentences = splitSentences(rawString);

        String regex = "\\s*\\b";
        String regEnd = "\\b\\s*";
        // Each stop word becomes an alternative of the form \s*\bword\b\s*, so it only matches as
        // a whole word along with the spaces around it.
        regex += (STOP_WORDS.replace(",", regEnd + "|" + "\\s*\\b") + regEnd);
        // Further delimiters: runs of characters other than word characters, hyphens, apostrophes,
        // whitespace and commas, and a hyphen with spaces on both sides.
        regex += "|\\s*[^\\w\\-'\\s\\,]+\\s*|\\s+\\-\\s+";

        List<String> phrases = new ArrayList<>();
        for (String sentence : sentences) {
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            // Example: "the quick fox jumps over the lazy dog" splits into "quick fox jumps" and
            // "lazy dog"; the empty pieces left between adjacent delimiters are skipped below.
            for (String phrase : pattern.split(sentence)) {
                phrase = phrase.trim();
                Pattern noWordPattern = Pattern.compile("\\W+");
                Matcher noWordMatcher = noWordPattern.matcher(phrase);
                if(phrase.length() == 0 || (noWordMatcher.matches() && noWordMatcher.group().equals(phrase))) continue;
                if(phrase.endsWith(",")) phrase = phrase.substring(0, phrase.length()-1);
                phrases.add(phrase.replaceAll(regex, ""));
            }
        }
        return phrases;
    }

    /**
     * Result is lowercased, with empty items dropped and every item except the keyword normalized.
     */
    public static List<String> splitAroundKeyword(String source, final String keyword) {
        String rawText = source.toLowerCase().trim();

        String[] sourceArr;

        if (keyword.length() > 0) {
            // group(1) spans the whole alternation, so the replacement can tell a keyword match
            // from a plain punctuation run.
            String regex = "(\\s*\\b" + Pattern.quote(keyword) + "\\b\\s*|[^\\w]+)";
            RegexReplacer replacer = new RegexReplacer(regex) {
                @Override
                public String replacement() {
                    return group(1).trim().equals(keyword) ? "," + keyword + "," : ",";
                }
            };

            rawText = replacer.replaceAllMatches(rawText);
            // Example: "Red apple, green pear" with keyword "apple" becomes
            // "red,apple,,green,pear", which yields [red, apple, green, pear].
            sourceArr = rawText.split(",");

        } else {
            // With no keyword, every run of non-word characters is a split point.
            sourceArr = Pattern.compile("([^\\w]+)", Pattern.CASE_INSENSITIVE).split(rawText);
        }

        List<String> wordList = new ArrayList<>();

        for (String item : sourceArr) {
            item = item.trim();
            item = item.equals(keyword) ? item : normalizeText(item);
            if (item.length() > 0) {
                wordList.add(item);
            }
        }
        return wordList;
    }

    /**
     * For each inner keyword, scores 1 if it appears in the n-grams before the keyword's first
     * occurrence, 0.5 if only in those after it, and 0 otherwise.
     */
    public static List<Double> scoreNearby(String sourceText, String keyword, List<String> innerKeywords, int range) {
        List<String> splits = splitAroundKeyword(sourceText, keyword);
        int index = splits.indexOf(keyword);

        List<Double> results = new ArrayList<>();
        List<String> contextBefore = contextBefore(splits, index, range);
        List<String> contextAfter = contextAfter(splits, index, range);

        for (String kw : innerKeywords) {
            double score = 0;
            if (contextBefore.contains(kw)) {
                score = 1;
            } else if (contextAfter.contains(kw)) {
                score = 0.5;
            }
            results.add(score);
        }
        return results;
    }

    /**
     * Counts are taken over stemmed words and stemmed bigrams, so an inner keyword counts only
     * when it matches that stemmed form.
     */
    public static List<Double> termFrequencies(String sourceText, List<String> innerKeywords) {
        List<String> keywords = extractKeywords(sourceText);
        LinkedHashMap<String, Integer> wordFreqs = countWords(keywords);

        List<Double> frequency = new ArrayList<>();
        for (String kw : innerKeywords) {
            frequency.add(wordFreqs.containsKey(kw) ? wordFreqs.get(kw) + 0.0 : 0);
        }
        return frequency;
    }

    public static List<String> ngramsOf(List<String> keywords, int range) {
        return joinedNgrams(keywords, range, " ");
    }

    /**
     * Takes up to range words just before the keyword, e.g. index 5 and range 3 give words 2 to 4;
     * empty when the keyword is first.
     */
    private static List<String> contextBefore(List<String> splits, int index, int range) {
        int lastIndex = splits.size();
        int till = Math.max(0, index - range);
        return lastIndex == 0 || index == 0 ? new ArrayList<String>() :
                ngramsForSizes(splits.subList(till, index), CommonUtils.toIntegerList(Utils.rangeFromOne(range)));
    }

    public static List<String> ngramsForSizes(List<String> wordList, List<Integer> sizes) {
        return joinedNgramsForSizes(wordList, sizes, " ");
    }

    // Levenshtein distance between the two words
    public static int editDistance(String word1, String word2) {
        int len1 = word1.length();
        int len2 = word2.length();
        int[][] dp = new int[len1 + 1][len2 + 1];
        if (len1 == 0) return len2;
        if (len2 == 0) return len1;
        for (int i = 0; i <= len1; i++) {
            dp[i][0] = i;
        }
        for (int j = 0; j <= len2; j++) {
            dp[0][j] = j;
        }
        for (int i = 1; i <= len1; i++) {
            for (int j = 1; j <= len2; j++) {
                int cost = word2.charAt(j - 1) == word1.charAt(i - 1) ? 0 : 1;
                dp[i][j] = Math.min(Math.min(dp[i - 1][j] + 1, dp[i][j - 1] + 1), dp[i - 1][j - 1] + cost);
            }
        }
        return dp[len1][len2];
    }

    public static List<String> joinedNgramsForSizes(List<String> wordList, List<Integer> sizes, String sep) {
        List<String> ngrams = new ArrayList<>();
        for (Integer i : sizes) {
            ngrams.addAll(joinedNgrams(wordList, i, sep));
        }
        return ngrams;
    }

    /**
     * Sliding window by recursion: emits the first range words joined, then recurses on the list
     * minus its first word until the remainder equals range or is shorter. Example: [a, b, c] with
     * range 2 gives "a b", "b c".
     */
    public static List<String> joinedNgrams(List<String> wordList, int range, String sep) {
        List<String> ngrams = new ArrayList<>();
        int lastIndex = wordList.size();
        if (range > lastIndex) return ngrams;
        if (range == lastIndex) {
            ngrams.add(CommonUtils.joinList(wordList, sep));
            return ngrams;
        }
        ngrams.add(CommonUtils.joinList(wordList.subList(0, range), sep));
        ngrams.addAll(joinedNgrams(wordList.subList(1, lastIndex), range, sep));
        return ngrams;
    }

    /**
     * Removes characters other than word characters, whitespace, hyphens and colons, then
     * collapses whitespace to single spaces.
     */
    public static String normalizeText(String input) {
        return input.replaceAll("[^\\w\\s\\-:]", "").replaceAll("\\s+", " ").trim();
    }

    /**
     * The window ends before index + range, so up to range - 1 words follow, e.g. index 5 and
     * range 3 give words 6 and 7; empty when the keyword is last.
     */
    private static List<String> contextAfter(List<String> splits, int index, int range) {
        int lastIndex = splits.size();
        int till = Math.min(lastIndex, index + range);
        return lastIndex == 0 || index == lastIndex - 1 ? new ArrayList<String>() :
                ngramsForSizes(splits.subList(index + 1, till), CommonUtils.toIntegerList(Utils.rangeFromOne(range)));
    }

    /**
     * Single keywords come from tokenizeWords; bigrams come from the stemmed text split at every
     * non-word run.
     */
    public static List<String> extractKeywords(String rawString) {
        String[] stopWords = STOP_WORDS.split(Pattern.quote(","));
        List<String> keywords = tokenizeWords(rawString, STOP_WORDS);

        List<String> tokenized = splitAroundKeyword(stem(rawString), "");
        List<String> bigrams = ngramsOf(tokenized, 2);
        List<String> bigramKeywords = new ArrayList<>();
        String[] stops = "a,an,the,i,and,or".split(",");
        for (String bigram : bigrams) {
            // Pairs made only of digits and spaces are skipped.
            if (Pattern.compile("[\\d\\s]+").matcher(bigram).matches()) continue;
            String[] words = bigram.split("\\s+");
            // Words are checked in order: a word in stops drops the pair, and the first word not
            // in stopWords keeps it. Each break ensures a pair is added at most once.
            for (String word : words) {
                if (Utils.contains(stops, word)) {
                    break;
                }
                if (!Utils.contains(stopWords, word)) {
                    bigramKeywords.add(bigram);
                    break;
                }
            }
        }
        keywords.addAll(bigramKeywords);

        return keywords;
    }

    /**
     * An empty stop-word string falls back to STOP_WORDS.
     */
    public static List<String> tokenizeWords(String rawString, String stopWordString) {
        if (stopWordString.length() == 0) stopWordString = STOP_WORDS;
        String rawText = rawString.toLowerCase();
        List<String> keywords = new ArrayList<>();
        // Splitting on anything but a to z drops digits and underscores, e.g. "Route66 is open"
        // gives route, is, open, of which "is" is then removed as a stop word.
        String[] splits = rawText.split("[^a-z]+");
        String[] stopWords = stopWordString.split(Pattern.quote(","));
        Stemmer stemmer = new Stemmer();
        if (splits != null && splits.length > 0) {
            for (String word : splits) {
                if (word.length() == 0 || Utils.contains(stopWords, word)) continue;
                keywords.add(stemmer.stemWord(word));
            }
        }
        return keywords;
    }

    public static List<String> splitSentences(String rawString) {
        // Boundaries are runs of CR, LF, periods and question marks, so "Hi. Who? Me" gives "Hi",
        // " Who", " Me"; exclamation marks do not split.
        return CommonUtils.arrayToList(rawString.split("(?s)[\r\n\\.\\?]+"));
    }

    /**
     * Only runs of two or more letters go to the Stemmer; single letters, digits and punctuation
     * stay in place, so the text keeps its layout.
     */
    public static String stem(String rawString) {
        final Stemmer stemmer = new Stemmer();
        String rawText = rawString.toLowerCase();
        RegexReplacer replacer = new RegexReplacer("[a-z]{2,}") {
            @Override
            public String replacement() {
                return stemmer.stemWord(group(0));
            }
        };
        return replacer.replaceAllMatches(rawText);
    }
}

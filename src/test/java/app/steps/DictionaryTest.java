/*
 * Checks the Dictionary built from tab-separated term lines: which lines count, how terms are
 * stored, and how findDefinition falls back.
 */
package app.steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The dictionary store's rules: the gcont.txt lines, exact and closest matches, misses. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * The input mixes CRLF and LF endings, has a line without a tab, and has OSMOSIS twice in
     * different case. The test expects two terms, in upper case and in order of first appearance,
     * with the first meaning kept.
     */
    Dictionary dictionary = new Dictionary("Osmosis\tWater moving through a membrane.\r\n"
            + "a line without a tab\n"
            + "Catalyst\tA substance that speeds up a reaction.\n"
            + "OSMOSIS\tA second meaning.\n");

    @Test
    public void givesTheExactTermOrTheClosestOneAndSaysWhich() {
        assertEquals(Arrays.asList("OSMOSIS", "CATALYST"), dictionary.getTerms());
        StringBuilder key = new StringBuilder();
        // The lookup trims and ignores case, and key is set to the term that matched. With the
        // flag true, the misspelling CATALIST finds the closest term, CATALYST.
        assertEquals("Water moving through a membrane.", dictionary.findDefinition(" osmosis ", true, key));
        assertEquals("OSMOSIS", key.toString());
        key = new StringBuilder();
        assertEquals("A substance that speeds up a reaction.", dictionary.findDefinition("CATALIST", true, key));
        assertEquals("CATALYST", key.toString());
    }

    @Test
    public void aTermTooFarOffTheExactOneOrEmptyIsNotFound() {
        StringBuilder key = new StringBuilder();
        // With the flag false, only an exact term is found, so the answer is empty and the key
        // stays as typed. A term too far from every entry, or an empty one, gives defaultText for
        // that input.
        assertEquals("", dictionary.findDefinition("CATALIST", false, key));
        assertEquals("CATALIST", key.toString());
        key = new StringBuilder();
        assertEquals(Dictionary.defaultText("VOLCANO"), dictionary.findDefinition("VOLCANO", true, key));
        assertEquals("VOLCANO", key.toString());
        key = new StringBuilder();
        assertEquals(Dictionary.defaultText(""), dictionary.findDefinition("", true, key));
        assertEquals("", key.toString());
    }
}

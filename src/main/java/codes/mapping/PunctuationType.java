package codes.mapping;

import com.google.common.annotations.GwtCompatible;

/**
 * Represents punctuation types used in a code mapping.
 */
@GwtCompatible
enum PunctuationType {
  /**
   * Each constant pairs a primary code with an alternate; all four characters must stay distinct,
   * because fromCode returns the first type in which either one matches.
   */
  PRIVATE(':', ','),
  ICANN('!', '?');

  private final char primary;
  private final char alternate;

  private PunctuationType(char primary, char alternate) {
    this.primary = primary;
    this.alternate = alternate;
  }

  /**
   * Returns a PunctuationType corresponding to a given code.
   * @param code the code to match.
   * @return The corresponding PunctuationType.
   * @throws IllegalArgumentException if no PunctuationType corresponds.
   */
  static PunctuationType fromCode(char code) {
    // Both characters are checked, so '!' and '?' give ICANN and ':' and ',' give PRIVATE; any
    // other character throws.
    for (PunctuationType punctuationType : values()) {
      if (punctuationType.getPrimary() == code || punctuationType.getAlternate() == code) {
        return punctuationType;
      }
    }
    throw new IllegalArgumentException("No enum corresponding to given code: " + code);
  }

  /**
   * Returns the standard punctuation character used in a packed code for this type.
   * @return The packed code character.
   */
  char getPrimary() {
    return primary;
  }

  /**
   * Returns an alternate punctuation character that can be used in a packed code for this type.
   * @return The packed code character.
   */
  char getAlternate() {
    return alternate;
  }
}

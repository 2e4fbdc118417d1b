package codes.mapping;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Parses a packed source of names into a data structure mapping each full name (as a
 * {@link String}) to the punctuation type of the code that ends it (as a {@link
 * PunctuationType}).
 */
@GwtCompatible
class CodeMapParser {
  private static final Joiner joiner = Joiner.on("");
  
  /**
   * Parses the whole source with {@link #parseSegment} and returns an {@link ImmutableMap}.
   */
  static ImmutableMap<String, PunctuationType> parse(CharSequence source) {
    ImmutableMap.Builder<String, PunctuationType> builder = ImmutableMap.builder();
    int i = 0,
      length = source.length();
    while (i < length) {
      // Each call consumes at least its terminating character, so i always grows and the loop
      // ends.
      i += parseSegment(Lists.<CharSequence>newLinkedList(), source.subSequence(i, length), builder);
    }
    return builder.build();
  }

  private static void swap(char[] arr, int i, int j) {
    char tmp = arr[i];
    arr[i] = arr[j];
    arr[j] = tmp;
  }
  
  // Reverses a sequence while keeping surrogate pairs in their order
  private static CharSequence reverse(CharSequence s){
    int length = s.length();
    if(length <= 1){
      return s;
    }
    char[] chars = new char[length];
    chars[0] = s.charAt(length - 1);
    for(int i = 1; i < length; i++){
      chars[i] = s.charAt(length - 1 - i);
      if(Character.isSurrogatePair(chars[i], chars[i - 1])){
         swap(chars, i - 1, i);
      }
    }
    return new String(chars);
  }

  private static int parseSegment(
      List<CharSequence> segments,
      CharSequence source,
      ImmutableMap.Builder<String, PunctuationType> builder) {
    int length = source.length(),
      i = 0;
    char code = 0;
    while(i < length){
      // Scanning stops at the first of the five punctuation characters. '&' ends the segment
      // without mapping a name.
      switch(code = source.charAt(i)){
        case '!':
        case '?':
        case ':':
        case ',':
        case '&':
          break;
        default:
          i++;
          continue;
      }
      break;
    }
    // Segment text is stored reversed and added at the front, so joining the list with no
    // separator puts this level's text before the text of the enclosing levels.
    segments.add(0, reverse(source.subSequence(0, i)));
    
    if(code == '!' || code == '?' || code == ':' || code == ','){
      String name = joiner.join(segments);
      // An empty joined name is never put into the builder.
      if(name.length() > 0){
        // Map the segments to the given code!
        builder.put(name, PunctuationType.fromCode(code));
      }
    }
    
    i++;
    // '?' and ',' close this level at once. '!', ':' and '&' are followed by child segments,
    // parsed recursively.
    if(code != '?' && code != ','){
      while(i < length){
        i += parseSegment(segments, source.subSequence(i, length), builder);
        // After a child returns, a '?' or ',' at the next position also closes this level and is
        // consumed here.
        if(source.charAt(i) == '?' || source.charAt(i) == ',') {
          i++;
          break;
        }
      }
    }
    segments.remove(0); // Drop the segment added at this recursion level
    return i;
  }
  
}

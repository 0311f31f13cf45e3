/*
 * Checks that EmojiProcessor replaces known private-use characters with 12 by 12 image spans taken
 * from matching drawables. Also checks that logStringAsHex prints code points, read by capturing
 * System.out.
 */
package com.torlerel.nativeeditbox;

import static com.garbelix.wrapper.sdk.R.drawable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EmojiProcessorTest {
  @Test
  public void processSpansEmojiWithScaledImages() {
    // Positions are 'a' at 0, U+E001 at 1, 'b' at 2, U+E067 at 3 and U+E068 at 4. Spans are
    // expected only at 1 and 3.
    var text = new SpannableStringBuilder("a\uE001b\uE067\uE068");
    new EmojiProcessor(RuntimeEnvironment.getApplication()).process(text);
    var found = new ArrayList<>();
    for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
      found.add(text.getSpanStart(span) + " " + shadowOf(span.getDrawable()).getCreatedFromResId() + span.getDrawable().getBounds());
    }
    assertEquals(List.of("1 " + emoji_e001 + "Rect(0, 0 - 12, 12)", "3 " + emoji_e067 + "Rect(0, 0 - 12, 12)"), found);
  }

  @Test
  public void logStringAsHexPrintsCodePoints() {
    // System.out is swapped for a buffer and put back before asserting.
    var out = System.out;
    var printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    EmojiProcessor.logStringAsHex("\uE001\uD83D\uDE00");
    System.setOut(out);
    // The surrogate pair must print as the single code point U+01F600. (?s) lets .* match across
    // the printed lines.
    assertTrue(printed.toString().matches("(?s).*U\\+E001.*U\\+01F600.*"));
  }
}

/*
 * Replaces each matched character in an editable text with an image span whose drawable is a
 * resource looked up by that character's code point. process scans with a regex and passes each
 * match to replaceWithEmojiDrawable, which gets the drawable through getEmojiDrawable, scales its
 * bounds and attaches the span. Drawables are kept in an LRU cache keyed by the matched text.
 */
package com.torlerel.nativeeditbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiProcessor
{
  private static final String EMOJI_REGEX = "[\\uE001-\\uE067]";

  private final Context context;
  private final LruCache<String, Drawable> emojiCache;

  public EmojiProcessor(Context context) {
    this.context = context;
    // Capacity counts entries, since sizeOf is not overridden.
    this.emojiCache = new LruCache<>(100);
  }

  public void process(Editable spannable) {
    Pattern pattern = Pattern.compile(EMOJI_REGEX, Pattern.UNICODE_CASE);
    Matcher matcher = pattern.matcher(spannable);

    // Adding spans leaves the characters unchanged, so later match offsets stay valid.
    while (matcher.find()) {
      replaceWithEmojiDrawable(spannable, matcher.start(), matcher.end());
    }
  }

  public static void logStringAsHex(String str) {
    if (str == null) {
      System.out.println("输入字符串为null");
      return;
    }

    System.out.println("原始字符串: " + str);
    System.out.println("UTF-16编码分析:");

    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      System.out.printf("字符[%d]: %c -> 码点: U+%04X%n", i, ch, (int) ch);

      // A valid surrogate pair also prints its combined code point, and i++ skips the low unit.
      if (Character.isHighSurrogate(ch) && i + 1 < str.length()) {
        char low = str.charAt(i + 1);
        if (Character.isLowSurrogate(low)) {
          int codePoint = Character.toCodePoint(ch, low);
          System.out.printf("  (代理对组合: U+%06X)%n", codePoint);
          i++;
        }
      }
    }
  }

  private void replaceWithEmojiDrawable(Editable spannable, int start, int end) {
    String emojiUnicode = spannable.subSequence(start, end).toString();
    Drawable emojiDrawable = getEmojiDrawable(emojiUnicode);
    if (emojiDrawable != null) {
      // Scale the drawable to 30% of its intrinsic size
      emojiDrawable.setBounds(0, 0, (int)(emojiDrawable.getIntrinsicWidth() * 0.3), (int)(emojiDrawable.getIntrinsicHeight() * 0.3));
      // The cached instance is shared, so each match resets its bounds; for example, 100x80
      // intrinsic gives 30x24.
      ImageSpan imageSpan = new ImageSpan(
        emojiDrawable,
        ImageSpan.ALIGN_CENTER
      );
      // Text typed at either edge of the character is not covered by the span.
      spannable.setSpan(imageSpan, start, end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  private Drawable getEmojiDrawable(String unicode) {
    Drawable cachedDrawable = emojiCache.get(unicode);
    if (cachedDrawable != null) {
      return cachedDrawable;
    }

    String packageName = context.getPackageName();
    // Code point 0xE00A gives "emoji_E00A", lowercased below to "emoji_e00a".
    String drawableName = "emoji_" + String.format("%04X", unicode.codePointAt(0));
    int id = context.getResources().getIdentifier(drawableName.toLowerCase(), "drawable", packageName);
    // Zero means no such resource; null is then returned and not cached, so the lookup repeats
    // next time.
    if (id != 0) {
      Drawable drawable = ContextCompat.getDrawable(context, id);
      emojiCache.put(unicode, drawable);
      return drawable;
    }

    return null;
  }
}

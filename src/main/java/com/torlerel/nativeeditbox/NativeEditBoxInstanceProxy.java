package com.torlerel.nativeeditbox;

public interface NativeEditBoxInstanceProxy {

  /// The TextField received focus.
  void OnJavaGotFocus();

  /// Submit was pressed.
  void OnJavaSubmitPressed(String text);

  /// More button tap.
  void OnJavaMoreBtnClick();

  /// Emoji button tap.
  void OnJavaEmojiBtnClick();

  /// Send button tap.
  void OnJavaSendBtnClick();

  /// Tap outside the edit box.
  void OnJavaTapOutside();

  /**
   * The text changed; start is an offset passed along with the new text.
   */
  void OnJavaTextChanged(String text, int start);

  /// Editing did end.
  void OnJavaDidEnd(String text);

}

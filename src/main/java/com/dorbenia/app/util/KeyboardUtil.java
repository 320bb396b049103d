/*
 * Drives a KeyboardView with the keyboard_number layout for one EditText. The listener routes each
 * key: the delete and cancel codes edit the text or hide the keyboard, and the mode-change code
 * asks the Activity to switch to the system keyboard. Any other positive code is inserted as a
 * character at the selection. showKeyboard and hideKeyboard only toggle the view's visibility.
 */
package com.dorbenia.app.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.dorbenia.app.R;

/**
 * 基金搜索的自定义数字键盘：在KeyboardView里显示，按键输入到EditText的光标处。
 * “ABC”键切换到系统键盘（Activity实现MyListener时调用它的SwitchSystemkeyboard），“隐藏”键收起键盘。
 */
public class KeyboardUtil {

	private Activity act;
	private EditText ed;
	private KeyboardView keyboardView;
	private Keyboard keyboard;

	public KeyboardUtil(Activity act, EditText edit, KeyboardView keyboardView) {
		this.act = act;
		this.ed = edit;
		this.keyboardView = keyboardView;
		keyboard = new Keyboard(act, R.xml.keyboard_number);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		// With previews off, a key press shows no popup balloon.
		keyboardView.setPreviewEnabled(false);
		// listener is a field initialiser, which runs before the constructor body, so it is
		// already non-null here.
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (primaryCode == Keyboard.KEYCODE_DELETE) {// 删除
				delete();
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {// 隐藏
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 切换系统键盘
				// Activities that don't implement MyListener ignore this key.
				if (act instanceof MyListener) {
					((MyListener) act).SwitchSystemkeyboard();
				}
			} else if (primaryCode > 0) {
				// A positive code is taken as a character code: 49 inserts "1". Negative codes
				// other than the three handled above are dropped.
				insert(Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/** 在光标处插入（有选中文字时替换） */
	private void insert(CharSequence text) {
		Editable editable = ed.getText();
		int start = ed.getSelectionStart();
		int end = ed.getSelectionEnd();
		// A negative selection means the field has no cursor, and the text is then appended at the
		// end.
		if (start < 0 || end < 0) {
			start = editable.length();
			end = start;
		}
		// min and max cover a selection made backwards: a selection from 5 to 2 replaces
		// characters 2 to 5.
		editable.replace(Math.min(start, end), Math.max(start, end), text);
	}

	/** 删除光标前一个字（有选中文字时删除选中的） */
	private void delete() {
		Editable editable = ed.getText();
		int start = ed.getSelectionStart();
		int end = ed.getSelectionEnd();
		// Empty or null text has nothing to delete.
		if (editable == null || editable.length() == 0) {
			return;
		}
		if (start < 0 || end < 0) {
			start = editable.length();
			end = start;
		}
		// A selection is deleted as a whole. With only a cursor, the character before it is
		// removed: "123" with the cursor at 3 becomes "12", and a cursor at 0 deletes nothing.
		if (start != end) {
			editable.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			editable.delete(start - 1, start);
		}
	}

	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		// GONE and INVISIBLE both count as hidden.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		if (keyboardView.getVisibility() == View.VISIBLE) {
			// GONE also frees the keyboard's layout space.
			keyboardView.setVisibility(View.GONE);
		}
	}

	/** 切换到系统键盘，由使用键盘的Activity实现 */
	public interface MyListener {
		public void SwitchSystemkeyboard();
	}
}

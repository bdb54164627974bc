/*
 * Tests check the soft-keyboard bridge between MassGLSurfaceView and the activity's editText_
 * under Robolectric. Each test starts the engine and opens the keyboard with
 * androidShowSoftwareKeyboard. It then checks the edit field's visibility, focus and input type
 * and the shadow input-method state. Results are read back through
 * androidSoftwareKeyboardIsFinished and androidSoftwareKeyboardGetText. The second test covers the
 * rules: what is read while editing, return on an empty field, scaled bounds, hiding, and numeric
 * password types.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
	@Test
	public void theEngineAsksForTextAndReadsItBack()
	{
		MassAndroidActivity activity = Engine.start();
		MassGLSurfaceView view = activity.glView;
		InputMethodManager inputMethods = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The first argument is the length limit, as the read-back below shows. The other
		// arguments pick the flags combined in the expected input type.
		view.androidShowSoftwareKeyboard(12, true, false, false, 7, 9, false);
		assertEquals(View.VISIBLE, activity.editText_.getVisibility());
		assertTrue(activity.editText_.hasFocus());
		assertTrue(shadowOf(inputMethods).isSoftInputVisible());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, activity.editText_.getInputType());
		assertFalse(view.androidSoftwareKeyboardIsFinished());

		activity.editText_.setText("alice@mail.example");
		// Sending IME_ACTION_DONE acts as the return key. It should finish editing, hide the field
		// and close the input method.
		activity.editText_.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(view.androidSoftwareKeyboardIsFinished());
		assertEquals("alice@mail.e", view.androidSoftwareKeyboardGetText());
		assertEquals(View.GONE, activity.editText_.getVisibility());
		assertFalse(shadowOf(inputMethods).isSoftInputVisible());
	}

	@Test
	public void keyboardRules()
	{
		MassAndroidActivity activity = Engine.start();
		MassGLSurfaceView view = activity.glView;
		view.androidSoftwareKeyboardSetText("Alice");
		assertEquals("Alice", activity.editText_.getText().toString());

		// While editing, the engine reads the text from before the show.
		view.androidShowSoftwareKeyboard(20, false, true, true, 0, 0, true);
		// The show is repeated with the same arguments. The read below must still give the text
		// set before the first show, not the typed "Bob".
		view.androidShowSoftwareKeyboard(20, false, true, true, 0, 0, true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT,
				activity.editText_.getInputType());
		activity.editText_.setText("Bob");
		assertEquals("Alice", view.androidSoftwareKeyboardGetText());

		// With noReturnOnEmpty, return on an empty field leaves it unfinished.
		activity.editText_.setText("");
		activity.editText_.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(view.androidSoftwareKeyboardIsFinished());
		assertEquals(View.VISIBLE, activity.editText_.getVisibility());

		// The last argument scales the other four. Left 10, top 20, width 100 and height 30 become
		// 20, 40, 200 and 60.
		view.androidSoftwareKeyboardSetBounds(10, 20, 100, 30, 2);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)activity.editText_.getLayoutParams();
		assertEquals(20, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertEquals(200, params.width);
		assertEquals(60, params.height);

		view.androidHideSoftwareKeyboard();
		assertEquals(View.GONE, activity.editText_.getVisibility());

		// A number keyboard hides a password with the number variation.
		view.androidShowSoftwareKeyboard(4, false, false, false, 4, 9, true);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
				activity.editText_.getInputType());
	}
}

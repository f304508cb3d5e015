/*
 * Checks the dial pad's editing of its number field, with the activity built from an empty intent
 * and its layout and views set up by hand. field() renders the text and caret as text|position, so
 * each assert checks both at once after one key press or backspace.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import res.LayoutRes;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {

    /** The dial pad past its start: its layout and views, as onCreate sets them up. */
    private DialActivity dialPad() {
        DialActivity activity = Robolectric.buildActivity(DialActivity.class, new Intent()).get();
        activity.setContentView(LayoutRes.activityDial);
        activity.initViews();
        return activity;
    }

    /**
     * setText resets the selection, so the caret or range is set after it; equal start and end
     * give a plain caret.
     */
    private static void type(DialActivity activity, String text, int start, int end) {
        activity.numberInput.setText(text);
        activity.numberInput.setSelection(start, end);
    }

    private static String field(DialActivity activity) {
        return activity.numberInput.getText() + "|" + activity.numberInput.getSelectionStart();
    }

    @Test
    public void aKeyInsertsItsDigitAtTheCaret() {
        DialActivity activity = dialPad();
        // the keys' digits are hidden strings (DialActivity.insertText): the same keys give the expected text
        String two = StringDecoder.decode(-4145861950624576752L);
        type(activity, "555", 1, 1);
        activity.insertText(activity.keyTwo);
        // With the caret at 1 in 555, the digit goes in after the first 5 and the caret moves past
        // it, to 1 plus the digit's length.
        assertEquals("5" + two + "55|" + (1 + two.length()), field(activity));
    }

    @Test
    public void backspaceRemovesTheDigitBeforeTheCaretOrTheSelection() {
        DialActivity activity = dialPad();
        // Caret at 2 in 5550: the 5 before it goes, giving 550 with the caret at 1.
        type(activity, "5550", 2, 2);
        ReflectionHelpers.callInstanceMethod(activity, "deleteDigit");
        assertEquals("550|1", field(activity));

        // Range 1 to 3 in 5550: the selected 55 goes, giving 50 with the caret at 1.
        type(activity, "5550", 1, 3);
        ReflectionHelpers.callInstanceMethod(activity, "deleteDigit");
        assertEquals("50|1", field(activity));

        // with the caret at the start the last digit goes
        type(activity, "5550", 0, 0);
        ReflectionHelpers.callInstanceMethod(activity, "deleteDigit");
        assertEquals("555|3", field(activity));

        // On an empty field, backspace changes nothing and does not throw.
        type(activity, "", 0, 0);
        ReflectionHelpers.callInstanceMethod(activity, "deleteDigit");
        assertEquals("|0", field(activity));
    }
}

/*
 * Turns a TextField into fixed-format digit entry. The mask is shown in the field, and each '_' in
 * it is a slot. On each edit, the digits are pulled out of the edited text and refilled into the
 * slots from left to right, while the mask's other characters stay fixed. A caret listener records
 * which way the caret last moved, and the text listener reads that to place the caret after it
 * sets the rebuilt text.
 */
package lk.ijse;

import java.util.ArrayList;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.IndexRange;
import javafx.scene.control.TextField;

public class SimpleInputMasking {
    /**
     * Written by the text listener and read by the deferred positionCaret call. Every field set up
     * through this instance shares it.
     */
    private int caretPosition = 0;

    private boolean isCaretForwardOrNoMovement;

    public void setInputMask(TextField textField, String mask) {
        textField.setText(mask);

        ArrayList<Integer> indexes = new ArrayList<>();
        // Slot positions in ascending order, so the n-th digit goes to the n-th slot; for example,
        // mask "__/__" gives slots 0, 1, 3 and 4.
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '_') indexes.add(i);
        }

        textField.caretPositionProperty().addListener(((observable, oldValue, newValue) -> {
            isCaretForwardOrNoMovement = newValue.intValue() >= oldValue.intValue();
        }));

        // A slot holds a digit or '_'; every other character must be the mask's own.
        String fitting = Pattern.quote(mask).replace("_", "\\E[0-9_]\\Q");

        textField.textProperty().addListener(((observable, oldValue, newValue) -> {
            // Text that already fits the mask (with digits in place) needs no reformatting
            if (newValue.equals(mask) || !newValue.matches(fitting)) {
                // The mask's own digits are not input: they are blanked where they stand in the old
                // text, and in the new text outside the part that the edit changed; the bare mask
                // holds none.
                int start = 0, end = 0, shortest = Math.min(oldValue.length(), newValue.length());
                while (start < shortest && oldValue.charAt(start) == newValue.charAt(start)) start++;
                while (end < shortest - start && oldValue.charAt(oldValue.length() - 1 - end) == newValue.charAt(newValue.length() - 1 - end)) end++;
                StringBuilder newText = new StringBuilder(newValue), oldText = new StringBuilder(oldValue);
                for (int i = 0; i < Math.min(mask.length(), oldValue.length()); i++) {
                    if (!Character.isDigit(mask.charAt(i))) continue;
                    oldText.setCharAt(i, '_');
                    if (i < start) newText.setCharAt(i, '_');
                    else if (i >= oldValue.length() - end) newText.setCharAt(i + newValue.length() - oldValue.length(), '_');
                }
                // The bare mask yields no digits, so clearing the field empties every slot.
                String newNumericChars = newValue.equals(mask) ? "" : newText.toString().replaceAll("[^\\d]", "");
                String oldNumericChars = oldText.toString().replaceAll("[^\\d]", "");

                caretPosition = textField.getCaretPosition();
                IndexRange selectedTextIndex = textField.getSelection();
                StringBuilder outputText = new StringBuilder(mask);

                int currentCursor = 0;

                // Digits beyond the slot count are dropped. With mask "__/__" and digits "123",
                // the output is "12/3_" and currentCursor ends at 3, the last filled slot.
                for (int i = 0; i < Math.min(indexes.size(), newNumericChars.length()); i++) {
                    outputText.replace(indexes.get(i), indexes.get(i) + 1, Character.toString(newNumericChars.charAt(i)));
                    currentCursor = indexes.get(i);
                }

                // When digits were added, the caret advances past them and past any fixed
                // characters it crosses. The selection length is added when the caret last moved
                // backward.
                if (oldNumericChars.length() < newNumericChars.length()) {
                    caretPosition += newNumericChars.length() - oldNumericChars.length()
                            + (isCaretForwardOrNoMovement ? 0 : selectedTextIndex.getLength());
                    for (int i = 0; i < newNumericChars.length() - oldNumericChars.length() + (isCaretForwardOrNoMovement ? 0 : selectedTextIndex.getLength()); i++) {
                        if (!indexes.contains(textField.getCaretPosition() + i)) caretPosition++;
                    }
                    while (caretPosition <= currentCursor && !indexes.contains(caretPosition - 1)) caretPosition++;
                } else if (oldNumericChars.length() > newNumericChars.length()) {
                    if (isCaretForwardOrNoMovement) caretPosition -= oldNumericChars.length() - newNumericChars.length();
                } else {
                    // With the digit count unchanged, the caret stays if a slot precedes it and
                    // otherwise steps back one.
                    caretPosition = indexes.contains(caretPosition - 1) ? caretPosition : caretPosition - 1;
                }

                // A caret past the last filled slot goes to just after that slot, or to the start
                // when no digit is left.
                if (caretPosition > currentCursor) {
                    caretPosition = newValue.equals(mask) ? 0 : currentCursor + 1;
                }

                // The rebuilt text fits the pattern, so the listener call this fires reformats it
                // again only when it is the bare mask.
                textField.setText(outputText.toString());

                // Run later on the FX thread, so the caret is set after the current text change
                // has finished.
                Platform.runLater(() -> textField.positionCaret(caretPosition));

            }
        }));
    }
}

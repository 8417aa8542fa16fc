/*
 * Drives a masked TextField on the JavaFX thread and checks its text and caret after typing,
 * backspacing, clearing and replacing selections. The toolkit is started once for the whole class.
 * Before each test a fresh field is masked. Every edit goes through fx, so each assertion runs
 * only after the edit and any follow-up it posted have finished.
 */
package lk.ijse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimpleInputMaskingTest {
    private static final String MASK = "(___) ___-____";
    private TextField field;

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        // Platform.startup may be called only once per JVM, which is why it sits in a static
        // BeforeAll method.
        Platform.startup(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    // Runs an edit on the JavaFX thread, then waits until the caret move it queued has run too.
    private void fx(Runnable edit) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            edit.run();
            // runLater tasks run in the order they are posted, so this countdown cannot run before
            // a caret move queued during edit.
            Platform.runLater(done::countDown);
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @BeforeEach
    void maskField() throws InterruptedException {
        fx(() -> {
            field = new TextField();
            new SimpleInputMasking().setInputMask(field, MASK);
        });
    }

    private void type(String keys) throws InterruptedException {
        // Each character gets its own fx round trip, like one keystroke replacing the selection at
        // the caret.
        for (char key : keys.toCharArray()) fx(() -> field.replaceSelection(String.valueOf(key)));
    }

    private void assertField(String text, int caret) {
        assertEquals(text, field.getText());
        assertEquals(caret, field.getCaretPosition());
    }

    @Test
    void typedDigitsFillTheSlotsInOrder() throws InterruptedException {
        type("0771");
        // Four digits fill the first four slots, and the caret ends at 7, just after the 1 at
        // index 6.
        assertField("(077) 1__-____", 7);
    }

    @Test
    void lettersAndDigitsPastTheLastSlotAreDropped() throws InterruptedException {
        type("077a1234567x89");
        assertField("(077) 123-4567", 14);
    }

    @Test
    void backspaceRemovesADigitAndPullsTheLaterOnesLeft() throws InterruptedException {
        type("0771");
        fx(field::deletePreviousChar);
        // Backspace from caret 7 removes the 1. The caret then sits at 4, right after the last
        // filled slot, with the bracket and space skipped.
        assertField("(077) ___-____", 4);
        type("1");
        fx(() -> {
            // Caret 3 sits after the middle 7 of 077, so deleting it shifts the remaining 7 and
            // the 1 left, which gives 071.
            field.positionCaret(3);
            field.deletePreviousChar();
        });
        assertEquals("(071) ___-____", field.getText());
    }

    @Test
    void clearingTheTextGivesTheMaskBack() throws InterruptedException {
        type("0771");
        fx(() -> {
            field.selectAll();
            field.deletePreviousChar();
        });
        assertField(MASK, 0);
    }

    @Test
    void replacingASelectedDigitKeepsTheDigitCount() throws InterruptedException {
        type("0771");
        fx(() -> {
            // Range 2 to 3 selects the first 7. The 5 replaces it in place, and the caret stays at
            // 3.
            field.selectRange(2, 3);
            field.replaceSelection("5");
        });
        assertField("(057) 1__-____", 3);
    }

    @Test
    void aPrefixWithItsOwnDigitsIsKeptAndTypedDigitsStayInOrder() throws InterruptedException {
        fx(() -> {
            field = new TextField();
            new SimpleInputMasking().setInputMask(field, "+94 (__) ___");
        });
        type("12");
        // The 9 and 4 of the prefix are fixed text, not slots, so 12 goes inside the brackets and
        // the caret ends at 7.
        assertField("+94 (12) ___", 7);
        fx(() -> {
            field.selectAll();
            field.deletePreviousChar();
        });
        // Clearing the field restores the prefix digits as well and puts the caret at 0, not at
        // the first slot.
        assertField("+94 (__) ___", 0);
    }
}

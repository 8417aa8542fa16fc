/*
 * Starts a JavaFX window whose only control is a masked phone-number field, and shows the stage
 * only after its scene and title are set.
 */
package lk.ijse;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

// Opens a window with one phone-number field masked through SimpleInputMasking.
public class Example extends Application {
    @Override
    public void start(Stage stage) {
        TextField textField = new TextField();
        // The mask has ten underscore slots for digits, between fixed brackets, a space and a
        // hyphen.
        new SimpleInputMasking().setInputMask(textField, "(___) ___-____");
        stage.setScene(new Scene(textField, 300, 40));
        stage.setTitle("SimpleInputMasking");
        stage.show();
    }
}

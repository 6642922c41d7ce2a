/*
 * Holds the messages given at construction; MediaChooser passes one, so only getMessage(0) exists
 * for its errors.
 */
package unnamed;

/**
 * Why a pick gave no media: one message a cause, the first being the main one.
 */
public class ChosenMediaError {

    private final String[] messages;

    public ChosenMediaError(String... messages) {
        this.messages = messages;
    }

    public String getMessage(int index) {
        return messages[index];
    }
}

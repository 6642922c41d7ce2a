/*
 * The outcomes of one pick: onImageChosen with both paths, onChooserError when nothing was picked
 * or the file is not an image, and onError with an I/O failure's message. Code that touches views
 * must move to the main thread first.
 */
package unnamed;

/**
 * What a MediaChooser reports once the picked media is handled, from a background thread.
 */
public interface MediaChooserListener {

    void onImageChosen(ChosenMedia chosenMedia);

    void onChooserError(ChosenMediaError chosenMediaError);

    void onError(String reason);
}

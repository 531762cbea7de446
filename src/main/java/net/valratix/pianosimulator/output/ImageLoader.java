/*
 * Loads images by file name from one classpath folder; the six key and pedal state images are
 * loaded once, when the class is initialized, and shared as constants.
 */
package net.valratix.pianosimulator.output;

import javafx.scene.image.Image;

import net.valratix.pianosimulator.FileReader;

public class ImageLoader{
    public static final String imageFile = "/net/valratix/pianosimulator/assets/images";
    public static final Image whiteKeyActivated = getImage("white_key_activated.png");
    public static final Image blackKeyActivated = getImage("black_key_activated.png");
    public static final Image whiteKeyDeactivated = getImage("white_key_deactivated.png");
    public static final Image blackKeyDeactivated = getImage("black_key_deactivated.png");
    public static final Image pedalActivated = getImage("pedal_activated.png");
    public static final Image pedalDeactivated = getImage("pedal_deactivated.png");

    /**
     * Joins folder and name with "/", so "pedal_activated.png" resolves to
     * ".../assets/images/pedal_activated.png"; a missing resource makes getResource return null
     * and toExternalForm then throws.
     */
    public static Image getImage(String name) {
        return new Image(FileReader.class.getResource(imageFile+"/" + name).toExternalForm());
    }

}

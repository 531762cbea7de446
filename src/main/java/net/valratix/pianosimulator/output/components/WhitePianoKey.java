/*
 * Builds the 50 by 200 white key pane with a thin solid black border and the not-pressed white key
 * image as its centred, non-repeating background.
 */
package net.valratix.pianosimulator.output.components;

import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import net.valratix.pianosimulator.output.ImageLoader;

/**
 * White key pane and base class of BlackAndWhitePianoKey. The key map therefore holds every
 * key as this type.
 */
public class WhitePianoKey extends Pane {
    public WhitePianoKey(){
        Border border = new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1)));
        setBorder(border);
        setPrefHeight(200);
        setPrefWidth(50);
        // ToneManager replaces this background with the pressed image on key down and restores
        // this one on key up, also clearing the inline style it set while pressed.
        Background imageBackground = new Background(new BackgroundImage[]{
                new BackgroundImage(ImageLoader.whiteKeyDeactivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)});
        setBackground(imageBackground);
    }

    @Override
    public String toString() {
        // Gives the node id, which is null when no id was set, so a key without an id prints as
        // "null" in string concatenation.
        return getId();
    }
}

/*
 * Builds the pane for one black piano key: a 30 by 300 preferred size, a thin solid black border,
 * and the not-pressed black key image drawn once, centred, as its background.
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

public class BlackPianoKey extends Pane {
    public BlackPianoKey(){
        setPrefWidth(30);
        setPrefHeight(300);
        Border border = new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1)));
        setBorder(border);
        // ImageLoader.blackKeyDeactivated is read here at construction, so it must already hold an
        // image before any black key is created; ToneManager later swaps this background for the
        // pressed image and back.
        Background imageBackground = new Background(new BackgroundImage[]{
                new BackgroundImage(ImageLoader.blackKeyDeactivated, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT)});
        setBackground(imageBackground);
    }
}

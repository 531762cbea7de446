/*
 * Combines a white key pane with a black key child that callers reach through getBlackPianoKey.
 */
package net.valratix.pianosimulator.output.components;

import javafx.fxml.FXML;

public class BlackAndWhitePianoKey extends WhitePianoKey{

    @FXML
    private BlackPianoKey blackPianoKey = new BlackPianoKey();
    public BlackAndWhitePianoKey(){
        blackPianoKey.setLayoutX(20);
        // Replaces the black key's own 30 by 300 preferred size.
        blackPianoKey.setPrefSize(30,100);
        getChildren().add(blackPianoKey);
    }

    public BlackPianoKey getBlackPianoKey(){
        return blackPianoKey;
    }
}

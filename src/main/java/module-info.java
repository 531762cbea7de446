/**
 * Declares the application module, needing JavaFX controls, FXML and the desktop module, and opens
 * two packages so FXML can reach them reflectively.
 */
module net.valratix.pianosimulator {
    requires javafx.controls;
    requires javafx.fxml;
    requires java.desktop;

    opens net.valratix.pianosimulator to javafx.fxml;
    opens net.valratix.pianosimulator.output to javafx.fxml;
    exports net.valratix.pianosimulator;
    exports net.valratix.pianosimulator.launcher;
    exports net.valratix.pianosimulator.soundmanegment;
    exports net.valratix.pianosimulator.output.components;
}

/*
 * Opens a frame holding a DateChooserPanel and prints the old and new value of every "date"
 * property change. All Swing work runs in one task on the event thread. The panel is given its
 * frame before it is added, packed and shown.
 */
package de.beltetro.example;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import de.beltetro.swing.datechooser.DateChooserPanel;

/**
 * Example: a frame with a DateChooserPanel; each "date" property change is printed.
 */
public class DateChooserExample {

    public static void main(String[] args) {
        // Swing components are built and shown on the event dispatch thread, not on the main
        // thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("DateChooserPanel");
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            DateChooserPanel panel = new DateChooserPanel();
            panel.setFrame(frame);
            panel.addPropertyChangeListener("date",
                    evt -> System.out.println("date: " + evt.getOldValue() + " -> " + evt.getNewValue()));
            frame.add(panel);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}

/*
 * Provides a date field: a centered formatted text field showing one date, plus a button that
 * opens a DateChooserDialog to pick another. The panel's Calendar holds the current date, and
 * showDate is the one place that keeps it and the text in step. Pressing the button first pulls
 * any typed date into the calendar, then hands that date, the click mode and every colour to a new
 * dialog. It places the dialog below or above the panel, reads the dialog's calendar once
 * setVisible returns, and fires a "date" property change.
 */
package de.beltetro.swing.datechooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class DateChooserPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private JFrame frame;

    /**
     * Used both to render the text and to parse it back, so typed text must match this medium,
     * default-locale style or it is ignored.
     */
    private final DateFormat dateFormat;
    private Calendar calendar;

    private boolean disposeOnSingleClick;

    private Color borderBackground;
    private Color borderForeground;

    private Color headlineBackground;
    private Color headlineForeground;

    private Color weekBackground;
    private Color weekForeground;

    private Color weekendBackground;
    private Color weekendForeground;

    private Color dayBackground;
    private Color dayForeground;

    private Color startBackground;
    private Color startForeground;

    private Color activeBackground;
    private Color activeForeground;

    private JButton btnDate;
    private JFormattedTextField txtDate;

    /**
     * The order matters: initProperties creates the calendar and initComponents creates the text
     * field, and both must exist before showDate runs; dateFormat is assigned here because it is
     * final.
     */
    public DateChooserPanel() {
        initProperties();
        initComponents();

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        showDate(new Date());
    }

    /**
     * Time of day stays in the calendar but is not shown, since the format is date-only.
     */
    private void showDate(Date d) {
        calendar.setTime(d);
        txtDate.setText(dateFormat.format(calendar.getTime()));
    }

    private void initProperties() {
        calendar = Calendar.getInstance();

        disposeOnSingleClick = false;

        borderBackground = new Color(153, 153, 153);
        borderForeground = Color.BLACK;

        headlineBackground = Color.LIGHT_GRAY;
        headlineForeground = Color.BLACK;

        weekBackground = Color.DARK_GRAY;
        weekForeground = Color.WHITE;

        weekendBackground = new Color(255, 204, 204);
        weekendForeground = Color.BLACK;

        dayBackground = Color.WHITE;
        dayForeground = Color.BLACK;

        startBackground = new Color(153, 205, 255);
        startForeground = Color.BLACK;

        activeBackground = Color.LIGHT_GRAY;
        activeForeground = Color.BLACK;
    }

    private void initComponents() {

        txtDate = new JFormattedTextField();
        btnDate = new JButton();

        // Typed text is not read through this formatter's value; setProperties parses the raw text
        // with dateFormat instead.
        txtDate.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter()));
        txtDate.setHorizontalAlignment(SwingConstants.CENTER);

        btnDate.setText("D");
        btnDate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDateActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(txtDate, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnDate, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(btnDate)
                .addComponent(txtDate, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)));
    }

    /**
     * oldDate is captured before setProperties, because that call may overwrite the calendar with
     * the typed date. The "date" event then compares the date before any typing with the chosen
     * one. No event goes out when the two Dates are equal.
     */
    private void btnDateActionPerformed(ActionEvent evt) {
        Date oldDate = calendar.getTime();
        // frame becomes the dialog's owner and stays null unless setFrame was called.
        DateChooserDialog dc = new DateChooserDialog(frame, true);
        setProperties(dc);
        setLocation(dc);
        dc.setVisible(true);
        showDate(dc.getCalendar().getTime());
        firePropertyChange("date", oldDate, calendar.getTime());
    }

    /**
     * The text is parsed twice; if it fails, the exception skips both assignments, so the calendar
     * and the dialog's start date keep their earlier values.
     */
    private void setProperties(DateChooserDialog dc) {
        try {
            calendar.setTime(dateFormat.parse(txtDate.getText()));
            dc.setStartDate(dateFormat.parse(txtDate.getText()));
        } catch (ParseException pe) {
            // unparsable text: keep the current date
        }
        dc.setDisposeOnSingleClick(disposeOnSingleClick);
        dc.setBorderBackground(borderBackground);
        dc.setBorderForeground(borderForeground);
        dc.setHeadlineBackground(headlineBackground);
        dc.setHeadlineForeground(headlineForeground);
        dc.setWeekBackground(weekBackground);
        dc.setWeekForeground(weekForeground);
        dc.setDayBackground(dayBackground);
        dc.setDayForeground(dayForeground);
        dc.setStartBackground(startBackground);
        dc.setStartForeground(startForeground);
        dc.setWeekendBackground(weekendBackground);
        dc.setWeekendForeground(weekendForeground);
        dc.setActiveBackground(activeBackground);
        dc.setActiveForeground(activeForeground);
        // Runs after every colour setter, so the dialog gets the full set of colours at once.
        dc.setColors();
    }

    /**
     * Puts the dialog 30 pixels below the panel's top-left corner and moves it back on screen at
     * the bottom or right edge. getLocationOnScreen needs the panel to be showing.
     */
    private void setLocation(DateChooserDialog dc) {
        Rectangle screenSize = this.getGraphicsConfiguration().getBounds();
        Point l = getLocationOnScreen();
        Dimension d = dc.getSize();

        l.y += 30;
        // Example: screen from y 0, height 768, panel at y 700, dialog height 200 gives y 730; 930
        // exceeds 768, so y becomes 730 - 230 = 500 and the dialog sits above the panel.
        if (l.y + d.height > screenSize.y + screenSize.height) {
            l.y -= 30 + d.height;
        }
        // Example: screen width 1024, x 900, dialog width 250 gives 1150, an overflow of 126; x
        // becomes 900 - 146 = 754, leaving a 20-pixel margin.
        if (l.x + d.width > screenSize.x + screenSize.width) {
            int diff = l.x + d.width - (screenSize.x + screenSize.width);
            l.x -= (diff + 20);
        }

        dc.setLocation(l);
    }

    public JFrame getFrame() {
        return frame;
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public boolean isDisposeOnSingleClick() {
        return disposeOnSingleClick;
    }

    public void setDisposeOnSingleClick(boolean singleClick) {
        this.disposeOnSingleClick = singleClick;
    }

    public java.awt.Color getBorderBackground() {
        return borderBackground;
    }

    public void setBorderBackground(Color color) {
        this.borderBackground = color;
    }

    public java.awt.Color getBorderForeground() {
        return borderForeground;
    }

    public void setBorderForeground(Color color) {
        this.borderForeground = color;
    }

    public java.awt.Color getHeadlineBackground() {
        return headlineBackground;
    }

    public void setHeadlineBackground(Color color) {
        this.headlineBackground = color;
    }

    public java.awt.Color getHeadlineForeground() {
        return headlineForeground;
    }

    public void setHeadlineForeground(Color color) {
        this.headlineForeground = color;
    }

    public java.awt.Color getWeekBackground() {
        return weekBackground;
    }

    public void setWeekBackground(Color color) {
        this.weekBackground = color;
    }

    public java.awt.Color getWeekForeground() {
        return weekForeground;
    }

    public void setWeekForeground(Color color) {
        this.weekForeground = color;
    }

    public java.awt.Color getWeekendBackground() {
        return weekendBackground;
    }

    public void setWeekendBackground(Color color) {
        this.weekendBackground = color;
    }

    public java.awt.Color getWeekendForeground() {
        return weekendForeground;
    }

    public void setWeekendForeground(Color color) {
        this.weekendForeground = color;
    }

    public java.awt.Color getDayBackground() {
        return dayBackground;
    }

    public void setDayBackground(Color color) {
        this.dayBackground = color;
    }

    public java.awt.Color getDayForeground() {
        return dayForeground;
    }

    public void setDayForeground(Color color) {
        this.dayForeground = color;
    }

    public java.awt.Color getStartBackground() {
        return startBackground;
    }

    public void setStartBackground(Color color) {
        this.startBackground = color;
    }

    public java.awt.Color getStartForeground() {
        return startForeground;
    }

    public void setStartForeground(Color color) {
        this.startForeground = color;
    }

    public java.awt.Color getActiveBackground() {
        return activeBackground;
    }

    public void setActiveBackground(Color color) {
        this.activeBackground = color;
    }

    public java.awt.Color getActiveForeground() {
        return activeForeground;
    }

    public void setActiveForeground(Color color) {
        this.activeForeground = color;
    }

    /**
     * Returns the live internal Calendar; changing it does not update the text until showDate runs
     * again.
     */
    public java.util.Calendar getCalendar() {
        return calendar;
    }

    /**
     * The argument is not kept: only its time is copied into the panel's own calendar and shown.
     */
    public void setCalendar(Calendar calendar) {
        showDate(calendar.getTime());
    }

    public java.util.Date getDate() {
        return calendar.getTime();
    }

    public void setDate(Date date) {
        showDate(date);
    }

    /**
     * Passes the state on to both child components, since disabling a JPanel does not disable its
     * children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnDate.setEnabled(enabled);
        txtDate.setEnabled(enabled);
    }
}

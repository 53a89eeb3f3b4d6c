/*
 * Opens the panel's modal DateChooserDialog through its "D" button and checks the panel's date,
 * its text field and the "date" events it fires. Swing state is touched through edt and edtRun,
 * which run a task on the event thread and wait at most five seconds for it. waitFor polls a
 * condition that way until it holds. Each test gets a new showing frame from showPanel, and every
 * window is disposed afterwards. Expected months are built from Calendar and compared cell by cell
 * with the dialog's label grid.
 */
package de.beltetro.swing.datechooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives a DateChooserPanel in a showing frame the way a user does: buttons are found by their
 * text, day cells by their number in the grid of the showing dialog, and mouse events are
 * dispatched to them.
 */
class DateChooserPanelTest {

    /**
     * The default locale's medium date format is the text the field is expected to show.
     */
    private final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Events are added on the event thread while the test thread reads size and elements, so a
     * copy-on-write list is used.
     */
    private final List<PropertyChangeEvent> events = new CopyOnWriteArrayList<>();
    private JFrame frame;
    private DateChooserPanel panel;
    private JFormattedTextField field;

    @BeforeEach
    void showPanel() throws Exception {
        edtRun(() -> {
            frame = new JFrame();
            panel = new DateChooserPanel();
            panel.setFrame(frame);
            panel.addPropertyChangeListener("date", events::add);
            frame.add(panel);
            frame.pack();
            frame.setLocation(100, 100);
            frame.setVisible(true);
            // The first formatted text field in tree order is taken as the panel's date field.
            field = all(panel, JFormattedTextField.class).get(0);
        });
        waitForFrame();
    }

    @AfterEach
    void disposeWindows() throws Exception {
        edtRun(() -> {
            // Every window is disposed, including a dialog a test left open, so that showingDialog
            // in the next test cannot find it.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    @Test
    void doubleClickedDayBecomesThePanelsDate() throws Exception {
        assertEquals(format.format(new Date()), edt(field::getText));
        // The date before the dialog opens must come back as the event's old value.
        Date old = edt(panel::getDate);
        DateChooserDialog dialog = openDialog();
        assertTrue(dialog.isModal());

        Calendar day = otherDay();
        click(dayCell(dialog, day.get(Calendar.DATE)), 2);
        // The event may arrive after the click's dispatch returns, so the test polls for it.
        waitFor("the date event", () -> !events.isEmpty());

        assertFalse(edt(dialog::isShowing));
        assertEquals(day.getTime(), edt(panel::getDate));
        assertEquals(format.format(day.getTime()), edt(field::getText));
        // One double click must fire exactly one event, not one per click.
        assertEquals(1, events.size());
        assertEquals(old, events.get(0).getOldValue());
        assertEquals(day.getTime(), events.get(0).getNewValue());
    }

    @Test
    void typedDateIsTheStartDateAndStaysWhenClosed() throws Exception {
        Date old = edt(panel::getDate);
        Calendar typed = today();
        // Forty days back always lies outside the current month, so the start date cannot be
        // confused with today.
        typed.add(Calendar.DATE, -40);
        edtRun(() -> field.setText(format.format(typed.getTime())));
        DateChooserDialog dialog = openDialog();
        assertEquals(typed.getTime(), dialog.getStartDate());
        close(dialog);
        waitFor("the date event", () -> !events.isEmpty());
        assertEquals(typed.getTime(), edt(panel::getDate));
        assertEquals(format.format(typed.getTime()), edt(field::getText));
        assertEquals(old, events.get(0).getOldValue());
        assertEquals(typed.getTime(), events.get(0).getNewValue());

        // Text that does not parse is expected to make today the start date.
        edtRun(() -> field.setText("no date"));
        assertEquals(today().getTime(), openDialog().getStartDate());
    }

    @Test
    void pagesMonthsAndYearsAndComesBackToToday() throws Exception {
        DateChooserDialog dialog = openDialog();
        Calendar shown = today();
        // The shown month is kept on its 1st so that adding months never clamps: a 31st plus one
        // month would land on the 28th, 29th or 30th and drift.
        shown.set(Calendar.DATE, 1);
        assertMonth(dialog, shown);

        // Thirteen steps each way cross a year's end whatever today is.
        for (int i = 0; i < 13; i++) {
            page(dialog, ">", shown, Calendar.MONTH, 1);
        }
        // Released, the paging stops: no step follows within the first step's 500 ms delay.
        Thread.sleep(700);
        assertMonth(dialog, shown);
        for (int i = 0; i < 13; i++) {
            page(dialog, "<", shown, Calendar.MONTH, -1);
        }
        // Quick clicks: each press comes while the step of the click before may still run, and
        // each click still pages one month.
        for (int round = 0; round < 10; round++) {
            edtRun(() -> {
                JButton back = button(dialog, "<");
                for (int i = 0; i < 10; i++) {
                    dispatch(back, MouseEvent.MOUSE_PRESSED, 1);
                    dispatch(back, MouseEvent.MOUSE_RELEASED, 1);
                }
            });
            // Ten press and release pairs page back ten months per round, and a hundred in all
            // over the ten rounds.
            shown.add(Calendar.MONTH, -10);
            assertMonth(dialog, shown);
        }
        // After thirteen months forward, thirteen back and a hundred back, adding a hundred puts
        // shown on today's month, which "V" is expected to show.
        shown.add(Calendar.MONTH, 100);
        // The click on "V" is checked by the next page step, which expects today's month plus one
        // year.
        edtRun(() -> button(dialog, "V").doClick());
        page(dialog, ">>", shown, Calendar.YEAR, 1);
        page(dialog, "<<", shown, Calendar.YEAR, -1);
        page(dialog, "<<", shown, Calendar.YEAR, -1);

        edtRun(() -> button(dialog, "V").doClick());
        // After a net year back, "V" returns to today's month, one year on from shown.
        shown.add(Calendar.YEAR, 1);
        assertMonth(dialog, shown);
    }

    @Test
    void singleClickTakesADayOnlyWhenSet() throws Exception {
        Calendar day = otherDay();
        DateChooserDialog dialog = openDialog();
        click(dayCell(dialog, day.get(Calendar.DATE)), 1);
        assertTrue(edt(dialog::isShowing));
        close(dialog);

        // The flag is set while no dialog shows, and a newly opened dialog is expected to honour
        // it.
        panel.setDisposeOnSingleClick(true);
        DateChooserDialog singleClick = openDialog();
        click(dayCell(singleClick, day.get(Calendar.DATE)), 1);
        waitFor("the dialog to close", () -> !singleClick.isShowing());
        assertEquals(day.getTime(), edt(panel::getDate));
    }

    @Test
    void colorsSetOnThePanelReachTheDialog() throws Exception {
        Color[] colors = new Color[13];
        for (int i = 0; i < colors.length; i++) {
            // Each component differs between any two indexes, e.g. i = 2 gives (3, 5, 7), so
            // swapping any two setters fails an assertion.
            colors[i] = new Color(i + 1, 2 * i + 1, 3 * i + 1);
        }
        panel.setBorderBackground(colors[0]);
        panel.setHeadlineBackground(colors[1]);
        panel.setHeadlineForeground(colors[2]);
        panel.setWeekBackground(colors[3]);
        panel.setWeekForeground(colors[4]);
        panel.setWeekendBackground(colors[5]);
        panel.setWeekendForeground(colors[6]);
        panel.setDayBackground(colors[7]);
        panel.setDayForeground(colors[8]);
        panel.setStartBackground(colors[9]);
        panel.setStartForeground(colors[10]);
        panel.setActiveBackground(colors[11]);
        panel.setActiveForeground(colors[12]);
        DateChooserDialog dialog = openDialog();

        List<JLabel> grid = edt(() -> grid(dialog));
        // Grid cell 0 is the "KW" head with the week colours, and cell 1 is "Mo" with the headline
        // colours.
        assertColors(grid.get(0), colors[3], colors[4]);
        assertColors(grid.get(1), colors[1], colors[2]);
        // The grid's grandparent is expected to carry the border background.
        assertEquals(colors[0], grid.get(0).getParent().getParent().getBackground());

        // Today is the start date, since the field shows today.
        Calendar day = today();
        int today = day.get(Calendar.DATE);
        JLabel cell = null;
        for (int d = 1; d <= day.getActualMaximum(Calendar.DATE); d++) {
            day.set(Calendar.DATE, d);
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            if (d == today) {
                assertColors(dayCell(dialog, d), colors[9], colors[10]);
            } else if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
                assertColors(dayCell(dialog, d), colors[5], colors[6]);
            } else {
                // The last plain weekday found is kept to test hovering.
                cell = dayCell(dialog, d);
                assertColors(cell, colors[7], colors[8]);
            }
        }
        // Entering a plain day is expected to switch it to the active colours, and exiting
        // restores the day colours.
        mouse(cell, MouseEvent.MOUSE_ENTERED, 0);
        assertColors(cell, colors[11], colors[12]);
        mouse(cell, MouseEvent.MOUSE_EXITED, 0);
        assertColors(cell, colors[7], colors[8]);
    }

    @Test
    void dialogOpensBelowThePanelOrAboveAndInsideTheScreen() throws Exception {
        Point at = edt(panel::getLocationOnScreen);
        DateChooserDialog dialog = openDialog();
        // The dialog is expected 30 pixels below the panel's top-left corner on screen.
        assertEquals(new Point(at.x, at.y + 30), edt(dialog::getLocation));
        close(dialog);

        Rectangle screen = edt(() -> panel.getGraphicsConfiguration().getBounds());
        edtRun(() -> {
            // The frame's lower-right corner is put on the screen's, so no room is left below the
            // panel.
            frame.setLocation(screen.x + screen.width - frame.getWidth(),
                    screen.y + screen.height - frame.getHeight());
        });
        waitForFrame();
        Point corner = edt(panel::getLocationOnScreen);
        dialog = openDialog();
        // With no room below, the dialog's bottom edge meets the panel's top.
        assertEquals(corner.y - dialog.getHeight(), dialog.getY());
        // The dialog is expected to be shifted so that its right edge stays 20 pixels inside the
        // screen's right edge.
        assertEquals(screen.x + screen.width - 20, dialog.getX() + dialog.getWidth());
    }

    @Test
    void programSetsTheDateAndTheEnabledState() throws Exception {
        Calendar date = today();
        date.add(Calendar.DATE, 45);
        edtRun(() -> panel.setDate(date.getTime()));
        assertEquals(format.format(date.getTime()), edt(field::getText));
        // Three years back is set through setCalendar, and getDate must then give the same
        // instant.
        date.add(Calendar.YEAR, -3);
        edtRun(() -> panel.setCalendar(date));
        assertEquals(format.format(date.getTime()), edt(field::getText));
        assertEquals(date.getTime(), edt(panel::getDate));

        edtRun(() -> panel.setEnabled(false));
        assertFalse(field.isEnabled());
        // Disabling the panel is expected to disable its "D" button too.
        assertFalse(edt(() -> button(panel, "D")).isEnabled());
    }

    /**
     * The window system places the frame after setVisible and setLocation return.
     */
    private void waitForFrame() throws Exception {
        // getLocationOnScreen throws on a component that is not showing, so isShowing is checked
        // first. For a top-level frame the two locations agree once the window system has applied
        // it.
        waitFor("the frame to stand",
                () -> frame.isShowing() && frame.getLocationOnScreen().equals(frame.getLocation()));
    }

    /**
     * Clicks "D" without waiting, since the modal dialog blocks the click until it closes.
     */
    private DateChooserDialog openDialog() throws Exception {
        JButton button = edt(() -> button(panel, "D"));
        SwingUtilities.invokeLater(button::doClick);
        waitFor("the dialog to show", () -> showingDialog() != null);
        // The dialog is looked up again on the event thread rather than taken from the polling
        // call.
        return edt(DateChooserPanelTest::showingDialog);
    }

    private static DateChooserDialog showingDialog() {
        for (Window window : Window.getWindows()) {
            // Window.getWindows can also list disposed windows, so only a showing dialog counts.
            if (window instanceof DateChooserDialog && window.isShowing()) {
                return (DateChooserDialog) window;
            }
        }
        return null;
    }

    private static void close(DateChooserDialog dialog) throws Exception {
        edtRun(() -> button(dialog, "X").doClick());
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    private static void page(DateChooserDialog dialog, String text, Calendar shown, int field, int amount)
            throws Exception {
        JButton button = edt(() -> button(dialog, text));
        // Press and release go in separate event-thread tasks, so the release arrives only after
        // the press has been handled.
        mouse(button, MouseEvent.MOUSE_PRESSED, 1);
        mouse(button, MouseEvent.MOUSE_RELEASED, 1);
        shown.add(field, amount);
        assertMonth(dialog, shown);
    }

    /**
     * The label reads month / year; the grid has the headline, then a row a week: its week
     * number, blank cells before the 1st and after the last day, and one cell for each day.
     */
    private static void assertMonth(DateChooserDialog dialog, Calendar shown) throws Exception {
        // The month is 1-based in the label, so Calendar month 2 reads "3 / " followed by the
        // year.
        String label = (shown.get(Calendar.MONTH) + 1) + " / " + shown.get(Calendar.YEAR);
        waitFor("the month label " + label,
                () -> all(dialog, JLabel.class).stream().anyMatch(l -> label.equals(l.getText())));

        // The headline is the week-number head followed by the weekday heads, Monday first.
        List<String> expected = new ArrayList<>(Arrays.asList("KW", "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"));
        Calendar day = (Calendar) shown.clone();
        // This counts blank cells before the 1st in a Monday-first week, from DAY_OF_WEEK (Sunday
        // 1 to Saturday 7): Monday gives (2+5)%7 = 0, Sunday (1+5)%7 = 6.
        int blanks = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = day.getActualMaximum(Calendar.DATE);
        // Each pass adds one row of seven cells. With 6 blanks and 31 days, cell runs 0, 7, …, 35,
        // giving six rows.
        for (int cell = 0; cell < blanks + days; cell += 7) {
            // A row's week number is taken from its first real day: the 1st in the first row,
            // otherwise cell - blanks + 1, e.g. day 2 for cell 7 with 6 blanks.
            day.set(Calendar.DATE, Math.max(1, cell - blanks + 1));
            expected.add("" + day.get(Calendar.WEEK_OF_YEAR));
            for (int d = cell - blanks + 1; d <= cell - blanks + 7; d++) {
                // Positions before day 1 or after the last day are expected to hold a single
                // space.
                expected.add(d >= 1 && d <= days ? "" + d : " ");
            }
        }
        List<String> texts = new ArrayList<>();
        for (JLabel cell : edt(() -> grid(dialog))) {
            texts.add(cell.getText());
        }
        assertEquals(expected, texts);
    }

    private static void assertColors(JLabel cell, Color background, Color foreground) throws Exception {
        assertEquals(background, edt(cell::getBackground), cell.getText());
        assertEquals(foreground, edt(cell::getForeground), cell.getText());
    }

    private static List<JLabel> grid(DateChooserDialog dialog) {
        for (Container panel : all(dialog, Container.class)) {
            // The first container in tree order with a GridLayout is taken as the day grid.
            if (panel.getLayout() instanceof GridLayout) {
                return all(panel, JLabel.class);
            }
        }
        throw new AssertionError("no day grid");
    }

    /**
     * A day cell is a grid cell after the headline and outside the week number column.
     */
    private static JLabel dayCell(DateChooserDialog dialog, int day) throws Exception {
        List<JLabel> grid = edt(() -> grid(dialog));
        // Starting at 8 skips the headline row. Skipping i % 8 == 0 keeps a week number such as 15
        // from matching day 15.
        for (int i = 8; i < grid.size(); i++) {
            if (i % 8 != 0 && grid.get(i).getText().equals("" + day)) {
                return grid.get(i);
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static JButton button(Container root, String text) {
        // The first button in tree order whose text matches exactly is returned.
        for (JButton button : all(root, JButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The search is depth-first, with each match listed before its own descendants.
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /**
     * A click of count n is dispatched as n clicks counting up, as a real double click arrives.
     */
    private static void click(Component cell, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // The click count rises per event, 1 and then 2 for a double click.
            mouse(cell, MouseEvent.MOUSE_CLICKED, i);
        }
    }

    private static void mouse(Component target, int id, int clicks) throws Exception {
        edtRun(() -> dispatch(target, id, clicks));
    }

    private static void dispatch(Component target, int id, int clicks) {
        // The event is a left-button event at (5, 5) inside the target, with no modifiers and no
        // popup trigger.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), 0, 5, 5, clicks, false,
                MouseEvent.BUTTON1));
    }

    private static Calendar today() {
        Calendar today = Calendar.getInstance();
        // Time fields are zeroed because the panel's dates are compared for equality with day
        // starts.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * A day of this month that is neither today nor the 1st, on which the dialog's calendar rests.
     */
    private static Calendar otherDay() {
        Calendar day = today();
        // The 15th, or the 16th when today is the 15th; both exist in every month.
        day.set(Calendar.DATE, day.get(Calendar.DATE) == 15 ? 16 : 15);
        return day;
    }

    private static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The result is awaited at most five seconds: a timeout throws TimeoutException, and an
        // exception from the call comes back wrapped in ExecutionException. Called on the event
        // thread itself, it would wait on its own queue until the timeout.
        SwingUtilities.invokeLater(task);
        return task.get(5, TimeUnit.SECONDS);
    }

    private static void edtRun(Runnable run) throws Exception {
        edt(() -> {
            // The Runnable is wrapped as a Callable that returns null, so it shares edt's wait and
            // timeout.
            run.run();
            return null;
        });
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition was false, and the condition is polled
        // every 20 ms on the event thread.
        long end = System.currentTimeMillis() + 5000;
        while (!edt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}

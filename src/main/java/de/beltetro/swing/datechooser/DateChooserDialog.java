package de.beltetro.swing.datechooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

/**
 * Dialog zur Auswahl eines Datums.<br>
 * Zeigt einen Monat mit Kalenderwochen an; Monat und Jahr lassen sich vor- und zurückblättern.<br>
 * Ein Datum wird per Doppelklick (oder Einfachklick, falls eingestellt) übernommen.<br>
 */
public class DateChooserDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Direction codes passed to startShifter and dispatched in Shifter.run.
	 */
	private static final int YEAR_BACK = 0;
	private static final int YEAR_NEXT = 1;
	private static final int MONTH_BACK = 2;
	private static final int MONTH_NEXT = 3;

	/**
	 * Signed steps for Calendar.add.
	 */
	private static final int NEXT = +1;
	private static final int BACK = -1;

	/**
	 * Set to midnight by initDateChooser so equals() against each day cell's date can match.
	 */
	private Date today; // Heutiges Datum ohne Uhrzeit
	/**
	 * Between rebuilds this stays on day 1 of the shown month at midnight; fillPanel, the shifting
	 * and day selection all depend on that.
	 */
	private Calendar calendar;
	/**
	 * Month and year being shown, captured before fillPanel walks the calendar forward.
	 */
	private int month;
	private int year;

	/**
	 * False means a day is taken only on a double click.
	 */
	private boolean disposeOnSingleClick;

	/**
	 * Close resets the calendar to this date; the day cell equal to it gets the start colors.
	 */
	private Date startDate; // Jenes Datum das zu Beginn gesetzt ist
	// Hintergrundfarbe
	private Color borderBackground;

	/**
	 * Hintergrundfarbe des Rahmens des Datumwahlfensters.<br>
	 * 
	 * @return
	 */
	public Color getBorderBackground() {
		return borderBackground;
	}

	/**
	 * Hintergrundfarbe des Rahmens des Datumwahlfensters.<br>
	 * 
	 * @param borderBackground
	 */
	public void setBorderBackground(Color borderBackground) {
		this.borderBackground = borderBackground;
	}

	/**
	 * Vordergrundfarbe des Rahmens des Datumwahlfensters.<br>
	 * 
	 * @return
	 */
	public Color getBorderForeground() {
		return borderForeground;
	}

	/**
	 * Vordergrundfarbe des Rahmens des Datumwahlfensters.<br>
	 * 
	 * @param borderForeground
	 */
	public void setBorderForeground(Color borderForeground) {
		this.borderForeground = borderForeground;
	}

	/**
	 * Hintergrundfarbe der Kopfzeile.<br>
	 * 
	 * @return
	 */
	public Color getHeadlineBackground() {
		return headlineBackground;
	}

	/**
	 * Vordergrundfarbe der Kopfzeile.<br>
	 * 
	 * @return
	 */
	public Color getHeadlineForeground() {
		return headlineForeground;
	}

	/**
	 * Hintergrundfarbe der Kopfzeile.<br>
	 * 
	 * @param headlineBackground
	 */
	public void setHeadlineBackground(Color headlineBackground) {
		this.headlineBackground = headlineBackground;
	}

	/**
	 * Vordergrundfarbe der Kopfzeile.<br>
	 * 
	 * @param headlineForeground
	 */
	public void setHeadlineForeground(Color headlineForeground) {
		this.headlineForeground = headlineForeground;
	}

	/**
	 * Hintergrundfarbe der Wochenzahlen.<br>
	 * 
	 * @return
	 */
	public Color getWeekBackground() {
		return weekBackground;
	}

	/**
	 * Vordergrundfarbe der Wochenzahlen.<br>
	 * 
	 * @return
	 */
	public Color getWeekForeground() {
		return weekForeground;
	}

	/**
	 * Hintergrundfarbe der Wochenzahlen.<br>
	 * 
	 * @param weekBackground
	 */
	public void setWeekBackground(Color weekBackground) {
		this.weekBackground = weekBackground;
	}

	/**
	 * Vordergrundfarbe der Wochenzahlen.<br>
	 * 
	 * @param weekForeground
	 */
	public void setWeekForeground(Color weekForeground) {
		this.weekForeground = weekForeground;
	}

	/**
	 * Hintergrundfarbe des Wochenende (Sonnabend und Sonntag).<br>
	 * 
	 * @return
	 */
	public Color getWeekendBackground() {
		return weekendBackground;
	}

	/**
	 * Vordergrundfarbe des Wochenende (Sonnabend und Sonntag).<br>
	 * 
	 * @return
	 */
	public Color getWeekendForeground() {
		return weekendForeground;
	}

	/**
	 * Hintergrundfarbe des Wochenende (Sonnabend und Sonntag).<br>
	 * 
	 * @param weekendBackground
	 */
	public void setWeekendBackground(Color weekendBackground) {
		this.weekendBackground = weekendBackground;
	}

	/**
	 * Vordergrundfarbe des Wochenende (Sonnabend und Sonntag).<br>
	 * 
	 * @param weekendForeground
	 */
	public void setWeekendForeground(Color weekendForeground) {
		this.weekendForeground = weekendForeground;
	}

	/**
	 * Hintergrundfarbe der Kalendertage (Montag bis Freitag).<br>
	 * 
	 * @return
	 */
	public Color getDayBackground() {
		return dayBackground;
	}

	/**
	 * Vordergrundfarbe der Kalendertage (Montag bis Freitag).<br>
	 * 
	 * @return
	 */
	public Color getDayForeground() {
		return dayForeground;
	}

	/**
	 * Hintergrundfarbe der Kalendertage (Montag bis Freitag).<br>
	 * 
	 * @param dayBackground
	 */
	public void setDayBackground(Color dayBackground) {
		this.dayBackground = dayBackground;
	}

	/**
	 * Vordergrundfarbe der Kalendertage (Montag bis Freitag).<br>
	 * 
	 * @param dayForeground
	 */
	public void setDayForeground(Color dayForeground) {
		this.dayForeground = dayForeground;
	}

	/**
	 * Hintergrundfarbe des Startdatums des Calendar-Tab.<br>
	 * 
	 * @return
	 */
	public Color getStartBackground() {
		return startBackground;
	}

	/**
	 * Vordergrundfarbe des Startdatums des Calendar-Tab.<br>
	 * 
	 * @return
	 */
	public Color getStartForeground() {
		return startForeground;
	}

	/**
	 * Hintergrundfarbe des Startdatums des Calendar-Tab.<br>
	 * 
	 * @param startBackground
	 */
	public void setStartBackground(Color startBackground) {
		this.startBackground = startBackground;
	}

	/**
	 * Vordergrundfarbe des Startdatums des Calendar-Tab.<br>
	 * 
	 * @param startForeground
	 */
	public void setStartForeground(Color startForeground) {
		this.startForeground = startForeground;
	}

	/**
	 * Hintergrundfarbe anzuklickenden Datum bei "MouseEntered"<br>
	 * 
	 * @return
	 */
	public Color getActiveBackground() {
		return activeBackground;
	}

	/**
	 * Vordergrundfarbe anzuklickenden Datum bei "MouseEntered"<br>
	 * 
	 * @return
	 */
	public Color getActiveForeground() {
		return activeForeground;
	}

	/**
	 * Hintergrundfarbe anzuklickenden Datum bei "MouseEntered"<br>
	 * 
	 * @param activeBackground
	 */
	public void setActiveBackground(Color activeBackground) {
		this.activeBackground = activeBackground;
	}

	/**
	 * Vordergrundfarbe anzuklickenden Datum bei "MouseEntered"<br>
	 * 
	 * @param activeForeground
	 */
	public void setActiveForeground(Color activeForeground) {
		this.activeForeground = activeForeground;
	}

	// Vordergrundfarbe
	private Color borderForeground;
	// Kopfzeile
	private Color headlineBackground;
	private Color headlineForeground;
	// Wochenzeilen
	private Color weekBackground;
	private Color weekForeground;
	// Wochenendtage
	private Color weekendBackground;
	private Color weekendForeground;
	// Arbeitstage
	private Color dayBackground;
	private Color dayForeground;
	// Startzeichen
	private Color startBackground;
	private Color startForeground;
	// Tag unter dem Mauszeiger
	private Color activeBackground;
	private Color activeForeground;

	// Interne Variablen
	private Thread shifterThread;

	private JButton btnClose;
	private JButton btnMonthBack;
	private JButton btnMonthNext;
	private JButton btnToday;
	private JButton btnYearBack;
	private JButton btnYearNext;
	private JLabel lblMonthYear;
	private JPanel pnlBorder;
	private JPanel pnlDays;

	/**
	 * Initialisiert eine Instanz des DateChoosers.<br>
	 * 
	 * @param parent
	 *            - übergeordnetes Fenster
	 * @param modal
	 *            - definiert die Modalität
	 */
	public DateChooserDialog(Frame parent, boolean modal) {
		// Order matters: fillPanel in initDateChooser needs the calendar from initProperties and
		// the panels from initComponents.
		super(parent, modal);
		initProperties();
		initComponents();
		initDateChooser();
	}

	/**
	 * Initialisiert die internen Variablen.<br>
	 */
	private void initProperties() {
		disposeOnSingleClick = false;
		today = new Date();
		calendar = Calendar.getInstance();
	}

	/**
	 * Initialisiert das Aussehen des Datumwahlfensters.<br>
	 * Legt weiterhin fest, welche Funktion beim Betätigen der Schaltknöpfe aufgerufen wird.<br>
	 */
	private void initComponents() {
		pnlBorder = new JPanel();
		btnToday = new JButton();
		btnYearBack = new JButton();
		btnMonthBack = new JButton();
		lblMonthYear = new JLabel();
		btnMonthNext = new JButton();
		btnYearNext = new JButton();
		btnClose = new JButton();
		pnlDays = new JPanel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// No title bar, so btnClose is the visible way to close besides choosing a day.
		setUndecorated(true);
		setResizable(false);

		pnlBorder.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		btnToday.setText("V");
		btnToday.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnTodayActionPerformed(evt);
			}
		});

		btnYearBack.setText("<<");
		btnYearBack.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnYearBackMousePressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnYearBackMouseReleased(evt);
			}
		});

		btnMonthBack.setText("<");
		btnMonthBack.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnMonthBackMousePressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnMonthBackMouseReleased(evt);
			}
		});

		lblMonthYear.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblMonthYear.setHorizontalAlignment(SwingConstants.CENTER);
		lblMonthYear.setText("Monat / Jahr");

		btnMonthNext.setText(">");
		btnMonthNext.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnMonthNextMousePressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnMonthNextMouseReleased(evt);
			}
		});

		btnYearNext.setText(">>");
		btnYearNext.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent evt) {
				btnYearNextMousePressed(evt);
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				btnYearNextMouseReleased(evt);
			}
		});

		btnClose.setText("X");
		btnClose.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCloseActionPerformed(evt);
			}
		});

		// Eight columns, the week number plus Monday to Sunday; rows grow as cells are added, so
		// add order alone places each cell.
		pnlDays.setLayout(new GridLayout(0, 8, 2, 2));

		GroupLayout pnlBorderLayout = new GroupLayout(pnlBorder);
		pnlBorder.setLayout(pnlBorderLayout);
		pnlBorderLayout
		.setHorizontalGroup(pnlBorderLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						pnlBorderLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								pnlBorderLayout
								.createParallelGroup(
										GroupLayout.Alignment.LEADING,
										false)
										.addGroup(
												pnlBorderLayout
												.createSequentialGroup()
												.addComponent(btnToday)
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																btnYearBack)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				btnMonthBack)
																				.addPreferredGap(
																						LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								lblMonthYear,
																								GroupLayout.PREFERRED_SIZE,
																								88,
																								GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												btnMonthNext)
																												.addPreferredGap(
																														LayoutStyle.ComponentPlacement.RELATED)
																														.addComponent(
																																btnYearNext)
																																.addPreferredGap(
																																		LayoutStyle.ComponentPlacement.RELATED)
																																		.addComponent(
																																				btnClose))
																																				.addComponent(
																																						pnlDays,
																																						GroupLayout.DEFAULT_SIZE,
																																						GroupLayout.DEFAULT_SIZE,
																																						Short.MAX_VALUE))
																																						.addContainerGap(
																																								GroupLayout.DEFAULT_SIZE,
																																								Short.MAX_VALUE)));
		pnlBorderLayout
		.setVerticalGroup(pnlBorderLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						pnlBorderLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								pnlBorderLayout
								.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(btnYearNext)
										.addComponent(btnMonthNext)
										.addComponent(lblMonthYear)
										.addComponent(btnMonthBack)
										.addComponent(btnYearBack)
										.addComponent(btnToday)
										.addComponent(btnClose))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
												.addComponent(pnlDays,
														GroupLayout.PREFERRED_SIZE, 152,
														GroupLayout.PREFERRED_SIZE)
														.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(pnlBorder,
						GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(pnlBorder,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE));

		pack();
	}

	/**
	 * Springt zum aktuellen Monat, falls ein anderer Monat angezeigt wird.<br>
	 * 
	 * @param evt
	 */
	private void btnTodayActionPerformed(ActionEvent evt) {
		Calendar cHelper = Calendar.getInstance();
		cHelper.setTime(today);
		// Rebuild only when another month is shown; otherwise the calendar already sits on day 1
		// of the current month.
		if (calendar.get(Calendar.MONTH) != cHelper.get(Calendar.MONTH)
				|| calendar.get(Calendar.YEAR) != cHelper.get(Calendar.YEAR)) {
			calendar.setTime(today);
			calendar.set(Calendar.DATE, 1); // Tag auf Start des Monats setzen
			fillPanel(); // Anzeige neu aufbauen
		}
	}

	/**
	 * Verlassen des Datumwahlfensters; der Kalender wird auf das Startdatum zurückgesetzt.<br>
	 * 
	 * @param evt
	 */
	private void btnCloseActionPerformed(ActionEvent evt) {
		// Reset to the start date so a caller reading getCalendar after closing sees no new
		// choice.
		calendar.setTime(getStartDate());
		dispose();
	}

	/**
	 * Übernimmt den angeklickten Tag und schließt das Fenster<br>
	 * (bei Doppelklick oder wenn disposeOnSingleClick gesetzt ist).
	 * 
	 * @param evt
	 */
	private void dayLabelMouseClicked(MouseEvent evt) {
		// The calendar is on day 1 of the shown month at midnight, so setting DATE yields exactly
		// the clicked day, which the caller reads via getCalendar.
		if (disposeOnSingleClick || evt.getClickCount() > 1) {
			int day = ((DayLabel) evt.getSource()).getDay();
			calendar.set(Calendar.DATE, day);
			dispose();
		}
	}

	/**
	 * Startet das Zurückblättern der Jahre.<br>
	 * 
	 * @param evt
	 */
	private void btnYearBackMousePressed(MouseEvent evt) {
		startShifter(YEAR_BACK);
	}

	/**
	 * Beendet das Blättern.<br>
	 * 
	 * @param evt
	 */
	private void btnYearBackMouseReleased(MouseEvent evt) {
		stopShifter();
	}

	/**
	 * Startet das Zurückblättern der Monate.<br>
	 * 
	 * @param evt
	 */
	private void btnMonthBackMousePressed(MouseEvent evt) {
		startShifter(MONTH_BACK);
	}

	/**
	 * Beendet das Blättern.<br>
	 * 
	 * @param evt
	 */
	private void btnMonthBackMouseReleased(MouseEvent evt) {
		stopShifter();
	}

	/**
	 * Startet das Vorblättern der Monate.<br>
	 * 
	 * @param evt
	 */
	private void btnMonthNextMousePressed(MouseEvent evt) {
		startShifter(MONTH_NEXT);
	}

	/**
	 * Beendet das Blättern.<br>
	 * 
	 * @param evt
	 */
	private void btnMonthNextMouseReleased(MouseEvent evt) {
		stopShifter();
	}

	/**
	 * Startet das Vorblättern der Jahre.<br>
	 * 
	 * @param evt
	 */
	private void btnYearNextMousePressed(MouseEvent evt) {
		startShifter(YEAR_NEXT);
	}

	/**
	 * Beendet das Blättern.<br>
	 * 
	 * @param evt
	 */
	private void btnYearNextMouseReleased(MouseEvent evt) {
		stopShifter();
	}

	/**
	 * Setzt das heutige Datum ohne Uhrzeit als Tages- und Startdatum.<br>
	 * Stellt anschließend den aktuellen Monat dar.<br>
	 */
	private void initDateChooser() {
		// Lenient, so stepping past a month's last day rolls into the next month;
		// addFollowingLabels stops on that rollover.
		calendar.setLenient(true); // Überläufe werden in die
		// nächsten Felder übertragen
		calendar.setTime(today);
		// Time fields are zeroed so today, startDate and each cell's date compare equal by
		// equals().
		calendar.set(Calendar.HOUR_OF_DAY, 0); // Uhrzeit auf Null
		calendar.set(Calendar.MINUTE, 0); // setzen
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Captured before the day is moved to 1, so today and startDate keep the real day.
		startDate = today = calendar.getTime();
		calendar.set(Calendar.DATE, 1); // Tag auf Start des Monats setzen
		fillPanel();
	}

	/**
	 * Setzt die Farben für den Kalender.<br>
	 */
	public void setColors() {
		pnlBorder.setBackground(borderBackground);
		pnlBorder.setForeground(borderForeground);

		// Labels copy colors when built, so the grid must be rebuilt for new colors to show.
		fillPanel();
	}

	/**
	 * Liest aktuellen Monat auf Basis vom Kalender.<br>
	 * Liest das Jahr übereinstimmend mit dem aktuellem Monat.<br>
	 * Löscht jeden Eintrag im Panel.<br>
	 * Schreibt die Kopfzeile in das Panel.<br>
	 * Schreibt darunter jeden Tag des Monats an den entsprechenden Platz.<br>
	 * Frischt das Panel auf.<br>
	 * Schreibt den Monat und das Jahr in höchster Anzeigezeile.<br>
	 */
	private void fillPanel() {
		// Read before the labels walk the calendar forward; this.month is the loop bound in
		// addFollowingLabels.
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		pnlDays.removeAll();
		addHeadlineLabels();
		addDayLabels();
		pnlDays.repaint();
		// MONTH is zero based: 0 shows as 1.
		lblMonthYear.setText((month + 1) + " / " + year);
	}

	/**
	 * Schreibt in die Kopfzeile: "KW Mo Di Mi Do Fr Sa So".<br>
	 */
	private void addHeadlineLabels() {
		pnlDays.add(new WeekLabel("KW"));
		pnlDays.add(new DateChooserLabel("Mo"));
		pnlDays.add(new DateChooserLabel("Di"));
		pnlDays.add(new DateChooserLabel("Mi"));
		pnlDays.add(new DateChooserLabel("Do"));
		pnlDays.add(new DateChooserLabel("Fr"));
		pnlDays.add(new DateChooserLabel("Sa"));
		pnlDays.add(new DateChooserLabel("So"));
	}

	/**
	 * Schreibt von Anfang bis Ende des Monats die Kalenderwoche an den linken Rand des Panels.<br>
	 * Schreibt die Datumzahlen des Monats auf das Panel.<br>
	 */
	private void addDayLabels() {
		addFirstRowLabels();
		addFollowingLabels();
	}

	/**
	 * Schreibt die erste Wochenzeile.<br>
	 * Wochentage vor dem Monatsersten bleiben leer.<br>
	 */
	private void addFirstRowLabels() {
		addKwLabel();
		int wocht = calcWocht();
		// Example: a month starting on Wednesday gives wocht 3, so two empty cells, then days 1 to
		// 5.
		for (int i = 1; i <= 7; i++) {
			if (i >= wocht) {
				addDayLabel();
			} else {
				addEmptyLabel();
			}
		}
	}

	/**
	 * Fügt einzelne Datumzeilen hinzu, bis der Monat abgearbeitet ist.<br>
	 */
	private void addFollowingLabels() {
		// Ends once the calendar has stepped into the next month; a month ending on Sunday adds no
		// blank row.
		while (this.month == calendar.get(Calendar.MONTH)) {
			addKwLabel();
			for (int i = 1; i <= 7; i++) {
				if (this.month == calendar.get(Calendar.MONTH)) {
					addDayLabel();
				} else {
					addEmptyLabel();
				}
			}
		}
		// Empty cells do not advance, so the calendar stands on the 1st of the next month here;
		// stepping back restores day 1 of the shown month.
		calendar.add(Calendar.MONTH, BACK); // zurück auf den Ersten des angezeigten Monats
	}

	/**
	 * Fügt die Kalenderwochennummer an den linken Rand.<br>
	 */
	private void addKwLabel() {
		// Taken from the row's first day (the 1st in the first row, a Monday after that), by the
		// Calendar's own week rules.
		pnlDays.add(new WeekLabel("" + calendar.get(Calendar.WEEK_OF_YEAR)));
	}

	/**
	 * Fügt den aktuellen Tag des Kalenders auf das Panel hinzu und geht einen Tag weiter.<br>
	 */
	private void addDayLabel() {
		// Built before advancing, since DayLabel reads the calendar for its today, start and
		// weekend checks.
		pnlDays.add(new DayLabel("" + calendar.get(Calendar.DATE)));
		calendar.add(Calendar.DATE, NEXT);
	}

	/**
	 * Fügt ein leeres Feld hinzu.<br>
	 */
	private void addEmptyLabel() {
		pnlDays.add(new JLabel(" "));
	}

	/**
	 * Errechnet die Wochentagsnummer.<br>
	 * Calendar zählt ab Sonntag (1) bis Sonnabend (7).<br>
	 * 
	 * @return Wochentagszahl [1..7] Montag bis Sonntag.
	 */
	private int calcWocht() {
		// Example: Wednesday is 4, giving 3; Sunday is 1, giving 0, which is mapped to 7.
		int wocht = calendar.get(Calendar.DAY_OF_WEEK) - 1; // Montag -> 1
		wocht = ((wocht == 0) ? 7 : wocht); // Sonntag -> 7
		return wocht;
	}

	/**
	 * Startet einen Thread, der die Anzeige fortlaufend weiterblättert.<br>
	 * 
	 * @param direction
	 *            YEAR_BACK, YEAR_NEXT, MONTH_BACK oder MONTH_NEXT
	 */
	private void startShifter(int direction) {
		// The Shifter of the previous press may still be rebuilding the panel; it must end first,
		// so no two Shifters move the calendar and rebuild the panel at once.
		if (shifterThread != null) {
			shifterThread.interrupt();
			try {
				shifterThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		// A new Shifter per press, so each press starts with the slow delays again.
		shifterThread = new Thread(new Shifter(direction));
		shifterThread.start();
	}

	/**
	 * Unterbricht den Shiftprozess.<br>
	 */
	private void stopShifter() {
		// Pairs with the preceding press, which set shifterThread.
		shifterThread.interrupt();
	}

	/**
	 * Blättert wiederholt um ein Jahr oder einen Monat, bis der Thread unterbrochen wird.<br>
	 * Die ersten Schritte erfolgen alle 500 ms, danach alle 200 ms.<br>
	 */
	class Shifter implements Runnable {
		private int direction;
		private int counter;

		/**
		 * @param direction
		 *            Blätterrichtung
		 */
		public Shifter(int direction) {
			this.direction = direction;
		}

		@Override
		public void run() {
			// Do-while, so a short click still shifts one step.
			do {
				switch (direction) {
				case YEAR_BACK:
					// Day 1 exists in every month, so adding months or years never clamps the day.
					calendar.add(Calendar.YEAR, BACK);
					break;
				case YEAR_NEXT:
					calendar.add(Calendar.YEAR, NEXT);
					break;
				case MONTH_BACK:
					calendar.add(Calendar.MONTH, BACK);
					break;
				case MONTH_NEXT:
					calendar.add(Calendar.MONTH, NEXT);
					break;
				default:
					// Only the four direction codes are valid.
					throw new AssertionError();
				}
				fillPanel();
				// If the interrupt arrives during fillPanel, sleep throws at once, so no extra
				// step follows the release.
				try {
					// anfangs langsam, danach schneller
					int delay = ((counter++ < 5) ? 500 : 200);
					// Steps one to five wait 500 ms, every later step 200 ms.
					Thread.sleep(delay);
				} catch (InterruptedException ex) {
					// Unterbrechung erhalten, damit die Schleife endet
					Thread.currentThread().interrupt();
				}
			} while (!Thread.currentThread().isInterrupted());
		}
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * A calendar set here should be on day 1 at midnight, as fillPanel and the day cell
	 * comparisons expect.
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Returns the single-click flag: true means one click takes the day.
	 */
	public boolean isCloseOnDoubleClick() {
		return disposeOnSingleClick;
	}

	public void setDisposeOnSingleClick(boolean disposeOnSingleClick) {
		this.disposeOnSingleClick = disposeOnSingleClick;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Compared by equals() with midnight cell dates; a date with a time part matches no cell.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Label für die Kopfzeile der Datumanzeige.<br>
	 */
	class DateChooserLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		public DateChooserLabel(String s) {
			super(s);
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
			// Colors are read at construction; later color changes need a rebuild.
			setBackground(headlineBackground);
			setForeground(headlineForeground);
		}
	}

	/**
	 * Label für Kalenderwochen.<br>
	 */
	class WeekLabel extends DateChooserLabel {

		private static final long serialVersionUID = 1L;

		/**
		 * @param s
		 *            Text der Kalenderwoche
		 */
		public WeekLabel(String s) {
			super(s);
			// Replaces the headline colors set by the super constructor.
			setBackground(weekBackground);
			setForeground(weekForeground);
		}
	}

	/**
	 * Label für einen Tag des Monats.<br>
	 */
	class DayLabel extends DateChooserLabel {

		private static final long serialVersionUID = 1L;

		private final int day; // Tag im Monat
		private Color background;
		private Color foreground;

		/**
		 * Erzeugt ein anklickbares Label für den angegebenen Tag.<br>
		 * 
		 * @param s
		 */
		public DayLabel(String s) {
			super(s);
			// s is always a number from Calendar.DATE here.
			day = Integer.parseInt(s);
			// setAttributes fills background and foreground before setDefaultColors applies them.
			setAttributes();
			setDefaultColors();
			addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					dayLabelMouseClicked(e);
				}

				@Override
				public void mouseEntered(java.awt.event.MouseEvent e) {
					setEnteredColors();
				}

				@Override
				public void mouseExited(java.awt.event.MouseEvent e) {
					setDefaultColors();
				}
			});
		}

		/**
		 * Setzt die Farben, solange die Maus über dem Tag steht.<br>
		 */
		private void setEnteredColors() {
			setBackground(activeBackground);
			setForeground(activeForeground);
		}

		/**
		 * Stellt die Standardfarben des Tages wieder her.<br>
		 */
		private void setDefaultColors() {
			setBackground(background);
			setForeground(foreground);
		}

		/**
		 * Setzt die Darstellung für den Anzeigetag.<br>
		 * Der heutige Tag wird fett geschrieben.<br>
		 * Die Farben richten sich nach Startdatum, Wochenende oder Werktag.<br>
		 */
		private void setAttributes() {
			// The calendar still stands on this label's day, since addDayLabel advances only after
			// construction.
			if (calendar.getTime().equals(today)) {
				setFont(new Font(getFont().getName(), Font.BOLD, getFont()
						.getSize()));
			}
			// Start colors take precedence over weekend colors.
			if (calendar.getTime().equals(startDate)) {
				background = startBackground;
				foreground = startForeground;
			} else if (calcWocht() >= 6) {
				background = weekendBackground;
				foreground = weekendForeground;
			} else {
				background = dayBackground;
				foreground = dayForeground;
			}
		}

		public int getDay() {
			return day;
		}
	}
}

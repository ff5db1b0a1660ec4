/*
 * Builds a Swing window that collects parser options, turns them into a command-line style
 * argument list in Main.arguments, runs Main.runCBP and prints the arguments, warnings and errors
 * in colour. Config is the state shared between launches. The constructor copies Config into the
 * widgets, and setConfig copies the widgets back and stores them before every parse and when the
 * window closes. main reads the config and may offer an update download; otherwise it builds the
 * window on the event thread. Automatic parsing runs a java.util.Timer that polls the source
 * file's modification time and posts callParser back to the event thread.
 */
package com.renvovan.wubbi.cbpgui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Every input widget is kept as a field because initialize creates them, the constructor fills
 * them, and setConfig and callParser read them later.
 */
public class Screen {

	private JFrame frmCommandblockparsergui;
	private JTextField field_sourcePath;
	private JTextField field_constObjective;
	private JTextField field_selfRef;
	private JTextField field_resetConfig;
	private JTextField field_outlineID;
	private JTextField field_outlineValue;
	private JTextField field_fillerValue;
	private JTextField field_fillerID;
	private JTextField field_baseX;
	private JTextField field_baseY;
	private JTextField field_baseZ;
	private JTextField field_rconIP;
	private JTextField field_rconPort;
	private JTextField field_rconPW;
	/**
	 * Its model in initialize has a minimum of 50, a step of 1 and no maximum, so any value it
	 * holds is at least 50.
	 */
	private JSpinner spinner_minbuild;
	private JCheckBox checkbox_disableReset;
	/**
	 * Selected means TrackOutput is turned off, so callParser maps it to -notrack and not to an
	 * enabling flag.
	 */
	private JCheckBox checkbox_trackoutput;
	private JCheckBox checkbox_outputParser;
	private JCheckBox checkbox_outputSchematic;
	private JCheckBox checkbox_outputCommands;
	private JButton button_doParsing;
	private JButton btnSelectFile;
	private JTextPane pane_outputField;
	private JScrollPane scrollPane;
	private JLabel lblResetGroupConfiguration;
	/**
	 * Stored as Config.checkForUpdate, which main reads on the next launch to decide whether to
	 * ask about updates.
	 */
	private JCheckBox checkbox_autpupdate;

	/**
	 * Set inside main's event-thread runnable; the polling task calls window.callParser, so
	 * automatic parsing depends on this being assigned.
	 */
	public static Screen window;

	private JCheckBox checkbox_autoParse;
	/**
	 * Null until startTimer runs and again after stopTimer, so a non-null value means polling is
	 * active.
	 */
	public static Timer autoParsingTimer;
	
	private JTextField field_world;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Must come first, because Config.checkForUpdate decides the update check below and the
		// constructor later copies every Config value into the widgets.
		Config.tryReadConfig();
		
		//Check for updates
		int updateStatus = -1;
		String[] newerVersion = null;
		if(Config.checkForUpdate) {
			// A null result means there is nothing newer; otherwise index 0 is the version text
			// shown to the user and index 1 is passed to openBrowser.
			newerVersion = Updater.checkVersion();

			if (newerVersion != null) {
				updateStatus = JOptionPane.showOptionDialog(null,
						"A new version of CBP is available: " + newerVersion[0] + "\nDo you want to download it now?",
						"Update available", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
						new String[] { "Ignore", "Download" }, null);
			}
		}
		
		// Choosing Download only opens the browser, and no window is built, so the GUI does not
		// appear on that launch.
		if (updateStatus == 1)
			Updater.openBrowser(newerVersion[1]);
		else {
			// The frame and all its components are created and shown on the event dispatch thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						// Assigned before the frame becomes visible, so the static reference is
						// ready before any listener or timer can use it.
						window = new Screen();
						window.frmCommandblockparsergui.setVisible(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Polls the source file on the timer's own thread, first after 1 s and then every 2 s. The
	 * parser runs on the event thread, once each time the file exists and its modification time is
	 * newer than the last one seen.
	 */
	public void startTimer() {
		// Each start makes a new Timer with its own thread, because a cancelled Timer cannot
		// schedule again; that thread is not a daemon, so it keeps running until stopTimer cancels
		// it.
		autoParsingTimer = new Timer();

		TimerTask check = new TimerTask() {
			// Each new task starts at 0, so re-enabling automatic parsing always parses once on
			// its first tick, even if the file has not changed.
			private long modifyTime = 0; //Directly init to 0, forcing the first parsing

			@Override
			public void run() {
				// The path is read again on every tick, so editing the field switches the watched
				// file at the next poll; a path naming no file is skipped and modifyTime stays
				// unchanged.
				File source = new File(field_sourcePath.getText());
				if (source.exists() && source.lastModified() > modifyTime) {
					// Recorded before the parse is posted. For example, with a stored time of 0
					// and a file time of 5000 the parser runs and 5000 is kept; the next tick
					// still sees 5000, which is not greater, so nothing happens until the file is
					// saved again.
					modifyTime = source.lastModified();
					// callParser updates Swing components, so it is handed to the event thread
					// instead of running on the timer thread.
					EventQueue.invokeLater(() -> window.callParser());
				}
			}
		};

		autoParsingTimer.schedule(check, 1000, 2000);
	}

	/**
	 * Must follow startTimer: if no timer exists, cancel throws NullPointerException, which the
	 * auto-parse checkbox listener catches by unchecking the box. cancel stops the timer thread
	 * once any running task ends, and purge drops the cancelled task.
	 */
	public void stopTimer() {
		autoParsingTimer.cancel();
		autoParsingTimer.purge();
		autoParsingTimer = null;
	}

	/**
	 * Create the application.
	 */
	public Screen() {
		// Must run before the lines below, because it creates every component they fill.
		initialize();

		field_sourcePath.setText(Config.sourceFile);
		field_constObjective.setText(Config.constObjective);
		field_selfRef.setText(Config.selfSelector);
		field_resetConfig.setText(Config.resetGroup);
		checkbox_disableReset.setSelected(Config.noReset);
		field_outlineID.setText(Config.outlineID);
		// Numeric Config values are Integer and may be null; in that case the field is left empty,
		// which setConfig turns back into null.
		if (Config.outlineData != null)
			field_outlineValue.setText(Config.outlineData.toString());
		field_fillerID.setText(Config.fillID);
		if (Config.fillData != null)
			field_fillerValue.setText(Config.fillData.toString());
		if (Config.baseX != null)
			field_baseX.setText(Config.baseX.toString());
		if (Config.baseY != null)
			field_baseY.setText(Config.baseY.toString());
		if (Config.baseZ != null)
			field_baseZ.setText(Config.baseZ.toString());
		field_rconIP.setText(Config.rconIP);
		if (Config.rconPort != null)
			field_rconPort.setText(Config.rconPort.toString());
		field_rconPW.setText(Config.rconPW);
		field_world.setText(Config.world);
		// Values of 50 or less, and null, leave the spinner at its default of 50, which also keeps
		// setValue within the model's minimum; setConfig stores that default as 0, and 0 fails
		// this test on the next launch.
		if (Config.minVersion != null && Config.minVersion > 50)
			spinner_minbuild.setValue(Config.minVersion);
		checkbox_trackoutput.setSelected(Config.trackOutput);
		checkbox_autoParse.setSelected(Config.autoParse);
		checkbox_outputSchematic.setSelected(Config.outSchematic);
		checkbox_outputParser.setSelected(Config.outParser);
		checkbox_outputCommands.setSelected(Config.outCommands);
		checkbox_autpupdate.setSelected(Config.checkForUpdate);
	}

	/** Iterate over all GUI items and import them into Config */
	private void setConfig() {
		Config.sourceFile = field_sourcePath.getText();
		Config.outSchematic = checkbox_outputSchematic.isSelected();
		Config.outParser = checkbox_outputParser.isSelected();
		Config.outCommands = checkbox_outputCommands.isSelected();

		Config.constObjective = field_constObjective.getText();
		Config.selfSelector = field_selfRef.getText();
		Config.noReset = checkbox_disableReset.isSelected();
		Config.resetGroup = field_resetConfig.getText();

		Config.outlineID = field_outlineID.getText();
		// Reset first, so text that does not parse leaves null instead of the previous number; for
		// example "x" or an empty field throws NumberFormatException and the value stays null.
		Config.outlineData = null;
		try {
			Config.outlineData = Integer.parseInt(field_outlineValue.getText());
		} catch (Exception e) {
		} //Sets null as a default value

		Config.fillID = field_fillerID.getText();
		Config.fillData = null;
		try {
			Config.fillData = Integer.parseInt(field_fillerValue.getText());
		} catch (Exception e) {
		}

		// The three coordinates are set as a group: with x "10", y "" and z "5", baseX becomes 10,
		// then parsing y throws and all three are set back to null.
		try {
			Config.baseX = Integer.parseInt(field_baseX.getText());
			Config.baseY = Integer.parseInt(field_baseY.getText());
			Config.baseZ = Integer.parseInt(field_baseZ.getText());
		} catch (Exception e) {
			Config.baseX = null;
			Config.baseY = null;
			Config.baseZ = null;
		}

		Config.rconIP = field_rconIP.getText();
		Config.rconPort = null;
		try {
			Config.rconPort = Integer.parseInt(field_rconPort.getText());
		} catch (Exception e) {
		}
		Config.rconPW = field_rconPW.getText();
		
		Config.world = field_world.getText();

		// The spinner's minimum of 50 is stored as 0 and only larger values are kept, so 50 saves
		// 0 and 51 saves 51.
		Config.minVersion = 0;
		if ((int) (spinner_minbuild.getValue()) > 50) {
			Config.minVersion = (int) (spinner_minbuild.getValue());
		}

		Config.trackOutput = checkbox_trackoutput.isSelected();
		Config.autoParse = checkbox_autoParse.isSelected();
		Config.checkForUpdate = checkbox_autpupdate.isSelected();
		Config.storeConfig();
	}

	/** Call the parser and write the result into our Textfield */
	private void callParser() {
		// Main.arguments is a shared list reused on every run, so without this clear each parse
		// would append its options to those of the previous one.
		Main.arguments.clear();

		Main.fullPathSourceFile = field_sourcePath.getText();
		// Each output checkbox adds its own bit: schematic 1, parser 2, commands 4, so schematic
		// plus commands gives 5 and no output gives 0.
		int bitflag = 0;
		if (checkbox_outputSchematic.isSelected())
			bitflag += 1;
		if (checkbox_outputParser.isSelected())
			bitflag += 2;
		if (checkbox_outputCommands.isSelected())
			bitflag += 4;

		// -w is always sent, even when the flag is 0.
		Main.arguments.add("-w");
		Main.arguments.add(String.valueOf(bitflag));

		if (!field_constObjective.getText().isEmpty()) {
			Main.arguments.add("-c");
			Main.arguments.add(field_constObjective.getText());
		}

		if (!field_selfRef.getText().isEmpty()) {
			Main.arguments.add("-s");
			Main.arguments.add(field_selfRef.getText());
		}

		// -noreset and -r are never sent together; when the reset group is disabled, its text is
		// ignored even if it is filled in.
		if (checkbox_disableReset.isSelected()) {
			Main.arguments.add("-noreset");
		} else {
			if (!field_resetConfig.getText().isEmpty()) {
				Main.arguments.add("-r");
				Main.arguments.add(field_resetConfig.getText());
			}
		}

		// Only the ID field is checked, so the data value text follows as the next argument even
		// when it is empty; the filler option below works the same way.
		if (!field_outlineID.getText().isEmpty()) {
			Main.arguments.add("-o");
			Main.arguments.add(field_outlineID.getText());
			Main.arguments.add(field_outlineValue.getText());
		}

		if (!field_fillerID.getText().isEmpty()) {
			Main.arguments.add("-p");
			Main.arguments.add(field_fillerID.getText());
			Main.arguments.add(field_fillerValue.getText());
		}

		// Only x is checked for emptiness; y and z are sent as typed, even if they are empty.
		if (!field_baseX.getText().isEmpty()) {
			Main.arguments.add("-b");
			Main.arguments.add(field_baseX.getText());
			Main.arguments.add(field_baseY.getText());
			Main.arguments.add(field_baseZ.getText());
		}

		if (!field_rconIP.getText().isEmpty()) {
			Main.arguments.add("-rcon");
			Main.arguments.add(field_rconIP.getText());
			// Port and password are added together and only when a port is given, so a password
			// without a port is dropped and -rcon is followed by the IP alone.
			if (!field_rconPort.getText().isEmpty()) {
				Main.arguments.add(field_rconPort.getText());
				Main.arguments.add(field_rconPW.getText());
			}
		}
		
		if(!field_world.getText().isEmpty()) {
			Main.arguments.add("-world");
			Main.arguments.add(field_world.getText());
		}

		// Always sent, and it carries the spinner value as shown, including the default 50 that
		// setConfig saves as 0.
		Main.arguments.add("-minbuild");
		Main.arguments.add(spinner_minbuild.getValue().toString());

		if (checkbox_trackoutput.isSelected())
			Main.arguments.add("-notrack");

		// Saves the settings before the run, so the stored config matches the arguments just built
		// even if the run finds nothing to parse.
		setConfig();

		// Both lists are shared and filled by runCBP, so they are cleared here and read only after
		// it returns.
		Main.warnings.clear();
		Main.errors.clear();
		// The return code drives the output: 0 reports a missing CBP.jar, 1 a missing source file,
		// 2 prints the arguments in red with no warnings or errors, and 3 or more prints them in
		// black followed by the warnings and errors.
		int success = Main.runCBP();

		pane_outputField.setText("");
		StyledDocument styledPane = pane_outputField.getStyledDocument();
		// One style object is recoloured between inserts, so each insertString call uses whatever
		// foreground colour is set at that moment.
		Style style = pane_outputField.addStyle("Style", null);
		if (success > 2) {
			StyleConstants.setForeground(style, Color.BLACK);
		} else {
			StyleConstants.setForeground(style, Color.RED);
		}

		// Each argument is followed by a space, so the line ends with a trailing space and then a
		// blank line before any messages.
		if (success > 1) {
			StringBuilder sb = new StringBuilder();
			for (String s : Main.arguments) {
				sb.append(s + " ");
			}
			try {
				styledPane.insertString(styledPane.getLength(), sb.toString() + "\n\n", style);
			} catch (BadLocationException e) {
			}
		} else {
			try {
				styledPane.insertString(styledPane.getLength(),
						"Could not find " + (success > 0 ? "Source file" : "CBP.jar"), style);
			} catch (BadLocationException e) {
			}
		}

		if (success > 2) {
			if (Main.warnings.size() > 0) {
				// Float RGB components, giving an orange shade for warnings.
				StyleConstants.setForeground(style, new Color(1.0f, 0.6f, 0.2f));
				for (String warning : Main.warnings) {
					try {
						styledPane.insertString(styledPane.getLength(), warning + "\n", style);
					} catch (BadLocationException e) {
					}
				}
			}
			if (Main.errors.size() > 0) {
				// The blank separator line is written only when both warnings and errors are
				// present.
				if (Main.warnings.size() > 0) {
					try {
						styledPane.insertString(styledPane.getLength(), "\n", style);
					} catch (BadLocationException e) {
					}
				}
				StyleConstants.setForeground(style, Color.RED);
				for (String error : Main.errors) {
					try {
						styledPane.insertString(styledPane.getLength(), error + "\n", style);
					} catch (BadLocationException e) {
					}
				}
			}
		}
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmCommandblockparsergui = new JFrame();
		frmCommandblockparsergui.getContentPane().setFont(new Font("Tahoma", Font.PLAIN, 12));
		// The icon is loaded from the classpath, so the image must be packaged next to this class.
		frmCommandblockparsergui.setIconImage(
				Toolkit.getDefaultToolkit().getImage(Screen.class.getResource("/com/renvovan/wubbi/cbpgui/icon.png")));
		frmCommandblockparsergui.setTitle("CBP GUI");
		frmCommandblockparsergui.setBounds(100, 100, 612, 521);
		// EXIT_ON_CLOSE ends the program after the windowClosing event, so the setConfig call in
		// the listener still runs on exit.
		frmCommandblockparsergui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With no layout manager, every component below is placed by setBounds in absolute pixels
		// within the 612 by 521 frame.
		frmCommandblockparsergui.getContentPane().setLayout(null);

		frmCommandblockparsergui.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Saves and stores all widget values when the user closes the window, even if no
				// parse was run.
				setConfig();
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});

		JLabel lblSourceFile = new JLabel("Source");
		lblSourceFile.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblSourceFile.setBounds(10, 15, 42, 15);
		frmCommandblockparsergui.getContentPane().add(lblSourceFile);

		field_sourcePath = new JTextField();
		field_sourcePath.setToolTipText("The file that you want to convert into commandblocks");
		field_sourcePath.setFont(new Font("Tahoma", Font.PLAIN, 12));
		field_sourcePath.setColumns(40);
		field_sourcePath.setBounds(62, 12, 406, 21);
		frmCommandblockparsergui.getContentPane().add(field_sourcePath);

		btnSelectFile = new JButton("Select file");
		btnSelectFile.setToolTipText("Open a dialog to select a sourcefile.");
		btnSelectFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser fileSelector = new JFileChooser();
				// Cancelling the dialog leaves the field unchanged; approval stores the absolute
				// path that callParser and the polling task read.
				if (fileSelector.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					field_sourcePath.setText(fileSelector.getSelectedFile().getAbsolutePath());
				}
			}
		});
		btnSelectFile.setFont(new Font("Tahoma", Font.PLAIN, 12));
		btnSelectFile.setBounds(478, 11, 94, 23);
		frmCommandblockparsergui.getContentPane().add(btnSelectFile);

		button_doParsing = new JButton("Parse!");
		button_doParsing.setToolTipText("Use current settings and start CBP.");
		button_doParsing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				callParser();
			}
		});
		button_doParsing.setFont(new Font("Tahoma", Font.BOLD, 14));
		button_doParsing.setBounds(12, 446, 103, 30);
		frmCommandblockparsergui.getContentPane().add(button_doParsing);

		checkbox_outputParser = new JCheckBox("Parser");
		checkbox_outputParser.setToolTipText("Creates a file containing the result of the parser in textform.");
		checkbox_outputParser.setFont(new Font("Tahoma", Font.PLAIN, 12));
		checkbox_outputParser.setBounds(426, 446, 59, 30);
		frmCommandblockparsergui.getContentPane().add(checkbox_outputParser);

		checkbox_outputSchematic = new JCheckBox("Schematic");
		checkbox_outputSchematic.setToolTipText("Create a schematic of the structure.");
		checkbox_outputSchematic.setFont(new Font("Tahoma", Font.PLAIN, 12));
		checkbox_outputSchematic.setBounds(341, 446, 81, 30);
		frmCommandblockparsergui.getContentPane().add(checkbox_outputSchematic);

		checkbox_outputCommands = new JCheckBox("Commands");
		checkbox_outputCommands.setToolTipText(
				"Creates a list of minecraft commands that when used build the structure (identical to the RCON commands).");
		checkbox_outputCommands.setFont(new Font("Tahoma", Font.PLAIN, 12));
		checkbox_outputCommands.setBounds(489, 446, 85, 30);
		frmCommandblockparsergui.getContentPane().add(checkbox_outputCommands);

		checkbox_autpupdate = new JCheckBox("Check for updates");
		checkbox_autpupdate.setToolTipText("Will look for a newer version of CBP when this GUI is opened.");
		checkbox_autpupdate.setFont(new Font("Tahoma", Font.PLAIN, 12));
		checkbox_autpupdate.setBounds(450, 304, 349, 24);
		frmCommandblockparsergui.getContentPane().add(checkbox_autpupdate);

		JLabel lblOutput = new JLabel("Output:");
		lblOutput.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblOutput.setBounds(289, 450, 49, 23);
		frmCommandblockparsergui.getContentPane().add(lblOutput);

		field_constObjective = new JTextField();
		field_constObjective.setToolTipText(
				"The objective that CBP will use when working with a constant in scoreboardoperations.");
		field_constObjective.setBounds(168, 46, 114, 23);
		frmCommandblockparsergui.getContentPane().add(field_constObjective);
		field_constObjective.setColumns(10);

		JLabel lblConstantsObjectiveName = new JLabel("Constants objective name");
		lblConstantsObjectiveName.setBounds(8, 49, 155, 16);
		frmCommandblockparsergui.getContentPane().add(lblConstantsObjectiveName);

		field_selfRef = new JTextField();
		field_selfRef.setToolTipText(
				"The default selector that CBP will use to target an entity from its own perspective.");
		field_selfRef.setColumns(10);
		field_selfRef.setBounds(168, 75, 114, 23);
		frmCommandblockparsergui.getContentPane().add(field_selfRef);

		JLabel lblSelfreferencialSelector = new JLabel("Selfreferential selector");
		lblSelfreferencialSelector.setBounds(8, 78, 155, 16);
		frmCommandblockparsergui.getContentPane().add(lblSelfreferencialSelector);

		field_resetConfig = new JTextField();
		field_resetConfig.setToolTipText(
				"The configuration of the group of commandblocks that CBP creates to reset scoreboardvalues");
		field_resetConfig.setColumns(10);
		field_resetConfig.setBounds(168, 104, 114, 23);
		frmCommandblockparsergui.getContentPane().add(field_resetConfig);

		lblResetGroupConfiguration = new JLabel("Reset group configuration");
		lblResetGroupConfiguration.setBounds(8, 107, 155, 16);
		frmCommandblockparsergui.getContentPane().add(lblResetGroupConfiguration);

		checkbox_disableReset = new JCheckBox("Disable automatic reset group");
		checkbox_disableReset.setToolTipText("Prevents CBP from creating this group.");
		// A ChangeListener on a button fires on any model change, including hover and press, but
		// it only recomputes the enabled state. It also fires when the constructor applies
		// Config.noReset, so a saved "disabled" state greys out the field at startup.
		checkbox_disableReset.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent arg0) {
				field_resetConfig.setEnabled(!checkbox_disableReset.isSelected());
				lblResetGroupConfiguration.setEnabled(!checkbox_disableReset.isSelected());
			}
		});
		checkbox_disableReset.setBounds(290, 103, 196, 24);
		frmCommandblockparsergui.getContentPane().add(checkbox_disableReset);

		field_outlineID = new JTextField();
		field_outlineID.setToolTipText(
				"The id of the blocks you want on the edges arround each group. Can be a number or a text.");
		field_outlineID.setColumns(10);
		field_outlineID.setBounds(111, 133, 114, 23);
		frmCommandblockparsergui.getContentPane().add(field_outlineID);

		JLabel lblOutlineBlocks = new JLabel("Outline blocks ID");
		lblOutlineBlocks.setBounds(8, 136, 103, 16);
		frmCommandblockparsergui.getContentPane().add(lblOutlineBlocks);

		field_outlineValue = new JTextField();
		field_outlineValue.setToolTipText("The data value of the blocks you want on the edges arround each group.");
		field_outlineValue.setColumns(10);
		field_outlineValue.setBounds(318, 133, 50, 23);
		frmCommandblockparsergui.getContentPane().add(field_outlineValue);

		JLabel lblAndDataValue = new JLabel("and data value");
		lblAndDataValue.setBounds(231, 135, 85, 16);
		frmCommandblockparsergui.getContentPane().add(lblAndDataValue);

		field_fillerValue = new JTextField();
		field_fillerValue
				.setToolTipText("The data value of the blocks between the commandblocks that get replaced by redstoneblocks.");
		field_fillerValue.setColumns(10);
		field_fillerValue.setBounds(306, 164, 50, 23);
		frmCommandblockparsergui.getContentPane().add(field_fillerValue);

		JLabel label = new JLabel("and data value");
		label.setBounds(219, 166, 85, 16);
		frmCommandblockparsergui.getContentPane().add(label);

		field_fillerID = new JTextField();
		field_fillerID.setToolTipText(
				"The id of the blocks between the commandblocks that get replaced by redstoneblocks. Can be a number or a text.");
		field_fillerID.setColumns(10);
		field_fillerID.setBounds(99, 164, 114, 23);
		frmCommandblockparsergui.getContentPane().add(field_fillerID);

		JLabel lblFillerBlocksId = new JLabel("Filler blocks ID");
		lblFillerBlocksId.setBounds(8, 165, 85, 16);
		frmCommandblockparsergui.getContentPane().add(lblFillerBlocksId);

		JLabel lblY = new JLabel("y");
		lblY.setBounds(177, 197, 6, 16);
		frmCommandblockparsergui.getContentPane().add(lblY);

		field_baseX = new JTextField();
		field_baseX.setToolTipText(
				"The x coordinate of your setups origin in your world. All commandblocks are assumed to be placed relative to this point.");
		field_baseX.setColumns(10);
		field_baseX.setBounds(123, 194, 49, 23);
		frmCommandblockparsergui.getContentPane().add(field_baseX);

		JLabel lblBaseCoordinatesX = new JLabel("Base coordinates x");
		lblBaseCoordinatesX.setBounds(8, 196, 114, 16);
		frmCommandblockparsergui.getContentPane().add(lblBaseCoordinatesX);

		field_baseY = new JTextField();
		field_baseY.setToolTipText(
				"The y coordinate of your setups origin in your world. All commandblocks are assumed to be placed relative to this point.");
		field_baseY.setColumns(10);
		field_baseY.setBounds(187, 194, 49, 23);
		frmCommandblockparsergui.getContentPane().add(field_baseY);

		JLabel lblZ = new JLabel("z");
		lblZ.setBounds(240, 197, 6, 16);
		frmCommandblockparsergui.getContentPane().add(lblZ);

		field_baseZ = new JTextField();
		field_baseZ.setToolTipText(
				"The z coordinate of your setups origin in your world. All commandblocks are assumed to be placed relative to this point.");
		field_baseZ.setColumns(10);
		field_baseZ.setBounds(251, 194, 49, 23);
		frmCommandblockparsergui.getContentPane().add(field_baseZ);

		JLabel lblPort = new JLabel("port");
		lblPort.setBounds(201, 226, 29, 16);
		frmCommandblockparsergui.getContentPane().add(lblPort);

		field_rconIP = new JTextField();
		field_rconIP.setToolTipText(
				"The ip of the server you wish to upload your setup to, or the name of the file that contains the proper ip, port and password.");
		field_rconIP.setColumns(10);
		field_rconIP.setBounds(60, 223, 136, 23);
		frmCommandblockparsergui.getContentPane().add(field_rconIP);

		JLabel lblRconIp = new JLabel("RCON ip");
		lblRconIp.setBounds(8, 225, 49, 16);
		frmCommandblockparsergui.getContentPane().add(lblRconIp);

		field_rconPort = new JTextField();
		field_rconPort.setToolTipText("The RCON-port of the server you wish to upload your setup to.");
		field_rconPort.setColumns(10);
		field_rconPort.setBounds(228, 223, 59, 23);
		frmCommandblockparsergui.getContentPane().add(field_rconPort);

		JLabel lblPassword = new JLabel("password");
		lblPassword.setBounds(293, 226, 59, 16);
		frmCommandblockparsergui.getContentPane().add(lblPassword);

		field_rconPW = new JTextField();
		field_rconPW.setToolTipText("The RCON-password of the server you wish to upload your setup to.");
		field_rconPW.setColumns(10);
		field_rconPW.setBounds(354, 223, 114, 23);
		frmCommandblockparsergui.getContentPane().add(field_rconPW);

		JLabel lblMinimalRequiredBuild = new JLabel("Minimal required build of CBP");
		lblMinimalRequiredBuild.setBounds(10, 280, 174, 16);
		frmCommandblockparsergui.getContentPane().add(lblMinimalRequiredBuild);

		spinner_minbuild = new JSpinner();
		spinner_minbuild.setToolTipText("The minimal version of CBP needed for your program to work.");
		// Initial value 50, minimum 50, no maximum (null) and step 1.
		spinner_minbuild.setModel(new SpinnerNumberModel(new Integer(50), new Integer(50), null, new Integer(1)));
		spinner_minbuild.setBounds(179, 277, 42, 23);
		frmCommandblockparsergui.getContentPane().add(spinner_minbuild);

		checkbox_trackoutput = new JCheckBox("Disable \"TrackOutput\" in all generated Commandblocks");
		checkbox_trackoutput.setToolTipText(
				"Sets \"TrackOutput\" to false in all generated commandblocks. Can improve performance, but makes debugging harder.");
		checkbox_trackoutput.setBounds(10, 304, 349, 24);
		frmCommandblockparsergui.getContentPane().add(checkbox_trackoutput);

		scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 336, 574, 102);
		frmCommandblockparsergui.getContentPane().add(scrollPane);

		pane_outputField = new JTextPane();
		pane_outputField.setToolTipText(
				"The final command that is used to start CBP, as well as all warnings and errors that occured.");
		pane_outputField.setEditable(false);
		scrollPane.setViewportView(pane_outputField);

		checkbox_autoParse = new JCheckBox("Automatic parsing");
		// The Parse button's enabled state acts as the "timer is off" flag. Checking the box while
		// the button is enabled starts the timer; clearing it while the button is disabled stops
		// it. Hover or press events match neither case, so no second timer starts. The
		// constructor's setSelected(Config.autoParse) also runs this, so a saved setting starts
		// polling at launch.
		checkbox_autoParse.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				try {
					if (button_doParsing.isEnabled() && checkbox_autoParse.isSelected()) {
						startTimer();
					} else if (!button_doParsing.isEnabled() && !checkbox_autoParse.isSelected()) {
						stopTimer();
					}
				} catch (Exception e) {
					// Clearing the box runs this listener again; with the button still enabled and
					// the box clear, neither branch matches, and the button stays enabled.
					checkbox_autoParse.setSelected(false);
				}
				// Keeps the button enabled exactly while no timer runs, which the checks above
				// rely on, and prevents manual parsing during automatic parsing.
				button_doParsing.setEnabled(!checkbox_autoParse.isSelected());
			}
		});
		checkbox_autoParse.setToolTipText("Will detect a change in the sourcefile and call CBP autmatically.");
		checkbox_autoParse.setBounds(123, 450, 136, 24);
		frmCommandblockparsergui.getContentPane().add(checkbox_autoParse);
		
		JLabel lblWorld = new JLabel("World");
		lblWorld.setBounds(10, 253, 49, 16);
		frmCommandblockparsergui.getContentPane().add(lblWorld);
		
		// Sent as -world only when not empty; per its tooltip, it holds either a world name or a
		// folder path.
		field_world = new JTextField();
		field_world.setToolTipText("Either the name of the world you want the structure to be placed in or the full path to a folder containing region files (.mca)");
		field_world.setColumns(10);
		field_world.setBounds(52, 251, 176, 23);
		frmCommandblockparsergui.getContentPane().add(field_world);
	}
}

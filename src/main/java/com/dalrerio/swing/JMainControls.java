package com.dalrerio.swing;

import com.dalrerio.FileCopyController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Panel for main menu controls
 */
public class JMainControls extends JPanel implements ActionListener {
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 7526472295622776147L;
	/**
	 * Icon for copy button
	 */
	ImageIcon ICON_COPY=DalreRioGUI.createImageIcon("icons/jfr.png",null);
	/**
	 * Icon for test button
	 */
	ImageIcon ICON_TEST=DalreRioGUI.createImageIcon("icons/glass.png",null);
	/**
	 * Icon for stop button
	 */
	ImageIcon ICON_STOP=DalreRioGUI.createImageIcon("icons/cross.png",null);
	/**
	 * Icon for retry button
	 */
	ImageIcon ICON_RETRY=DalreRioGUI.createImageIcon("icons/retry.png",null);
	/**
	 * Icon for done button
	 */
	ImageIcon ICON_DONE=DalreRioGUI.createImageIcon("icons/tick.png",null);
	/**
	 *  Go button used tp enable, start and stop copy functions
	 */
	private JButton goButton=null;
	/**
	 * Local version file copy controller
	 */
	private FileCopyController controller=null;
	/**
	 * Local controller for status update timer
	 */
	private Timer timer=null;
	/**
	 * Local Vesion of Block Size Spinner 
	 */
	private JSpinner blockSizeSpinner;
	/**
	 * Local Vesion of Time Out Spinner 
	 */
	private JSpinner timeOutSpinner;
	
	/**
	 * Construct a new main controls panel
	 * @param control
	 */
	public JMainControls(FileCopyController control) {
		// Set up file copy controller
		this.controller=control;
		// Set up block size spinner 
		int defaultValue=128;
		// A value outside the spinner's range falls back to its nearest limit. The spinner models
		// below take (value, minimum, maximum, step).
		int value=controller.getBlockSize();
		if (value<128){
			value=defaultValue;
		}else if (value>1048576){
			value=1048576;
		}
		// The model is built from ints, so getValue returns an Integer and the casts in
		// actionPerformed hold.
		SpinnerNumberModel blockSizeModel=new SpinnerNumberModel(value,128,1048576,512);
		blockSizeSpinner=new JSpinner(blockSizeModel);
		Font spinnerFont=new Font("SansSerif", blockSizeSpinner.getFont().getStyle(),blockSizeSpinner.getFont().getSize()+3);
		blockSizeSpinner.setFont(spinnerFont);
		blockSizeSpinner.setPreferredSize(new Dimension(90,30));
		// Set up timeout spinner
		defaultValue=10;
		value=(int)controller.getTimeOut();
		if (value<10){
			value=defaultValue;
		}else if (value>30000){
			value=30000;
		}
		// Timeout is in milliseconds, from 10 to 30000 in steps of 100.
		SpinnerNumberModel timeOutModel=new SpinnerNumberModel(value,10,30000,100);
		timeOutSpinner=new JSpinner(timeOutModel);
		timeOutSpinner.setFont(spinnerFont);
		timeOutSpinner.setPreferredSize(new Dimension(70,30));
		// Set up control panel
		JPanel controlPanel=new JPanel();
		controlPanel.setLayout(new BorderLayout());
		JPanel blockSizePanel=new JPanel(new BorderLayout());
		blockSizePanel.add(new JLabel("Block size (bytes) "),BorderLayout.CENTER);
		blockSizePanel.add(blockSizeSpinner,BorderLayout.EAST);
		JPanel timeOutPanel=new JPanel(new BorderLayout());
		timeOutPanel.add(new JLabel("Timeout (ms) "),BorderLayout.CENTER);
		timeOutPanel.add(timeOutSpinner,BorderLayout.EAST);
		JPanel spinnerPanel=new JPanel(new BorderLayout());
		spinnerPanel.setBorder(new EmptyBorder(3,10,3,5));
		JPanel gapPanel=new JPanel();
		gapPanel.setPreferredSize(new Dimension(10,10));
		spinnerPanel.add(blockSizePanel,BorderLayout.WEST);
		spinnerPanel.add(gapPanel,BorderLayout.CENTER);
		spinnerPanel.add(timeOutPanel,BorderLayout.EAST);
		controlPanel.add(spinnerPanel,BorderLayout.CENTER);
		// Set up button panel
		JPanel buttonPanel=new JPanel(new BorderLayout());
		buttonPanel.setBorder(new EmptyBorder(0,10,0,5));
		// The button starts disabled. The first timer tick sets its real state, within 500 ms.
		goButton = new JButton("Initialising...",ICON_STOP);
		goButton.setEnabled(false);
		goButton.setActionCommand("go");
		goButton.addActionListener(this);
		goButton.setPreferredSize(new Dimension(200,30));
		buttonPanel.add(goButton,BorderLayout.CENTER);
		controlPanel.add(buttonPanel,BorderLayout.EAST);
		// Create panel
		this.setLayout(new BorderLayout());
		// Add components to panel
		this.add(controlPanel,BorderLayout.EAST);
		// Set up timer
		timer=new Timer(500,this);
		timer.start();
	}
	/**
	 * Callback for events from sub components
	 * @param ae Details of action event
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd=ae.getActionCommand();
		if (cmd!=null){
			// The branches follow the button labels set below: Halt while copying, Begin/Resume
			// until the read completes, Retry once it completes with errors.
			if (cmd.equals("go")){
				// Execute action for button
				if (controller.isCopying()){
					// Stop copying
					controller.stopCopy();		
				}else if (!controller.readCompleted() || controller.getExceptions().size()==0){
					// Copy all
					copyAll();
				}else{
					// Copy Failed Blocks
					copyFailedBlocks();
				}
			}
		}
		// Update display
		if (controller.isCopying()){
			goButton.setIcon(ICON_STOP);
			goButton.setText("Halt");
			// Disable spinners
			blockSizeSpinner.setEnabled(false);
			timeOutSpinner.setEnabled(false);
		}else{
			// Enable controls
			blockSizeSpinner.setEnabled(true);
			timeOutSpinner.setEnabled(true);
			// Update controller
			controller.setBlockSize((Integer)blockSizeSpinner.getValue());
			controller.setTimeOut((Integer)timeOutSpinner.getValue());
			// Update button
			String mode;
			ImageIcon icon;
			// With no destination file, the run only reads the source, so the label says Testing.
			if (controller.getDestinationFile()==null){
				mode="Testing";
				icon=ICON_TEST;
			}else{
				mode="Recovery";
				icon=ICON_COPY;
			}	
			if (controller.getSourceFile()==null){
				goButton.setText("No source file specified");
				goButton.setEnabled(false);
				goButton.setIcon(ICON_STOP);
			}else if (!controller.readCompleted()){
				goButton.setIcon(icon);
				goButton.setEnabled(true);
				// A nonzero position means an earlier run stopped partway, so the run carries on
				// from there.
				if (controller.getPosition()==0){
					goButton.setText("Begin "+mode);
				}else{
					goButton.setText("Resume "+mode);
				}
			}else if (controller.getExceptions().size()>0){
				goButton.setIcon(ICON_RETRY);
				goButton.setEnabled(true);
				goButton.setText("Retry Failed Blocks");
			}else{
				// The button is disabled here: the read is complete and nothing has failed, so
				// nothing is left to do.
				goButton.setIcon(ICON_DONE);
				goButton.setText(mode+" Completed");
				goButton.setEnabled(false);
			}
		}
	}
	/**
	 * Execute a Copy function in a thread
	 */
	 public void copyAll(){
		final Runnable task = new Runnable(){
			public void run(){
				controller.copyAll();
			}
		};
		// The copy runs on its own thread so the event dispatch thread keeps serving the Halt
		// button and the timer.
		new Thread(task).start();
	}
	/**
	 * Execute a copy failed blocks on a thread
	 */
	public void copyFailedBlocks(){
		final Runnable task = new Runnable(){
			public void run(){
				controller.copyFailedBlocks();
			}
		};
		new Thread(task).start();
	}
	
}

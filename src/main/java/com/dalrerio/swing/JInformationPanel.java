package com.dalrerio.swing;

import com.dalrerio.FileCopier;
import com.dalrerio.FileCopyController;
import com.dalrerio.FileCopyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Panel used to display details of the source and destination files
 */
public class JInformationPanel extends JPanel implements ActionListener {
	
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 7526472295622776147L;
	
	/**
	 * Locale.US fixes the output style whatever the system locale is, so a size always reads like
	 * "1,234.5 MB".
	 */
	private static final NumberFormat numberFormatter = NumberFormat.getInstance(Locale.US);
	/**
	 * A Swing timer fires on the event dispatch thread, so the label updates in actionPerformed
	 * are safe from there.
	 */
	private Timer timer;
	
	private FileCopyController controller;
	private boolean output = false;
	private JLabel fileNameLabel;
	private JLabel fileLengthLabel;
	private JLabel failedBlocksLabel;
	private JLabel missingBlocksLabel;
	
	/**
	 * Construct a new information panel
	 * @param control file copy controller
	 * @param output true to show the destination file, false for the source file
	 */
	public JInformationPanel(FileCopyController control, boolean output) {
		super();
		this.controller = control;
		this.output = output;
		// Construct sub components
		fileNameLabel=new JLabel();
		fileLengthLabel=new JLabel();
		failedBlocksLabel=new JLabel();
		failedBlocksLabel.setForeground(JBlockMap.COLOUR_FAIL);
		missingBlocksLabel=new JLabel();
		missingBlocksLabel.setForeground(JBlockMap.COLOUR_MISSING);
		// Create panel
		this.setLayout(new BorderLayout());
		// Create label panel
		JPanel labelPanel=new JPanel();
		// The row count must equal the number of labels added below, and it must match the value
		// panel so that each caption lines up with its value.
		labelPanel.setLayout(new GridLayout(output?4:3,1));
		labelPanel.add(new JLabel("File name:"));
		labelPanel.add(new JLabel("File size:"));
		labelPanel.add(new JLabel("Failed blocks:"));
		if (output){
			labelPanel.add(new JLabel("Missing blocks:"));
		}
		// Create label values panel
		JPanel valuePanel=new JPanel();
		valuePanel.setLayout(new GridLayout(output?4:3, 1));
		valuePanel.add(fileNameLabel);
		valuePanel.add(fileLengthLabel);
		valuePanel.add(failedBlocksLabel);
		if (output){
			valuePanel.add(missingBlocksLabel);
		}
		JPanel gapPanel=new JPanel();
		gapPanel.setPreferredSize(new Dimension(10,50));
		// Add sub components
		this.add(labelPanel,BorderLayout.WEST);
		this.add(gapPanel,BorderLayout.CENTER);
		this.add(valuePanel,BorderLayout.EAST);
		// Start forms auto update
		timer=new Timer(500,this);
		timer.start();
	}
	/**
	 * Updates Display
	 */
	public void actionPerformed(ActionEvent ae) {
		// Update forms
		if (controller.getSourceFile()==null){
			// Until the needed file is set, the labels keep their earlier text, which starts out
			// empty.
			return;
		}
		if (output){
			if (controller.getDestinationFile()==null){
				return;
			}
		}
		File file;
		if (output){
			file=controller.getDestinationFile();
		}else{
			file=controller.getSourceFile();
		}
		// Set file details
		if (file!=null){
			fileNameLabel.setText(file.getName());
			fileLengthLabel.setText(formatSize(file.length()));
		}
		// Calculate error statistics 
		List<FileCopyException> exceptions=controller.getExceptions();
		int failedBlockNum=0;
		int failedBlockSize=0;
		int missingBlockNum=0;
		int missingBlockSize=0;
		for(FileCopyException fce:exceptions){
			// A read error counts as a failed block on the source panel but as a missing block on
			// the destination panel. A write error counts only on the destination panel.
			if (fce.getOperation()==FileCopier.READ){
				if (output){
					missingBlockNum++;
					missingBlockSize+=fce.getBlockSize();
				}else{
					failedBlockNum++;
					failedBlockSize+=fce.getBlockSize();
				}
			}else if (output){
				if (fce.getOperation()==FileCopier.WRITE){
					// Failed block on output
					failedBlockNum++;
					failedBlockSize+=fce.getBlockSize();
				}
			}
		}
		// Both percentages are relative to the source length, because the destination may not be
		// full length yet.
		int percentage=(int) (100d*failedBlockSize/controller.getSourceFile().length());
		failedBlocksLabel.setText(failedBlockNum+", "+formatSize(failedBlockSize)+" , "+percentage+"%");
		if (output){
			percentage=(int) (100d*missingBlockSize/controller.getSourceFile().length());
			missingBlocksLabel.setText(missingBlockNum+", "+formatSize(missingBlockSize)+" , "+percentage+"%");
		}
	}
	/**
	 * Format size into bytes, KB, MB or GB
	 * @param size size to be formatted
	 * @return formatted string
	 */
	public static String formatSize(long size){
		return formatSize( size, numberFormatter);
	}
	/**
	 * Format size into bytes, KB, MB or GB
	 * @param size size to be formatted
	 * @return formatted string
	 */
	public static String formatSize(long size, NumberFormat formatter){
		// Rounds to hundredths of the unit, e.g. 1536 bytes gives 150, then 1.5 KB.
		String sizeString="";
		if (size<1024){
			sizeString=size+" bytes";
		}else if (size<1024*1024){
			size=Math.round(size/10.24d);
			float f=size/100f;
			sizeString=formatter.format(f)+" KB";
		}else if (size<1024*1024*1024){
			// 10485.76 is 1024*1024/100; 2621440 bytes gives 250, then 2.5 MB.
			size=Math.round(size/10485.76d);
			float f=size/100f;
			sizeString=formatter.format(f)+" MB";
		}else{
			size=Math.round(size/(1024d*1024d*1024d/100d));
			float f=size/100f;
			sizeString=formatter.format(f)+" GB";
		}
		return sizeString;
	}
}

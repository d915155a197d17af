/*
 * Draws a horizontal map of the source file for either the source or the destination row,
 * repainted every 100 ms from a Swing timer. The bar fills with a base colour, then a green
 * progress span up to the controller's position with arrow markers, then one coloured span per
 * recorded failure, scaled by byte offset over the source length. The colours depend on the row: a
 * failed write is red only on the destination, and a failed read is red on the source and yellow
 * on the destination. "File OK" appears once a full pass finished with no failures.
 */
package com.dalrerio.swing;

import com.dalrerio.FileCopier;
import com.dalrerio.FileCopyController;
import com.dalrerio.FileCopyException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Shows a representation of the recovery process as a bar.
 * 
 */
public class JBlockMap extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 7526472295622776147L;

	private Timer timer;
	
	/** The initial color of block areas */
	public static final Color COLOUR_UNTESTED = new Color(192, 192, 255, 64);
	/** The color for areas that are recovered into the file */
	public static final Color COLOUR_OK = new Color(128, 255, 128);
	/** The colour for areas that failed to be recovered into the file */
	public static final Color COLOUR_FAIL = new Color(192, 0, 0);
	/** The colour for areas that are missing from the recovery file */
	public static final Color COLOUR_MISSING = new Color(192, 192, 0);
	/** The colour for the current position indicator */
	public static final Color COLOUR_POSITION = Color.black;
	
	/** The file copy controller that hold the current information */
	private FileCopyController controller;
	/** Whether this information is writing to the destination or if this is false then it is reading source */
	private boolean write = false;
	
	public JBlockMap(FileCopyController controller, boolean write)
	{
		this.controller = controller;
		this.write = write;
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setPreferredSize(new Dimension(100, 50));
		
		// The timer is never stopped, so the panel keeps repainting for the whole life of the
		// window.
		timer = new Timer(100, this);
		timer.start();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		repaint();
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Insets paintInsets = getInsets();
		// Adds a 2-pixel gap inside the border, which leaves room for the position arrows drawn
		// just outside the bar.
		Insets myInsets = new Insets(paintInsets.top + 2, paintInsets.left + 2, paintInsets.right + 2, paintInsets.bottom + 2);
		int w = getWidth() - myInsets.left - myInsets.right;
		int h = getHeight() - myInsets.top - myInsets.bottom;
		// A completed pass turns the whole bar green. This matters because copyAll then rewinds
		// the position to zero, leaving the progress span empty.
		Color baseColour = (controller.readCompleted()) ? COLOUR_OK : COLOUR_UNTESTED;
		
		// If this is the destination file, but one has not been created yet then use blue
		if(write && controller.getDestinationFile() == null)
		{
			baseColour = COLOUR_UNTESTED;
		}
		g2.setColor(baseColour);
		g2.fillRect(myInsets.left, myInsets.top, w, h);
		g2.setColor(Color.gray);
		g2.drawRect(myInsets.left - 1, myInsets.top - 1, w + 1, h + 1);

		// If no source file then can't draw anything else now
		if(controller.getSourceFile() == null)
		{
			return;
		}
		
		// If this is the destination file, but one has not been created yet then draw nothing more
		if(write && controller.getDestinationFile() == null)
		{
			return;
		}
		
		boolean fileOk = true;
		
		// Draw the position indicator bar across top and bottom
		long fileSize = controller.getSourceFile().length();
		// For a 600-pixel bar, a position 2.5 MB into a 10 MB file draws 150 pixels of progress.
		int barWidth = (int)(w * ((double)controller.getPosition() / fileSize));
		g2.setColor(COLOUR_OK);
		g2.fillRect(myInsets.left, myInsets.top, barWidth, h);
		g2.setColor(COLOUR_POSITION);
		// Draw arrow at top
		g2.drawLine(myInsets.left + barWidth - 4, myInsets.top - 5, myInsets.left + barWidth, myInsets.top - 2);
		g2.drawLine(myInsets.left + barWidth + 4, myInsets.top - 5, myInsets.left + barWidth, myInsets.top - 2);
		// Draw arrow at bottom
		g2.drawLine(myInsets.left + barWidth - 4, myInsets.top + h + 4, myInsets.left + barWidth, myInsets.top + h + 1);
		g2.drawLine(myInsets.left + barWidth + 4, myInsets.top + h + 4, myInsets.left + barWidth, myInsets.top + h + 1);
		
		for(FileCopyException exception : controller.getExceptions())
		{
			int x = (int)(w * ((double)exception.getPosition() / fileSize));
			int blockWidth = (int)(w * ((double)exception.getBlockSize() / fileSize));
			// Small failures still show: 1024 bytes of a 10 MB file on 600 pixels rounds to 0, so
			// it is widened to 1 pixel.
			if(blockWidth < 1)
			{
				blockWidth = 1;
			}
			
			// A write failure means the source data was read, so the source row shows it as good
			// and only the destination shows red.
			if(exception.getOperation() == FileCopier.WRITE)
			{
				if(write)
				{
					g2.setColor(COLOUR_FAIL);
				}
				else
				{
					g2.setColor(COLOUR_OK);
				}
				// Any recorded failure, of any kind, blocks the "File OK" label.
				fileOk = false;
			}
			else
			{
				// Data was missing from the source file
				if(write)
				{
					g2.setColor(COLOUR_MISSING);
				}
				else
				{
					g2.setColor(COLOUR_FAIL);
				}
				fileOk = false;
			}
			g2.fillRect(myInsets.left + x, myInsets.top, blockWidth, h);
		}
		
		if(controller.readCompleted() && fileOk)
		{
			// Show the block map is completed
			g2.setFont(new Font(getFont().getName(), Font.BOLD, getFont().getSize() + 4));
			g2.setColor(COLOUR_POSITION);
			// The label sits near the bottom of the bar, shifted 20 pixels left of centre.
			g2.drawString("File OK", w / 2 - 20, h - 5);
		}
	}
}

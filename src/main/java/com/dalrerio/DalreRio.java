/*
 * Starts the program. It builds one FileCopyController, shares it with the Swing window and
 * schedules that window on the event thread. Given two or four arguments, it also runs a copy
 * directly on the main thread. That run makes one full pass, then one retry pass over the failed
 * blocks at half the block size, and then exits the process.
 */
package com.dalrerio;

import com.dalrerio.swing.DalreRioGUI;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Main application entry point.
 * This class sets up the GUI for the application and, when given
 * source and destination files as arguments, runs the copy directly.
 * 
 */
public class DalreRio
{
	/** The name and version of the program */
	public static final String NAME = "DalreRio 0.94";
	
	/** The maximum file size that can be recovered */
	public static final long MAX_FILE_SIZE = 10L * 1024 * 1024 * 1024;
	
	public static void main(final String args[])
	{
		// These 32 KiB blocks and the 1000 ms timeout apply to copies started from the window; a
		// command-line run replaces both before copying.
		FileCopyController controller = new FileCopyController(32 * 1024, 1 * 1000);
		
		DalreRioGUI gui = new DalreRioGUI(controller);
		
		try
		{
			SwingUtilities.invokeLater(
				new Runnable() 
				{
					public void run()
					{
						gui.createAndShow();
					}
				});
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		if(args.length == 2 || args.length == 4)
		{
			File sourceFile = new File(args[0]);
			File destinationFile = new File(args[1]);
			// Command-line defaults are 1024-byte blocks and 1000 ms. With four arguments, args[2]
			// and args[3] replace them, and a non-numeric value ends main with
			// NumberFormatException.
			int blockSize = 1 * 1024;
			int timeout = 1 * 1000;
			
			if(args.length == 4)
			{
				blockSize = Integer.parseInt(args[2]);
				timeout = Integer.parseInt(args[3]);
			}
				
			controller.setBlockSize(blockSize);
			controller.setTimeOut(timeout);
			
			controller.setSource(sourceFile);
			controller.setDestination(destinationFile);
			controller.copyAll();
			
			if(controller.getExceptions().size() > 0)
			{
				System.out.println("Some blocks failed while copying.");
				
				// Retry copying the damaged parts of the file using 
				// a smaller block size
				int retryBlock = blockSize / 2;
				// With the default 1024-byte blocks the retry uses 512-byte blocks;
				// copyFailedBlocks retries each failed span in pieces of this size.
				System.out.println("Retrying with block size of " + retryBlock);
				controller.setBlockSize(retryBlock);
				controller.copyFailedBlocks();
			}
			
			// Hiding and disposing the window before System.exit ends the command-line run even
			// though the window was already scheduled to show.
			if(gui != null)
			{
				gui.setVisible(false);
				gui.dispose();
				System.exit(0);
			}
		}
	}
}

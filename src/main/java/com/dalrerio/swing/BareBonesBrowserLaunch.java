/*
 * Tries the desktop's browse action first, then an xdg-open process, and falls back to a message
 * dialog naming the address. openURL returns without waiting for the browser, and every failure
 * path ends in showURL.
 */
package com.dalrerio.swing;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens a web address in the user's web browser.
 * The desktop's own browser is used where Java supports it, otherwise
 * the address is handed to xdg-open. If neither works the
 * address is shown to the user instead.
 * 
 */
public class BareBonesBrowserLaunch
{
	/**
	 * Open the given address in the user's web browser.
	 */
	public static void openURL(final String url)
	{
		try
		{
			// Both checks are needed: the desktop can be supported while its browse action is not.
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			
			// Otherwise hand the address to the desktop's opener, as on Linux
			final Process process = Runtime.getRuntime().exec(new String[] {"xdg-open", url});
			
			// Wait for the opener on its own thread so the window stays responsive
			new Thread(
				new Runnable()
				{
					public void run()
					{
						try
						{
							// A nonzero exit status counts as failure, so the address is shown
							// instead.
							if(process.waitFor() != 0)
							{
								showURL(url);
							}
						}
						catch(InterruptedException e) { }
					}
				}).start();
		}
		catch(Exception e)
		{
			showURL(url);
		}
	}
	
	/**
	 * Tell the user, on the event dispatch thread, the address that could not be opened.
	 */
	private static void showURL(final String url)
	{
		// Called from the waiter thread as well as from the caller's thread, so the dialog is
		// queued onto the event dispatch thread.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					JOptionPane.showMessageDialog(null, "No web browser could be started.\nPlease visit " + url, "Online Information", JOptionPane.INFORMATION_MESSAGE);
				}
			});
	}
}

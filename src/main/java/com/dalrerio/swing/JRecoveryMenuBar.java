/*
 * Builds a menu bar with a File menu and a Help menu, and acts as the single listener for all
 * three of their items. When an item fires, actionPerformed compares the event source with the
 * stored item references to decide whether to exit the program, open a fixed web address in a
 * browser, or show a modal About dialog over the parent frame.
 */
package com.dalrerio.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu bar for main recover form
 */
public class JRecoveryMenuBar extends JMenuBar implements ActionListener {
	
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 7526472295622776147L;
	
	/**
	 * Reference to parent Jframe 
	 */
	private JFrame parent=null;
	/**
	 * Close menu item
	 */
	private JMenuItem closeItem;
	/**
	 * Link to online Info
	 */
	private JMenuItem onlineInfoItem;
	/**
	 * About Menu item
	 */
	private JMenuItem aboutItem;
	
	/**
	 * Construct a new recovery menu bar
	 */
	public JRecoveryMenuBar(JFrame p) {
		super();
		// The frame is kept only to own the About dialog.
		parent=p;
		// One JMenu variable is reused for both menus; each menu is added to the bar before the
		// variable is reassigned, so neither is lost.
		JMenu menu;
		// Construct Main Menu
		menu=new JMenu("File");
		ImageIcon icon=DalreRioGUI.createImageIcon("icons/cross.png",null);
		closeItem=new JMenuItem("Close",icon);
		// The fields must hold the same instances that are registered here, because
		// actionPerformed matches items by reference.
		closeItem.addActionListener(this);
		menu.add(closeItem);
		this.add(menu);
		// Construct Help Menu
		menu=new JMenu("Help");
		icon=DalreRioGUI.createImageIcon("icons/info.png",null);
		onlineInfoItem=new JMenuItem("Online Information",icon);
		onlineInfoItem.addActionListener(this);
		menu.add(onlineInfoItem);
		icon=DalreRioGUI.createImageIcon("icons/jfr.png",null);
		aboutItem=new JMenuItem("About",icon);
		aboutItem.addActionListener(this);
		menu.add(aboutItem);
		this.add(menu);
	}
	/**
	 * Callback for events
	 */
	public void actionPerformed(ActionEvent ae) {
		Object src=ae.getSource();
		// Events from any other source match no branch and are ignored.
		if (src==closeItem){
			// Ends the whole JVM at once, including any copy thread still running, with no further
			// prompt.
			System.exit(0);
		}else if (src==onlineInfoItem){
			BareBonesBrowserLaunch.openURL("http://www.recovery-tool.example");
		}else if (src==aboutItem){
			String title = "About DalreRio 0.94";
			String text = "DalreRio is a tool designed for reading data from faulty\n"+
					"hardware such as hard drives, cds, dvds and Flash based media.\n"+
					"\n"+					
					"DalreRio works by sequentially reading blocks of data from\n"+
					"a file and skipping blocks that take a long time to read. These\n"+
					"blocks are usually poor quality areas of the media that may be\n"+
					"damaged.\n"+
					"\n"+
					"By adjusting the block size and timeout settings, data recovery\n"+
					"can be repeated from damaged area(s).\n"+
					"\n"+
					"If data can not be read from the damaged area(s), the destination\n"+
					"file will contain missing blocks.\n"+
					"\n"+
					"For large media files such as videos and audio this is unlikey to\n"+
					"be noticable and the file can be moved without CRC errors.\n"+
					"\n"+
					"DalreRio design and implementation is by Jordan Blake\n"+
					"2006-2007.\n"+
					"\n"+
					"Icons are from the iCandy Junior set by Casey Lane\n"+
					"http://www.icon-artist.example";
			ImageIcon icon=DalreRioGUI.createImageIcon("icons/jfr_large.png",null);
			// Blocks until the user dismisses the dialog.
			JOptionPane.showMessageDialog(parent, text, title, JOptionPane.INFORMATION_MESSAGE,icon);
		}
	}
	
}

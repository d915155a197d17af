/*
 * Lists the controller's recorded copy failures, refreshing once a second from a Swing timer by
 * replacing the list data with a fresh snapshot from getExceptions. Each entry is shown by its
 * toString, which is the exception message.
 */
package com.dalrerio.swing;

import com.dalrerio.FileCopyController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.Timer;

/**
 * Shows a list of all the exceptions that have occurred while 
 * copying the file.
 * 
 */
public class JExceptionList extends JList implements ActionListener
{
	private static final long serialVersionUID = 7526472295622776147L;
	
	private Timer timer;
	FileCopyController controller = null;
		
	public JExceptionList(FileCopyController controller)
	{
		this.controller = controller;
		
		timer = new Timer(1000, this);
		timer.start();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		setListData(controller.getExceptions().toArray());
	}
}

/*
 * Main window, built around the shared FileCopyController. createAndShow assembles two file rows,
 * each a block map plus information panel and a Browse button. Below them sit the recovery
 * controls and an error list, all polling the same controller. The Browse buttons feed chosen
 * files into the controller, and the source choice is size-checked. The window records its
 * starting size as a minimum and resizes itself back whenever it is made smaller. Closing it exits
 * the JVM.
 */
package com.dalrerio.swing;

import com.dalrerio.FileCopyController;
import com.dalrerio.DalreRio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Main GUI for the application.
 * This GUI sets up a set of frames to show the recovery information
 * and overall progress.
 */
public class DalreRioGUI extends JFrame implements ActionListener, ComponentListener
{
	private static final long serialVersionUID = 7526472295622776147L;
	
	
	private FileCopyController controller;
	private JButton sourceBrowseButton;
	private JButton destinationBrowseButton;
	private JFileChooser sourceFileChooser;
	private JFileChooser destinationFileChooser;
	/**
	 * Zero until centerFrame runs, so componentResized never enlarges the window before then.
	 */
	private int minWidth, minHeight;	
	
	public DalreRioGUI(FileCopyController controller)
	{
		super(DalreRio.NAME);

		// A missing icon only prints a message through createImageIcon, and the frame keeps the
		// default icon.
		ImageIcon icon = createImageIcon("icons/jfr.png", null);
		if(icon != null)
		{
			setIconImage(icon.getImage());
		}
		
		this.controller = controller;
	}
	
	public void createAndShow()
	{
		// Use the system look and feel for all controls
		try
		{
			// If the system look and feel cannot be set, the default Swing one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) { }
		
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel filePanel = new JPanel();
		filePanel.setBorder(new TitledBorder("Source File"));
		filePanel.setLayout(new BorderLayout());
		// The false flag makes this map draw the source view; the destination row passes true.
		filePanel.add(new JBlockMap(controller, false), BorderLayout.NORTH);
		
		JPanel fileInfoPanel = new JInformationPanel(controller, false);
		fileInfoPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		filePanel.add(fileInfoPanel, BorderLayout.WEST);
		
        JPanel buttonPanel = new JPanel();
        ImageIcon browseIcon = createImageIcon("icons/browse.png", null);   
		sourceBrowseButton = new JButton("Browse", browseIcon);
        sourceBrowseButton.addActionListener(this);
        buttonPanel.setBorder(new EmptyBorder(5, 0, 10, 20));
        buttonPanel.add(sourceBrowseButton);
        filePanel.add(buttonPanel, BorderLayout.EAST);
        
		// Create the second row of panels for destination file
		JPanel recoveryPanel = new JPanel();
		recoveryPanel.setBorder(new TitledBorder("Destination File"));
		recoveryPanel.setLayout(new BorderLayout());
		recoveryPanel.add(new JBlockMap(controller, true), BorderLayout.NORTH);

		JPanel recoveryInfoPanel = new JInformationPanel(controller, true);
		recoveryInfoPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		recoveryPanel.add(recoveryInfoPanel, BorderLayout.WEST);

        buttonPanel = new JPanel();
        ImageIcon destinationBrowseIcon = createImageIcon("icons/browse.png", null);
		destinationBrowseButton = new JButton("Browse", destinationBrowseIcon);
        destinationBrowseButton.addActionListener(this);
        buttonPanel.setBorder(new EmptyBorder(5, 0, 10, 20));
        buttonPanel.add(destinationBrowseButton);
        recoveryPanel.add(buttonPanel, BorderLayout.EAST);
		
		JPanel fileRowsPanel = new JPanel(new BorderLayout());
		fileRowsPanel.add(filePanel, BorderLayout.NORTH);
		fileRowsPanel.add(recoveryPanel, BorderLayout.SOUTH);
		contentPane.add(fileRowsPanel, BorderLayout.NORTH);
		
		JScrollPane exceptionScrollList = new JScrollPane(new JExceptionList(controller));
		exceptionScrollList.setBorder(new TitledBorder("Error Information"));
		
		JPanel recoveryControls = new JMainControls(controller);
		recoveryControls.setBorder(new TitledBorder("Recovery Controls"));
		
		JPanel controlsAndErrorsPanel = new JPanel(new BorderLayout());
		controlsAndErrorsPanel.add(recoveryControls, BorderLayout.NORTH);
		controlsAndErrorsPanel.add(exceptionScrollList, BorderLayout.CENTER);
		contentPane.add(controlsAndErrorsPanel, BorderLayout.CENTER);
		
		getContentPane().add(contentPane);
		setJMenuBar(new JRecoveryMenuBar(this));
		// Must come before centerFrame, which reads the current size, so 640×520 becomes both the
		// centring size and the minimum.
		setSize(640, 520);
		
		// Display application on screen
		centerFrame();
		setVisible(true);
		// Added after centerFrame has recorded the minimum size, so resize events are only clamped
		// once that limit exists.
		addComponentListener(this);
	}
	
	
	/**
	 * Shows this window frame at the centre of the screen and
	 * records its current size as the minimum window size.
	 */
	public void centerFrame()
	{
		// screen is reused. getSize below overwrites it with the frame size, so the first two
		// values hold the screen centre and the later ones the frame size.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Point point = new Point();
	
		// move to the center of screen 
		double xpos = point.getX()+ screen.getWidth() / 2.0;
		double ypos =  point.getY()+ screen.getHeight() / 2.0;
		
		// calculate location
		getSize(screen);
		// On a 1920×1080 screen a 640×520 frame goes to (640, 280). A frame larger than the screen
		// would get negative coordinates, which are clamped to 0.
		point.setLocation(
				xpos - (screen.getWidth() / 2.0),
				ypos - (screen.getHeight() / 2.0)
		);
		
		if(point.getX() < 0)
		{
			point.setLocation(0, point.getY());
		}
		if(point.getY() < 0)
		{
			point.setLocation(point.getX(), 0);
		}
		
		minWidth = (int)screen.getWidth();
		minHeight = (int)screen.getHeight();
		setLocation(point);
	}
   
    /**
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
   public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        
        if(source == sourceBrowseButton)
        {
        	// Create the file chooser if it doesn't already exist
        	if(sourceFileChooser == null)
        	{
        		// The chooser is created once and kept, so it reopens in the folder last used.
        		sourceFileChooser = new JFileChooser();
        	}
        	// Browse for source file
        	int returnVal = sourceFileChooser.showOpenDialog(DalreRioGUI.this);
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
            	// Check that the file size is supported
            	if(sourceFileChooser.getSelectedFile().length() > DalreRio.MAX_FILE_SIZE)
            	{
            		// Display the error message that the file is too big
            		JOptionPane.showMessageDialog(DalreRioGUI.this, "DalreRio can not recover this file, it is too big.", "File to large", JOptionPane.ERROR_MESSAGE);
            	}
            	else
            	{
            		// Update the controller with the selected file
            		controller.setSource(sourceFileChooser.getSelectedFile());
            	}
            }
        }
        else if(source == destinationBrowseButton)
        {
        	// Create the file chooser if it doesn't already exist
        	if(destinationFileChooser == null)
        	{
        		destinationFileChooser = new JFileChooser();
        	}
        	// Suggest a name for the destination file
	        if(controller.getSourceFile() != null)
	        {
	        	String srcFileName = controller.getSourceFile().getName();
	        	String destFileName = "";
	        	// The suffix goes before the first dot. "disk.img" becomes "disk_Recovered.img",
	        	// "a.tar.gz" becomes "a_Recovered.tar.gz", and a name with no dot or a trailing
	        	// dot just gets "_Recovered" appended.
	        	int dotPos = srcFileName.indexOf(".");
	        	if(dotPos > -1 && dotPos < (srcFileName.length() - 1))
	        	{
	        		destFileName = srcFileName.substring(0, dotPos) + "_Recovered" + srcFileName.substring(dotPos);
	        	}
	        	else
	        	{
	        		destFileName = srcFileName + "_Recovered";
	        	}
	        	destinationFileChooser.setSelectedFile(new File(destFileName));
	        }
        	
	        // Browse for destination file
        	int returnVal = destinationFileChooser.showSaveDialog(DalreRioGUI.this);
            if(returnVal == JFileChooser.APPROVE_OPTION)
            {
            	// Cancelling either dialog leaves the controller untouched.
            	controller.setDestination(destinationFileChooser.getSelectedFile());
            }
        }
    }


    /**
     * A resize below the recorded minimum is undone by setting the size back. Each dimension is
     * clamped separately, and a larger size is kept as is.
     */
    public void componentResized(ComponentEvent e)
	{
		// Force minimum window size
		boolean correctSize = false;
		int w = getWidth(), h = getHeight();
		if(w < minWidth)
		{
			correctSize = true;
			w = minWidth; 
		}
		if(h < minHeight)
		{
			correctSize = true;
			h = minHeight;
		}
		if(correctSize)
		{
			setSize(w, h);
		}
	}
	
	public void componentMoved(ComponentEvent e) { }
	public void componentShown(ComponentEvent e) { }
	public void componentHidden(ComponentEvent e) { }

	/**
	 * Close the application when close button is pressed
	 */
	protected void processWindowEvent(WindowEvent event)
	{
		// Closing exits the JVM at once, even during a copy. Copier threads are daemons and do not
		// delay this.
		if(event.getID() == WindowEvent.WINDOW_CLOSING)
		{
			System.exit(0);
		}
		else
		{
			super.processWindowEvent(event);
		}
	}
	
    /** Returns an ImageIcon, or null if the path was invalid. */
    public static ImageIcon createImageIcon(String path, String description) 
    {
        // The path is resolved relative to this class's package, so "icons/jfr.png" is looked up
        // under com/dalrerio/swing.
        URL imgURL = DalreRioGUI.class.getResource(path);
        
        if (imgURL != null) 
        {
            return new ImageIcon(imgURL, description);
        } 
        else 
        {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }    
}

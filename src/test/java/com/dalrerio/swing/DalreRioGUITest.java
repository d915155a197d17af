/*
 * Exercises the Swing controls and information panel against a real FileCopyController without
 * running their timers. Each check calls actionPerformed with TICK to force a refresh, then
 * searches the component tree for the button or label to read. components flattens the tree, and
 * label combines a refresh with a lookup by foreground colour, which is how failed and missing
 * counts are told apart. Two tests depend on the platform: /dev/full for failing writes, and a
 * build-supplied BADMEDIA_FILE whose reads fail.
 */
package com.dalrerio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrerio.FileCopier;
import com.dalrerio.FileCopyController;
import com.dalrerio.FileCopyException;
import com.dalrerio.TestFiles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DalreRioGUITest
{
	/** The event the panels' timers send */
	private static final ActionEvent TICK = new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, null);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Every component inside the given one */
	private static List<Component> components(Container container)
	{
		// Depth-first, with parents before their children. Every Swing component is a Container,
		// so the recursion reaches every nested panel.
		List<Component> found = new ArrayList<Component>();
		for(Component component : container.getComponents())
		{
			found.add(component);
			if(component instanceof Container)
			{
				found.addAll(components((Container)component));
			}
		}
		return found;
	}

	/** The text of the panel's label drawn in the given colour */
	private static String label(JInformationPanel panel, Color colour)
	{
		// Refreshes first so the label reflects the controller's current counts.
		panel.actionPerformed(TICK);
		for(Component component : components(panel))
		{
			if(component instanceof JLabel && component.getForeground().equals(colour))
			{
				return ((JLabel)component).getText();
			}
		}
		// Null when no label has that colour, which makes the caller's equality check fail.
		return null;
	}

	@Test
	public void goButtonFollowsTheController() throws Exception
	{
		FileCopyController controller = new FileCopyController(1024, 1000);
		JMainControls controls = new JMainControls(controller);
		JButton go = null;
		for(Component component : components(controls))
		{
			// If several buttons share the command, the last one found wins.
			if(component instanceof JButton && "go".equals(((JButton)component).getActionCommand()))
			{
				go = (JButton)component;
			}
		}

		controls.actionPerformed(TICK);
		assertEquals("No source file specified", go.getText());
		assertFalse(go.isEnabled());

		controller.setSource(TestFiles.randomFile(folder.newFile("source.bin"), 5000));
		controls.actionPerformed(TICK);
		assertEquals("Begin Testing", go.getText());

		controller.setDestination(new File(folder.getRoot(), "destination.bin"));
		controls.actionPerformed(TICK);
		assertEquals("Begin Recovery", go.getText());
		assertTrue(go.isEnabled());

		// The loop waits, with no time limit, for the copy the click started.
		go.doClick();
		while(!controller.readCompleted())
		{
			Thread.sleep(50);
		}
		controls.actionPerformed(TICK);
		assertEquals("Recovery Completed", go.getText());
		assertFalse(go.isEnabled());
	}

	@Test
	public void controlsTakeSettingsBeyondTheSpinnersLimits()
	{
		// Direct mode sets the controller from its arguments before the window is built
		FileCopyController controller = new FileCopyController(64, 5);
		// Building the controls and refreshing once writes the clamped values back: 64 becomes 128
		// and 5 becomes 10, the spinners' lower limits.
		new JMainControls(controller).actionPerformed(TICK);
		assertEquals(128, controller.getBlockSize());
		assertEquals(10, controller.getTimeOut());

		controller = new FileCopyController(2097152, 60000);
		new JMainControls(controller).actionPerformed(TICK);
		// Likewise from above: 2097152 is cut to 1048576, and 60000 to 30000.
		assertEquals(1048576, controller.getBlockSize());
		assertEquals(30000, controller.getTimeOut());
	}

	@Test
	public void informationPanelShowsTheSourceFile() throws Exception
	{
		FileCopyController controller = new FileCopyController(1024, 1000);
		JInformationPanel panel = new JInformationPanel(controller, false);
		controller.setSource(TestFiles.randomFile(folder.newFile("source.bin"), 1536));
		panel.actionPerformed(TICK);

		List<String> texts = new ArrayList<String>();
		for(Component component : components(panel))
		{
			if(component instanceof JLabel)
			{
				texts.add(((JLabel)component).getText());
			}
		}
		assertTrue(texts.contains("source.bin"));
		// 1536 bytes is 1.5 times 1024, shown with one decimal.
		assertTrue(texts.contains("1.5 KB"));
	}

	@Test
	public void formatSizePicksTheUnit()
	{
		assertEquals("1023 bytes", JInformationPanel.formatSize(1023));
		assertEquals("1 KB", JInformationPanel.formatSize(1024));
		// 2621440 is 2.5 times 1048576. 1023 stays in bytes because KB begins at 1024.
		assertEquals("2.5 MB", JInformationPanel.formatSize(2621440));
		assertEquals("1.5 GB", JInformationPanel.formatSize(1536L * 1024 * 1024));
	}

	@Test
	public void mainWindowShowsWithItsMenus() throws Exception
	{
		final DalreRioGUI gui = new DalreRioGUI(new FileCopyController(1024, 1000));
		// Built on the event dispatch thread. invokeAndWait returns only after createAndShow has
		// finished.
		SwingUtilities.invokeAndWait(gui::createAndShow);

		assertTrue(gui.isVisible());
		assertEquals("File", gui.getJMenuBar().getMenu(0).getText());
		assertEquals("Help", gui.getJMenuBar().getMenu(1).getText());
		gui.dispose();
	}

	@Test
	public void failedWritesAreListedAtTheirBlocks() throws Exception
	{
		FileCopyController controller = new FileCopyController(1024, 1000);
		controller.setSource(TestFiles.randomFile(folder.newFile("source.bin"), 4096));
		// On Linux every write to /dev/full fails with no space left, so each of the four
		// 1024-byte blocks fails to write, at offsets 0, 1024, 2048 and 3072.
		controller.setDestination(new File("/dev/full"));

		controller.copyAll();

		assertTrue(controller.readCompleted());
		List<FileCopyException> exceptions = controller.getExceptions();
		assertEquals(4, exceptions.size());
		for(int i = 0; i < 4; i++)
		{
			assertEquals(FileCopier.WRITE, exceptions.get(i).getOperation());
			assertEquals(i * 1024, exceptions.get(i).getPosition());
		}
		// With false the panel counts no write failures. With true it counts all four: 4 KB, which
		// is 100% of 4096.
		assertEquals("0, 0 bytes , 0%", label(new JInformationPanel(controller, false), JBlockMap.COLOUR_FAIL));
		assertEquals("4, 4 KB , 100%", label(new JInformationPanel(controller, true), JBlockMap.COLOUR_FAIL));
	}

	@Test
	public void failedReadsAreFailedOnTheSourceAndMissingOnTheDestination() throws Exception
	{
		// The build preloads the stand-in in stubs/, which fails reads of this file from 4096 to 8192
		File source = TestFiles.randomFile(new File(System.getenv("BADMEDIA_FILE")), 16384);
		FileCopyController controller = new FileCopyController(4096, 1000);
		controller.setSource(source);
		controller.setDestination(new File(folder.getRoot(), "destination.bin"));

		controller.copyAll();

		assertEquals(FileCopier.READ, controller.getExceptions().get(0).getOperation());
		// 16384 bytes in 4096-byte blocks is four blocks, so the one failed read is 25%. The panel
		// built with true shows that block as missing rather than failed.
		assertEquals("1, 4 KB , 25%", label(new JInformationPanel(controller, false), JBlockMap.COLOUR_FAIL));
		assertEquals("0, 0 bytes , 0%", label(new JInformationPanel(controller, true), JBlockMap.COLOUR_FAIL));
		assertEquals("1, 4 KB , 25%", label(new JInformationPanel(controller, true), JBlockMap.COLOUR_MISSING));
	}
}

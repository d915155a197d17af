/*
 * Drives FileCopyController directly on temporary files: a full copy, a read-only test with no
 * destination, and a copy that is stopped midway and then completed by a second pass and a retry
 * of failed blocks.
 */
package com.dalrerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopyControllerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recoveryCopiesTheWholeFile() throws Exception
	{
		File source = TestFiles.randomFile(folder.newFile("source.bin"), 10000);
		File destination = new File(folder.getRoot(), "destination.bin");
		FileCopyController controller = new FileCopyController(1024, 1000);
		controller.setSource(source);
		controller.setDestination(destination);

		controller.copyAll();

		assertTrue(controller.readCompleted());
		assertTrue(controller.getExceptions().isEmpty());
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(destination.toPath()));
	}

	@Test
	public void testingOnlyReadsTheSource() throws Exception
	{
		File source = TestFiles.randomFile(folder.newFile("source.bin"), 10000);
		FileCopyController controller = new FileCopyController(1024, 1000);
		controller.setSource(source);

		controller.copyAll();

		assertTrue(controller.readCompleted());
		assertTrue(controller.getExceptions().isEmpty());
		// Only source.bin is in the folder, so testing without a destination creates no file.
		assertEquals(1, folder.getRoot().list().length);
	}

	@Test
	public void haltResumeAndRetryLeaveNoBlockMissing() throws Exception
	{
		// 32 MB in 128-byte blocks keeps the copy running long enough to stop it partway.
		File source = TestFiles.randomFile(folder.newFile("source.bin"), 32 * 1024 * 1024);
		File destination = new File(folder.getRoot(), "destination.bin");
		final FileCopyController controller = new FileCopyController(128, 1000);
		controller.setSource(source);
		controller.setDestination(destination);

		Thread copy = new Thread(controller::copyAll);
		copy.start();
		// Polls until the first block is done, so the stop lands after some progress. This loop
		// has no timeout.
		while(controller.getPosition() == 0)
		{
			Thread.sleep(10);
		}
		controller.stopCopy();
		copy.join();

		assertFalse(controller.readCompleted());
		// The stop is recorded in the controller's exception list as its first entry.
		assertTrue(controller.getExceptions().get(0) instanceof StopFileCopyException);

		controller.copyAll();
		// Both calls run on this thread, so the checks below see the state after the second pass
		// and the retry.
		controller.copyFailedBlocks();

		assertTrue(controller.readCompleted());
		assertTrue(controller.getExceptions().isEmpty());
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(destination.toPath()));
	}
}

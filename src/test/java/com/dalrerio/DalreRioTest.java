/*
 * Runs DalreRio as a separate JVM on a 64 KB file, optionally preloading a library that damages
 * reads of the source, then checks what it printed and the copied bytes. directMode builds the
 * command, sets the environment and waits for the process. It also stores the source and
 * destination in fields that each test reads afterwards, so it must be called before those checks.
 */
package com.dalrerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Direct mode, run as a user starts it: DalreRio in its own JVM, which
 * shows the window on the display while it copies.
 */
public class DalreRioTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File source;
	private File destination;

	/**
	 * Copy a 64 KB source in direct mode with blocks of 4096 bytes and a
	 * timeout of 500 ms, through the damaged-media stand-in in stubs/ when
	 * it is given settings, and return what it printed.
	 */
	private String directMode(Map<String, String> badMedia) throws Exception
	{
		source = TestFiles.randomFile(folder.newFile("source.bin"), 65536);
		destination = new File(folder.getRoot(), "destination.bin");
		File output = new File(folder.getRoot(), "output.txt");
		ProcessBuilder builder = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), DalreRio.class.getName(),
				source.getPath(), destination.getPath(), "4096", "500");
		if(!badMedia.isEmpty())
		{
			// The library path is resolved against the working directory, so the build must have
			// produced it under target before these tests run.
			builder.environment().put("LD_PRELOAD", new File("target/libbadmedia.so").getAbsolutePath());
			builder.environment().put("BADMEDIA_FILE", source.getPath());
			builder.environment().putAll(badMedia);
		}
		// Standard error is merged into the same file, so the returned text holds every message
		// the copy printed.
		Process process = builder.redirectErrorStream(true).redirectOutput(output).start();

		// Fails rather than hangs if the child does not finish within 60 seconds.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		return new String(Files.readAllBytes(output.toPath()));
	}

	@Test
	public void directModeCopiesAndExits() throws Exception
	{
		directMode(new HashMap<String, String>());

		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(destination.toPath()));
	}

	@Test
	public void directModeRetriesFailedReadsWithHalfTheBlockSize() throws Exception
	{
		// Reads that touch bytes 8292 to 8392 always fail
		Map<String, String> badMedia = new HashMap<String, String>();
		badMedia.put("BADMEDIA_START", "8292");
		badMedia.put("BADMEDIA_END", "8392");
		String printed = directMode(badMedia);

		assertTrue(printed.contains("Some blocks failed while copying."));
		assertTrue(printed.contains("Retrying with block size of 2048"));
		// The retry recovers the second half of the failed block; the first stays empty
		byte expected[] = Files.readAllBytes(source.toPath());
		// With 4096-byte blocks the bad range lies in the block from 8192 to 12287. Its retry
		// halves are 8192 to 10239 and 10240 to 12287, and only the first touches 8292 to 8392, so
		// those 2048 bytes stay zero.
		Arrays.fill(expected, 8192, 10240, (byte)0);
		assertArrayEquals(expected, Files.readAllBytes(destination.toPath()));
	}

	@Test
	public void directModeRecoversABlockThatStalledOnce() throws Exception
	{
		// The first read that touches bytes 8292 to 8392 takes longer than the timeout
		Map<String, String> badMedia = new HashMap<String, String>();
		badMedia.put("BADMEDIA_START", "8292");
		badMedia.put("BADMEDIA_END", "8392");
		badMedia.put("BADMEDIA_MODE", "stall");
		badMedia.put("BADMEDIA_STALL_MS", "3000");
		badMedia.put("BADMEDIA_COUNT", "1");
		String printed = directMode(badMedia);

		assertTrue(printed.contains("Some blocks failed while copying."));
		// With a count of 1 only the first read stalls, 3000 ms against the 500 ms timeout, so a
		// later attempt reads the block and the whole file matches.
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(destination.toPath()));
	}
}

/*
 * Produces deterministic, nonzero random files for the copy tests.
 */
package com.dalrerio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/**
 * Makes the source files that the tests copy.
 */
public class TestFiles
{
	/**
	 * Write a file of random bytes, none of them zero.
	 */
	public static File randomFile(File file, int size) throws IOException
	{
		byte data[] = new byte[size];
		// Seeded with the size, so files of equal size get equal contents.
		new Random(size).nextBytes(data);
		for(int i = 0; i < size; i++)
		{
			// Sets the low bit so that no byte is zero and unwritten zero gaps in a copy stand
			// out.
			data[i] |= 1;
		}
		Files.write(file.toPath(), data);
		return file;
	}
}

/*
 * Marks a failure that ends the whole copy rather than one block: FileCopyController leaves
 * copyAll and returns from copyFailedBlocks when it sees this subtype.
 */
package com.dalrerio;

import java.io.IOException;

/**
 * File copy operation was stopped, either by calling stopCopy() or
 * because the file contained too many errors.
 * 
 */
public class StopFileCopyException extends FileCopyException
{
	private static final long serialVersionUID = 7526472295622776147L;

	public StopFileCopyException(int operation, long position, int blockSize, IOException exception)
	{
		super(operation, position, blockSize, exception);
	}
}

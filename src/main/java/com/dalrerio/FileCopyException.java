/*
 * Describes one failed copy step: the operation code, the byte position where it failed and the
 * block length skipped there. The underlying exception becomes its cause and feeds the message.
 */
package com.dalrerio;

import java.io.IOException;

/**
 * An error has occured while processing a file copy operation.
 *
 */
public class FileCopyException extends IOException
{
	private static final long serialVersionUID = 7526472295622776147L;
	
	private int operation;
	private long position;
	private int blockSize;
	
	public FileCopyException(int operation, long position, int blockSize, Exception exception)
	{
		// operation must be a valid index into OP_STRINGS (0 to 5). A read failure gives a message
		// such as "Read error at 5120 bytes, 1024 bytes skipped. Exception: …".
		super(FileCopier.OP_STRINGS[operation] + " error at " + position + " bytes, " + blockSize + " bytes skipped. " + "Exception: " + exception.getMessage());
		this.operation = operation;
		this.position = position;
		this.blockSize = blockSize;
		initCause(exception);
	}

	/**
	 * Get the type of operation that caused the exception
	 */
	public int getOperation()
	{
		return operation;
	}
	
	/**
	 * Get the position where the exception occurred
	 */
	public long getPosition()
	{
		return position;
	}
	
	/**
	 * Get the size of the block that was skipped on the exception
	 */
	public int getBlockSize()
	{
		return blockSize;
	}
	
	public String toString()
	{
		// Returning only the message makes list views show this text without a class-name prefix.
		return getMessage();
	}
}

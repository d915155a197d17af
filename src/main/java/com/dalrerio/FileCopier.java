/*
 * Copies one byte range of a source file to the same offset in a destination file, on its own
 * daemon thread, one block at a time through RandomAccessFile. The caller starts it with copyFile
 * and then polls isCopying, which also acts as a watchdog. Each step stamps startBlockTime and
 * operation, and a poll that finds the step older than the timeout records a timeout exception.
 * The first I/O error, a stop request or a timeout ends the run and leaves a FileCopyException
 * with the position and block size of that moment. A null destination only reads the source.
 */
package com.dalrerio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Thread which copies from a source file to a destination file in blocks.
 * If a problem occurs with a block of source data then the copy stops
 * and the error is reported.
 * 
 * The thread can be stopped at any point.
 * 
 */
public class FileCopier implements Runnable
{
	/** Identifiers for the operation being performed at present */
	public static final int WAIT = 0, OPEN = 1, SEEK = 2, READ = 3, WRITE = 4, CLOSE = 5;
	/** Operation names */
	public static final String OP_STRINGS[] = {"Wait", "Open", "Seek", "Read", "Write", "Close"};

	/** The source file to read from */
	private File source = null;
	/** The destination file to write to or null to run as simulation */
	private File destination = null;
	/** The blocksize to use */
	private volatile int blockSize = 0;
	/** The maximum time to spend waiting before timing out with an error */
	private volatile long timeOut = 0;
	/** The current position in the source file */
	private volatile long position = 0;
	/** The number of bytes remaining to be moved */
	private volatile long pending = 0;
	/** The time when the current block was started (for watchdog) */
	private volatile long startBlockTime = 0;
	/** The current operation */
	private volatile int operation = WAIT;
	/** The exception thrown, if any, or null */
	private volatile FileCopyException exception = null;
	/** Whether the process is complete yet or not */
	private volatile boolean done;

	public FileCopier(int blockSize, long timeOut)
	{
		this.blockSize = blockSize;
		this.timeOut = timeOut;
	}

	/**
	 * Each FileCopier is meant for one range. The fields are set before the thread starts, so run
	 * sees them. Stamping startBlockTime here gives the first isCopying poll a fresh watchdog
	 * start, even before run stamps it again.
	 */
	public void copyFile(File source, File destination, long position, long pending)
	{
		this.source = source;
		this.destination = destination;
		this.position = position;
		this.pending = pending;
		
		Thread copyThread = new Thread(this);
		copyThread.setDaemon(true);
		copyThread.start();
		
		startBlockTime = System.currentTimeMillis();
	}
	
	/**
	 * Stop the copying process.
	 * The method exits immediately but the copy process can take upto
	 * the length of the timeout to cleanly terminate.
	 */
	public void stopCopy()
	{
		// This only records the stop. run checks for it after each block, so a read or write
		// already in progress still finishes. isCopying returns false at once because exception is
		// no longer null.
		exception = new StopFileCopyException(operation, position, blockSize, new IOException("Operation stopped."));
	}
	
	/**
	 * Are we still copying, or have we finished or got an error.
	 * This method should be polled regularly to ensure the copy process
	 * is not timed out. This method also notifies the caller when the
	 * process is complete.
	 */
	public boolean isCopying()
	{
		// done is checked first, so a run that ended with an error also reports false here; the
		// caller then reads getException to tell the two apart.
		if(done)
		{
			return false;
		}
		else if(exception != null)
		{
			return false;
		}
		else
		{
			// Time out the read if we have hung onto an operation for too long
			long timeOutTime = startBlockTime + timeOut;
			// Give the close operation extra time allowance
			if(operation == CLOSE)
			{
				// With a 1000 ms timeout, a read or write times out after 1000 ms, but closing is
				// allowed 11000 ms.
				timeOutTime += 10 * timeOut;
			}
			// Time out the operation if it takes too long
			if(System.currentTimeMillis() > timeOutTime)
			{
				// A timeout is recorded without interrupting the worker. The hung thread is a
				// daemon, so it cannot keep the JVM alive.
				exception = new FileCopyException(operation, position, blockSize, new IOException("Operation timed out."));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the current position that has been cloned
	 */
	public long getPosition()
	{
		return position;
	}
	
	/**
	 * Gets the exception that was thrown while copying or null
	 */
	public FileCopyException getException()
	{
		return exception;
	}
	
	public void run()
	{
		RandomAccessFile sourceFile = null;
		RandomAccessFile destinationFile = null;
		
		try
		{
			// The buffer is sized once from the starting block size. The line below only ever
			// lowers blockSize, so every read fits.
			byte buffer[] = new byte[blockSize];
		
			startBlockTime = System.currentTimeMillis();
			operation = OPEN;
			sourceFile = new RandomAccessFile(source, "r");
			
			if(destination != null)
			{
				destinationFile = new RandomAccessFile(destination, "rw");
			}
			
			operation = SEEK;
			
			sourceFile.seek(position);
			
			if(destination != null)
			{
				destinationFile.seek(position);
			}
			
			while(pending > 0)
			{
				startBlockTime = System.currentTimeMillis();
				operation = READ;
				// The final block shrinks to what is left. For example, pending 100 with 1024-byte
				// blocks reads just 100 bytes, and that smaller size is what an exception on that
				// block reports.
				blockSize = (int)(pending < blockSize ? pending : blockSize);
				int bytesRead = sourceFile.read(buffer, 0, blockSize);
				
				// read returns -1 at end of file. Breaking here leaves pending above zero if the
				// source turned out shorter than expected.
				if(bytesRead <= 0)
				{
					break;
				}
				
				if(destination != null)
				{
					startBlockTime = System.currentTimeMillis();
					operation = WRITE;
					destinationFile.write(buffer, 0, bytesRead);
				}
				// position always advances by the bytes actually read, which can be fewer than
				// blockSize, so after a failure it marks the start of the block that failed.
				position += bytesRead;
				pending -= bytesRead;
				
				// A stop request is honoured only between blocks.
				if(exception != null)
				{
					break;
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// The exception captures the operation that was under way, for example READ or WRITE,
			// so the block map can colour source and destination differently.
			exception = new FileCopyException(operation, position, blockSize, e);
		}
		finally
		{
			startBlockTime = System.currentTimeMillis();
			operation = CLOSE;
			// blockSize is zeroed while closing, so any exception recorded from here on, such as a
			// close timeout, reports a zero-length block.
			blockSize = 0;
			try
			{
				if(sourceFile != null)
				{
					sourceFile.close();
				}
				if(destinationFile != null)
				{
					destinationFile.close();
				}
			}
			catch(Exception e) { }
		}
		
		// done is set only after both files are closed, so a caller waiting on isCopying does not
		// reuse the files while they are still open.
		done = true;
	}
}

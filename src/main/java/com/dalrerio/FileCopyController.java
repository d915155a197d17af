/*
 * Drives the recovery copy from a source file to a destination file by starting one FileCopier at
 * a time and polling it until it finishes. copyAll walks the whole file. Each time a copier fails,
 * it records the exception, skips one block past the failure point and starts a new copier from
 * there. copyFailedBlocks then goes back over each recorded failure span, usually with a smaller
 * block size. The exception list is shared with the GUI timers and is guarded by its own lock,
 * while the copy methods are synchronized on the controller.
 */
package com.dalrerio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls the copying of a file into a recovery file over
 * multiple tries. Carries out the file copy using the separate
 * FileCopier worker threads. Multiple copying attempts can be
 * made.
 * 
 * In the main copying method a minimal attempt is made to copy
 * data.
 * 
 * In the recovery method the areas of the destination file
 * that failed to copy properly are attempted to be copied
 * again.
 * 
 */
public class FileCopyController
{
	/** The block size of the current or last copy attempt */
	private int blockSize = 0;
	/** The timeout of the current or last copy attempt */
	private long timeOut = 0;
	/** The source file for copying data from */
	private File sourceFile = null;
	/** The destination file for copying data to */
	private File destinationFile = null;
	/** The current FileCopy thread, or null, if done or none */
	private FileCopier currentCopier = null;
	/** Whether the last read completed successfully or not */
	private boolean readCompleted = false;
	/** The current position of the file */
	private long position;
	/** A list of exceptions raised during file copying operations */
	private List<FileCopyException> fileCopyExceptions = new ArrayList<FileCopyException>();
	
	public FileCopyController(int blockSize, long timeOut)
	{
		this.blockSize = blockSize;
		this.timeOut = timeOut;
	}
	
	/**
	 * Set the source file to copy from. The destination can be empty
	 * because a simulation copy will be done to test the disk.
	 */
	public void setSource(File sourceFile)
	{
		// Choosing a new source or destination starts over: the position returns to zero and
		// earlier results and errors are discarded.
		this.sourceFile = sourceFile;
		this.position = 0;
		this.readCompleted = false;
		this.fileCopyExceptions.clear();
	}

	/**
	 * Set the destination file to copy data to. The file is created
	 * when copying starts if it does not exist.
	 */
	public void setDestination(File destinationFile)
	{
		this.destinationFile = destinationFile;
		this.position = 0;
		this.readCompleted = false;
		this.fileCopyExceptions.clear();
	}
	
	/** 
	 * Get the block size to use when copying data. Smaller block sizes
	 * take longer to do, but can result in more successful recovery of
	 * diskfiles.
	 */
	public int getBlockSize()
	{
		return blockSize;
	}
	
	/** 
	 * Set the block size to use when copying data. Smaller block sizes
	 * take longer to do, but can result in more successful recovery of
	 * diskfiles.
	 *  
	 * @param blockSize The block size in bytes.
	 */
	public void setBlockSize(int blockSize)
	{
		this.blockSize = blockSize;
	}

	/**
	 * Get the maximum duration that blocks that take too long to copy
	 * should be waited for.
	 */
	public long getTimeOut()
	{
		return timeOut;
	}
	
	/**
	 * Set the maximum duration that blocks that take too long to copy
	 * should be waited for.
	 * @param timeOut The timeout in milliseconds
	 */
	public void setTimeOut(long timeOut)
	{
		this.timeOut = timeOut;
	}
	
	/**
	 * Copy the source to the destination file from the current position,
	 * skipping blocks that fail. Blocks until the copy is finished or
	 * stopped. With no destination file the source is only read.
	 */
	public synchronized void copyAll()
	{
		int errorCount = 0;
		// pending counts from the current position, so after a stopped run a later copyAll resumes
		// past the block where it stopped.
		long pending = sourceFile.length() - position;
		while(pending > 0)
		{
			// A single copier is given the whole remaining range and runs until its first failure;
			// a new one is created for each restart.
			currentCopier = new FileCopier(blockSize, timeOut);
			currentCopier.copyFile(sourceFile, destinationFile, position, pending);
			
			// Wait for the copier thread to complete its execution
			while(currentCopier.isCopying())
			{
				// A 100 ms poll keeps the copier's watchdog running, because timeouts are detected
				// only inside isCopying.
				try { Thread.sleep(100); } catch (InterruptedException e) { }
			}
			
			FileCopyException exception = currentCopier.getException();
			
			if(exception != null)
			{
				exception.printStackTrace();
				addException(exception);
				errorCount++;
				// After the 101st failure, the exception is swapped for a StopFileCopyException,
				// which ends the loop below. The failure itself is already in the list.
				if(errorCount > 100)
				{
					exception = new StopFileCopyException(FileCopier.READ, exception.getPosition(), exception.getBlockSize(), 
							new IOException("File contains too many errors"));
				}
			}
			
			// Calculate how many bytes are left to do
			long end = (exception != null) ? exception.getPosition() : currentCopier.getPosition();
			// The failed block is skipped using the controller's block size. With 1024-byte blocks
			// from position 0 and a failure at 5120, bytesDone is 6144 and the next copier starts
			// at 6144. On success, end is the file length, so pending drops below zero and the
			// loop ends.
			long bytesDone = (end - position) + blockSize;
			pending -= bytesDone;
			position = end + blockSize;
			
			if(exception instanceof StopFileCopyException)
			{
				break;
			}
		}
		
		// Only a run that covered the whole file marks readCompleted and rewinds position to zero.
		// A stopped run keeps its resume position.
		if(pending <= 0)
		{
			position = 0;
			readCompleted = true;
		}
		
		// Clearing the copier switches isCopying to false and makes getPosition report the
		// controller's own position again.
		currentCopier = null;
	}
	
	/**
	 * Copy again only the blocks that failed in earlier attempts,
	 * using the current block size. Blocks until finished or stopped.
	 */
	public synchronized void copyFailedBlocks()
	{
		// getExceptions returns a copy, so removing entries from the real list while iterating
		// does not disturb the loop.
		for(FileCopyException exception : getExceptions())
		{
			// Remove the exception from the list
			removeException(exception);
			
			// Get the area that failed
			long position = exception.getPosition();
			// The span to retry is the failed block. With 512-byte blocks, a 1024-byte failure at
			// p is copied again from p. If it fails at p+512, only that half is recorded again
			// (bytesDone 1024, pending 0).
			long pending = exception.getBlockSize();
			
			while(pending > 0)
			{
				currentCopier = new FileCopier(blockSize, timeOut);
				
				System.out.println("Retrying block starting at " + position + " bytes.");
				currentCopier.copyFile(sourceFile, destinationFile, position, pending);
				
				while(currentCopier.isCopying())
				{
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
				
				exception = currentCopier.getException();
				if(exception != null)
				{
					addException(exception);
				}
				
				// Calculate how many bytes are left to do
				long end = (exception != null) ? exception.getPosition() : currentCopier.getPosition();
				long bytesDone = (end - position) + blockSize;
				pending -= bytesDone;
				position = end + blockSize;
				
				// On a stop, the remaining snapshot entries are left untried but stay in the list,
				// since each is removed only when it is reached.
				if(exception instanceof StopFileCopyException)
				{
					currentCopier = null;
					return;
				}
			}
		}
		
		currentCopier = null;
	}
	
	/**
	 * Add an exception to the list of exceptions.
	 */
	private void addException(FileCopyException exception)
	{
		// The list is locked because failures are added on the copying thread while GUI timers
		// read it through getExceptions on the event thread.
		synchronized(fileCopyExceptions)
		{
			fileCopyExceptions.add(exception);
		}
	}

	/**
	 * Remove an exception to the list of exceptions.
	 */
	private void removeException(FileCopyException exception)
	{
		synchronized(fileCopyExceptions)
		{
			fileCopyExceptions.remove(exception);
		}
	}

	/**
	 * Is the copying using a copier thread still? 
	 */
	public boolean isCopying()
	{
		return (currentCopier != null);
	}
	
	/**
	 * Get the current position of the copying operation.
	 */
	public long getPosition()
	{
		// While a copier runs, its live position is reported, so the block map moves during a
		// single long copy.
		if(currentCopier == null)
		{
			return position;
		}
		else
		{
			return currentCopier.getPosition();
		}
	}
	
	/**
	 * Stop any copying that is taking place.
	 */
	public void stopCopy()
	{
		// stopCopy is not synchronized, so another thread can call it while copyAll or
		// copyFailedBlocks holds the controller's lock.
		if(currentCopier != null)
		{
			currentCopier.stopCopy();
		}
	}
	
	/**
	 * Get the original file that will be copied from.
	 */
	public File getSourceFile()
	{
		return sourceFile;
	}
	
	/**
	 * Get the recovery file that will be copied to.
	 */
	public File getDestinationFile()
	{
		return destinationFile;
	}
	
	/**
	 * Get a copy of the current list of exceptions. 
	 */
	public List<FileCopyException> getExceptions()
	{
		synchronized(fileCopyExceptions)
		{
			// Returning a new list lets callers iterate it while copying keeps adding failures.
			return new ArrayList<FileCopyException>(fileCopyExceptions);
		}
	}
	
	/**
	 * Whether the last copy reached the end of the source file.
	 */
	public boolean readCompleted()
	{
		return readCompleted;
	}
}

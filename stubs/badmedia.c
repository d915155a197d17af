/*
 * Stand-in for damaged media (a disk, CD, DVD or flash card with bad areas),
 * for trying and testing DalreRio on machines that have none. It is not part
 * of the program.
 *
 * A small library preloaded into the JVM with LD_PRELOAD. It intercepts
 * read(2) on one chosen file only, so that the program's own reads of that
 * file meet bad media; reads of every other file go straight through.
 *
 * Settings, from the environment:
 *   BADMEDIA_FILE      the file whose reads misbehave (unset: none)
 *   BADMEDIA_START     first byte of the bad range (default 0)
 *   BADMEDIA_END       the byte after the bad range (default: end of file)
 *   BADMEDIA_MODE      what a read that touches the range does: "fail" fails
 *                      with EIO (the default), "stall" waits and then reads
 *                      normally
 *   BADMEDIA_STALL_MS  how long a stalled read waits, in milliseconds
 *                      (default 5000)
 *   BADMEDIA_COUNT     how many reads misbehave before the range reads
 *                      cleanly, as a marginal area that a retry recovers
 *                      (default 0: every read misbehaves)
 *
 * Built by the Maven build into target/libbadmedia.so, or by hand:
 *   gcc -shared -fPIC -o target/libbadmedia.so stubs/badmedia.c -ldl
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <errno.h>
#include <limits.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

static ssize_t (*real_read)(int, void *, size_t);
static long misbehaved = 0;

static long long setting(const char *name, long long fallback)
{
	const char *value = getenv(name);
	return (value != NULL && *value != '\0') ? atoll(value) : fallback;
}

ssize_t read(int fd, void *buf, size_t count)
{
	const char *path = getenv("BADMEDIA_FILE");
	struct stat chosen, opened;

	if(real_read == NULL)
	{
		real_read = (ssize_t (*)(int, void *, size_t))dlsym(RTLD_NEXT, "read");
	}
	if(path != NULL && count > 0 && stat(path, &chosen) == 0 && fstat(fd, &opened) == 0
		&& chosen.st_dev == opened.st_dev && chosen.st_ino == opened.st_ino)
	{
		// The part of the file that this read would return
		long long first = lseek(fd, 0, SEEK_CUR);
		long long last = first + (long long)count;
		long long limit = setting("BADMEDIA_COUNT", 0);
		const char *mode = getenv("BADMEDIA_MODE");

		if(last > opened.st_size)
		{
			last = opened.st_size;
		}
		if(first >= 0 && first < setting("BADMEDIA_END", LLONG_MAX) && last > setting("BADMEDIA_START", 0)
			&& (limit == 0 || __atomic_add_fetch(&misbehaved, 1, __ATOMIC_SEQ_CST) <= limit))
		{
			if(mode != NULL && strcmp(mode, "stall") == 0)
			{
				long long stall = setting("BADMEDIA_STALL_MS", 5000);
				struct timespec wait = { stall / 1000, (stall % 1000) * 1000000 };
				nanosleep(&wait, NULL);
			}
			else
			{
				errno = EIO;
				return -1;
			}
		}
	}
	return real_read(fd, buf, count);
}

/*
 * Downloads the response to this task's request into file. It writes to a randomly named .tmp file
 * in the same directory and, only after a complete read, swaps it into place while holding a lock
 * on a sibling .lck file. A (total, current) progress pair is published after each chunk. The task
 * result is the File, or null on a non-200 status, on cancellation or on any error.
 */
package com.sample.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class FileDownloadTask extends BackgroundTask {
	public File file;

	/**
	 * file must be set and must have a parent directory before the task runs.
	 */
	protected File download() {
		File result = null;
		File dir = file.getParentFile();
		InputStream is = null;
		FileOutputStream os = null;
		File tmpFile = null;
		try {
			HttpUriRequest httpRequest = buildRequest();
			HttpClient httpClient = HttpClientProvider.getClient();
			HttpResponse response = httpClient.execute(httpRequest);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() != org.apache.http.HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			byte[] buf = new byte[4096];
			long current = 0;
			long total = entity.getContentLength();
			// With no usable length the total falls back to 131072 bytes, so current can pass
			// total on larger bodies.
			if (total <= 0) {
				total = 1024 * 128;
			}

			dir.mkdirs();
			tmpFile = new File(dir, UUID.randomUUID().toString() + ".tmp");
			os = new FileOutputStream(tmpFile);
			int count = 0;
			while (!cancelled) {
				count = is.read(buf);
				if (count < 0) {
					os.close();
					// Swap the finished temp file into place while holding a lock file
					File lckFile = new File(dir, file.getName() + ".lck");
					FileLock lock = null;
					RandomAccessFile raf = null;
					try {
						raf = new RandomAccessFile(lckFile, "rw");
						FileChannel channel = raf.getChannel();
						lock = channel.lock();
						// The old file is deleted first, and then the rename moves the temp file
						// over its path.
						file.delete();
						tmpFile.renameTo(file);
						result = file;
					} finally {
						if ((lock != null) && lock.isValid()) {
							lock.release();
						}
						FileStore.close(raf);
						lckFile.delete();
					}
					break;
				}
				os.write(buf, 0, count);
				current += count;
				publishProgress(total, current);
			}
		} catch (Throwable throwable) {
			result = null;
		} finally {
			FileStore.close(os);
			FileStore.close(is);
			// After a successful rename the temp path no longer exists; on every other path this
			// discards the partial download.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
		return result;
	}

	@Override
	protected Object doInBackground() {
		return download();
	}
}

package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * this class is used to scan files with the media scanner
 * 
 */
public class MediaScanner {

	MediaScannerConnection connection = null;

	private ScanConnectionClient connectionClient = null;

	String filePath = null;

	String fileType = null;
	
	String[] filePaths = null;

	MediaScannerListener listener;

	/**
	 * Each instance has one connection and one client. scanFile only records what to scan; the
	 * scan itself starts in onMediaScannerConnected.
	 */
	public MediaScanner(Context context) {
		if(connectionClient == null) {
			connectionClient = new ScanConnectionClient();
		}
		if(connection == null) {
			connection = new MediaScannerConnection(context, this.connectionClient);
		}
	}

	public void setMediaScannerListener(MediaScannerListener listener) {
		this.listener = listener;
	}

	/**
	 * scan a single file.
	 * 
	 * @param filePath
	 *            the file's path.
	 * @param fileType
	 *            the mime-type of this file.
	 */
	public void scanFile(String filePath, String fileType) {
		this.filePath = filePath;
		this.fileType = fileType;
		// Connecting is asynchronous. The stored path is read when the connection callback
		// arrives.
		connection.connect();
	}
	
	/**
	 * scan a files.
	 * 
	 * @param filePaths
	 *            the file's paths.
	 * @param fileType
	 *            the mime-type of this file.
	 */
	public void scanFile(String[] filePaths, String fileType) {
		this.filePaths = filePaths;
		this.fileType = fileType;
		connection.connect();
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * a listener to get the uri of scanned file, and return to the invoker
	 * 
	 */
	public interface MediaScannerListener {
		public void onScanCompleted(String path, Uri uri);
	}

	/**
	 * 扫描文件连接
	 * 
	 */
	final class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

		// The enclosing MediaScanner, so the callbacks can reach its pending paths and connection.
		private MediaScanner scanner = MediaScanner.this;

		/** Files queued by onMediaScannerConnected that have not completed yet. */
		private final AtomicInteger pending = new AtomicInteger();

		@Override
		public final void onMediaScannerConnected() {
			pending.set((scanner.filePath != null ? 1 : 0) + (scanner.filePaths != null ? scanner.filePaths.length : 0));
			// A single path and an array can both be pending; both are scanned.
			if (scanner.filePath != null) {
				scanner.connection.scanFile(scanner.filePath, scanner.fileType);
			}
			if (scanner.filePaths != null) {
				for(String path : scanner.filePaths) {
					scanner.connection.scanFile(path, scanner.fileType);
				}
			}
			// Pending state is cleared, so a later connect scans only what was queued after this
			// point.
			scanner.filePath = null;
			scanner.fileType = null;
			scanner.filePaths = null;
		}

		@Override
		public final void onScanCompleted(String path, Uri uri) {
			// Disconnects once the last queued file has completed, since queued scans need the
			// connection, then passes the path and its URI to the listener if one is set.
			if (pending.decrementAndGet() <= 0) {
				scanner.connection.disconnect();
			}
			if (scanner.listener != null) {
				scanner.listener.onScanCompleted(path, uri);
			}
		}
	}
}

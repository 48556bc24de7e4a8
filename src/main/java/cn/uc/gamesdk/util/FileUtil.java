/*
 * Stream and file helpers: write a stream to a path, extract a zip stream under a directory, read
 * text, and delete or measure a tree recursively. Every byte transfer goes through the private
 * copy loop. The methods that take a stream close it themselves, so a caller must not reuse that
 * stream afterwards.
 */
package cn.uc.gamesdk.util;

import cn.uc.gamesdk.log.UCLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	public static boolean makeDirs(String path) {
		// mkdirs returns false both when creation fails and when the directory already exists, so
		// false alone does not mean an error.
		return new File(path).mkdirs();
	}

	/**
	 * 把输入流写到文件，写完关闭输入流
	 * @param in 输入流
	 * @param path 目标文件路径，上级目录不存在时创建
	 * @param overwrite 为false且文件已存在时不写入，直接返回该文件
	 * @return 写好的文件
	 */
	public static File writeToFile(InputStream in, String path, boolean overwrite) throws IOException {
		File file = new File(path);
		try {
			// With overwrite false, an existing file is returned untouched, and the outer finally
			// still closes in on this early return.
			if (file.exists() && !overwrite) {
				return file;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// The inner finally closes the output even when copy throws; the outer one closes in
			// on every path.
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	/**
	 * 把zip流解压到目录，每解出一个文件回调一次，结束时关闭输入流
	 * @return 全部解压成功返回true；读写出错或条目路径超出目标目录返回false
	 */
	public static boolean unzip(InputStream in, String destDir, FileCallback<File> callback) {
		ZipInputStream zin = new ZipInputStream(in);
		try {
			// The trailing separator keeps a sibling such as "/data/app2" from passing the prefix
			// test for "/data/app"; without it, "/data/app2/x".startsWith("/data/app") would be
			// true.
			String base = new File(destDir).getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names are resolved against destDir, so a name such as "../x" canonicalises
				// outside base and fails the check below.
				File target = new File(destDir, entry.getName());
				// the archive comes from the server: an entry must not leave destDir
				if (!target.getCanonicalPath().startsWith(base)) {
					UCLogger.warn(TAG, "unzip", "entry outside destDir: " + entry.getName());
					// Files extracted before this entry stay on disk; the finally still closes the
					// stream.
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry may come without an earlier directory entry for its folder, so the
				// parent is created here.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					// ZipInputStream.read returns -1 at the end of the current entry, so each copy
					// call writes exactly one entry.
					copy(zin, out);
				} finally {
					out.close();
				}
				if (callback != null) {
					// The callback runs only after the output is closed, so it sees the file's
					// full content.
					callback.onResult(target);
				}
			}
			return true;
		} catch (IOException e) {
			// Any IOException, including one from getCanonicalPath, ends the whole extraction with
			// false.
			UCLogger.errorWithException(TAG, "unzip", "file operation problem", e.getMessage(), e);
			return false;
		} finally {
			try {
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取整个文件的UTF-8文本
	 */
	public static String readFile(File file) throws IOException {
		return readStream(new FileInputStream(file));
	}

	/**
	 * 读取输入流的全部UTF-8文本，读完关闭输入流
	 */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The buffer is decoded in one pass after all reads, so a multi-byte character split
			// across two reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 删除目录及其下的所有内容
	 */
	public static boolean deleteDir(String path) {
		return deleteRecursively(new File(path));
	}

	private static boolean deleteRecursively(File file) {
		// listFiles returns null for plain files and missing paths, which ends the recursion;
		// children go first because File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// A child's failure is not reported directly; it shows up only as false when the
				// parent, still not empty, cannot be deleted.
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 目录下所有文件的字节数之和（是文件时为文件大小，不存在时为0）
	 */
	public static long getDirSize(String path) {
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			// For a missing path File.length gives 0. Example: a directory with files of 100 and
			// 50 bytes and an empty subdirectory totals 150.
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/**
	 * 与 File.lastModified() 相同，不存在时为0
	 */
	public static long getLastModified(String path) {
		return new File(path).lastModified();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}

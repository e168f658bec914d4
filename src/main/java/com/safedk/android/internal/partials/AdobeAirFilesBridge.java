/*
 * Wraps java.io file operations for the "com.adobe" SDK behind
 * FilesBridge.isFilesEnabled("com.adobe"), which each method checks once before acting. When it
 * holds, the call goes unchanged to File, FileReader, FileWriter, the file streams or
 * RandomAccessFile. When it does not, nothing touches the file system and each method answers as
 * if the operation failed. Methods that already declare an I/O exception throw a new one with no
 * message, and queries return false, 0 or an empty string or array.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AdobeAirFilesBridge {

	/**
	 * Throws IOException, which File.createNewFile already declares, so a caller's existing error
	 * handling covers the disabled case.
	 */
	public static boolean fileCreateNewFile(java.io.File targetInstance)
			throws IOException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.createNewFile();
		}
		throw new IOException();
	}

	/**
	 * Disabled: no temp file is created, and IOException is thrown rather than returning null, so
	 * callers never receive a null File.
	 */
	public static File fileCreateTempFile(java.lang.String prefix,
			java.lang.String suffix, java.io.File directory) throws IOException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileCreateTempFile(Ljava/lang/String;Ljava/lang/String;Ljava/io/File;)Ljava/io/File;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return File.createTempFile(prefix, suffix, directory);
		}
		throw new IOException();
	}

	/**
	 * Returns false when disabled, the same value File.delete gives when deletion fails, so the
	 * file is left in place.
	 */
	public static boolean fileDelete(java.io.File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileDelete(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.delete();
		}
		return false;
	}

	/**
	 * Disabled: every file reads as missing, and a follow-up fileCreateNewFile through this class
	 * then throws IOException.
	 */
	public static boolean fileExists(java.io.File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileExists(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.exists();
		}
		return false;
	}

	/**
	 * Disabled: returns a new empty string, not null, so callers can use the result without a null
	 * check.
	 */
	public static java.lang.String fileGetName(java.io.File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.getName();
		}
		return new String();
	}

	public static java.lang.String fileGetPath(java.io.File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.getPath();
		}
		return new String();
	}

	/**
	 * Disabled: 0 is returned, the same value File.length gives for a missing file.
	 */
	public static long fileLength(java.io.File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileLength(Ljava/io/File;)J");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.length();
		}
		return 0;
	}

	/**
	 * Disabled: an empty array is returned, unlike File.list, which can return null, so callers
	 * see an empty directory.
	 */
	public static String[] fileList(File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileList(Ljava/io/File;)[Ljava/lang/String;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.list();
		}
		return new String[] {};
	}

	public static File[] fileListFiles(File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.listFiles();
		}
		return new File[] {};
	}

	/**
	 * Both mkdir and mkdirs return false when disabled, so no directory is created and callers see
	 * the usual failure value.
	 */
	public static boolean fileMkdir(File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileMkdir(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.mkdir();
		}
		return false;
	}

	public static boolean fileMkdirs(File targetInstance) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.mkdirs();
		}
		return false;
	}

	/**
	 * Disabled: the timestamp is not changed and false is returned, matching the failure result of
	 * File.setLastModified.
	 */
	public static boolean fileSetLastModified(File targetInstance, long time) {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileSetLastModified(Ljava/io/File;J)Z");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return targetInstance.setLastModified(time);
		}
		return false;
	}

	/**
	 * Disabled: FileNotFoundException, which the FileReader constructor declares, is thrown, so no
	 * reader is opened.
	 */
	public static FileReader fileReaderCtor(File file)
			throws FileNotFoundException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileReaderCtor(Ljava/io/File;)Ljava/io/FileReader;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return new FileReader(file);
		}
		throw new FileNotFoundException();
	}

	public static FileWriter fileWriterCtor(File file) throws IOException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileWriterCtor(Ljava/io/File;)Ljava/io/FileWriter;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return new FileWriter(file);
		}
		throw new IOException();
	}

	/**
	 * The flag is checked again for each write, not only when the writer was created, and a
	 * disabled check throws IOException without writing text.
	 */
	public static void fileWriterWrite(FileWriter targetInstance, String text)
			throws IOException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileWriterWrite(Ljava/io/FileWriter;Ljava/lang/String;)V");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			targetInstance.write(text);
			return;
		}
		throw new IOException();
	}

	/**
	 * Both stream constructors throw FileNotFoundException when disabled, so no file is opened or
	 * created.
	 */
	public static FileOutputStream fileOutputStreamCtor(File file)
			throws FileNotFoundException {

		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return new FileOutputStream(file);
		}
		throw new FileNotFoundException();

	}

	public static FileInputStream fileInputStreamCtor(File file)
			throws FileNotFoundException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return new FileInputStream(file);
		}
		throw new FileNotFoundException();
	}

	/**
	 * Disabled: mode is not examined and FileNotFoundException is thrown, so no file is opened in
	 * any mode.
	 */
	public static RandomAccessFile randomAccessFileCtor(File file, String mode)
			throws FileNotFoundException {
		Logger.d("AdobeAirFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AdobeAirFilesBridge;->randomAccessFileCtor(Ljava/io/File;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
		if (FilesBridge.isFilesEnabled("com.adobe")) {
			return new RandomAccessFile(file, mode);
		}
		throw new FileNotFoundException();
	}

}

package com.safedk.android.internal.partials;

import android.content.Context;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dorlebex file access bridge
 * Contains all patched methods from Dorlebex library code
 * Used to track and monitor Dorlebex's file access requests
 *
 */
public class DORLEBEXFilesBridge {

    /**
     * File.createNewFile method patch
     *
     * @param targetInstance invokation target instance
     * @return true if file didn't exists and was successfully created, false otherwise
     * @throws IOException thrown when access to file is denied
     */
    //Files
    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        // A blocked call throws instead of returning false, so callers cannot mistake a denial for
        // "file already exists".
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new IOException();
        }
        return targetInstance.createNewFile();
    }

    /**
     * File.delete method patch
     *
     * @param targetInstance invokation target instance
     * @return true if file existed and was successfully deleted, false otherwise
     */
    public static boolean fileDelete(File targetInstance) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // Short-circuit: when blocked, delete is never called and the result is false, the same as
        // a failed delete.
        return FilesBridge.isFilesEnabled("com.dorlebex") && targetInstance.delete();
    }

    /**
     * File.exists method patch
     *
     * @param targetInstance invokation target instance
     * @return true if file exists and false, if doesn't or access is denied
     */
    public static boolean fileExists(File targetInstance) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileExists(Ljava/io/File;)Z");
        // Blocked access reports the file as absent, even when it exists on disk.
        return FilesBridge.isFilesEnabled("com.dorlebex") && targetInstance.exists();
    }

    /**
     * File.getPath method patch
     *
     * @param targetInstance invokation target instance
     * @return path represented by invokation target instance
     */
    public static String fileGetPath(File targetInstance) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        // Returns an empty path when blocked, even though getPath itself does not touch the file
        // system.
        return FilesBridge.isFilesEnabled("com.dorlebex") ? targetInstance.getPath() : new String();
    }

    /**
     * File.length method patch
     *
     * @param targetInstance invokation target instance
     * @return length of the file represented by invokation target instance
     */
    public static long fileLength(File targetInstance) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileLength(Ljava/io/File;)J");
        // Returns 0 when blocked, the same value File.length gives for a missing file.
        return FilesBridge.isFilesEnabled("com.dorlebex") ? targetInstance.length() : 0;
    }

    /**
     * File.list method patch
     *
     * @param targetInstance invokation target instance
     * @return list of files/directories present in directory represented by invokation target instance
     */
    public static String[] fileList(File targetInstance) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileList(Ljava/io/File;)[Ljava/lang/String;");
        // Returns an empty array when blocked. File.list can return null when enabled, so only
        // blocked callers are sure to get a non-null result.
        return FilesBridge.isFilesEnabled("com.dorlebex") ? targetInstance.list() : new String[0];
    }

    /**
     * File.mkdirs method patch
     *
     * @param targetInstance invokation target instance
     * @return true if directory represented by target instance was successfully created, false otherwise
     */
    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        // Returns false when blocked, the same result as when mkdirs fails or the directory
        // already exists.
        return FilesBridge.isFilesEnabled("com.dorlebex") && targetInstance.mkdirs();
    }

    /**
     * Context.openFileInput patch method
     *
     * @param targetInstance invokation target instance
     * @param name           name of file
     * @return FileInputStream used to read file
     * @throws FileNotFoundException when access to file is denied
     */
    public static FileInputStream contextOpenFileInput(Context targetInstance, String name) throws FileNotFoundException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->contextOpenFileInput(Landroid/content/Context;Ljava/lang/String;)Ljava/io/FileInputStream;");
        // FileNotFoundException is what openFileInput already declares, so existing catch blocks
        // handle the denial.
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new FileNotFoundException();
        }

        return targetInstance.openFileInput(name);
    }

    /**
     * Context.openFileOutput patch method
     *
     * @param targetInstance invokation target instance
     * @param name           name of file
     * @param mode           access mode
     * @return FileOutputStream used to write to file
     * @throws FileNotFoundException when access to file is denied
     */
    public static FileOutputStream contextOpenFileOutput(Context targetInstance, String name, int mode) throws FileNotFoundException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");
        // The gate comes before openFileOutput, so a blocked call neither creates nor truncates
        // the file.
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new FileNotFoundException();
        }

        return targetInstance.openFileOutput(name, mode);
    }

    /**
     * Context.deleteFile patch method
     *
     * @param targetInstance invokation target instance
     * @param name           name of file to delete
     * @return true if file was successfully deleted, false otherwise
     */
    public static boolean contextDeleteFile(Context targetInstance, String name) {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->contextDeleteFile(Landroid/content/Context;Ljava/lang/String;)Z");
        // Short-circuit: deleteFile is never called while access is blocked.
        return FilesBridge.isFilesEnabled("com.dorlebex") && targetInstance.deleteFile(name);
    }

    /**
     * FileOutputStream.FileOutputStream() contructorpatch method
     *
     * @param file instance of File object instance used to constructor FileOutputStream
     * @throws FileNotFoundException when access to file is denied
     */
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // Checked before construction, because constructing a FileOutputStream creates or
        // truncates the file.
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new FileNotFoundException();
        }

        return new FileOutputStream(file);
    }

    /**
     * FileOutputStream.write(byte[] buffer, int offset, int count) method patch
     *
     * @param targetInstance invokation target instance
     * @param buffer         array of bytes
     * @param offset         start offset in buffer
     * @param count          number of bytes to write
     * @throws IOException write failed to save file
     */
    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int offset, int count) throws IOException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        // Each write is checked again. A stream opened while access was enabled stops writing once
        // access is turned off, and bytes written before that remain.
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new IOException();
        }

        targetInstance.write(buffer, offset, count);
    }

    /**
     * FileOutputStream.write(byte[] buffer) method patch
     *
     * @param targetInstance invokation target instance
     * @param buffer         array of bytes
     * @throws IOException write failed to save file
     */
    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        // Same per-write gate as the overload that takes an offset and count.
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new IOException();
        }

        targetInstance.write(buffer);
    }

    /**
     * FileInputStream.FileInputStream() patch method
     *
     * @param file instance of File used to construct FileInputStream
     * @throws FileNotFoundException thrown when access to file is denied
     */
    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("DORLEBEXFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DORLEBEXFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        // Checked before the stream is opened, as in contextOpenFileInput.
        if (!FilesBridge.isFilesEnabled("com.dorlebex")) {
            throw new FileNotFoundException();
        }

        return new FileInputStream(file);
    }
}

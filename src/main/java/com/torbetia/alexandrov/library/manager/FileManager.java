package com.torbetia.alexandrov.library.manager;

import android.os.Environment;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

/**
 * Process-wide singleton that stores files in internal or external app storage; Default follows
 * the use-external-memory setting.
 */
public class FileManager {

    /**
     * File download listener.
     */
    public static interface IFileDownloadListener {
        public boolean isFileDownloadCancelled();
    }

    /**
     * Location.
     */
    public enum Location {
        Default, // As defined in the settings.
        Internal,
        External,
    }

    /**
     * Instance.
     */
    private static FileManager m_instance = null;

    /**
     * Get singleton instance.
     * @return FileManager instance.
     */
    public static FileManager getInstance() {
        if (m_instance == null) {
            synchronized (FileManager.class) {
                // Double-checked locking without volatile; the empty constructor keeps this
                // harmless in practice.
                if (m_instance == null) m_instance = new FileManager();
            }
        }

        return m_instance;
    }

    /**
     * Constructor.
     */
    protected FileManager() {}

    /**
     * Download file from web.
     * This need request permission {@link android.Manifest.permission#INTERNET}.
     * @param fileUrl Download file url.
     * @param fileName File name to save to file system.
     * @param listener File download listener.
     * @return Error message, or null on success.
     */
    public String downloadFile(String fileUrl, String fileName, IFileDownloadListener listener) {
        return downloadFile(fileUrl, fileName, listener, Location.Default);
    }

    /**
     * Download file from web.
     * This need request permission {@link android.Manifest.permission#INTERNET}.
     * @param fileUrl Download file url.
     * @param fileName File name to save to file system.
     * @param listener File download listener.
     * @param location Location to storage.
     * @return Error message, or null on success.
     */
    public String downloadFile(String fileUrl, String fileName, IFileDownloadListener listener, Location location) {
        String result = null;

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Non-200 responses are reported and nothing is written, so no file is created.
                result = LibraryApplication.getInstance().getString(R.string.download_file_error_http_result) + connection.getResponseCode() + " " + connection.getResponseMessage();
            } else {
                // Download file.
                input = connection.getInputStream();
                // The file is opened only after a 200 response. With Default it goes where getFile
                // resolves, which may be an existing copy in the other location.
                output = openFileOutputStream(fileName, location);

                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                    if (listener != null && listener.isFileDownloadCancelled()) {
                        // A cancel stops reading and is reported as an error, so the caller
                        // removes the partial file.
                        result = LibraryApplication.getInstance().getString(R.string.download_file_cancelled);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a missing directory, is turned into a message
            // rather than thrown.
            result = e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }

        return result;
    }

    /*
        Interface files.
     */

    /**
     * Get file from one of the locations.
     * @param fileName File name.
     * @return File instance.
     */
    public File getFile(String fileName) {
        return getFile(fileName, Location.Default);
    }

    /**
     * Get file from one of the locations.
     * @param fileName File name.
     * @param location Location.
     * @return File instance.
     */
    public File getFile(String fileName, Location location) {
        File result = null;

        switch (location) {
            case External: {
                File dir = getFilesDirExternal();
                if (dir != null)
                    result = new File(dir.getPath(), fileName);
                break;
            }
            case Internal: {
                File dir = getFilesDirInternal();
                if (dir != null)
                    result = new File(dir.getPath(), fileName);
                break;
            }
            default: {
                // Find in default location.
                File dir = getFilesDir();
                if (dir != null)
                    result = new File(dir.getPath(), fileName);

                // Else find in other location
                if (result == null || !result.exists()) {
                    dir = getOtherFilesDir();
                    if (dir != null) {
                        File file = new File(dir.getPath(), fileName);
                        if (file.exists()) result = file;
                    }
                }
                break;
            }
        }

        return result;
    }

    /**
     * Get file from the shared directory.
     * @param fileName File name.
     * @return File instance.
     */
    public File getSharedFile(String fileName) {
        File dir = getSharedFilesDir();
        // This path is built even when external storage is unavailable.
        return new File(dir.getPath(), fileName);
    }

    /*
        Interface files stream.
     */

    /**
     * Open file input stream.
     * @param fileName File name.
     * @return File input stream.
     * @throws FileNotFoundException File not found exception.
     */
    public FileInputStream openFileInputStream(String fileName) throws FileNotFoundException {
        return new FileInputStream(getFile(fileName));
    }

    /**
     * Open file output stream.
     * @param fileName File name.
     * @return File output stream.
     * @throws FileNotFoundException File not found exception.
     */
    public FileOutputStream openFileOutputStream(String fileName) throws FileNotFoundException {
        return openFileOutputStream(fileName, Location.Default);
    }

    /**
     * Open file output stream.
     * @param fileName File name.
     * @param location Location to storage.
     * @return File output stream.
     * @throws FileNotFoundException File not found exception.
     */
    public FileOutputStream openFileOutputStream(String fileName, Location location) throws FileNotFoundException {
        return new FileOutputStream(getFile(fileName, location));
    }

    /*
        Interface delete file.
     */

    /**
     * Delete file.
     * @param fileName File name.
     * @return TRUE - if file successfully deleted, otherwise FALSE.
     */
    public boolean deleteFile(String fileName) {
        return deleteFile(fileName, Location.Default);
    }

    /**
     * Delete file.
     * @param fileName File name.
     * @param location Location to storage.
     * @return TRUE - if file successfully deleted, otherwise FALSE.
     */
    public boolean deleteFile(String fileName, Location location) {
        boolean result = true;

        File file = getFile(fileName, location);
        // A missing file, or a location that is unavailable, counts as deleted, so the result is
        // true.
        if (file != null && file.exists()) {
            result = file.delete();
        }

        return result;
    }

    /**
     * Delete directory.
     * @param dir Directory.
     */
    public void deleteDirectory(File dir) {
        if (dir.exists()) {
            // Delete child files.
            if (dir.isDirectory()) {
                // listFiles returns null on an I/O error, and the loop would then throw.
                File[] files = dir.listFiles();

                for(File file : files) {
                    deleteDirectory(file);
                }
            }

            // Delete node.
            dir.delete();
        }
    }

    public void cleanDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            for(File file : files) {
                deleteDirectory(file);
            }
        }
    }

    /*
        Interface move file.
     */

    /**
     * Move private file.
     * @param fileName File name.
     * @param toExternal TRUE - move to external storage, FALSE - move to internal storage.
     * @return TRUE - if file successfully moved, otherwise FALSE.
     * @throws FileNotFoundException File not found exception.
     */
    public boolean movePrivateFile(String fileName, boolean toExternal) throws FileNotFoundException {
        File fileInput = null;
        File fileOutput = null;

        // Nothing moves while external storage is unavailable.
        File dirExternal = getFilesDirExternal();
        if (dirExternal == null) {
            return false;
        }
        if (toExternal) {
            fileInput = new File(getFilesDirInternal().getPath(), fileName);
            fileOutput = new File(dirExternal.getPath(), fileName);
        } else {
            fileInput = new File(dirExternal.getPath(), fileName);
            fileOutput = new File(getFilesDirInternal().getPath(), fileName);
        }

        FileChannel inputChannel = new FileInputStream(fileInput).getChannel();
        FileChannel outputChannel = null;

        boolean result = false;

        try {
            // A target that can't be opened fails the move like a failed copy.
            outputChannel = new FileOutputStream(fileOutput).getChannel();
            // transferTo may move fewer bytes than asked, so a single call is not a guaranteed
            // complete copy.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputChannel != null) {
                try { inputChannel.close(); } catch (IOException ignored) {}
            }
            if (outputChannel != null) {
                try { outputChannel.close(); } catch (IOException ignored) {}
            }
        }

        // The source is removed only after a successful copy; on failure the partial target is
        // removed, so exactly one copy remains.
        if (result) {
            fileInput.delete();
        } else {
            fileOutput.delete();
        }

        return result;
    }

    /**
     * Copy share file.
     * @param shareDir Share directory.
     * @param fileName File name.
     * @param share TRUE - copy from internal storage to the share directory, FALSE - copy from the share directory to internal storage.
     * @return Empty string on success, otherwise the error message.
     * @throws FileNotFoundException File not found exception.
     */
    public String copyShareFile(File shareDir, String fileName, boolean share) throws FileNotFoundException {
        String result = "";

        File fileInput = null;
        File fileOutput = null;

        if (share) {
            fileInput = new File(getFilesDirInternal().getPath(), fileName);
            fileOutput = new File(shareDir.getPath(), fileName);
        } else {
            fileInput = new File(shareDir.getPath(), fileName);
            fileOutput = new File(getFilesDirInternal().getPath(), fileName);
        }

        // A missing input throws before any channel is opened; an output that can't be created is
        // reported as the error message, and it is created even when the copy later fails.
        FileChannel inputChannel = new FileInputStream(fileInput).getChannel();
        FileChannel outputChannel = null;

        try {
            outputChannel = new FileOutputStream(fileOutput).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
        } finally {
            if (inputChannel != null) {
                try { inputChannel.close(); } catch (IOException ignored) {}
            }
            if (outputChannel != null) {
                try { outputChannel.close(); } catch (IOException ignored) {}
            }
        }

        return result;
    }

    /**
     * Get the share files directory.
     * @return Share files directory.
     */
    private File getSharedFilesDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Получить директорию приложения для хранения файлов по умолчанию.
     * @return {@link File}
     */
    private File getFilesDir() {
        File result;

        // The setting is read on every call, so changing it redirects later lookups at once.
        if ((boolean)LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_USE_EXTERNAL_MEMORY)) {
            result = getFilesDirExternal();
        } else {
            result = getFilesDirInternal();
        }

        return result;
    }

    /**
     * Получить другую директорию приложения для хранения файлов.
     * @return {@link File}
     */
    private File getOtherFilesDir() {
        File result;

        if ((boolean)LibraryApplication.getInstance().getSettingsManager().get(LibrarySettingsManager.SETTINGS_NAME_USE_EXTERNAL_MEMORY)) {
            result = getFilesDirInternal();
        } else {
            result = getFilesDirExternal();
        }

        return result;
    }

    /**
     * Get the internal files directory.
     * @return Files directory.
     */
    private File getFilesDirInternal() {
        return LibraryApplication.getInstance().getFilesDir();
    }

    /**
     * Get the external files directory.
     * @return Files directory.
     */
    private File getFilesDirExternal() {
        // Returns null when external storage is unavailable; getFile and movePrivateFile handle
        // that case.
        return LibraryApplication.getInstance().getExternalFilesDir(null);
    }
}

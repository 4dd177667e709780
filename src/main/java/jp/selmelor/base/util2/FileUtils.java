package jp.selmelor.base.util2;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public final class FileUtils {

    /**
     * Copies file from the specified URI to absolute path
     * @param context Context for getting ContentResolver
     * @param uri The URI to source file
     * @param destPath The absolute path to output file
     * @return true if successful, false otherwise
     */
    public static boolean copyUriToFile(Context context, Uri uri, String destPath) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            File dest = new File(destPath);
            try {
                copyStream(in, dest);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copyStream(InputStream in, File dest) throws IOException {
        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            for(;;) {
                int readLength = in.read(buf);
                if(readLength >= 0) {
                    out.write(buf, 0, readLength);
                } else {
                    break;
                }
            }
            out.close();
        } catch (Throwable e) {
            // Close quietly on failure and rethrow the original error
            if(out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {}
            }
            throw e;
        }
    }

    /**
     * Recursive flavor of File.delete()
     * @param file File to be deleted
     * @return true if successful, false otherwise
     */
    public static boolean deleteRecursive(File file){
        if (file.isDirectory())
            for (String child : file.list())
                if (!deleteRecursive(new File(file, child)))
                    return false;

        return file.delete();
    }

    /**
     * Copies File using FileChannel
     * @param sourceFile Source File
     * @param destFile Destination File
     * @return true if successful, false otherwise
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } catch (IOException e) {
            e.toString();
            return false;
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }

        return true;
    }

    /**
     * Closes the stream if there is one, ignoring a failure to close
     */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.toString();
            }
        }
    }

}

/*
 * Builds and reads ZIP archives with java.util.zip. zipFiles packs files flat under their bare
 * names with an archive comment. unzipFiles writes entries matched by bare name to given paths.
 * readZipComment recovers the comment by scanning the file's tail for the end-of-central-directory
 * record. I/O failures are caught and reported as false or null rather than thrown.
 */
package jp.selmelor.base.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jp.selmelor.base.util2.FileUtils;

/**
 * ZIP関連のユーティリティ実装。
 */
public final class ZipUtils {

    /**
     * ファイルをZIPファイルに変換します。
     *
     * @param zipfiles ZIPファイルへ含むファイル一覧
     * @param target 変換先となるZIPファイル
     * @param comment ZIPファイルへ設定するコメント
     * @return 変換に成功したかどうか
     */
    public static boolean zipFiles(List<File> zipfiles,
            File target, String comment) {
        byte[] buf = new byte[1024];
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(
                    new FileOutputStream(target));
            out.setComment(comment);
            // Missing files are skipped without notice. Each entry is named by the file's last
            // path segment, so two files with the same name in different folders make putNextEntry
            // throw ZipException, an IOException, and the result is false.
            for (File file : zipfiles) {
                if (file.exists()) {
                    in = new FileInputStream(file);
                    out.putNextEntry(new ZipEntry(file.getName()));
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }

                    in.close();
                    out.closeEntry();
                }
            }
            out.close();
            // Success means the stream closed without error and the target file exists.
            return target.exists();
        } catch (FileNotFoundException e) {
            e.toString();
        } catch (IOException e) {
            e.toString();
        } finally {
            // Both streams go to FileUtils.close in finally, so they are also released when an
            // exception breaks off the loop.
            FileUtils.close(in);
            FileUtils.close(out);
        }
        return false;
    }

    /**
     * ZIPファイルからファイルを取り出します。
     *
     * @param zipfile 変換元となるZIPファイル
     * @param targets 取り出すファイルのパス指定
     * @return 取り出しに成功したかどうか
     */
    public static boolean unzipFiles(File zipfile,
            Map<String, String> targets) {
        boolean success = false;
        ZipInputStream zipIn = null;
        BufferedOutputStream out = null;
        try {
            zipIn = new ZipInputStream(
                    new FileInputStream(zipfile));
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                // Only the last segment of the entry path is matched, so an entry dir/a.db matches
                // the key a.db; targets maps that bare name to the output path.
                File entryFile = new File(entry.getName());
                String name = entryFile.getName();
                if (targets.containsKey(name)) {
                    out = new BufferedOutputStream(
                            new FileOutputStream(targets.get(name)));
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // zipIn.read returns -1 at the end of the current entry, not of the archive,
                    // so each loop copies exactly one entry.
                    while ((len = zipIn.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    zipIn.closeEntry();
                    out.close();
                    // success turns true once any matching entry is written and is not reset by a
                    // later failure. An empty map, or no matching entry, gives false. Matching
                    // names that repeat overwrite the same output path.
                    success = true;
                }
            }
            zipIn.close();
        } catch (FileNotFoundException e) {
            e.toString();
        } catch (IOException e) {
            e.toString();
        } finally {
            FileUtils.close(out);
            FileUtils.close(zipIn);
        }
        return success;
    }

    /**
     * ZIPファイルからコメントを取得します。
     *
     * @param zipFile コメントを取得するZIPファイル
     * @return コメント
     */
    public static String readZipComment(File zipFile) {
        String comment = null;
        FileInputStream in = null;
        try {
            // Only the last min(size, 8192) bytes are read, because the comment sits at the end of
            // the archive; for a 10000-byte file, 1808 bytes are skipped. If the record falls
            // outside this window, null results.
            int fileSize = (int) zipFile.length();
            in = new FileInputStream(zipFile);
            byte buffer[] = new byte[Math.min(fileSize, 8192)];
            in.skip(fileSize - buffer.length);
            int bytes = in.read(buffer);
            if (bytes > 0) {
                comment = findZipComment(buffer, bytes);
            }
            in.close();
        } catch (Exception e) {
            e.toString();
        } finally {
            FileUtils.close(in);
        }
        return comment;
    }

    /**
     * ZIPファイル末尾のバイト配列からコメントを取得します。
     *
     * @param buffer ZIPファイル末尾のデータ
     * @param length 読み込んだデータの長さ
     * @return コメント
     */
    private static String findZipComment(byte buffer[], int length) {
        byte magicDirEnd[] = {
            0x50, 0x4b, 0x05, 0x06
        };
        final int ENDHDR = 22;
        int buffLen = Math.min(buffer.length, length);
        int N = buffLen - magicDirEnd.length - ENDHDR;
        // Scans backwards from 26 bytes before the end for the four bytes in magicDirEnd, so the
        // match nearest the end wins. The record's fixed part is 22 bytes, and its last two bytes
        // hold the comment length.
        for (int start = N; start >= 0; start--) {
            boolean sigMatch = true;
            for (int i = 0; i < magicDirEnd.length; i++) {
                if (buffer[start + i] != magicDirEnd[i]) {
                    sigMatch = false;
                    break;
                }
            }
            if (!sigMatch) {
                continue;
            }
            // コメント長はリトルエンディアンの符号なし16ビット値
            int commentLen = (buffer[start + ENDHDR - 2] & 0xff)
                    + ((buffer[start + ENDHDR - 1] & 0xff) << 8);
            // realLen counts the bytes that actually follow the record, so a larger length field
            // is cut down; a record at 50 in 100 bytes gives realLen 28. The text is decoded with
            // the platform default charset.
            int realLen = buffLen - (start + ENDHDR);
            return new String(buffer, start + ENDHDR,
                    Math.min(commentLen, realLen));
        }
        return null;
    }

}

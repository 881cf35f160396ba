/*
 * Recursive file helpers. deleteFile removes a tree depth first, and deleteFolder empties a
 * directory through it. copyFolder walks a tree with copy, streaming each file through copyStream,
 * which UpdataHelp also uses for zip entries. Any IOException ends in a single onCopyFail call.
 */
package vue.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：删除、清空文件夹、复制文件夹（H5 资源包更新和清理缓存用）。
 */
public class FileUtils {

    /**
     * 复制结果回调，在调用 copyFolder 的线程上调用
     */
    public interface FileCopyCallBack {
        void onCopyComplete();

        void onCopyFail();
    }

    /**
     * 删除文件；是文件夹时连同里面的一切一起删除。不存在时什么也不做。
     */
    public static void deleteFile(File file) {
        // listFiles returns null for plain files and missing paths, which ends the recursion.
        // Children are deleted first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 清空文件夹：删除里面的一切，文件夹本身保留。
     */
    public static void deleteFolder(String path) {
        // A missing path or a plain file gives null, and nothing happens.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /**
     * 把 from 文件夹里的一切（含子文件夹）复制进 to 文件夹：to 不存在就建，同名文件被覆盖，其余原有文件保留。
     * 完成回调 onCopyComplete；from 不是文件夹或读写出错回调 onCopyFail。
     */
    public static void copyFolder(String from, String to, FileCopyCallBack callBack) {
        boolean copied;
        try {
            copy(new File(from), new File(to));
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
            copied = false;
        }
        // The callbacks run outside the try, so an exception thrown inside onCopyComplete is never
        // turned into onCopyFail.
        if (copied) {
            callBack.onCopyComplete();
        } else {
            callBack.onCopyFail();
        }
    }

    private static void copy(File from, File to) throws IOException {
        // The source is checked before the target is created, so a missing source leaves no empty
        // target folder behind.
        File[] children = from.listFiles();
        if (children == null) {
            throw new FileNotFoundException(from.getPath());
        }
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("cannot create " + to.getPath());
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copy(child, target);
            } else {
                // Both streams close even when a write fails. FileOutputStream truncates an
                // existing target, which is how a file with the same name gets overwritten.
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    copyStream(in, out);
                }
            }
        }
    }

    /** 把 in 里的一切写进 out */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        // read returns -1 only at the end of the stream, and only the n bytes actually read are
        // written.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}

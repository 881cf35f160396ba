/*
 * Downloads the zip, then on a new thread unpacks it into a scratch folder and renames that folder
 * to the version name, so a half-unpacked version never appears under that name. The zip is
 * deleted in every case. With a callback, copyFolder then copies the version into the in-use
 * folder and reports the outcome.
 */
package vue.tools;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import vue.application.Contants;
import vue.mouble.BridgeBean;

/**
 * H5 资源包更新：下载页面给的 zip（bridgeBean.getUrl()），解压成 SD_DOWNLOAD_PATH + 版本号 文件夹；
 * 给了回调就再复制进 SD_USING_PATH 投入使用，没给只下载，留到下次。
 */
public class UpdataHelp {

    /**
     * 下载失败或 zip 损坏时，在用的资源包不动，也不留下半解压的版本文件夹；有回调时回调 onCopyFail。
     * 解压和复制在后台线程进行，回调也在后台线程。
     */
    public static void updata(Context context, BridgeBean bridgeBean, final FileUtils.FileCopyCallBack callBack) {
        // The version is appended as text, so SD_DOWNLOAD_PATH must end with a separator for the
        // folder to sit inside it.
        final File versionDir = new File(Contants.SD_DOWNLOAD_PATH + bridgeBean.getVersion());
        // zip 和解压中的文件夹名都不等于版本号，不会被当成已下载好的版本
        final File zipFile = new File(versionDir.getPath() + ".zip");
        final File tempDir = new File(versionDir.getPath() + ".unzip");
        final String usingPath = Contants.SD_USING_PATH;
        // The two false flags turn off resuming and automatic renaming, so the download always
        // lands at zipFile.
        new HttpUtils(30000).download(bridgeBean.getUrl(), zipFile.getPath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Unpacking and copying run on a new thread so the download callback's thread is
                // not held up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean unzipped;
                        try {
                            // A scratch folder left by an earlier failed run is cleared first, so
                            // stale files cannot mix in.
                            FileUtils.deleteFile(tempDir);
                            unzip(zipFile, tempDir);
                            // The old version folder is removed first because renameTo does not
                            // replace a non-empty directory; a false result counts as failure.
                            FileUtils.deleteFile(versionDir);
                            unzipped = tempDir.renameTo(versionDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                            unzipped = false;
                        }
                        // Runs after success and failure alike, so the zip never outlives this
                        // thread.
                        zipFile.delete();
                        if (!unzipped) {
                            FileUtils.deleteFile(tempDir);
                            if (callBack != null) {
                                callBack.onCopyFail();
                            }
                        } else if (callBack != null) {
                            FileUtils.copyFolder(versionDir.getPath(), usingPath, callBack);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The partial zip is removed, and the in-use files are left as they are.
                zipFile.delete();
                if (callBack != null) {
                    callBack.onCopyFail();
                }
            }
        });
    }

    /** 把 zip 里的一切解压进 dir；不是 zip、读写出错都抛 IOException */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved under dir, which keeps the zip's folder layout.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip can list files without their directory entries, so the parents are created
                // here.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    FileUtils.copyStream(in, out);
                }
            }
        }
    }
}

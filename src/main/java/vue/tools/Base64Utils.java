/*
 * Encodes a bitmap as JPEG at quality 100 and returns the bytes as Base64 text with the platform's
 * DEFAULT flags, which break the output into lines.
 */
package vue.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 编码
 */
public class Base64Utils {

    /**
     * 图片转成 JPEG 的 Base64 字符串 (质量 100, 大小由 PhotoHelp.compressImage 控制)
     */
    public static String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }
}

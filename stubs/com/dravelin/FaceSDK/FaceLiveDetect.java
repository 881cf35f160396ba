// Stand-in for the vendor's native liveness engine (com.dravelin.FaceSDK.FaceLiveDetect, a JNI library).
// Plain Java that reads the Y plane of the NV21 frame it is given: the face is the box around the bright
// pixels (Y >= 128), and it has eyes where dark pixels (Y < 64) lie between bright ones on a row.
// Answers, whatever the action: no bright pixel 5 (无人脸), a box smaller than the minimum face 0 (请靠近),
// no eyes 6 (无眼睛), else 2 (检测通过). The 3D check (step 6) answers IsLive for a shaded face (brightness
// spanning at least 32 levels) and Bad3DStructure for a flat one.
package com.dravelin.FaceSDK;

import com.dravelin.facedetectv1small.LiveDetect;

public class FaceLiveDetect {

    private static int width, height, minFace;

    /** 版本号 */
    public static int a() {
        return 100;
    }

    /** 初始化引擎: params = {宽, 高, 最小人脸, 最大人脸}; the two leading options are not read here. */
    public static int a(int option, int quality, int[] params) {
        if (params == null || params.length < 4 || params[2] <= 0) {
            return -1;
        }
        minFace = params[2];
        return 0;
    }

    /** 配置通道的帧大小 */
    public static int THIDInitLiveDetectChannel(int channel, int[] params) {
        if (params[0] <= 0 || params[1] <= 0) {
            return -1;
        }
        width = params[0];
        height = params[1];
        return 0;
    }

    /** 设置检测动作: each method must be a LiveDetect.d ordinal */
    public static int THIDSetMethod(int channel, int[] methods, int count) {
        if (count <= 0) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            if (methods[i] < 0 || methods[i] >= LiveDetect.d.values().length) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 检测一帧. In: out[0] check type (1 face boxes, 2 liveness), out[1] step (6 = the 3D check), out[2] mode.
     * Out, type 1: out[2] face count, the box at out[3..6] (left, top, right, bottom).
     * Type 2: out[0] frame status, out[1] error code, out[2] live type; step 6: out[3] the 3D result.
     */
    public static int a(byte[] frame, int[] out) {
        if (width == 0 || frame == null || frame.length < width * height) {
            return -1;
        }
        int left = width, top = -1, right = -1, bottom = -1, min = 255, max = 0, eyes = 0;
        for (int y = 0; y < height; y++) {
            int first = -1, last = -1;
            for (int x = 0; x < width; x++) {
                int v = frame[y * width + x] & 0xff;
                if (v >= 128) {
                    if (first < 0) first = x;
                    last = x;
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            if (first < 0) continue;
            if (top < 0) top = y;
            bottom = y;
            left = Math.min(left, first);
            right = Math.max(right, last);
            for (int x = first + 1; x < last; x++) {
                if ((frame[y * width + x] & 0xff) < 64) eyes++;
            }
        }
        boolean face = right >= 0;
        if (out[1] == 6) {
            out[3] = (face && max - min >= 32 ? LiveDetect.c.IsLive : LiveDetect.c.Bad3DStructure).ordinal();
            return 0;
        }
        if (out[0] == 1) {
            out[2] = face ? 1 : 0;
            if (face) {
                out[3] = left;
                out[4] = top;
                out[5] = right;
                out[6] = bottom;
            }
            return 0;
        }
        int status;
        if (!face) {
            status = 5;
        } else if (Math.min(right - left, bottom - top) + 1 < minFace) {
            status = 0;
        } else if (eyes == 0) {
            status = 6;
        } else {
            status = 2;
        }
        out[0] = status;
        out[1] = LiveDetect.c.NoError.ordinal();
        out[2] = (status == 2 ? LiveDetect.c.IsLive : LiveDetect.c.NotLive).ordinal();
        return 0;
    }
}

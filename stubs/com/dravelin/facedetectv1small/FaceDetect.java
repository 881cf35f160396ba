// Stand-in for the vendor's native face detector (com.dravelin.facedetectv1small.FaceDetect):
// only the face box type that FaceLiveDetector fills. The detection itself is in FaceLiveDetect.
package com.dravelin.facedetectv1small;

public class FaceDetect {

    /** 人脸框: a 左, b 上, c 右, d 下 (像素) */
    public static class b {
        public int a;
        public int b;
        public int c;
        public int d;
    }
}

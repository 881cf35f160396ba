// Stand-in for the vendor's native liveness engine types (com.dravelin.facedetectv1small.LiveDetect):
// the result codes (c), the detection modes (d, one for each action code "01279" read as an ordinal)
// and the per-frame result holder (b) that FaceLiveDetector names.
package com.dravelin.facedetectv1small;

public class LiveDetect {

    /** 单帧结果 */
    public static class b {
    }

    /** 活体结果码; NoError must stay first (error code 0). */
    public enum c {
        NoError, NotLive, BadColor, Bad3DStructure, IsLive
    }

    /**
     * 检测动作; the ordinal is the action code ("01279"). Action7 and Action9 are the page's two further
     * actions; codes nobody passes are held as unused slots. The stand-in engine checks every action alike.
     */
    public enum d {
        KeepStill, ShakeHead, NodHead, Unused3, Unused4, Unused5, Unused6, Action7, Unused8, Action9
    }
}

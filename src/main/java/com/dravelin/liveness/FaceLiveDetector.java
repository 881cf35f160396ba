/*
 * Runs face detection and liveness checks on camera frames through native FaceLiveDetect calls.
 * init sizes two frame buffers and sets up the native side. Each detect call then copies the frame
 * into one buffer and starts workers: a face worker on the new frame and a liveness worker on the
 * buffer from the previous call. The workers write shared fields (frameStatus, errorCode,
 * liveType, liveResult, passed, outBuffer), which the next detect reads after joining them, so the
 * results it reports lag one call behind. init must run before detect, and resetWithMode starts a
 * new check.
 */
package com.dravelin.liveness;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;

import com.dravelin.FaceSDK.FaceLiveDetect;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.LiveDetect;

import java.nio.ByteBuffer;

public class FaceLiveDetector
{

   public static final String[] prompts = {
      "请靠近", "请远离", "检测通过", "检测未通过", "检测异常", "无人脸", "无眼睛", "请点头", "多人脸", "请摇头", "请凝视屏幕", "3D检测通过", "3D检测异常"
   };

   public static class LiveResult { // 活体检测结果相关
      public boolean passed;
      public int frameStatus; //活体检测状态码
      public LiveDetect.c liveType; //活体检测类型码
      public int faceCount; //人脸数量
      public int resultCode; // 算法返回码
      public int errorCode; //算法错误码
   }

   /**
    * The defaults give 640x480 frames; init copies all four values into the native setup.
    */
   public static class CameraConfig {
      public int width = 640;
      public int height = 480;
      public int minFace = 80; // 相机的分辨率和最小人脸像素设置
      public int maxFace = 100;
   }

   private final String tag = "FaceLiveDetectSDK";

   private int frameWidth = 0;
   private int frameHeight = 0;
   /**
    * The two buffers alternate by frameIndex parity: a new frame goes into one while the other
    * still holds the previous frame for the liveness worker.
    */
   private byte[] frameBufferA = null;
   private byte[] frameBufferB = null;

   private int frameSize = 0;
   /**
    * Set by detect and cleared at the end of each worker's run; while it is set, detect drops the
    * frame and leaves its result untouched.
    */
   boolean busy = false;
   private DetectThread[] threads = new DetectThread[2];
   private int frameIndex = 0;

   int threadCount = 0;

   LiveDetect liveDetect = new LiveDetect();

   int checkCount = 0;

   LiveDetect.b[] frameResults = new LiveDetect.b[20];
   float[] scores = new float[2];
   LiveDetect.d detectMode = LiveDetect.d.KeepStill;
   LiveDetect.c[] liveStates = new LiveDetect.c[2];
   private int[] outBuffer = new int[1];

   float score = -1.f;
   int lastScore = 0;
   int frameTimeout = 0;
   int errorCode = 0;
   int liveType = 0;
   int frameStatus = 0;
   private LiveDetect.c liveResult = LiveDetect.c.NoError;

   private int maxFaces = 10;
   private PointF[] facePoints = new PointF[maxFaces];
   private FaceDetect.b[] faceRects = new FaceDetect.b[maxFaces];
   private boolean passed = false;
   private int delay = 0;
   private int shakeCount = 0;
   Context context;

   public FaceLiveDetector() {
   }

   /**
    * Waits for each live worker. A null or finished slot is skipped, and a slot whose join is
    * interrupted stays set.
    */
   private void joinThreads()
   {
      for (int i = 0; i < threadCount; ++i)
      {
         if (threads[i] == null || !threads[i].isAlive()) continue;

         try
         {
            threads[i].join();
            threads[i] = null;
         }
         catch (InterruptedException e)
         {
            e.printStackTrace();
         }
      }
   }

   public int getVersion() {
      return FaceLiveDetect.a();
   }

   /**
    * Returns the first nonzero code from the native setup calls, or else the result of
    * THIDSetMethod. methods must be non-empty and methods[0] must be a valid LiveDetect.d ordinal,
    * or values()[methods[0]] throws.
    */
   public int init(Context context, CameraConfig cameraConfig, int[] methods) {
      this.context = context;
      frameWidth = cameraConfig.width;
      frameHeight = cameraConfig.height;
      // Example: 640*480*3/2 = 460800 bytes. Each buffer gets 4 extra bytes, and the first of
      // these holds a frame tag.
      frameSize = frameWidth * frameHeight * 3 / 2;
      frameBufferA = new byte[frameSize + 4];
      frameBufferB = new byte[frameSize + 4];

      int initParams[] = new int[4];
      initParams[0] = 640;
      initParams[1] = 480;
      initParams[2] = 80; //最小人脸
      initParams[3] = 100;  //最大人脸
      initParams[0] = cameraConfig.width;
      initParams[1] = cameraConfig.height;
      initParams[2] = cameraConfig.minFace; //最小人脸
      initParams[3] = cameraConfig.maxFace;  //最大人脸

      for (int i = 0; i < frameResults.length; ++i) frameResults[i] = new LiveDetect.b();

      int result = FaceLiveDetect.a(1, 80, initParams);
      if (0 != result) {
         return result;
      } else {
         result = FaceLiveDetect.THIDInitLiveDetectChannel(0, initParams); //配置相机
         if (0 != result) {
            return result;
         }
         detectMode = LiveDetect.d.values()[methods[0]];
         result = FaceLiveDetect.THIDSetMethod(0, methods, methods.length);//设置活体检测方式
      }

      return result;
   }

   public int setDetectMode(int[] methods) {
      detectMode = LiveDetect.d.values()[methods[0]];

      return 0;
   }

   /**
    * frame must hold at least frameSize bytes, or ByteBuffer.get throws BufferUnderflowException;
    * marks needs an entry for each reported face.
    */
   public void detect(byte[] frame, LiveResult liveResult, FaceDetect.b[] marks, PointF[] facePoints) {
      faceRects = marks;
      this.facePoints = facePoints;
      if (!busy) {
         byte[][] frames = new byte[2][];
         frames[0] = frameBufferA;
         frames[1] = frameBufferB;

         busy = true;
         ByteBuffer data = ByteBuffer.wrap(frame);
         // The previous workers finish before their outputs are read and before a buffer they use
         // is overwritten.
         joinThreads();
         // On the first call after init or resetWithMode no worker has run yet, so liveResult is
         // left as it was.
         if (frameIndex > 0) {
            liveResult.passed = passed;
            liveResult.frameStatus = frameStatus;
            liveResult.liveType = LiveDetect.c.values()[liveType];
            liveResult.faceCount = (outBuffer[0]);
            liveResult.resultCode = this.liveResult.ordinal();
            liveResult.errorCode = errorCode;
         }
         data.get(frames[frameIndex % 2], 0, frameSize);
         // Tags the frame with frameIndex mod 100; for example, index 137 stores 37.
         frames[frameIndex % 2][frameSize] = (byte) (frameIndex % 100);

         threadCount = 2;

         for (int i = 0; i < threadCount; ++i) {
            threads[i] = new DetectThread();
            // type = threadCount + i - 1 gives worker 0 type 1 on the buffer just filled, and
            // worker 1 type 2 on the other buffer, which holds the previous call's frame.
            threads[i].setFrame(frames[(frameIndex + i) % 2], (threadCount + i - 1));
            threads[i].start();
            // At frameIndex 0 the other buffer holds no frame yet, so only the face worker starts.
            if (frameIndex == 0) break;
         }
         frameIndex++;
      }
   }

   /**
    * Sets the native method list first, then the mode. Setting frameIndex to 0 makes the next
    * detect report nothing and start only the face worker.
    */
   public int resetWithMode(int[] methods) {
      int result = FaceLiveDetect.THIDSetMethod(0, methods, methods.length);
      detectMode = LiveDetect.d.values()[methods[0]];
      frameIndex = 0;
      // The last check's workers finish first; then its status and pass are cleared, so a worker
      // of the new check does not read them as its own.
      joinThreads();
      passed = false;
      frameStatus = 0;

      return result;
   }

   class DetectThread extends Thread {
      private int checkType = 0;
      private byte[] frameData = null;
      int[] outValues = new int[34];

      int detectFrame(byte[] frame, int frameWidth, int frameHeight, int maxFace, int[] counts, FaceDetect.b[] marks, PointF[] facePoints) {
         int nReturnVal = 0;

         // outValues is both input and output: slots 0 to 2 carry checkType, 3 and the mode into
         // the call, and the call overwrites them with results.
         outValues[0] = checkType;
         outValues[1] = 3;
         outValues[2] = detectMode.ordinal();
         nReturnVal = FaceLiveDetect.a(frame, outValues);
         if (0 == nReturnVal) {
            if (0 == checkType || 1 == checkType) {
               counts[0] = outValues[2];
               // Faces are read in strides of six starting at slot 3, and a and c are mirrored
               // against frameWidth. With a width of 640, a value of 400 in slot 5 gives a = 240.
               for (int i = 0; i < counts[0]; i++) {
                  if (null != marks) {
                     marks[i].a = frameWidth - outValues[(i * 6) + 5];
                     marks[i].b = outValues[(i * 6) + 4];
                     marks[i].c = frameWidth - outValues[(i * 6) + 3];
                     marks[i].d = outValues[(i * 6) + 6];
                  }
               }
            }

            if (0 == checkType || 2 == checkType) {
               frameStatus = outValues[0];
               errorCode = outValues[1];
               liveType = outValues[2];

               liveResult = LiveDetect.c.NotLive;
               // The model match ignores spaces and case, so "Nexus 5" counts as Nexus5 and keeps
               // its status.
               if (LiveDetect.c.BadColor.ordinal() == errorCode && !Build.MODEL.replaceAll(" ", "").equalsIgnoreCase("Nexus5")) {
                  frameStatus = 4;
                  liveType = errorCode;
               }

               // In ShakeHead or NodHead mode, every second run with status 2 triggers a follow-up
               // call with value 6, whose slot 3 is read as a LiveDetect.c.
               if (2 == frameStatus && (detectMode == LiveDetect.d.ShakeHead || detectMode == LiveDetect.d.NodHead)) ++shakeCount;
               if (2 == frameStatus && (detectMode == LiveDetect.d.ShakeHead || detectMode == LiveDetect.d.NodHead)) {
                  if ((shakeCount >= 2)) {
                     shakeCount = 0;
                     for (int i = 0; i < 1; i++)
                     {
                        outValues[0] = checkType;outValues[1] = 6;outValues[2] = detectMode.ordinal();
                        nReturnVal = FaceLiveDetect.a(frame, outValues);
                        liveResult = LiveDetect.c.values()[outValues[3]];
                        if (liveResult == LiveDetect.c.Bad3DStructure ) //3D 检测未通过
                        {
                           frameStatus = 4;
                           liveType = LiveDetect.c.Bad3DStructure.ordinal();
                           break;
                        }
                        if (liveResult == LiveDetect.c.IsLive ) //3D 检测通过
                        {
                           break;
                        }
                        liveResult = LiveDetect.c.NoError;
                        try
                        {
                           Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                           e.printStackTrace();
                        }
                     }
                     // Any outcome other than IsLive or Bad3DStructure ends, after a 500 ms pause,
                     // as status 4 with Bad3DStructure.
                     if (LiveDetect.c.NoError == liveResult)
                     { //3D 检测未通过
                        frameStatus = 4;
                        liveType = LiveDetect.c.Bad3DStructure.ordinal();
                     }
                  }
               }
            }
         }

         return nReturnVal;
      }

      public void setFrame(byte[] frame, int type) {
         frameData = frame;
         checkType = type;
      }

       @Override
       public void run() {
           int width = frameWidth;
           int height = frameHeight;

           if (null != frameData) {
               detectFrame(frameData, width, height, maxFaces, outBuffer, faceRects, facePoints);
               delay = errorCode * 1000;
               // passed stays set until resetWithMode starts a new check.
               if (2 == frameStatus || 11 == frameStatus) {
                   // Reached only for status 2 or 11. A status 4, for instance one forced by bad
                   // color or a failed 3D check, leaves passed as it was.
                   passed = true;
               }
           }
           busy = false;
       }
   }
}

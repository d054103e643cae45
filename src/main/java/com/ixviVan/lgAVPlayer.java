/*
 * Wraps a native media player that is loaded from two shared libraries. The constructor gets a
 * native handle, each public control method passes that handle to the matching native call, and
 * lgAvRelease frees the handle and zeroes it. The native layer calls back into
 * lgCallbacAVPlayerStream and lgCallbacAVPlayerSate. Those methods number each frame and post
 * Messages to MyHandler, which calls the AVPlayerInterface held in Interface on the handler's
 * looper thread. CreateThumBitmap turns a YUV420 frame into ARGB through native code, scales it
 * and saves it as a file.
 */
package com.ixviVan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lgUtil.lgUtil;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

public class lgAVPlayer {
    static {
        // The UnsatisfiedLinkError is swallowed, so the class still loads when a library is
        // missing, and the failure shows up only at the first native call.
        try {
            System.loadLibrary("lgffmpeg");
            System.loadLibrary("lgAVPlayer");
        } catch (UnsatisfiedLinkError error) {
            // Do nothing
        }
    }

    //播放器句柄
    private long mlgpl = 0;

    /**
     * Declaration order matters, because getSte maps the native integer state 0..5 onto these
     * constants by position.
     */
    public enum Ste {
        Nil,	// 0 
        Error,	// 1 
        Open,	// 2
        Start,	// 3
        Pause,	// 4
        Stop	// 5
    }

    private static final String TAG = "lgAVPlayer";
    /**
     * In the stream callback, type is 0 for JPEG frames and 1 for YUV frames, and width and height
     * come from the message's arg1 and arg2.
     */
    public interface AVPlayerInterface {
        void lgAVPlayerStreamCallback(lgAVPlayer player, long plhandle, byte[] jpeg, int type, int width, int height);

        void lgAVPlayerSateCallback(lgAVPlayer player, lgAVPlayer.Ste ste);
    }

    /**
     * When this is null, frames and state changes are dropped, because the handler checks it for
     * every message.
     */
    public AVPlayerInterface Interface = null;

    // 播放器初始化
    private native long ntvPlayInit(); 
    // 播放器销毁
    private native void ntvPlayRelease(long plhandle); 

    /**
     * 播放器开始播放
     * @param plhandle	句柄
     * @param type		视频查看类型
     * @param url 		播放视频的url
     */
    private native int ntvStartPlay(long plhandle ,int type, String url); //播放

    /* 
     * 播放器停止播放
     * @param plhandle	// 句柄
     */
    private native void ntvStopPlay(long plhandle); // 播放停止

    // 播放器继续播放
    private native void ntvContinuePlay(long plhandle); 

    // 播放器暂停播放
    private native void ntvPausePlay(long plhandle); 

    // 播放器状态
    private native int ntvPlayState(long plhandle); 

    // 设置播放位置(毫秒)
    private native void ntvSeekTimeMs(long plhandle, double timeMs); 

    // 获取播放视频宽度
    private native int ntvGetWidth(long plhandle); 

    // 获取播放视频的高度
    private native int ntvGetHeight(long plhandle); 

    // 获取播放当前的时间
    private native long ntvGetCurTimeMs(long plhandle); 

    // 获取播放视频总时长
    private native long ntvGetDurTimeMs(long plhandle); 

    // YUV420 转 ARGB32
    public native int[] ntvYuv420ToArbg32(byte[] yuv, int w, int h);

    /*
     * 构造函数
     */
    public lgAVPlayer() {
        // 初始化
        mlgpl = ntvPlayInit();
    }
    /**
     * Interface is cleared first, so messages still queued after release reach the handler's null
     * check and are ignored.
     */
    public void lgAvRelease() {
        Interface = null;
        ntvPlayRelease(mlgpl);
        mlgpl = 0;
    }

    /**
     *  播放器开始播放
     * @param type 		视频查看类型
     * @param url 		播放视频的url
     */
    public int StartPlay(int type, String url) {
        return ntvStartPlay(mlgpl, type, url);
    }

    /**
     * 播放器停止播放
     */
    public void StopPlay() {
        ntvStopPlay(mlgpl);
    }

    // 继续播放
    public void ContinuePlay() {
        ntvContinuePlay(mlgpl); 
    }

    // 暂停播放
    public void PausePlay() {
        ntvPausePlay(mlgpl);
    }

    // 播放状态
    public lgAVPlayer.Ste PlayState() {
        // The raw native code is clamped by getSte, so an out-of-range value never indexes past
        // the enum.
        return getSte(ntvPlayState(mlgpl));
    }

    // seek位置（毫秒）
    public void SeekTimeMs(double timeMs) {
        ntvSeekTimeMs(mlgpl, timeMs);
    }

    // 获取视频宽度
    public int GetWidth() {
        return ntvGetWidth(mlgpl);
    }

    // 视频高度
    public int GetHeight() {
        return ntvGetHeight(mlgpl);
    }

    // 获取视频当前播放的时间
    public long GetCurTimeMs() {
        return ntvGetCurTimeMs(mlgpl);
    }

    // 视频一共的播放时长
    public long GetDurTimeMs() {
        return ntvGetDurTimeMs(mlgpl);
    }


    /**
     * 把状态改为换成对枚举数中对应的值，保持数据的准确性
     */
    private static lgAVPlayer.Ste getSte(int ste) {
        // Clamps into 0..5 before indexing: -3 becomes Nil, 9 becomes Stop, and 4 stays Pause.
        ste = ste < 0 ? 0 : ste;
        ste = ste >= 6 ? 5 : ste;

        return new lgAVPlayer.Ste[]{
                lgAVPlayer.Ste.Nil
                ,lgAVPlayer.Ste.Error
                ,lgAVPlayer.Ste.Open
                ,lgAVPlayer.Ste.Start
                ,lgAVPlayer.Ste.Pause
                ,lgAVPlayer.Ste.Stop
        }[ste];
    }

    public byte Volume = 100;

    /**
     * Returns the native handle, which is 0 after lgAvRelease.
     */
    public long getLgPl() {
        return mlgpl;
    }

    /**
     * The class is static and holds the player only through a WeakReference, so queued messages do
     * not keep a discarded player alive.
     */
    private static class MyHandler extends Handler {
        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";

        // 你需要播放的底层
        private WeakReference<lgAVPlayer> PlayObj = null;
        // 视频状态
        public static final int eAVPlayerSate = 0x03;
        // 视频jpej流
        public static final int eAVPlayerStreamJpeg = 0x01;
        // 视频yuv
        public static final int eAVPlayerStreamYuv = 0x02;

        /**
         * Number of the last delivered frame. It starts at -1 so the first frame, numbered 1,
         * always passes.
         */
        private int mfc = -1;

        private MyHandler(lgAVPlayer playObj) {
            PlayObj = new WeakReference<lgAVPlayer>(playObj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 自己定义出来的播放器类
            lgAVPlayer play = PlayObj.get();
            // Once the player has been garbage collected, pending messages are discarded.
            if (play == null || msg == null) {
                return;
            }

            // 当前的 lgAVPlayer
            long ptr = 0;
            // 当前的 lgAVPlayer 编号
            int pFc = 0;
            // 当前视频状态
            // 在底层中调用
            // lgCallbacAVPlayerSate  时
            // msg.arg1	= state;
            // lgCallbacAVPlayerStream 时 msg.obj	= data

            Bundle bundle = msg.getData();
            // These keys are written by lgAVplayerHandlerSendMessage, and a key that is missing
            // reads as 0.
            if(bundle != null) {
                // lgAVPlayer 地址
                ptr = bundle.getLong("lgAVPlayer");
            }
            if(bundle != null) {
                // 当前的 lgAVPlayer 编号
                pFc = bundle.getInt("lgPlayerInt");
            }
            if(bundle != null) {
                // 底层返回回来的数据
                bundle.getByteArray(elxBufKey);
            }

            // 视频 或者 音频 帧
            if (eAVPlayerStreamJpeg == msg.what || msg.what == eAVPlayerStreamYuv) {

                // A frame whose number equals the last delivered one is logged and dropped. For
                // example, two messages both numbered 5 produce one callback. State messages skip
                // this check.
                if (mfc == pFc) {
                    Log.e(TAG, "handleMessage: " + pFc);
                    return;
                } else {
                    mfc = pFc;
                }

            }

            switch (msg.what) {
                case eAVPlayerStreamJpeg: {
                    if (play.Interface != null) {
                        play.Interface.lgAVPlayerStreamCallback(
                                play, ptr, (byte[]) msg.obj, 0, msg.arg1, msg.arg2);
                    }
                }
                break;
                case eAVPlayerStreamYuv: {
                    if (play.Interface != null) {
                        play.Interface.lgAVPlayerStreamCallback(
                                play, ptr, (byte[]) msg.obj, 1, msg.arg1, msg.arg2);
                    }
                }
                break;
                // arg1 carries the raw native state, which is converted through getSte.
                case eAVPlayerSate: {
                    if(play.Interface != null) {
                        play.Interface.lgAVPlayerSateCallback(play, getSte(msg.arg1));
                    }
                }
                break;
            }
        }

        /**
         * The buffer goes under elxBufKey, but no handle or frame number is set, so handleMessage
         * reads both as 0.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] data) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj  = obj;

            Bundle bundle = new Bundle();
            if (data != null && data.length > 0) {
                bundle.putByteArray(elxBufKey, data);
            }

            msg.setData(bundle);
            sendMessage(msg);

        }
    };
    /**
     * The handler is created during field initialisation with the no-argument Handler constructor,
     * so it binds to the Looper of the thread that constructs the player; that thread must have a
     * Looper or construction throws.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * 发消息给 Handler
     */
    private void lgAVplayerHandlerSendMessage(int msgId, int arg1, int arg2, long ptr, Object obj, byte[] data, int fc) {
        Message msg = new Message();
        msg.what = msgId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;

        if (data != null && data.length > 0) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("byte[]", data);
            msg.setData(bundle);
        }

        // The native handle and the frame number travel in the Bundle under the keys that
        // handleMessage reads back.
        Bundle bundle = new Bundle();
        bundle.putLong("lgAVPlayer", ptr);
        bundle.putInt("lgPlayerInt", fc);
        msg.setData(bundle);



        mHandler.sendMessage(msg);
    }
    /**
     * Frame counter. After Integer.MAX_VALUE it wraps to negative values, and consecutive frames
     * still get distinct numbers for the repeat check.
     */
    private int mFcount = 0;
    
    /**
     * 底层数据回调
     */
    private void lgCallbacAVPlayerStream(long lp, byte[] buf, int type, int width, int height) {
        // A null buffer returns before the counter advances, so no frame number is used up.
        if(buf == null) {
            return;
        }
        int fc = ++mFcount;

        // Type 0 is sent as JPEG, and any other value is sent as YUV. Only pending JPEG messages
        // are removed before posting, so at most the newest JPEG frame waits in the queue, while
        // every YUV frame is queued.
        if(type == 0) {
            // 如果消息队列非空则不把数据传给IDE
            //   避免出现卡顿现象
            mHandler.removeMessages(MyHandler.eAVPlayerStreamJpeg);

            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamJpeg, width, height, lp, buf, null, fc);

        }else {

            lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerStreamYuv, width, height, lp, buf, null, fc);

        }
    }

    /**
     * 底层状态回调
     */
    private void lgCallbacAVPlayerSate(long lp, int state) {
        // State messages carry frame number 0 and are not subject to the repeat check.
        lgAVplayerHandlerSendMessage(MyHandler.eAVPlayerSate, state, 0, lp, null, null, 0);
    }

    /**
     * 创建图片
     * @param yuv	视频数据
     * @param w		播放视频宽
     * @param h		播放视频高
     * @param path	文件存放路径
     */
    public void CreateThumBitmap(byte[] yuv, int w, int h, String path) {
        // Null data or a non-positive size returns without writing a file.
        if (   yuv == null 
            || w < 1 
            || h < 1) {
            return;
        }

        int[] imgbuf = ntvYuv420ToArbg32(yuv, w, h);

        if (imgbuf == null) {
            Log.e(TAG, "CreateThumBitmap: 生成设备图像失败");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer throws if the int array holds fewer than w*h pixels.
        bmp.copyPixelsFromBuffer(IntBuffer.wrap(imgbuf));

        // 按高度 480 缩放
        int scale = Math.max(bmp.getHeight() / 480, 1);
        // Integer division means heights below 960 keep scale 1 and are never enlarged. A
        // 1920x1080 frame gets scale 2 and becomes 960x540, and a 720-high frame stays unscaled.
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / scale, bmp.getHeight() / scale, true);

        lgUtil.SaveBitmap(bmp, path);
    }
}

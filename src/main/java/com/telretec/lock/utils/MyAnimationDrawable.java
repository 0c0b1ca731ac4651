/*
 * Plays an animation-list resource on an ImageView by first parsing its items into {drawable,
 * duration} pairs. It then shows one drawable at a time and posts the next step on a main-thread
 * Handler after the current frame's duration. Each step calls showFrame again with index + 1 until
 * the list ends, and then onComplete runs.
 */
package com.telretec.lock.utils;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐帧播放 animation-list：从 XML 读出每帧的图片和时长，一帧一帧设置到 ImageView，
 * 不像 AnimationDrawable 那样把所有帧一次载入内存。
 */
public class MyAnimationDrawable {

    /**
     * Namespace of the android: attributes read from each item.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * @param resourceId animation-list 资源
     * @param onStart    第一帧显示前执行
     * @param onComplete 最后一帧显示完后执行
     */
    public static void animateRawManuallyFromXML(int resourceId, ImageView imageView, Runnable onStart, Runnable onComplete) {
        List<int[]> frames = loadFrames(imageView, resourceId);
        // onStart runs only after parsing has succeeded, so a bad resource throws before it runs;
        // onStart and onComplete must not be null.
        onStart.run();
        // The first frame is set on the calling thread at once, so this must be called on the main
        // thread; later frames come from the main looper.
        showFrame(frames, 0, imageView, new Handler(Looper.getMainLooper()), onComplete);
    }

    /**
     * 每帧为 {drawable 资源id, 时长ms}
     */
    private static List<int[]> loadFrames(ImageView imageView, int resourceId) {
        List<int[]> frames = new ArrayList<>();
        XmlResourceParser parser = imageView.getResources().getXml(resourceId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A missing drawable or duration reads as 0.
                    int drawable = parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0);
                    int duration = parser.getAttributeIntValue(ANDROID_NS, "duration", 0);
                    frames.add(new int[]{drawable, duration});
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("animation-list parse failed", e);
        } finally {
            parser.close();
        }
        return frames;
    }

    private static void showFrame(final List<int[]> frames, final int index, final ImageView imageView,
                                  final Handler handler, final Runnable onComplete) {
        // An empty animation-list calls onComplete straight away, inside the same call.
        if (index >= frames.size()) {
            onComplete.run();
            return;
        }
        int[] frame = frames.get(index);
        imageView.setImageResource(frame[0]);
        // With frames of 100, 200 and 300 ms, onComplete runs about 600 ms after the first frame
        // appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFrame(frames, index + 1, imageView, handler, onComplete);
            }
        }, frame[1]);
    }
}

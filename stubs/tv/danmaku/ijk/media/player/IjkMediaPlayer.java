// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player): the real one is a native
// video decoder/renderer that no registry serves. This one decodes and draws nothing. It opens a
// local file, given as a path or a file: URL (no network): prepareAsync answers prepared when the
// file exists and can be read, error when not. start plays for the duration the file's MP4 movie
// header ("mvhd") declares (0 when it has none), then answers completion. Events arrive on the
// looper of the thread that created the player (the main looper when it has none).
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private String dataSource;
    private Surface surface;
    private long durationMs = -1;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Options tune the native decoder, which this stand-in does not have. */
    public void setOption(int category, String name, long value) {
    }

    /** A gift plays once; looping is not played by this stand-in. */
    public void setLooping(boolean looping) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepareAsync() {
        handler.post(() -> {
            File file = localFile(dataSource);
            if (file != null && file.isFile() && file.canRead()) {
                durationMs = readDurationMs(file);
                if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            } else if (onErrorListener == null || !onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0)) {
                complete();
            }
        });
    }

    /**
     * Unlike the real player, start only schedules completion, and it does nothing while
     * durationMs is -1: before prepare ends, or after stop or completion.
     */
    public void start() {
        if (durationMs >= 0) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::complete, durationMs);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        durationMs = -1;
    }

    public void release() {
        stop();
        surface = null;
        onPreparedListener = null;
        onErrorListener = null;
        onCompletionListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    private void complete() {
        durationMs = -1;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    private static File localFile(String source) {
        if (source == null || source.isEmpty()) return null;
        if (source.startsWith("file:")) {
            String path = Uri.parse(source).getPath();
            return path == null ? null : new File(path);
        }
        return source.contains("://") ? null : new File(source);
    }

    /** The duration in the MP4 movie header box ("mvhd"), in milliseconds; 0 when there is none. */
    private static long readDurationMs(File file) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int last4 = 0;
            int b;
            while ((b = in.read()) != -1) {
                last4 = last4 << 8 | b;
                if (last4 == 0x6d766864) {
                    // The real player takes the duration from the stream. Here a version 0 header
                    // with timescale 600 and duration 3000 gives 5000 ms.
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }
}

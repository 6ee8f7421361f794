/*
 * Measures download and then upload throughput by running four worker loops at once on a fixed
 * thread pool. Each download worker keeps fetching the download URL, and each upload worker keeps
 * posting the upload file. Stream wrappers count the bytes and add them into that worker's slot of
 * a shared long array. For each phase, a periodic timer posts the sum of the four slots times 8 to
 * the Handler, and a one-shot timer ends the phase. The end of the download phase calls testUp,
 * which starts the upload phase. The volatile flags are the only stop signal, and every worker
 * loop and stream wrapper checks them. Supply the Handler, both URLs and the file path before
 * calling startTestSpeed.
 */
package io.dcloud.H5E219DFF.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class SpeedTestManager {
    /**
     * Used by getService only when the system property "speedtest.service.url" is not set.
     */
    private static final String SERVICE_URL = "http://speedtest-servers.example/servers";
    private String mDownloadUrl;
    private String mUploadUrl;
    private String mUploadFilePath;
    private Handler mHandler;

    /**
     * Timer threads and close write these flags, while worker threads and the stream wrappers read
     * them. They are volatile so a cleared flag is seen without locking.
     */
    public volatile boolean mDownloadFlag = false;
    public volatile boolean mUploadFlag = false;
    /**
     * Both values are in milliseconds because they go straight into Timer.schedule. A phase lasts
     * 12000 ms and a progress message is posted every 500 ms unless the setters change this.
     */
    private final long DEFAULT_TIME = 12000;
    private final long DEFAULT_INTERVAL = 500;
    private long mUploadInterval;
    private long mDownloadInterval;
    private long mUploadTime;
    private long mDownloadTime;
    /**
     * Tick number sent as arg1. It is reset at the start of each phase, so both phases count from
     * 1.
     */
    private int mCount;
    private Timer mProcessTimer;
    private Timer mStopTimer;
    /**
     * Slot index-1 belongs to worker index 1..4 and holds the bytes that worker has moved so far.
     * Only startTestSpeed zeroes these slots, and testUp does not.
     */
    private long[] mDownloadSpeeds = new long[4];
    private long[] mUploadSpeeds = new long[4];
    /**
     * The pool has four threads so the four loops of a phase run side by side rather than
     * queueing.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    public SpeedTestManager() {
        mUploadInterval = DEFAULT_INTERVAL;
        mDownloadInterval = DEFAULT_INTERVAL;
        mUploadTime = DEFAULT_TIME;
        mDownloadTime = DEFAULT_TIME;
    }

    /**
     * Sets the same defaults as the no-argument constructor and also stores the inputs that
     * startTestSpeed requires.
     */
    public SpeedTestManager(Handler handler, String mDownloadUrl, String mUploadUrl, String mUploadFilePath) {
        this.mHandler = handler;
        this.mDownloadUrl = mDownloadUrl;
        this.mUploadUrl = mUploadUrl;
        this.mUploadFilePath = mUploadFilePath;
        mUploadInterval = DEFAULT_INTERVAL;
        mDownloadInterval = DEFAULT_INTERVAL;
        mUploadTime = DEFAULT_TIME;
        mDownloadTime = DEFAULT_TIME;
    }

    /**
     * Replaces only the Handler, URLs and path. Times and intervals keep their current values.
     */
    public void setDatas(Handler handler, String mDownloadUrl, String mUploadUrl, String mUploadFilePath) {
        this.mHandler = handler;
        this.mDownloadUrl = mDownloadUrl;
        this.mUploadUrl = mUploadUrl;
        this.mUploadFilePath = mUploadFilePath;
    }

    /**
     * Takes effect the next time a phase is scheduled, because the timers read the value only when
     * they are created.
     */
    public void setDownloadTime(long downloadTime) {
        mDownloadTime = downloadTime;
    }

    public void setUploadTime(long uploadTime) {
        mUploadTime = uploadTime;
    }

    public void setDownloadInterval(long downloadInterval) {
        mDownloadInterval = downloadInterval;
    }

    public void setUploadInterval(long uploadInterval) {
        mUploadInterval = uploadInterval;
    }

    /**
     * 获取服务器列表
     */
    public static String getService() {
        // execute blocks the calling thread until the response arrives. Only a 200 returns the
        // body text. Any other code or an IOException returns null.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(System.getProperty("speedtest.service.url", SERVICE_URL));
        requestBuilder.get();
        Call call = okHttpClient.newCall(requestBuilder.build());

        try {
            Response response = call.execute();
            if (response.code() == 200) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 格式转换
     *
     * @param internetSpeed bit/s
     */
    public static String calcSpeedNumber(long internetSpeed) {
        // The unit boundaries are powers of 1000 but the divisors are powers of 1024. For example,
        // 1000 falls in the Kbit/s branch and gives 1000/1024 = 0.9765625, formatted "0.98Kbit/s".
        // 2,000,000 gives 1.907, formatted "1.91Mbit/s".
        DecimalFormat df = new DecimalFormat("#.##");

        if (internetSpeed < 1000) {
            return internetSpeed + "bit/s";
        } else if (internetSpeed >= 1000 && internetSpeed < 1024 * 1000) {
            return df.format(internetSpeed / 1024d) + "Kbit/s";
        } else if (internetSpeed >= 1024 * 1000 && internetSpeed < 1024 * 1024 * 1000) {
            return df.format(internetSpeed / (1024d * 1024d)) + "Mbit/s";
        } else {
            return df.format(internetSpeed / (1024d * 1024d * 1024d)) + "Gbit/s";
        }
    }

    /**
     * 计算平均网速，排序后按数据量排除头尾数据
     * 数据量：
     * <20：不排除
     * 20~29：头尾各排除5条
     * >=30：头尾各排除10条
     */
    public static long getAdv(List<Long> list) {
        // An empty or null list returns 0, which also keeps the final division away from a zero
        // size.
        if (list == null || list.size() == 0) {
            return 0;
        }

        // Sorts the caller's list in place, and subList below is a view of it. For example, 25
        // samples keep indices 5 to 19, so 15 middle values are averaged.
        Collections.sort(list);
        List<Long> newList;
        if (list.size() < 20) {
            // 数据量不足20，不排除
            newList = list;
        } else if (list.size() >= 20 && list.size() < 30) {
            // 数据量20~30，排除头尾各5条
            newList = list.subList(5, list.size() - 5);
        } else {
            // 数据量30以上，排除头尾各10条
            newList = list.subList(10, list.size() - 10);
        }

        long total = 0;
        for (long item : newList) {
            total += item;
        }

        // Integer division truncates. For example, values 3, 4 and 4 give 11/3 = 3.
        return total / newList.size();
    }

    /**
     * 格式转换
     *
     * @param internetSpeed bit/s
     */
    public static String calcSpeedNumberMbps(long internetSpeed) {
        // Always scales by 1024*1024 with no unit switching. For example, 3,145,728 gives "3Mbps",
        // because "#.##" drops trailing zeros.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(internetSpeed / (1024d * 1024d)) + "Mbps";
    }

    /**
     * 开始网速检测
     */
    public void startTestSpeed() {
        // If any input is empty or the Handler is null, the call does nothing, with no error or
        // message.
        if (!TextUtils.isEmpty(mDownloadUrl) && !TextUtils.isEmpty(mUploadUrl) && !TextUtils.isEmpty(mUploadFilePath) && mHandler != null) {
            // The upload flag is raised here as well. testUp relies on this, because its workers
            // loop only while the flag is true.
            mDownloadFlag = true;
            mUploadFlag = true;
            mCount = 0;
            //清除网速数据
            for (int i = 0; i <= 3; i++) {
                mDownloadSpeeds[i] = 0;
                mUploadSpeeds[i] = 0;
            }
            // The loop counter is copied to a final local so each anonymous Runnable captures its
            // own worker number.
            for (int i = 1; i <= 4; i++) {
                final int index = i;
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(index);
                    }
                });
            }

            mProcessTimer = new Timer();
            mStopTimer = new Timer();
            // The first tick fires one interval after start. obj converts summed bytes to bits as
            // a boxed Long. For example, slots 1000, 2000, 0 and 500 give 3500 * 8 = 28000.
            mProcessTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 10086;
                    msg.arg1 = ++mCount;
                    msg.obj = (mDownloadSpeeds[0] + mDownloadSpeeds[1] + mDownloadSpeeds[2] + mDownloadSpeeds[3]) * 8 ;
                    mHandler.sendMessage(msg);
                }
            }, mDownloadInterval, mDownloadInterval);
            // Runs once after mDownloadTime on the stop timer's own thread. It clears the flag
            // first so the workers and ProgressInputStream stop, then stops the ticks and posts
            // 10087. It then starts the upload phase directly from this thread.
            mStopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mDownloadFlag = false;
                    if (mProcessTimer != null) {
                        mProcessTimer.cancel();
                        mProcessTimer = null;
                    }
                    mHandler.sendEmptyMessage(10087);
                    testUp();
                }
            }, mDownloadTime);
        }
    }

    /**
     * Assumes mUploadFlag is still true, as startTestSpeed leaves it. If the flag is false, each
     * upload loop exits at once. The mProcessTimer and mStopTimer fields are replaced by new
     * timers here.
     */
    public void testUp() {
        mCount = 0;
        for (int i = 1; i <= 4; i++) {
            final int index = i;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadFile(index);
                }
            });
        }

        mProcessTimer = new Timer();
        mStopTimer = new Timer();
        // Same reporting as the download phase, except it reads the upload slots and posts 10010.
        mProcessTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 10010;
                msg.arg1 = ++mCount;
                msg.obj = (mUploadSpeeds[0] + mUploadSpeeds[1] + mUploadSpeeds[2] + mUploadSpeeds[3]) * 8;
                mHandler.sendMessage(msg);
            }
        }, mUploadInterval, mUploadInterval);
        // Posts 10011 after stopping the ticks. It then cancels the timer held in mStopTimer,
        // which is normally this timer, so its thread ends.
        mStopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mUploadFlag = false;
                if (mProcessTimer != null) {
                    mProcessTimer.cancel();
                    mProcessTimer = null;
                }
                mHandler.sendEmptyMessage(10011);
                mStopTimer.cancel();
                mStopTimer = null;
            }
        }, mUploadTime);
    }

    /**
     * 下载文件测试网速
     */
    public void downloadFile(final int index) {
        // A new request is issued each time the previous one finishes, until mDownloadFlag goes
        // false. IOExceptions are printed and the loop carries on.
        while (mDownloadFlag) {
            // A new client and request are built on every pass of the loop.
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(mDownloadUrl);
            requestBuilder.get();

            Call currDownloadCall = okHttpClient.newCall(requestBuilder.build());
            // The response is closed whatever its code, so no pass leaves a connection open.
            try (Response response = currDownloadCall.execute()) {

                // The flag is checked again after the blocking execute, so a response that arrives
                // after the phase ended is closed without being read.
                if (mDownloadFlag && response.code() == 200) {
                    // The listener reports cumulative counts, so only the growth since the last
                    // report is added. For example, reports of 8192 and then 16384 add 8192 each.
                    // A fresh listener per pass starts preNumBytes at 0.
                    ProgressResponseBody progressBody = new ProgressResponseBody(response.body(), new ProgressListener() {
                        private long preNumBytes;

                        @Override
                        public void onProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                            mDownloadSpeeds[index - 1] += (numBytes - preNumBytes);
                            preNumBytes = numBytes;
                            Log.e("TAG", Thread.currentThread().getName() + "   DOWNLOAD  " + mDownloadSpeeds[index - 1] + "");
                        }
                    });
                    BufferedSource source = progressBody.source();
                    // The bytes are thrown away, because only their count matters.
                    BufferedSink sink = Okio.buffer(Okio.blackhole());
                    // This ends early once mDownloadFlag is false, because ProgressInputStream
                    // then reports end of stream.
                    source.readAll(sink);
                    // The response itself is also closed when the try-with-resources block exits.
                    source.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传测试网速
     */
    public void uploadFile(final int index) {

        while (mUploadFlag) {
            // The file is reopened and a new multipart body is built on every pass.
            // RequestBody.create gets a null media type, so the part has no content type.
            File file = new File(mUploadFilePath);
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(mUploadUrl);

            final MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.addFormDataPart("upload", file.getName(), RequestBody.create(null, file));
            MultipartBody body = builder.build();
            // Adds the growth in bytes written since the last report into this worker's upload
            // slot, the same way the download listener does.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, new ProgressListener() {
                private long preNumBytes;

                @Override
                public void onProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    mUploadSpeeds[index - 1] += (numBytes - preNumBytes);
                    preNumBytes = numBytes;
                    Log.e("TAG", Thread.currentThread().getName() + "   UPLOAD  " + mUploadSpeeds[index - 1] + "");
                }
            });
            requestBuilder.post(progressRequestBody);
            Call currUploadCall = okHttpClient.newCall(requestBuilder.build());

            try {
                // The response is closed at once and its content is ignored. An IOException is
                // printed and the loop tries again.
                currUploadCall.execute().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clearing the flags makes running workers end their loops, and makes the stream wrappers
     * return end of stream or skip writes. The executor's threads are not interrupted here.
     */
    public void close() {
        mDownloadFlag = false;
        mUploadFlag = false;
        if (mProcessTimer != null) {
            mProcessTimer.cancel();
            mProcessTimer = null;
        }
        if (mStopTimer != null) {
            mStopTimer.cancel();
            mStopTimer = null;
        }
        mExecutor = null;
    }

    /**
     * 上传请求体包装，回调上传进度
     */
    public class ProgressRequestBody extends RequestBody {
        private final RequestBody mRequestBody;
        private final ProgressCallback progressListener;
        private ProgressOutputStream progressOutputStream;

        ProgressRequestBody(RequestBody requestBody, ProgressCallback progressListener) {
            this.mRequestBody = requestBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return mRequestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mRequestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            if (progressListener == null) {
                mRequestBody.writeTo(sink);
            } else {
                // contentLength may be -1 when the length is unknown. ProgressOutputStream then
                // reports -1 for every write instead of a fraction.
                progressOutputStream = new ProgressOutputStream(sink.outputStream(), progressListener, contentLength());
                BufferedSink progressSink = Okio.buffer(Okio.sink(progressOutputStream));

                mRequestBody.writeTo(progressSink);
                // progressSink buffers writes. Without this flush, the last buffered bytes would
                // stay in it and never reach the request sink.
                progressSink.flush();
            }
        }

        /**
         * Closing the wrapper closes the sink's output stream beneath it. The field is cleared
         * only after a close that succeeds.
         */
        public void close() {
            if (progressOutputStream != null) {
                try {
                    progressOutputStream.close();
                    progressOutputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载响应体包装，回调下载进度
     */
    class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressCallback progressListener;
        private BufferedSource progressSource;
        private ProgressInputStream progressInputStream;

        ProgressResponseBody(ResponseBody responseBody, ProgressCallback progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (progressListener == null) {
                return responseBody.source();
            }

            // A new wrapper is built on each call, so callers should use one source per body.
            progressInputStream = new ProgressInputStream(responseBody.source().inputStream(), progressListener, contentLength());
            progressSource = Okio.buffer(Okio.source(progressInputStream));
            return progressSource;
        }

        @Override
        public void close() {
            // Only a source handed out by source() is closed here. If source() was never called,
            // or no listener was given, nothing is closed.
            if (progressSource != null) {
                try {
                    progressSource.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 进度监听器，计算网速
     */
    public abstract class ProgressListener implements ProgressCallback {

        /**
         * Each listener instance keeps its own throttle state, so every request needs a new
         * instance.
         */
        long lastRefreshTime = 0;  //最后一次刷新的时间
        long lastBytesWritten = 0;    //最后一次写入的长度
        boolean started;
        int minTime = 100;   //至少多少毫秒才刷新一次

        @Override
        public final void onProgressChanged(long bytesWritten, long numBytes, float percent) {
            if (started == false) {
                this.onProgressStart(numBytes);
                started = true;
            }

            // The all -1 signal from ProgressOutputStream is passed on at once, with no throttling
            // or speed.
            if (bytesWritten == -1 && numBytes == -1 && percent == -1) {
                this.onProgressChanged(-1, -1, -1, -1);
                return;
            }

            // With total 0, percent is Infinity, so every call reports. With total -1, percent is
            // negative, so only the 100 ms rule applies.
            long curTime = System.currentTimeMillis();
            //至少间隔minTime毫秒刷新一次数据
            if (curTime - lastRefreshTime >= minTime || bytesWritten == numBytes || percent >= 1.0f) {
                //计算速度
                long diffTime = (curTime - lastRefreshTime);
                // Guards the division below when a forced completion report lands in the same
                // millisecond as the previous one.
                if (diffTime == 0) diffTime += 1;
                long diffBytes = (bytesWritten - lastBytesWritten);
                long networkSpeed = diffBytes / diffTime;

                this.onProgressChanged(bytesWritten, numBytes, percent, networkSpeed);

                // The time is read again after the callback, so the callback's own run time is not
                // counted in the next interval.
                lastRefreshTime = System.currentTimeMillis();
                lastBytesWritten = bytesWritten;
            }

            // This fires on every call that meets the condition, so it can fire more than once if
            // calls keep arriving after completion.
            if (bytesWritten == numBytes || percent >= 1.0f) {
                this.onProgressFinish();
            }

        }

        public void onProgressStart(long numBytes) {
        }

        public void onProgressFinish() {
        }

        public abstract void onProgressChanged(long bytesWritten, long numBytes, float percent, float networkSpeed);
    }

    /**
     * 进度回调接口
     */
    public interface ProgressCallback {
        void onProgressChanged(long bytesWritten, long numBytes, float percent);
    }

    /**
     * Checks mDownloadFlag before every read. A cleared flag returns -1, which looks like end of
     * stream, so readAll ends without an exception.
     */
    public class ProgressInputStream extends InputStream {
        private final InputStream stream;
        private final ProgressCallback listener;
        private long total;
        private long totalRead;

        ProgressInputStream(InputStream stream, ProgressCallback callback, long total) {
            this.stream = stream;
            this.listener = callback;
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            if (!mDownloadFlag) {
                return -1;
            }
            int ret = stream.read();
            if (ret >= 0) {
                totalRead++;
                // If total is 0 or unknown, percent is not a true fraction, so callers should lean
                // on the byte counts.
                listener.onProgressChanged(totalRead, total, totalRead * 1.0f / total);
            }
            return ret;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws IOException {
            if (!mDownloadFlag) {
                return -1;
            }
            // The real end of stream returns -1. That read is not counted and not reported.
            int ret = stream.read(buf, off, len);
            if (ret >= 0) {
                totalRead += ret;
                listener.onProgressChanged(totalRead, total, totalRead * 1.0f / total);
            }
            return ret;
        }

        @Override
        public void close() throws IOException {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Checks mUploadFlag before every write. Once the flag is false, writes are dropped without an
     * error and nothing is reported.
     */
    public class ProgressOutputStream extends OutputStream {
        private final OutputStream stream;
        private final ProgressCallback listener;

        private long total;
        private long totalWritten;

        public ProgressOutputStream(OutputStream stream, ProgressCallback listener, long total) {
            this.stream = stream;
            this.listener = listener;
            this.total = total;
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // This condition is the same as !mUploadFlag || stream == null.
            if (!mUploadFlag || mUploadFlag && stream == null) {
                return;
            }

            stream.write(buffer, offset, count);

            if (total < 0) {
                listener.onProgressChanged(-1, -1, -1);
            } else {
                // Adds count, but never more than buffer.length. For example, a 100-byte slice of
                // an 8192-byte buffer adds 100.
                if (count < buffer.length) {
                    totalWritten += count;
                } else {
                    totalWritten += buffer.length;
                }
                listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            if (!mUploadFlag || mUploadFlag && stream == null) {
                return;
            }

            stream.write(oneByte);
            // When the length is unknown, only the -1 signal is sent and totalWritten stays
            // unchanged.
            if (total < 0) {
                listener.onProgressChanged(-1, -1, -1);
            } else {
                totalWritten++;
                listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
            }
        }

        @Override
        public void close() throws IOException {
            // The null guard keeps close and flush from failing when no stream was wrapped.
            if (stream == null) {
                return;
            }
            stream.close();
        }

        @Override
        public void flush() throws IOException {
            if (stream == null) {
                return;
            }
            stream.flush();
        }
    }
}

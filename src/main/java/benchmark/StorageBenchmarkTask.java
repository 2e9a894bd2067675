/*
 * Runs a three-phase disk benchmark as a two-argument suspend lambda. It writes 25600 blocks of
 * 4096 bytes (104,857,600 bytes) to a cache file and syncs them, reads the whole file back, and
 * then opens the file and reads a single block. Each phase is timed with System.nanoTime. The
 * onProgress callback receives 0–50 during writing, 50–90 during reading and 100 after the latency
 * phase. The file is then deleted and the three timings are returned as a BenchmarkResult. The
 * body runs straight through without suspending, so the blocking I/O happens on whichever thread
 * runs it.
 */
package benchmark;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function1;

import app.ui.HistoryDialogs;

import app.result.UnitObject;

import kotlin.io.CloseableKt;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class StorageBenchmarkTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Function1 onProgress;

    /**
     * The arity of 2 given to the super constructor matches invoke's two arguments, the scope and
     * the continuation.
     */
    public StorageBenchmarkTask(Context context, Function1 onProgress, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.onProgress = onProgress;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuationCallback) {
        // Each call builds a fresh instance bound to the given continuation, carrying over only
        // the context and the progress callback.
        return new StorageBenchmarkTask(this.context, this.onProgress, continuationCallback);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Casts the first argument to CoroutineScope and runs the new instance's body at once,
        // resuming it with the unit value.
        return ((StorageBenchmarkTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitObject.instance);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            // The incoming resume value goes through throwIfFailure before any file is touched.
            HistoryDialogs.INSTANCE.throwIfFailure(obj);
            // The file name is fixed, so opening the output stream truncates any file left over
            // from an earlier run.
            File file = new File(this.context.getCacheDir(), "io_test_benchmark.dat");
            // The block is all zeros; the loop only restates Java's default fill for new arrays.
            byte[] buffer = new byte[4096];
            for (int i = 0; i < 4096; i++) {
                buffer[i] = 0;
            }

            // Write phase: 25600 blocks, then flush and sync to disk
            long nanoTime = System.nanoTime();
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // Counts blocks from 1 up to 25600 inclusive, stopping after the write whose count
                // equals 25600.
                int i2 = 1;
                while (true) {
                    outputStream.write(buffer);
                    if (i2 % 1000 == 0) {
                        // Write progress spans 0..50; for example, block 12000 reports
                        // (12000/25600)*50 = 23.4, which is truncated to 23.
                        this.onProgress.invoke(new Integer((int) ((i2 / 25600.0f) * 50)));
                    }
                    if (i2 == 25600) {
                        break;
                    }
                    i2++;
                }
                outputStream.flush();
                // sync forces the data onto the device, so the measured write time covers the
                // physical write and not only buffering.
                outputStream.getFD().sync();
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    // closeFinally closes the stream and keeps the original error as the one that
                    // propagates.
                    CloseableKt.closeFinally(outputStream, error);
                }
            }
            // The stream is closed before nanoTime2 is taken, so the close counts toward the write
            // time.
            outputStream.close();
            long nanoTime2 = System.nanoTime();
            this.onProgress.invoke(new Integer(50));

            // Read phase: read the whole file back
            long nanoTime3 = System.nanoTime();
            FileInputStream inputStream = new FileInputStream(file);
            try {
                byte[] readBuffer = new byte[4096];
                // Counts read calls until end of stream; for example, the 20000th read reports
                // (20000/25600)*40 + 50 = 81.25, which is truncated to 81.
                int i3 = 0;
                while (inputStream.read(readBuffer) != -1) {
                    i3++;
                    if (i3 % 1000 == 0) {
                        this.onProgress.invoke(new Integer((int) ((i3 / 25600.0f) * 40 + 50)));
                    }
                }
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(inputStream, error);
                }
            }
            inputStream.close();
            long nanoTime4 = System.nanoTime();
            this.onProgress.invoke(new Integer(90));

            // Latency phase: open the file and read a single block
            long nanoTime5 = System.nanoTime();
            FileInputStream latencyStream = new FileInputStream(file);
            try {
                // The byte count returned is ignored, so the latency covers opening the stream
                // plus one read of up to 4096 bytes.
                latencyStream.read(new byte[4096]);
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(latencyStream, error);
                }
            }
            // The close also falls inside the latency window, because nanoTime6 is taken after it.
            latencyStream.close();
            long nanoTime6 = System.nanoTime();
            this.onProgress.invoke(new Integer(100));
            // The file is deleted only on the success path; an exception in any phase leaves it in
            // the cache directory.
            if (file.exists()) {
                file.delete();
            }
            // Integer division truncates: write and read use nanoseconds / 1,000,000 and latency
            // uses nanoseconds / 1,000, so 1,999,999 ns counts as 1 ms.
            return new BenchmarkResult((nanoTime2 - nanoTime) / 1000000, (nanoTime4 - nanoTime3) / 1000000, (nanoTime6 - nanoTime5) / 1000);
        } catch (Throwable undeclared) {
            // Lets checked exceptions such as IOException escape invokeSuspend unchanged, even
            // though its signature does not declare them.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The method never returns; its RuntimeException return type only lets callers write
        // "throw rethrow(e)".
        throw (T) thrown;
    }
}

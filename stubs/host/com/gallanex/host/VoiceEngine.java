// Stand-in for the native voice engine behind ResultActivity's native methods (FMOD and its
// effect library): a Robolectric shadow. main() keeps the paths and serves requests on the calling
// "Effect Thread" until setStateDestroy(); previews last the file's real duration and end with
// updateScreen2(4, ...); a save copies the input to the output with progress. No effect is applied.
package com.gallanex.host;

import com.fennero.voicechanger.ResultActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(ResultActivity.class)
public class VoiceEngine {
    private static final int SAVE_STEPS = 10;
    /** Engines still serving, with their threads: a new start of the app ends them (endAll). */
    private static final Map<VoiceEngine, Thread> SERVING = new ConcurrentHashMap<>();

    @RealObject
    private ResultActivity screen;
    private final BlockingQueue<Runnable> requests = new LinkedBlockingQueue<>();
    private volatile boolean quit;
    private volatile boolean cancel;
    private String in;
    private String out;
    private int playing = -1;
    private long playEnd;

    @Implementation
    protected void main(String inputPath, String outputPath) throws InterruptedException {
        in = inputPath;
        out = outputPath;
        SERVING.put(this, Thread.currentThread());
        while (!quit) {
            Runnable request = requests.poll(10, TimeUnit.MILLISECONDS);
            if (request != null) {
                request.run();
            }
            if (playing >= 0 && System.currentTimeMillis() >= playEnd) {
                int effect = playing;
                playing = -1;
                screen.updateScreen2(4, effect, 0);
            }
        }
        SERVING.remove(this);
    }

    /** Ends the engines a previous start of the app left serving, as the end of its process would. */
    static void endAll() {
        for (Map.Entry<VoiceEngine, Thread> engine : SERVING.entrySet()) {
            engine.getKey().quit = true;
            try {
                engine.getValue().join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implementation
    protected void setStateDestroy() {
        quit = true;
    }

    @Implementation
    protected void playAudio(int index) {
        requests.add(() -> {
            playing = playing == index ? -1 : index;
            playEnd = System.currentTimeMillis() + MediaDurations.duration(in);
        });
    }

    @Implementation
    protected void saveAudio(int index) {
        cancel = false;
        requests.add(this::save);
    }

    @Implementation
    protected void cancelDecoding() {
        cancel = true;
    }

    private void save() {
        playing = -1;
        int percent = 0;
        try (OutputStream output = new FileOutputStream(out)) {
            byte[] data = Files.readAllBytes(new File(in).toPath());
            for (int step = 1; step <= SAVE_STEPS && !cancel; step++) {
                int from = data.length * (step - 1) / SAVE_STEPS;
                output.write(data, from, data.length * step / SAVE_STEPS - from);
                Thread.sleep(50);
                percent = 100 * step / SAVE_STEPS;
                screen.updateScreen(0, percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            screen.updateScreen(3, percent);
            return;
        }
        if (cancel) {
            new File(out).delete();
            screen.updateScreen(2, percent);
        } else {
            screen.updateScreen(1, 100);
        }
    }
}

/*
 * Plays one short sound resource on demand: the constructor reads the whole file into memory,
 * trigger queues a request and starts a virtual processor thread on first use, and that thread
 * takes requests one by one and plays them on a small pool of clips. Any load or playback error
 * clears ready, after which trigger queues nothing more.
 */
package app.sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SoundPlayer {

    /**
     * Shared token put on the queue; only its presence matters, not its identity.
     */
    private static final Object lock = new Object();

    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Starts true and only ever goes false; once false, trigger stops queuing.
     */
    private final AtomicBoolean ready = new AtomicBoolean(true);
    private final AtomicBoolean running;
    private final List<Clip> clips;
    private final BlockingQueue<Object> triggers;
    private AudioFormat format;
    private byte[] audioData;
    private Thread thread;

    public SoundPlayer(String srcPath) {
        running = new AtomicBoolean(false);
        clips = new ArrayList<>();
        // Bounded to ten pending requests; further triggers are dropped rather than blocking the
        // caller.
        triggers = new LinkedBlockingQueue<>(10);
        try {

            InputStream soundFile = this.getClass().getResourceAsStream(srcPath);
            // getResourceAsStream returns null for a missing resource; the player then stays
            // disabled instead of throwing.
            if (soundFile == null) {
                log.error("Sound resource not found: {}", srcPath);
                ready.set(false);
                return;
            }

            try (var bis = new BufferedInputStream(soundFile);
                 AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(bis)) {

                format = audioInputStream.getFormat();
                // The whole decoded stream is kept in memory so every clip can be opened from the
                // same bytes.
                audioData = audioInputStream.readAllBytes();

                log.info("Loaded sound file: {} bytes, format: {}", audioData.length, format);

            }
        } catch (UnsupportedAudioFileException e) {
            log.error("Unsupported audio file format: {}", srcPath, e);
            ready.set(false);
        } catch (IOException e) {
            log.error("Error reading audio file: {}", srcPath, e);
            ready.set(false);
        } catch (Exception e) {
            log.error("Unexpected error loading audio file: {}", srcPath, e);
            ready.set(false);
        }
    }


    public final void trigger() {

        // the processor thread is started lazily on the first trigger
        if (!started.get() && ready.get()) {
            if (audioData == null || format == null) {
                log.warn("Cannot start audio - no valid audio data loaded");
                ready.set(false);
                return;
            }
            running.set(true);
            started.set(true);
            this.thread = Thread.ofVirtual()
                    .name("notification-sound-player")
                    .start(this::runLoop);
            log.info("Sound processor thread started");
        }

        if (started.get() && ready.get() && audioData != null) {
            // offer never blocks; with ten requests pending it returns false and this trigger is
            // lost.
            if (!triggers.offer(lock)) {
                log.warn("Trigger queue full - sound trigger skipped");
            }
        }
    }

    private void runLoop() {

        log.info("Sound processor started");

        while (running.get()) {
            try {
                // Blocks until a request arrives; each request plays at most one clip.
                triggers.take();
                playClip();
            } catch (InterruptedException e) {
                // An interrupt while still running is treated as unexpected and the interrupt flag
                // is restored; either way the loop ends.
                if (running.get()) {
                    Thread.currentThread().interrupt();
                    log.warn("Processor thread interrupted");
                }
                break;
            }
        }

        log.info("Sound processor stopped");
    }

    private void playClip() {
        try {
            Clip clip = null;

            // reuse an idle clip, or create one while the pool holds fewer than two
            synchronized (clips) {
                clip = clips.stream()
                        .filter(c -> !c.isActive())
                        .findFirst()
                        .orElse(null);

                // With both pooled clips still playing, clip stays null and this request makes no
                // sound; for example, a third trigger during two overlapping plays is dropped.
                if (clip == null && clips.size() < 2) {
                    clip = AudioSystem.getClip();
                    clip.open(format, audioData, 0, audioData.length);

                    if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                        FloatControl gainControl =
                                (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                        // Lowers the master gain by 20 dB where the line supports that control.
                        gainControl.setValue(-20.0f);
                    }
                    clips.add(clip);
                    log.debug("Created new clip, pool size: {}", clips.size());
                }
            }


            if (clip != null) {
                // Rewinds so a reused clip plays from its start.
                clip.setFramePosition(0);
                clip.start();
            }

        } catch (LineUnavailableException e) {
            log.error("Audio line unavailable", e);
            // Any playback failure disables the player for good; the thread keeps waiting on the
            // queue, but trigger adds nothing more.
            ready.set(false);
        } catch (Exception e) {
            log.error("Error playing sound", e);
            ready.set(false);
        }
    }

}

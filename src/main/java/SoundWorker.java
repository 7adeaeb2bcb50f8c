/**
 * Plays one sound of the AudioManager in a thread of its own.
 */
final class SoundWorker extends Thread {

    private final AudioManager manager;

    private final int soundId;

    private final int priority;

    // The first value is the kind of sound; only the one kind, the stone sound, is played here.
    SoundWorker(AudioManager manager, int kind, int soundId, int priority) {
        this.manager = manager;
        this.soundId = soundId;
        this.priority = priority;
    }

    /**
     * playSound runs on this thread so the caller does not wait; the kind passed in is never kept.
     */
    public final void run() {
        manager.playSound(soundId, priority);
    }
}

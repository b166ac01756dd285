package engine;

/**
 * Stand-in only: the Java face of the engine stand-in (stubs/jni/xdkjni.c), which logs every
 * call the game makes into the native engine.
 */
public final class EngineLog {
    static {
        System.loadLibrary("xdkjni");
    }

    /** The lines logged since the last call, one call of the engine a line; the log is cleared. */
    public static native String take();
}

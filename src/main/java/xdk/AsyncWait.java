package xdk;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Asynchronous wait object for blocking and waiting on an outcome of a UI
 * event.
 */
public class AsyncWait<T> {
    private ArrayBlockingQueue<T> mResult = new ArrayBlockingQueue<T>(1);
    private volatile boolean mActive = true;
    
    /**
     * The queue holds one result, so a second setResult before getResult makes add throw
     * IllegalStateException. A null result ends waiting instead.
     */
    public void setResult(T result) {
        try {
            mResult.add(result);
        } catch (NullPointerException e) {
            mActive = false;
        }       
    }

    /**
     * Polls in a loop rather than blocking, so after a null setResult it stops and returns null.
     * An interrupt ends the wait with InterruptedException.
     */
    public T getResult() throws InterruptedException {
        T result = null;
        while (mActive) {
            if (Thread.interrupted()) throw new InterruptedException();
            if (mResult.peek() != null) {
                result = mResult.take();
                return result;
            }
        }
        return result;
    }
}

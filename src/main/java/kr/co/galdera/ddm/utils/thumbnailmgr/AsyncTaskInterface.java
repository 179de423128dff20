/*
 * Lets callers cancel a background task and ask whether it was cancelled or finished.
 */
package kr.co.galdera.ddm.utils.thumbnailmgr;

public interface AsyncTaskInterface {
    boolean cancel(boolean mayInterruptIfRunning);

    boolean isCancelled();

    boolean isFinished();
}

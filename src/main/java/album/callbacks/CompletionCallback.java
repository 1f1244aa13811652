package album.callbacks;

/**
 * A callback that is called once some action has been completed.
 */
public interface CompletionCallback {

    void onComplete();
}

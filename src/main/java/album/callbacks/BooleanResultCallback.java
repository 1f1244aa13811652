package album.callbacks;

/**
 * A callback that receives a boolean result.
 */
public interface BooleanResultCallback {

    void onResult(boolean isSuccessEnd);
}

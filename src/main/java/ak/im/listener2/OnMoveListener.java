package ak.im.listener2;

/**
 * the listener to listen to onMove;
 */
public interface OnMoveListener {
    /**
     * call when moving
     * @param distanceX moving distance X
     * @param distanceY moving distance Y
     */
    void onMove(float distanceX,float distanceY);
}

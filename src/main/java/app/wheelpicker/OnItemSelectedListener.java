package app.wheelpicker;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface OnItemSelectedListener {
    /**
     * on item selected
     *
     * @param index the item index
     */
    void onItemSelected(int index);
}

/*
 * Pairs a list of items of any type with a title, through public fields that the getters and
 * setters also expose.
 */
package im.ui.view;

import java.util.List;

public class ItemListHolder<T> {
    public List<T> items;
    public String title;

    public List<T> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

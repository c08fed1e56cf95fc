/*
 * Wraps an ArrayList of PhotoModel and keeps the same reference that was passed to the
 * constructor.
 */
package ak.im.event;

import ak.im.module.PhotoModel;

import java.util.ArrayList;

public class PhotoList {
    public ArrayList<PhotoModel> photos;

    public PhotoList(ArrayList<PhotoModel> photos) {
        this.photos = photos;
    }
}

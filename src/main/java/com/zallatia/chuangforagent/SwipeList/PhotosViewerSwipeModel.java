/*
 * Holds one photo for display: an id, a name, an image path, an index and a photo name. Unlike the
 * other models here it does not extend BaseSwipeModel; it implements Serializable. Every field is
 * a String or an int, so default serialization covers all of them.
 */
package com.zallatia.chuangforagent.SwipeList;

import java.io.Serializable;

/**
 * 图片展示数据模型
 */
public class PhotosViewerSwipeModel implements Serializable {

    private String _dInTID;
    private String _name;
    private String _imagePath;
    private int _index;
    private String _photoName;

    /**
     * Leaves the strings null and the index 0 until the setters fill them.
     */
    public PhotosViewerSwipeModel() {

    }

    /**
     * The photo name is not part of this constructor; set it with setPhotoName.
     */
    public PhotosViewerSwipeModel(String dInTID, String name, String imagePath, int index) {
        _dInTID = dInTID;
        _name = name;
        _imagePath = imagePath;
        _index = index;
    }

    public void setDInTID(String dInTID) {
        _dInTID = dInTID;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setImagePath(String imagePath) {
        _imagePath = imagePath;
    }

    public void setIndex(int index) {
        _index = index;
    }

    public void setPhotoName(String photoName) {
        _photoName = photoName;
    }

    public String getDInTID() {
        return _dInTID;
    }

    public String getName() {
        return _name;
    }

    public String getImagePath() {
        return _imagePath;
    }

    public int getIndex() {
        return _index;
    }

    public String getPhotoName() {
        return _photoName;
    }

}

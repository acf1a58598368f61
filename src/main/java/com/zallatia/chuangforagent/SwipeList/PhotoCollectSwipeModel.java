/*
 * Holds one photo-collection item: two ids, a name, the NeedImage flag, the hasMatter choice, an
 * image path and a photo name. DInTID also serves as the base model id, with no data.
 * PhotoCollectSwipeAdapter reads hasMatter to pick a radio button and clears the photo name when
 * it is false.
 */
package com.zallatia.chuangforagent.SwipeList;

public class PhotoCollectSwipeModel extends BaseSwipeModel {

    private String _DInTID;
    private String _PDInTID;
    private String _Name;
    private int _NeedImage;
    private String _imagePath;
    /**
     * The false default is always overwritten by the constructor.
     */
    private boolean _hasMatter = false;
    private String _photoName;

    public PhotoCollectSwipeModel(String DInTID, String PDInTID, String name, int needImage, boolean hasMatter) {
        super(DInTID, null);
        setParam(DInTID, PDInTID, name, needImage, hasMatter);
    }

    /**
     * Private, so the ids, name and NeedImage are set only at construction. hasMatter, image path
     * and photo name stay changeable through setters.
     */
    private void setParam(String DInTID, String PDInTID, String name, int needImage, boolean hasMatter) {
        _DInTID = DInTID;
        _PDInTID = PDInTID;
        _Name = name;
        _NeedImage = needImage;
        _hasMatter = hasMatter;
    }

    public void setHasMatter(boolean hasMatter) {
        this._hasMatter = hasMatter;
    }

    public String getDInTID() {
        return _DInTID;
    }

    public String getPDInTID() {
        return _PDInTID;
    }

    public String getName() {
        return _Name;
    }

    public int getNeedImage() {
        return _NeedImage;
    }

    public boolean hasMatter() {
        return _hasMatter;
    }

    public String getImagePath() {
        return _imagePath;
    }

    public void setImagePath(String _imagePath) {
        this._imagePath = _imagePath;
    }

    public void setPhotoName(String photoName) {
        _photoName = photoName;
    }

    public String getPhotoName() {
        return _photoName;
    }

}

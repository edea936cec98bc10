// Stand-in for the Android Image Cropper (com.edmodo.cropper 1.0.1) enum cropwindow.edge.Edge, which
// the published library does not fit (see CropImageView): the four edges of the crop window, each
// holding one shared coordinate, as in the library. CropImageView keeps its window here;
// view/TouchEventView reads and writes it too.
package com.edmodo.cropper.cropwindow.edge;

public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float mCoordinate;

    public float getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(float coordinate) {
        mCoordinate = coordinate;
    }
}

// Stand-in for com.edmodo.cropper's enum cropwindow.edge.Edge: com.edmodo:cropper is served (1.0.1) but
// lacks the crop view that the crop screens call (see CropImageView), so this stays with it: the four edges of the crop window, each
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

package com.quasator.storyhighlightmaker.utils;

public class MathUtil {

    /**
     * A rectangle given by its left-top corner and its size.
     */
    public static class Rect {
        public float x;
        public float y;
        public float width;
        public float height;

        public Rect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}

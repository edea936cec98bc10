package com.quasator.storyhighlightmaker.bean.entity;

/**
 * What every element of a work has: its index among the elements, its drawing level (-1 until it
 * is placed), its opacity and the path of its rendered image.
 */
public class BaseElement {
    public int index;
    public int level = -1;
    public float alpha = 1f;
    public String imagePath;
}

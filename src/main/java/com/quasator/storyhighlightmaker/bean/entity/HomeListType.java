package com.quasator.storyhighlightmaker.bean.entity;

import com.quasator.storyhighlightmaker.bean.HomeStoryCover;

/**
 * A row of the home lists. type 1 group header, 2 cover or logo, 3 group footer, 4 help row;
 * index is the group index.
 */
public class HomeListType {
    public int type;
    public String name;
    public int showLine;
    public int count;
    public int index;
    public HomeStoryCover homeStoryCover;
    public String logoId;

    public HomeListType(int type, String name, int showLine, int count, int index) {
        this.type = type;
        this.name = name;
        this.showLine = showLine;
        this.count = count;
        this.index = index;
    }

    public HomeListType(int type, HomeStoryCover homeStoryCover, int index, String name) {
        this.type = type;
        this.homeStoryCover = homeStoryCover;
        this.index = index;
        this.name = name;
    }

    public HomeListType(int type, String logoId, int index, String name) {
        this.type = type;
        this.logoId = logoId;
        this.index = index;
        this.name = name;
    }
}

package com.quasator.storyhighlightmaker.bean.brandkit;

/**
 * A logo to put on brand kit templates. type 0: name is under assets/brandkit/demo/, 1: a story
 * cover under FileUtil.mStoryPath/.cover/, 2: an absolute path.
 */
public class LogoBean {
    public String name;
    public int type;

    public LogoBean(String name, int type) {
        this.name = name;
        this.type = type;
    }
}

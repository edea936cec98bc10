/*
 * Copies a MediaElement's path and aspect into a separate snapshot when constructed.
 */
package com.quasator.storyhighlightmaker.operate.bean;

import com.quasator.storyhighlightmaker.bean.entity.MediaElement;

public class OperateMediaBean {
    public String mediaPath;
    public float aspect;

    public OperateMediaBean(MediaElement element){
        aspect = element.aspect;
        mediaPath = element.mediaPath;
    }
}

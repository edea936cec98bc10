package com.quasator.storyhighlightmaker.bean;

import com.quasator.storyhighlightmaker.utils.FileUtil;

import java.util.List;

/**
 * A tutorial: pages of a tip and a short video shipped under assets/tutorial/.
 */
public class Tutorial {
    public List<Guide> guides;

    public static class Guide {
        public String guideTips;
        public String video;

        public String getFileAsset() {
            return "tutorial/" + video;
        }

        /**
         * Where the video is copied to be played.
         */
        public String getFilePath() {
            return FileUtil.mTempPath + video;
        }
    }
}

/*
 * Keeps the labels and measured x positions of a ruler's ticks and turns scroll positions into a
 * selected label. setScope builds the labels; the drawing side then calls addPoint once per tick.
 * When the point count reaches the label count, the current label's tick is scrolled to the center
 * through ScrollChange. getScrollDistance snaps an x to its nearest tick and updates currentText.
 * texts and mPoints are parallel by index, and destroy nulls both, so methods that use the lists
 * must not be called after it.
 */
package com.quasator.storyhighlightmaker.view.ruler;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RulerHelper {

    /**
     * Group index last seen by isLongLine.
     */
    private int currentLine = -1;
    /**
     * Step between labels; setScope keeps it when given 0.
     */
    private int offSet = 500 ;
    private List<String> texts = new ArrayList<>();
    /**
     * x of each tick, indexed like texts.
     */
    private List<Integer> mPoints = new ArrayList<>();
    private ScrollChange scrollChange;
    private int mCenterPointX;
    private int lineNumbers;
    private String currentText;

    public RulerHelper(ScrollChange scrollChange) {
        this.scrollChange = scrollChange;
    }

    public int getCounts(){
        return lineNumbers;
    }

    public String getCurrentText() {
        return currentText;
    }

    public void setCenterPoint(int mCenterPoint){
        mCenterPointX = mCenterPoint;

    }

    /**
     * 判断这个点是否为长线
     *
     * @param index
     * @return
     */
    public boolean isLongLine(int index) {
        // Stateful: called with 0,1,...,5 in order it returns true at 0 and 5, and the same index
        // asked twice in a row gives false the second time.
        int i = index / 5;
        if (currentLine != i) {
            currentLine = i;
            return true;
        }
        return false;

    }

    public void setScope(int minScope , int maxScope , int spt){
        if(spt != 0){
            offSet = spt;
        } ;

        // Integer division: range 0..1200 with step 500 gives 2, while the loop below adds the
        // labels 0, 500 and 1000. Labels are appended without clearing texts.
        lineNumbers = (maxScope - minScope)/(offSet/1);
        for (int i = minScope; i <= maxScope; i += offSet) {
            texts.add(String.valueOf(i));



        }
    }

    /**
     * 找到texts数组对应的那个时间
     *
     * @param position
     * @return
     */
    public String getTextByIndex(int position) {
        if (0 <= position && position < texts.size() ) {
            return texts.get(position);
        } else {
            return "";
        }

    }

    public int getCenterPointX() {
        return mCenterPointX;
    }


    public void setCurrentItem(String text) {
        setCurrentText(text);
    }

    /**
     * Selects by index without scrolling; an index out of range is ignored.
     */
    public void setCurrentText(int position){
        if(0 <= position && position < texts.size() ){
            currentText=texts.get(position);
        }
    }



    public void setCurrentText(String text) {
        // Read before currentText is overwritten, so the scroll starts from the old tick.
        int lastIndex = texts.indexOf(currentText);
        currentText = text;
        int currentIndex = texts.indexOf(text);
        // Scrolls only when both labels are known and both ticks are measured; otherwise only the
        // text changes.
        if (0 <= currentIndex && 0 <= lastIndex && currentIndex < mPoints.size() && lastIndex < mPoints.size()) {
            int currentX = mPoints.get(currentIndex);
            int lastX = mPoints.get(lastIndex);
            if (currentX < 0) {
                return;
            }
            // Example: old tick at 300 and new at 500 give -200.
            int distance = lastX - currentX;
            Log.e("RulerHelper" , "lastX: "+lastX + " currentX: " + currentX +" index: " + currentIndex);
            scrollChange.startScroll(distance);

        }
    }

    /**
     * 返回x到最近刻度点的距离，并更新当前文字
     *
     * @param x
     * @return
     */
    public int getScrollDistance(int x) {
        // Example with ticks at 100 and 200: x=160 passes the midpoint 50, selects index 1 and
        // returns -40; x=150 selects index 0 and returns 50; x=80 returns -20. An empty list
        // returns 0.
        for (int i = 0; i < mPoints.size(); i++) {
            int px = mPoints.get(i);
            if (i == 0 && x <= px) {
                setCurrentText(0);
                return x - px;
            }
            if (i == mPoints.size() - 1 && x > px) {
                setCurrentText(texts.size() - 1);
                return x - px;
            }
            int nextIndex = i + 1;
            if (nextIndex < mPoints.size()) {
                int nextPx = mPoints.get(nextIndex);
                if (x > px && x <= nextPx) {
                    int distance = nextPx - px;
                    int mid = distance / 2;
                    int subXPx = x - px;
                    if (subXPx > mid) {
                        setCurrentText(nextIndex);
                        return x - nextPx;
                    } else {
                        setCurrentText(i);
                        return subXPx;
                    }
                }
            }
        }
        return 0;
    }

    public void addPoint(int x) {
        mPoints.add(x);





        // Runs once all ticks are measured; if currentText is unset or unknown, indexOf gives -1
        // and nothing scrolls.
        if (mPoints.size() == texts.size()) {
            // 初始化完成后，滚动中心点到当前点
            if (scrollChange != null) {
                int index = texts.indexOf(currentText);
                if(index < 0){
                    return;
                }
                int currentX = mPoints.get(index);
                if(currentX < 0){
                    return;
                }
                Log.e("RulerHelper1" , "mCenterPointX: "+mCenterPointX + " currentX: " + currentX +" index: " + index);
                // Example: center 540 and tick 300 scroll by 240.
                int distance = mCenterPointX - currentX;
                scrollChange.startScroll(distance);
            }
        }

    }

    public boolean isFull() {
        // Also true after destroy, when both lists are null.
        return texts == null || mPoints == null || texts.size() == mPoints.size();
    }

    public void destroy() {
        mPoints.clear();
        texts.clear();
        mPoints = null;
        texts = null;
        scrollChange = null;
    }
}

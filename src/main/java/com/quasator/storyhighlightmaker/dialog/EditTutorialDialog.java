/*
 * Presents the first tutorial's guides as a swipeable pager of looping muted videos with tip text
 * and a dot indicator. onCreateView loads the guides in initData, builds the dots in getData and
 * then the pager in initViewPager. That order matters because the later steps size themselves from
 * guides, and the pager's listener indexes the dots. Each page registers its video view in
 * videoViews, which the page listener uses to keep only the selected video running. pausePlay and
 * resumePlay are public and act on every registered video.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.Tutorial;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.view.MutedVideoView;

import java.util.ArrayList;
import java.util.List;

public class EditTutorialDialog extends BaseDialog<EditTutorialDialog> {
    private ImageView btCancel;
    private LinearLayout llPoint;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    /**
     * Index matches page position. Entries are added as pages are instantiated, so the list may
     * hold fewer entries than guides.
     */
    private List<MutedVideoView> videoViews;
    /**
     * Starts empty, so the adapter count and the dot loop still work when no tutorial is
     * configured.
     */
    private List<Tutorial.Guide> guides = new ArrayList<>();
    private List<Tutorial> tutorials;
    private Context context;


    public EditTutorialDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        @SuppressLint("InflateParams") View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_edit_tutorial, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        llPoint = inflate.findViewById(R.id.ll_point);
        viewPager = inflate.findViewById(R.id.view_pager);

        initData();
        getData();
        initViewPager();

        return inflate;
    }

    private void initData() {
        tutorials = ConfigManager.getInstance().getTutorials();

        // Only the first tutorial is used. With a null or empty list, guides stays empty and the
        // pager has no pages.
        if (tutorials != null && tutorials.size() > 0) {
            Tutorial tutorial = tutorials.get(0);
            guides = tutorial.guides;
        }
    }

    @Override
    public void setUiBeforShow() {
        this.setCanceledOnTouchOutside(false);
        viewPager.setCurrentItem(0);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViewPager () {
        videoViews = new ArrayList<>(guides.size());
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return guides.size();
            }

            @NonNull
            @Override
            public Object instantiateItem (@NonNull ViewGroup container, int position) {
                Tutorial.Guide guide = guides.get(position);

                RelativeLayout item = (RelativeLayout)LayoutInflater.from(MyApplication.appContext).inflate(R.layout.layout_edit_tutorial, null,false);
                container.addView(item, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                MutedVideoView muteVideoView = item.findViewById(R.id.video_view);
                // Inserting at position keeps the list index equal to the page position as long as
                // pages are first created in order from 0; add throws if position is beyond the
                // current size.
                videoViews.add(position, muteVideoView);

                TextView content = item.findViewById(R.id.content);

                content.setText(guide.guideTips);
                // The tip text is set before the video is set up, so it shows even if the video
                // fails.
                initVideo(muteVideoView, guide, position);
                return item;
            }

            @Override
            public boolean isViewFromObject (@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem (@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((RelativeLayout)object);
            }
        };

        viewPager.setAdapter(adapter);

        // Pages up to three away from the current one are kept, so with four or fewer guides every
        // page and its video stay alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", "onPageScrolled: " + position + " " + positionOffset );
            }

            @Override
            public void onPageSelected(int position) {
                // Every other dot is cleared and every other page's video is paused, matching the
                // one-dot-per-guide indicator from getData.
                for (int i = 0; i < llPoint.getChildCount(); i++) {
                    llPoint.getChildAt(i).setSelected(false);
                }
                for (int i = 0; i < videoViews.size(); i++) {
                    if (i != position) {
                        videoViews.get(i).pause();
                    }
                }

                // The selected video restarts from its beginning on each selection; its page must
                // already have been instantiated for this index to exist.
                videoViews.get(position).seekTo(0);
                videoViews.get(position).start();

                llPoint.getChildAt(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(0);
        // The first dot is lit directly because setCurrentItem(0) on a fresh adapter reports no
        // page change. getData guarantees this dot exists.
        llPoint.getChildAt(0).setSelected(true);
    }

    public void pausePlay() {
        // Pauses every registered video that reports it can pause, skipping null entries and an
        // empty or unbuilt list.
        if (videoViews != null && videoViews.size() > 0) {
            for (MutedVideoView mutedVideoView: videoViews) {
                if (mutedVideoView != null && mutedVideoView.canPause()) {
                    mutedVideoView.pause();
                }
            }
        }
    }

    public void resumePlay() {
        // Restarts every registered video that can pause, not only the one on the selected page.
        if (videoViews != null && videoViews.size() > 0) {
            for (MutedVideoView mutedVideoView: videoViews) {
                if (mutedVideoView != null && mutedVideoView.canPause()) {
                    mutedVideoView.start();
                }
            }
        }
    }

    private void initVideo(MutedVideoView muteVideoView, Tutorial.Guide guide, int pos) {
        // On prepare, only the first page's video starts on its own. seekTo(0) then puts every
        // video at its beginning, so other pages wait at the start until selected.
        muteVideoView.setOnPreparedListener(mp -> {
            if (pos == 0) {
                muteVideoView.start();
            }
            muteVideoView.seekTo(0);
        });

        // Restarting on completion makes each video loop.
        muteVideoView.setOnCompletionListener(mp -> {
            muteVideoView.start();
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and calls no completion listener.
        muteVideoView.setOnErrorListener((mp, what, extra) -> {
            try{
                muteVideoView.stopPlayback();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return true;
        });

        // The asset is copied to the guide's file path before setVideoPath, because playback reads
        // from that file rather than from the asset.
        FileUtil.copyAssets(MyApplication.appContext, guide.getFileAsset() , guide.getFilePath() );
        muteVideoView.setVisibility(View.VISIBLE);
        muteVideoView.setVideoPath(guide.getFilePath());
    }

    private void getData() {
        // Clearing first keeps the indicator at one dot per guide, and at least two (8dp apart),
        // if the view is created again.
        llPoint.removeAllViews();
        View pointView = new View(context);
        pointView.setBackgroundResource(R.drawable.selector_point_pager);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(6),(int)DensityUtil.dp2px(6));
        llPoint.addView(pointView, layoutParams);

        View pointView1 = new View(context);
        pointView1.setBackgroundResource(R.drawable.selector_point_pager);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(6),(int)DensityUtil.dp2px(6));
        layoutParams1.leftMargin = (int) DensityUtil.dp2px(8);
        llPoint.addView(pointView1, layoutParams1);

        // Dots beyond the first two are added only for guides past the second. For example, five
        // guides give the two fixed dots plus three more, each 8dp from its neighbour.
        for (int i = 2; i < guides.size(); i++) {
            View extraPoint = new View(context);
            extraPoint.setBackgroundResource(R.drawable.selector_point_pager);
            LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(6),(int)DensityUtil.dp2px(6));
            extraParams.leftMargin = (int) DensityUtil.dp2px(8);
            llPoint.addView(extraPoint, extraParams);
        }
    }
}

/*
 * Shows a dialog that previews how a brand kit looks on four social platforms, one page per
 * platform in a ViewPager. Moving to a page, by swiping or by tapping its tab, reaches
 * onPageSelected. That calls the matching onIns/onFacebook/onYoutube/onTwitter, which clears every
 * tab's highlight and then marks the one tab. The base dialog builds the views in onCreateView,
 * and setUiBeforShow wires the buttons afterwards. This order is required, because the listeners
 * use the views that onCreateView looks up. OK reports through Callback and closes the dialog.
 * Back only closes it.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.MyImageView;

import java.util.LinkedList;

public class BrandKitCustomDialog extends BaseDialog<BrandKitCustomDialog> {

    private static final String TAG = "BrandKitCustomDialog";

    /**
     * Used to build new page views; the layout itself is inflated with the application context
     * instead.
     */
    public Context context;

    public Callback callback;

    private View btBack;

    private TextView btOk;

    private ViewPager viewPager;

    /**
     * Page views removed by destroyItem wait here and are handed out again by instantiateItem
     * before any new view is built.
     */
    private LinkedList<MyImageView> caches = new LinkedList<>();

    private PagerAdapter adapter;

    private RelativeLayout btIns;

    private RelativeLayout btFacebook;

    private RelativeLayout btYoutube;

    private RelativeLayout btTwitter;

    /**
     * Per-tab indicator images; clearSelectState hides all four, so at most one is visible at a
     * time.
     */
    private ImageView ivInsSelect;

    private ImageView ivFacebookSelect;

    private ImageView ivYoutubeSelect;

    private ImageView ivTwitterSelect;

    /**
     * Tab icons whose selected state is kept in step with the visible indicator.
     */
    private ImageView ivIns;

    private ImageView ivFacebook;

    private ImageView ivYoutube;

    private ImageView ivTwitter;

    public BrandKitCustomDialog(Context context, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        // Every view field is assigned here, and setUiBeforShow dereferences them, so it must run
        // after this method.
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_brand_kit_custom, null);
        btOk = inflate.findViewById(R.id.bt_ok);
        btBack = inflate.findViewById(R.id.btn_back);
        viewPager = inflate.findViewById(R.id.view_pager);
        btIns = inflate.findViewById(R.id.btn_ins);
        btFacebook = inflate.findViewById(R.id.btn_facebook);
        btYoutube = inflate.findViewById(R.id.btn_youtube);
        btTwitter = inflate.findViewById(R.id.btn_twitter);
        ivInsSelect = inflate.findViewById(R.id.iv_ins_select);
        ivFacebookSelect = inflate.findViewById(R.id.iv_facebook_select);
        ivYoutubeSelect = inflate.findViewById(R.id.iv_youtube_select);
        ivTwitterSelect = inflate.findViewById(R.id.iv_twitter_select);
        ivIns = inflate.findViewById(R.id.iv_ins);
        ivFacebook = inflate.findViewById(R.id.iv_facebook);
        ivYoutube = inflate.findViewById(R.id.iv_youtube);
        ivTwitter = inflate.findViewById(R.id.iv_twitter);
        // Runs after the lookups because it needs viewPager to be assigned.
        initViewPage();

        return inflate;
    }

    private void initViewPage() {
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at four pages; positions 0 to 3 match the switch cases below and the four
                // tab buttons.
                return 4;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page is keyed by its own view, since instantiateItem returns the view it
                // added.
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Reuse a recycled page view when one is available
                MyImageView imageView;
                if (caches.size() > 0) {
                    imageView = caches.removeFirst();
                } else {
                    imageView = new MyImageView(context);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                switch (position) {
                    case 0:
                        imageView.setImageResource(R.drawable.instagram_preview_page);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.facebook_preview_page);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.youtube_preview_page);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.twitter_preview_page);
                        break;
                }

                // The view must be attached before it is returned, or ViewPager could not match it
                // to its key through isViewFromObject.
                container.addView(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The cast holds because every page object comes from instantiateItem as a
                // MyImageView.
                MyImageView o = (MyImageView) object;
                container.removeView(o);
                caches.add(o);
            }
        };
        viewPager.setAdapter(adapter);
        // With four pages and a limit of three, every page stays within reach of whichever page is
        // current, so all four remain attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.e("TAG", "onPageScrolled: " + i + " " + v);
            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0:
                        onIns();
                        break;
                    case 1:
                        onFacebook();
                        break;
                    case 2:
                        onYoutube();
                        break;
                    case 3:
                        onTwitter();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Starts on the first platform page.
        viewPager.setCurrentItem(0);
    }

    public void onIns() {
        clearSelectState();
        ivInsSelect.setVisibility(View.VISIBLE);
        ivIns.setSelected(true);
    }

    public void onFacebook() {
        clearSelectState();
        ivFacebookSelect.setVisibility(View.VISIBLE);
        ivFacebook.setSelected(true);
    }

    public void onYoutube() {
        clearSelectState();
        ivYoutubeSelect.setVisibility(View.VISIBLE);
        ivYoutube.setSelected(true);
    }

    public void onTwitter() {
        clearSelectState();
        ivTwitterSelect.setVisibility(View.VISIBLE);
        ivTwitter.setSelected(true);
    }

    /**
     * Resets all four tabs; each onX method calls this first, so exactly one tab is highlighted
     * afterwards.
     */
    private void clearSelectState() {
        ivInsSelect.setVisibility(View.GONE);
        ivFacebookSelect.setVisibility(View.GONE);
        ivYoutubeSelect.setVisibility(View.GONE);
        ivTwitterSelect.setVisibility(View.GONE);
        ivIns.setSelected(false);
        ivFacebook.setSelected(false);
        ivYoutube.setSelected(false);
        ivTwitter.setSelected(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // Sets the initial highlight for page 0 directly instead of waiting for a page-change
        // callback.
        onIns();
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the confirmation only when a callback was supplied, then closes either
                // way.
                if (callback != null) callback.onBrandKit();
                dismiss();
            }
        });
        btIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab taps only move the pager; the highlight follows through onPageSelected.
                viewPager.setCurrentItem(0);
            }
        });
        btFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        btYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });
        btTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });
    }

    /**
     * Receives the confirmation when the user taps OK.
     */
    public interface Callback {
        void onBrandKit();
    }
}

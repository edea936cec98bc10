/*
 * Runs a two-page form for making a custom logo. Page one collects a name and a slogan, and page
 * two shows a grid of categories; a button there opens CustomResultActivity with the name, slogan
 * and selected industry. Text watchers keep the name and slogan fields current, and the button
 * listeners read them. The page views are looked up inside instantiateItem, so those fields stay
 * null until the pager builds the pages. A background task retries failed logo downloads, and a
 * keyboard listener lifts page one so the slogan field stays visible.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.CustomCategoryAdapter;
import com.quasator.storyhighlightmaker.bean.CustomCategory;
import com.quasator.storyhighlightmaker.bean.entity.CustomLogoType;
import com.quasator.storyhighlightmaker.dialog.WarningDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.LogoDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.KeyBoardHeightUtil;
import com.quasator.storyhighlightmaker.utils.KeyBoardUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.view.MyViewPager;

import java.util.List;

public class FastCustomActivity extends AppCompatActivity {

    public static String TAG = "FastCustomActivity";

    /**
     * Request code passed when opening the result screen; onActivityResult reacts to RESULT_OK
     * without checking it.
     */
    public static final int CUSTOM = 1001;

    /**
     * The watchers set these to the typed text, or to "" when the text is empty or only spaces;
     * the Next and Custom clicks read them.
     */
    private String name, slogan;
    /**
     * Makes the "entered step 2" analytics event fire once, until a successful result clears it
     * again.
     */
    private boolean goStep2;
    /**
     * These are assigned only when page 0 or page 1 is instantiated, which is why the code checks
     * many of them for null first.
     */
    private TextView tvName, tvSlogan, tvNameTip, tvSloganTip;
    private EditText editTextName, editTextSlogan;
    private RelativeLayout rlStep1;
    private View btnNext, btnCustom;
    private List<CustomCategory> customCategories;
    private RecyclerView rvList;
    private CustomCategoryAdapter customCategoryAdapter;

    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.fl_top)
    RelativeLayout flTop;
    @BindView(R.id.viewPager)
    MyViewPager viewPager;
    @BindView(R.id.ll_point)
    LinearLayout llPoint;

    Unbinder unbinder;

    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_custom);
        // Binding has to happen before initViewPager and initView, because both use the bound
        // viewPager, llPoint and btnBack.
        unbinder = ButterKnife.bind(this);

        DensityUtil.calculateScreenSize(this);

        initViewPager();
        initView();
        downloadLogo();
        // While the keyboard is shown, page one moves up by however far the slogan field's top
        // plus 55dp lies past the reported height. The try/catch absorbs the null access if this
        // fires before page 0 has assigned rlStep1 and editTextSlogan.
        KeyBoardHeightUtil.setKeyBoardHeigthListener(this, (int heigth, boolean showKeyBoard, View keyBoardView) -> {
            try {
                if (showKeyBoard) {
                    int[] location = new int[2];
                    //视图在屏幕中的坐标
                    editTextSlogan.getLocationOnScreen(location);
                    // Example: slogan top at 1200px, 55dp = 165px at density 3, reported height
                    // 1000 gives h = 365, so the layout moves up 365px; h <= 0 leaves it where it
                    // is.
                    float h = location[1] + DensityUtil.dp2px(55) - heigth;
                    if (h > 0) {
                        rlStep1.setTranslationY(-h);
                    }
                } else {
                    rlStep1.setTranslationY(0);
                }
            } catch (Exception e) {
                Log.e(TAG, "keyBoardHigthListener: ");
            }
        });
    }

    /**
     * Works off the main thread. For each configured logo type it builds the name "logo<id>.json"
     * and starts a download only when that file's state is FAIL. A null list does nothing.
     */
    private void downloadLogo() {
        ThreadHelper.runBackground(() -> {
            List<CustomLogoType> customLogoTypes = ConfigManager.getInstance().getCustomLogoTypes();
            if (customLogoTypes != null) {
                for (CustomLogoType customLogoType : customLogoTypes) {
                    String name = "logo" + customLogoType.logoId + ".json";
                    DownloadState downloadState = ResManager.getInstance().logoState(name);
                    if (downloadState == DownloadState.FAIL) {
                        ResManager.getInstance().downloadLogo(new LogoDownloadConfig(name));
                    }
                }
            }
        });
    }

    private void initViewPager() {
        // There are always two pages, and each instantiateItem inflates a new layout and reassigns
        // the page's fields, so those fields point at the latest instance.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    // The layout is inflated with no parent and then added with explicit
                    // MATCH_PARENT params, so it fills the pager page.
                    RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.layout_logo_custom1, null, false);
                    container.addView(inflate, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rlStep1 = inflate.findViewById(R.id.rl_step1);
                    tvName = inflate.findViewById(R.id.tv_name);
                    tvSlogan = inflate.findViewById(R.id.tv_slogan);
                    tvNameTip = inflate.findViewById(R.id.tv_name_tip);
                    tvSloganTip = inflate.findViewById(R.id.tv_slogan_tip);
                    editTextName = inflate.findViewById(R.id.et_name);
                    editTextSlogan = inflate.findViewById(R.id.et_slogan);
                    btnNext = inflate.findViewById(R.id.bt_next);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tvName.setLetterSpacing(0.1f);
                        tvSlogan.setLetterSpacing(0.1f);
                    }
                    // Focus and the keyboard open as soon as page 0 is built, so typing can start
                    // right away.
                    editTextName.requestFocus();
                    KeyBoardUtil.openKeybord(editTextName, FastCustomActivity.this);
                    editTextName.addTextChangedListener(nameWatcher);
                    editTextSlogan.addTextChangedListener(sloganWatcher);
                    // This consumes hardware or soft Enter key events, returning true, so they
                    // don't act on the field. Editor actions that arrive with a null KeyEvent
                    // return false and get the default handling.
                    editTextName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (keyEvent == null) {
                                return false;
                            }
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                return true;
                            }
                            return false;
                        }
                    });
                    editTextSlogan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            if (keyEvent == null) {
                                return false;
                            }
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                return true;
                            }
                            return false;
                        }
                    });

                    btnNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Moving forward is gated on a non-blank name, since swiping stays off
                            // until the name watcher turns it on.
                            if (TextUtils.isEmpty(name)) {
                                new WarningDialog(FastCustomActivity.this, getString(R.string.Enter_Name_First)).show();
                            } else {
                                viewPager.setCurrentItem(1);
                            }
                        }
                    });
                    return inflate;
                } else {
                    RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.layout_logo_custom2, null, false);
                    container.addView(inflate, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Page 1's views are bound here, and initDate below needs rvList already
                    // assigned.
                    btnCustom = inflate.findViewById(R.id.bt_custom);
                    rvList = inflate.findViewById(R.id.recycler_view);

                    btnCustom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(FastCustomActivity.this, CustomResultActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("slogan", slogan);
                            // The adapter is created by initDate in this same branch, so it exists
                            // by the time of a click; if it is null, the "industry" extra is left
                            // out.
                            if (customCategoryAdapter != null) {
                                intent.putExtra("industry", customCategoryAdapter.getSelectName());
                            }
                            GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_点击custom", "2.4.1");
                            startActivityForResult(intent, CUSTOM);
                        }
                    });
                    initDate();
                    return inflate;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is removed here; the fields still hold it until the page is
                // instantiated again.
                container.removeView((RelativeLayout) object);
            }
        };

        viewPager.setAdapter(adapter);
        // With two pages and a limit of 2, both pages are built up front and never destroyed while
        // paging. Page 0's EditTexts therefore stay live while page 1 is showing.
        viewPager.setOffscreenPageLimit(2);
        // Swiping starts off; nameWatcher turns it on once the name has a non-space character.
        viewPager.setScrollable(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.e("TAG", "onPageScrolled: " + i + " " + v);
            }

            @Override
            public void onPageSelected(int i) {
                // The keyboard is hidden when step 2 is reached, because page 1 has no text input.
                if (i == 1 && editTextName != null) {
                    KeyBoardUtil.closeKeybord(editTextName, FastCustomActivity.this);
                }

                if (i == 1 && !goStep2) {
                    goStep2 = true;
                    GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_进入step2", "2.4.1");
                }
                // This needs llPoint to have at least two children. Both dots are cleared, then
                // dot i is selected, so exactly one is marked.
                llPoint.getChildAt(0).setSelected(false);
                llPoint.getChildAt(1).setSelected(false);
                llPoint.getChildAt(i).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);
        // Setting page 0 when it is already current doesn't call onPageSelected, so the first dot
        // is marked by hand.
        llPoint.getChildAt(0).setSelected(true);
    }

    private void initDate() {
        customCategories = ConfigManager.getInstance().getCustomCategories();
        customCategoryAdapter = new CustomCategoryAdapter(customCategories, this);
        rvList.setAdapter(customCategoryAdapter);
        rvList.setHasFixedSize(true);
        // Categories from the config are shown in a fixed-size grid with three columns.
        rvList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void initView() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 1, back returns to page 0 and keeps the activity open; otherwise the
                // keyboard is hidden and the activity closes. onBackPressed repeats this same
                // logic.
                if (viewPager != null && viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                } else {
                    KeyBoardUtil.closeKeybord(editTextName, FastCustomActivity.this);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result restarts the flow. The analytics flag and category selection are
        // cleared, page 0 is shown, and both fields are emptied.
        if (resultCode == RESULT_OK) {
            goStep2 = false;
            if (customCategoryAdapter != null) {
                customCategoryAdapter.resetSelectName();
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            if (editTextName != null) {
                // Setting null text fires nameWatcher with empty text, which sets name to "" and
                // turns swiping off again.
                editTextName.setText(null);
                editTextName.requestFocus();
                KeyBoardUtil.openKeybord(editTextName, FastCustomActivity.this);
            }
            if (editTextSlogan != null) {
                editTextSlogan.setText(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            KeyBoardUtil.closeKeybord(editTextName, FastCustomActivity.this);
            finish();
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e(TAG, "beforeTextChanged: " + charSequence + " " + start + " " + before + " " + count);

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Text that is empty or only spaces counts as no name. It returns before the tip
            // check, so the tip keeps whatever visibility it had.
            if (TextUtils.isEmpty(charSequence.toString().replace(" ", ""))) {
                name = "";
                if (viewPager != null) {
                    viewPager.setScrollable(false);
                }
                return;
            }
            // The name is kept as typed, spaces included; past the check above it always holds a
            // non-space character, so swiping gets enabled.
            name = charSequence.toString();
            if (TextUtils.isEmpty(name)) {
                if (viewPager != null) {
                    viewPager.setScrollable(false);
                }
            } else {
                if (viewPager != null) {
                    viewPager.setScrollable(true);
                }
            }
            if (tvNameTip != null) {
                // start + count is the end of the changed range, not the full length. Typing the
                // 25th character (start 24, count 1) gives 25 and shows the tip. Deleting at index
                // 24 (count 0) gives 24 and hides it.
                if (start + count >= 25) {
                    tvNameTip.setVisibility(View.VISIBLE);
                } else {
                    tvNameTip.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher sloganWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e(TAG, "beforeTextChanged: " + charSequence + " " + start + " " + before + " " + count);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Same rule as the name: text that is empty or only spaces stores "" and skips the tip
            // check.
            if (TextUtils.isEmpty(charSequence.toString().replace(" ", ""))) {
                slogan = "";
                return;
            }
            Log.e(TAG, "onTextChanged: " + charSequence + " " + start + " " + before + " " + count);
            slogan = charSequence.toString();
            if (tvSloganTip != null) {
                // Same end-of-change rule as the name, with a threshold of 30; for example start
                // 29 and count 1 shows the tip.
                if (start + count >= 30) {
                    tvSloganTip.setVisibility(View.VISIBLE);
                } else {
                    tvSloganTip.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // When both GlobalVal.op and GlobalVal.params are set, this screen hands off to
        // MainActivity and closes. That runs on every start, not just the first.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            startActivity(new Intent(FastCustomActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, so the bottom system UI is hidden again after returning from
        // another screen.
        SystemUtil.hideBottomUIMenu(this);
    }

    @Override
    public void onDestroy() {
        // The "isFirstCustom" flag is saved as false whenever the activity is destroyed, however
        // it was left.
        SharePreferenceUtil.getInstance().save("isFirstCustom", false);
        super.onDestroy();
        unbinder.unbind();
    }

}

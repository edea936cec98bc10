/*
 * Builds and shows a grid of personalized logo templates from the name, slogan and industry passed
 * in as intent extras. onCreate picks industry stickers, copies and orders the configured logo
 * types, and fills a first batch of at most 12 templates; a 2-second CountDownTimer then counts up
 * a percentage over a blurred loading overlay. Each "load more" tap pulls the next batch from the
 * same queue and shows the overlay again. Tapping a template sends VIP templates to a rating or
 * purchase screen, and otherwise writes the template as JSON to a temp file and opens EditActivity
 * with that path. EventBus subscribers refresh rows as images download, switch to an error view
 * when a download fails offline, and record which positions succeeded so that onBack can choose an
 * analytics event.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.CenterGridLayoutManager;
import com.quasator.storyhighlightmaker.adapter.CustomLogoListAdapter;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.entity.CustomLogoType;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.CustomImageDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.CustomSuccessEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.download.CustomImageConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FastBlur;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.SearchUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener only so rlLoading can register this activity; because that view then
 * has a click listener, taps on the overlay are handled there instead of falling through to the
 * grid beneath.
 */
public class CustomResultActivity extends AppCompatActivity implements View.OnClickListener{
    public static String TAG = CustomResultActivity.class.getSimpleName();
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.btn_cancel)
    View btnCancel;
    @BindView(R.id.recycler_view)
    RecyclerView rvList;
    @BindView(R.id.bt_remake)
    View btnRemake;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_result)
    RelativeLayout rlResult;
    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;

    @BindView(R.id.fl_top)
    RelativeLayout flTop;
    @BindView(R.id.rl_error)
    RelativeLayout rlError;

    Unbinder unbinder;

    /**
     * Replaced by getStickers when an industry is given. Without one it stays empty, and any
     * icon-based template with a non-frame sticker then throws in getTemplate and is skipped.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * Grows across batches, because each getTemplate call appends to it. The adapter receives it
     * through resetData, and later appends reach the screen through notify calls.
     */
    private List<Template> templates = new ArrayList<>();
    /**
     * Distinct positions reported by CustomSuccessEvent. onBack compares the size against 12.
     */
    private List<Integer> ids = new ArrayList<>();

    private CountDownTimer countDownTimer;
    /**
     * Percentage shown while the timer runs, raised in steps of 10 up to 100.
     */
    private int progress;

    /**
     * Guards the "entered result page" analytics event so it fires once.
     */
    private boolean hideLoading = false;
    /**
     * Makes the first template tap log its event once; later taps skip it.
     */
    private boolean clickItem = false;
    /**
     * Set by any "load more" tap and read by onBack to pick the back event.
     */
    private boolean loadMore = false;

    /**
     * Queue of logo types that getTemplate consumes from the front. It is null when ConfigManager
     * returned no list.
     */
    private List<CustomLogoType> customLogoTypes;

    private String name;
    private String slogan;
    private String industry;

    private CenterGridLayoutManager centerGridLayoutManager;

    private CustomLogoListAdapter customLogoAdapter;
    /**
     * Request code for the purchase screen started from toMorePurchaseActivity.
     */
    public static final int ENTERPURCHASEACTIVITY = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_result);
        // Binding must happen before initDate and initView, because both use the bound views such
        // as rvList, btnCancel and rlLoading.
        unbinder = ButterKnife.bind(this);

        // Paired with unregister in onDestroy; the three @Subscribe methods below receive events
        // only between these calls.
        EventBus.getDefault().register(this);

        DensityUtil.calculateScreenSize(this);

        // Any of these extras may be null. getStickers and getTemplate test them with
        // TextUtils.isEmpty before use.
        name = getIntent().getStringExtra("name");
        slogan = getIntent().getStringExtra("slogan");
        industry = getIntent().getStringExtra("industry");

        Log.e(TAG, "industry: " + industry );

        if (!TextUtils.isEmpty(industry)) {
            GaManager.sendEventWithVersion("用户行为统计", "定制logo_选择"+industry, "2.4.1");
        }

        // initDate fills the first batch while customLogoAdapter is still null, so getTemplate's
        // notify and setHasMore blocks are skipped on that first call. The adapter then receives
        // the filled list through resetData.
        initDate();
        initView();
        initTimer();
    }

    /**
     * Takes a fraction from 0 to 1, for example 0.37 shown as "37%". Only an exact 1f hides the
     * overlay and resets the label.
     */
    public void updateProgress(float progress) {
        Log.e(TAG, "updateProgress: "+ progress );
        tvProgress.setText((int)(progress*100) + "%");
        if (progress == 1f) {
            rlLoading.setVisibility(View.GONE);
            tvProgress.setText("0%");
        }

    }

    /**
     * Creates a timer only when none exists, resetting progress to 0 at that point. The finished
     * timer nulls itself in onFinish, so the next "load more" builds a fresh one.
     */
    private void initTimer() {
        if (countDownTimer == null) {
            progress = 0;
            // 2000 ms total with a 5 ms tick. onTick adds 10 while progress is at most 90, so the
            // label goes 0, 10, …, 100 within the first ten ticks and stays there until onFinish.
            countDownTimer = new CountDownTimer(2000, 5) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (progress <= 90) {
                        progress += 10;
                    }

                    // ButterKnife's unbind clears bound view fields, so these callbacks check the
                    // views for null before touching them.
                    if (tvProgress != null) {
                        tvProgress.setText(progress + "%");
                    }
                }

                @Override
                public void onFinish() {
                    // Nulling the field lets the load-more callback's null check create and start
                    // a new timer for the next batch.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (tvProgress != null && rlLoading != null) {
                        rlLoading.setVisibility(View.GONE);
                        tvProgress.setText("0%");
                    }

                    // Redraws all rows once the overlay is gone.
                    if (customLogoAdapter != null) {
                        customLogoAdapter.notifyDataSetChanged();
                    }

                }
            };
        }
        countDownTimer.start();
    }

    private void initView() {
        btnCancel.setVisibility(View.VISIBLE);
        rlLoading.setOnClickListener(this);
        // Runs applyBlur before every frame and returns true so drawing goes ahead. applyBlur
        // returns early once the overlay is hidden, so the capture work runs only while loading is
        // shown.
        findViewById(R.id.rl_loading).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                applyBlur();
                return true;
            }
        });

        // Records the back analytics through onBack, then finishes directly rather than going
        // through onBackPressed.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
                finish();
            }
        });

        // Returns RESULT_OK with an empty intent, so the calling screen can react to a remake
        // request.
        btnRemake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_点击remake", "2.4.1");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Closes the screen with no analytics and no result set.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDate() {
        getStickers();

        // Copies the configured types into a new list, so the removals in getTemplate empty only
        // this activity's queue.
        List<CustomLogoType> customLogoTypeTemp = ConfigManager.getInstance().getCustomLogoTypes();

        if (customLogoTypeTemp != null) {
            customLogoTypes = new ArrayList<>();
            customLogoTypes.addAll(customLogoTypeTemp);

            // The flag decides the order: Collections.sort follows CustomLogoType's own
            // comparison, while shuffle gives a random order each visit.
            if (SharePreferenceUtil.getInstance().readTrue("isFirstCustom")) {
                Collections.sort(customLogoTypes);
            } else {
                Collections.shuffle(customLogoTypes);
            }
        }

        getTemplate();
        customLogoAdapter = new CustomLogoListAdapter(this, new CustomLogoListAdapter.CustomLogoListAdapterCallBack() {
            @Override
            public void onClickLoadMore() {
                // Remembered for onBack's choice of analytics event.
                loadMore = true;

                GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_点击load_more", "2.4.1");

                // Appends the next batch before the overlay reappears; getTemplate notifies the
                // adapter itself.
                getTemplate();

                // Hidden while loading; initView made it visible for the first batch.
                btnCancel.setVisibility(View.INVISIBLE);

                rlLoading.setVisibility(View.VISIBLE);

                // A still-running timer is left as it is, and a new one is created only after the
                // previous one finished.
                if (countDownTimer == null) {
                    initTimer();
                }
            }

            @Override
            public void onClickItem(Template template) {
                if (!clickItem) {
                    clickItem = true;

                    GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_点击logo模板", "2.4.1");
                }

                if (!TextUtils.isEmpty(industry)) {
                    GaManager.sendEventWithVersion("用户行为统计", "定制logo_选择"+industry + "_选择logo", "2.4.1");
                }

                // VIP templates never open the editor from here. Rate-trial users go to
                // RateUsActivity, and everyone else goes to the purchase screen with a request
                // code.
                if (VipManager.getInstance().isVipTemplate(template)) {
                    if (VipManager.getInstance().beRateTrialUser()) {
                        toRateUsActivity();
                    } else {
                        toMorePurchaseActivity();
                    }
                } else {
                    // If serialization throws, json stays "" and that empty string is still
                    // written to the file passed to the editor.
                    String json = "";
                    try {
                        json = new Gson().toJson(template);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A millisecond timestamp gives each tap its own file name, such as "work_"
                    // followed by the current time in milliseconds.
                    long id = System.currentTimeMillis();
                    String templatePath = FileUtil.mTempPath + "work_" + id;
                    FileUtil.writeStringToFile(json, templatePath);

                    Intent intent = new Intent(CustomResultActivity.this, EditActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("templatePath", templatePath);
                    startActivity(intent);
                }

            }
        });

        customLogoAdapter.resetData(templates);
        // Three columns per row.
        centerGridLayoutManager = new CenterGridLayoutManager(this, 3);
        rvList.setLayoutManager(centerGridLayoutManager);
        rvList.setAdapter(customLogoAdapter);
        rvList.setHasFixedSize(true);
    }

    private void toMorePurchaseActivity() {
        Intent intent = new Intent(this, HasItemPurchaseActivity.class);
        intent.putExtra("enterType", 11);
        startActivityForResult(intent, ENTERPURCHASEACTIVITY);
    }

    private void toRateUsActivity() {
        Intent intent = new Intent(this, RateUsActivity.class);
        startActivity(intent);
    }

    /**
     * Each pass removes one type from the front of the queue and loads "logo<logoId>.json" (logoId
     * 7 gives "logo7.json"). It fills the text and sticker elements according to logoType and adds
     * the template only if it passes that type's checks. Rejected types use continue without
     * raising count, so one call can consume many more than 12 types.
     */
    private void getTemplate() {

        int count = 0;
        // keep taking logo types until 12 templates were added or none are left
        while (count < 12) {
            try {
                if (customLogoTypes.isEmpty()) {
                    break;
                }

                // Removal is permanent, so a type rejected now never comes back in a later batch.
                CustomLogoType customLogoType = customLogoTypes.remove(0);
                if (customLogoType != null) {
                    String templateJsonPath = "logo";

                    templateJsonPath += customLogoType.logoId + ".json";

                    Template template = ConfigManager.getInstance().getTemplateJson(templateJsonPath);
                    if (template == null) {
                        continue;
                    }

                    // Icon-based templates need a "name" text element whose min/max length fits
                    // the name. For example, min 2 and max 10 accept "Bloom" (5 characters), while
                    // max 4 rejects it. The slogan is optional and is applied only if it fits.
                    if ("icon based".equalsIgnoreCase(customLogoType.logoType)) {

                        boolean iconIsFind = false;
                        if (template.textElements != null) {
                            if (!TextUtils.isEmpty(name)) {
                                for (TextElement textElement : template.textElements) {
                                    if ("name".equalsIgnoreCase(textElement.textContentType)) {
                                        if (name.length() >= textElement.textMinLength && name.length() <= textElement.textMaxLength) {
                                            iconIsFind = true;
                                            textElement.text = name;
                                        }
                                        // Only the first "name" element is looked at; if it does
                                        // not fit, the search still stops and the template is
                                        // rejected below.
                                        break;
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(slogan)) {
                                for (TextElement textElement : template.textElements) {
                                    if ("slogan".equalsIgnoreCase(textElement.textContentType)) {

                                        if (slogan.length() >= textElement.textMinLength && slogan.length() <= textElement.textMaxLength) {
                                            textElement.text = slogan;
                                        }
                                        break;
                                    }
                                }
                            }

                        }

                        // Rejects the template when no name was placed, including when name is
                        // empty or textElements is null.
                        if (!iconIsFind) {
                            continue;
                        }

                        // Next, the first sticker element that is not a frame gets a sticker from
                        // the industry list with the same group. If none matches, the template is
                        // rejected.
                        boolean isFind = false;
                        if (template.stickerElements != null) {
                            for (StickerElement stickerElement : template.stickerElements) {
                                if (ConfigManager.getInstance().isFrame(stickerElement.stickerGroup)) {
                                    continue;
                                }

                                // A random start index spreads picks across the shuffled list; the
                                // search then scans forward from it and wraps to the front, so
                                // every sticker is checked once. An empty sticker list throws
                                // here, and the outer catch skips this type.
                                int index = (int) (stickers.size()*Math.random());

                                Sticker sticker = stickers.get(index);
                                // Group names are compared case-insensitively, both here and in
                                // the wrapping scans below.
                                if (stickerElement.stickerGroup.equalsIgnoreCase(sticker.group)) {
                                    isFind = true;
                                } else {
                                    for (int tempIndex = index; tempIndex<stickers.size(); tempIndex++) {
                                        Sticker tempSticker = stickers.get(tempIndex);
                                        if (stickerElement.stickerGroup.equalsIgnoreCase(tempSticker.group)) {
                                            isFind = true;
                                            sticker = tempSticker;
                                            break;
                                        }
                                    }

                                    if (!isFind) {
                                        for (int tempIndex = 0; tempIndex<index; tempIndex++) {
                                            Sticker tempSticker = stickers.get(tempIndex);
                                            if (stickerElement.stickerGroup.equalsIgnoreCase(tempSticker.group)) {
                                                isFind = true;
                                                sticker = tempSticker;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // These assignments run even when nothing matched, using the
                                // randomly picked sticker; in that case isFind is false and the
                                // template is dropped below anyway.
                                stickerElement.stickerName = sticker.name;
                                stickerElement.stickerGroup = sticker.group;

                                // Stickers in stickerNMGroup turn the element into type 202, drawn
                                // in black, with its material fields cleared.
                                if (ConfigManager.getInstance().stickerNMGroup.contains(sticker.group)) {
                                    stickerElement.type = 202;
                                    stickerElement.materialName = null;
                                    stickerElement.materialGroup = null;
                                    stickerElement.stickerColor = Color.BLACK;
                                }
                                // only the first non-frame sticker is replaced
                                break;
                            }
                        }

                        // Also reached when stickerElements is null or holds only frames, since
                        // isFind then stays false.
                        if (!isFind) {
                            continue;
                        }
                    } else if ("text based".equalsIgnoreCase(customLogoType.logoType)) {

                        boolean iconIsFind = false;
                        if (template.textElements != null) {
                            if (!TextUtils.isEmpty(name)) {
                                for (TextElement textElement : template.textElements) {
                                    if ("name".equalsIgnoreCase(textElement.textContentType)) {
                                        if (name.length() >= textElement.textMinLength && name.length() <= textElement.textMaxLength) {
                                            iconIsFind = true;
                                            textElement.text = name;
                                        }
                                        break;
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(slogan)) {
                                for (TextElement textElement : template.textElements) {
                                    if ("slogan".equalsIgnoreCase(textElement.textContentType)) {

                                        if (slogan.length() >= textElement.textMinLength && slogan.length() <= textElement.textMaxLength) {
                                            textElement.text = slogan;
                                        }
                                        break;
                                    }
                                }
                            }

                        }

                        if (!iconIsFind) {
                            continue;
                        }

                    } else if ("initial based".equalsIgnoreCase(customLogoType.logoType)) {

                        if (template.stickerElements != null) {

                            for (StickerElement stickerElement : template.stickerElements) {
                                if ("Alphabet2".equalsIgnoreCase(stickerElement.stickerGroup)) {

                                    if (TextUtils.isEmpty(name)) {
                                        break;
                                    }
                                    // Uppercasing can turn one character into several (for example
                                    // 'ß' becomes "SS"), so only the first resulting char is used.
                                    char[] chars = String.valueOf(name.charAt(0)).toUpperCase(Locale.ENGLISH).toCharArray();
                                    char initial = chars[0];
                                    if (initial >= 'A' && initial <= 'Z') {
                                        // For example 'm' becomes 'M', index 12, and sticker
                                        // "alphabet3_13.webp". An initial outside A–Z keeps the
                                        // template's original sticker.
                                        int index = initial - 'A';
                                        stickerElement.stickerName = "alphabet3_" + (index + 1) +".webp";
                                    }
                                    break;
                                }
                            }
                        }

                        if (template.textElements != null) {
                            if (!TextUtils.isEmpty(name)) {
                                // There is no break here, so every "slogan2" element gets the
                                // whole name when it fits, and every "name" element gets the
                                // uppercased first character.
                                for (TextElement textElement : template.textElements) {
                                    if ("slogan2".equalsIgnoreCase(textElement.textContentType)) {
                                        if (name.length() >= textElement.textMinLength && name.length() <= textElement.textMaxLength) {
                                            textElement.text = name;
                                        }
                                    } else if ("name".equalsIgnoreCase(textElement.textContentType)) {
                                        String str = String.valueOf(name.charAt(0)).toUpperCase(Locale.ENGLISH);
                                        textElement.text = String.valueOf(str.toCharArray()[0]);
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(slogan)) {
                                for (TextElement textElement : template.textElements) {
                                    if ("slogan".equalsIgnoreCase(textElement.textContentType)) {
                                        if (slogan.length() >= textElement.textMinLength && slogan.length() <= textElement.textMaxLength) {
                                            textElement.text = slogan;
                                        }
                                        break;
                                    }
                                }
                            }

                        }

                    } else if ("abstract".equalsIgnoreCase(customLogoType.logoType)) {
                        // Abstract templates are accepted only for these three industries and only
                        // when the name fits a "name" element; every other industry rejects them.
                        if ("Architecture".equalsIgnoreCase(industry) ||
                                "Entertainment".equalsIgnoreCase(industry) || "Education".equalsIgnoreCase(industry)) {
                            boolean iconIsFind = false;
                            if (template.textElements != null) {
                                if (!TextUtils.isEmpty(name)) {
                                    for (TextElement textElement : template.textElements) {
                                        if ("name".equalsIgnoreCase(textElement.textContentType)) {
                                            if (name.length() >= textElement.textMinLength && name.length() <= textElement.textMaxLength) {
                                                iconIsFind = true;
                                                textElement.text = name;
                                            }
                                            break;
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(slogan)) {
                                    for (TextElement textElement : template.textElements) {
                                        if ("slogan".equalsIgnoreCase(textElement.textContentType)) {

                                            if (slogan.length() >= textElement.textMinLength && slogan.length() <= textElement.textMaxLength) {
                                                textElement.text = slogan;
                                            }
                                            break;
                                        }
                                    }
                                }

                            }

                            if (!iconIsFind) {
                                continue;
                            }

                        } else {
                            continue;
                        }
                    }

                    // Any logoType matching none of the four branches reaches this point with no
                    // changes and is accepted as loaded.
                    template.thumbnail = null;

                    templates.add(template);
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (customLogoTypes == null) {
                    break;
                }
            }
        }

        // Runs only on load-more calls, because the adapter is still null during the first fill.
        // After a 100 ms delay it scrolls smoothly toward position templates.size().
        if (customLogoAdapter != null && rvList != null && count > 0) {
            customLogoAdapter.notifyDataSetChanged();

            ThreadHelper.runOnUIThread(() -> {
                if (centerGridLayoutManager != null && rvList != null) {
                    centerGridLayoutManager.smoothScrollToPosition(rvList, new RecyclerView.State(), templates.size());
                }
            }, 100);

        }

        // The loop ends short of 12 only when the queue is empty or null, so no further batch is
        // possible. The refreshed position is templates.size() + 1, for example 21 after 20
        // templates, the same +1 offset used by the download handler.
        if (customLogoAdapter != null && count != 12) {
            customLogoAdapter.setHasMore(false);
            customLogoAdapter.notifyItemChanged(templates.size() + 1);
        }
    }

    /**
     * Maps the industry to sticker groups and asks SearchUtil for the matching stickers. An
     * unrecognized industry leaves groups empty. Shuffling varies which sticker the random start
     * index in getTemplate lands on.
     */
    private void getStickers() {
        if (!TextUtils.isEmpty(industry)) {
            List<String> groups = new ArrayList<>();
            if ("Beauty".equalsIgnoreCase(industry)) {
                groups.add("Beauty");
                groups.add("Avatar");
            } else if ("Clothing&Accessories".equalsIgnoreCase(industry)) {
                groups.add("Clothing");
                groups.add("Accessories");
                groups.add("Shopping");
            } else if ("Food&Drinks".equalsIgnoreCase(industry)) {
                groups.add("Food&Drinks");
                groups.add("Cooking");
            } else if ("Entertainment".equalsIgnoreCase(industry)) {
                groups.add("Entertainment");
                groups.add("Social Media");
                groups.add("Device");
            } else if ("Nature".equalsIgnoreCase(industry)) {
                groups.add("Nature");
                groups.add("Weather");
            } else if ("Animals".equalsIgnoreCase(industry)) {
                groups.add("Animals");
            } else if ("Sports".equalsIgnoreCase(industry)) {
                groups.add("Sports");
            } else if ("Travel".equalsIgnoreCase(industry)) {
                groups.add("Travel");
            } else if ("Architecture".equalsIgnoreCase(industry)) {
                groups.add("Architecture");
            } else if ("Baby".equalsIgnoreCase(industry)) {
                groups.add("Baby");
            } else if ("Education".equalsIgnoreCase(industry)) {
                groups.add("Education");
            } else if ("Health".equalsIgnoreCase(industry)) {
                groups.add("Health");
            } else if ("People".equalsIgnoreCase(industry)) {
                groups.add("People");
            } else if ("Other".equalsIgnoreCase(industry)) {
               groups.add("Abstract");
            }

            stickers = SearchUtil.getStickerByScenario(groups);
            Collections.shuffle(stickers);

            Log.e(TAG, "getStickers: " + stickers.size());

        }
    }

    /**
     * Captures the whole window through the decor view's drawing cache, cuts off the top
     * getOtherHeight() pixels, and hands the rest to blur as the overlay's background.
     */
    private void applyBlur() {
        if (rlLoading != null && rlLoading.getVisibility() != View.VISIBLE) {
            return;
        }

        View decorView = getWindow().getDecorView();
        // 设置可以获取cache，否则返回的bitmap为null
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);
        Bitmap dstBmp = decorView.getDrawingCache();

        int otherHeight  = getOtherHeight();

        if (dstBmp != null && !dstBmp.isRecycled()) {
            // For example, a 1080×2340 cache with 80 px cut off gives a 1080×2260 bitmap starting
            // at y = 80.
            Bitmap dstBmpTmp = Bitmap.createBitmap(dstBmp, 0, otherHeight, dstBmp.getWidth(), dstBmp.getHeight()-otherHeight);
            blur(dstBmpTmp, findViewById(R.id.rl_loading));
        }
    }

    /**
     * Draws the background at one tenth of the size before blurring, for example a 1080×1920 view
     * into a 108×192 bitmap. The translate by -left/10 and -top/10 lines the bitmap up with the
     * view's position, and FastBlur then applies radius 20 at that reduced scale.
     */
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float radius = 20;
        float scaleFactor = 10;
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the 10× downscale before the blur is applied.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        Bitmap bitmap = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackground(new BitmapDrawable(this.getResources(), bitmap));
        long endMs = System.currentTimeMillis();
        Log.i("jerome" , "blur time:" + (endMs - startMs));
    }

    /**
     * The sum simplifies to the content view's top alone, because frame.top cancels out: for
     * example 63 + (0 − 63) = 0.
     */
    private int getOtherHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int contentTop = getWindow().findViewById(android.R.id.content).getTop();
        return statusBarHeight + (contentTop - statusBarHeight);
    }

    /**
     * Fewer than 12 distinct successful positions logs the "load took too long" event; otherwise
     * loadMore picks between the two back events.
     */
    public void onBack() {
        if (ids != null && ids.size() < 12) {
            GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_load太久", "2.4.1");
        } else {
            if (loadMore) {
                GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_返回", "2.4.1");
            } else {
                GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_直接返回", "2.4.1");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Logs first, then lets the default handling finish the activity.
        onBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When both GlobalVal.op and GlobalVal.params are set, this screen sends the user to
        // MainActivity and closes itself on every start.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom navigation is hidden again after returning from the
        // editor or purchase screens.
        SystemUtil.hideBottomUIMenu(this);
    }

    @Override
    public void onDestroy() {
        // Deletes the ".cover/" temp folder on a background thread so that file work does not
        // block teardown.
        ThreadHelper.runBackground(() -> FileUtil.delete(FileUtil.mTempPath + ".cover/"));

        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Clears the bound view fields, which is why the timer callbacks check them for null.
        unbinder.unbind();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(CustomImageDownloadEvent event) {
        // A null target ends handling. Each config refreshes its row once: the downloaded flag
        // makes repeated SUCCESS events return early, and the row refreshed is pos + 1.
        CustomImageConfig target = (CustomImageConfig) event.target;
        if (target == null) {
            return;
        }

        if (target.downloadState == DownloadState.SUCCESS) {
            if (!target.downloaded) {
                target.downloaded = true;
            } else {
                return;
            }

            if (customLogoAdapter != null) {
                customLogoAdapter.notifyItemChanged(target.pos + 1);
            }
        }  else if (target.downloadState == DownloadState.ING) {

        } else if (target.downloadState == DownloadState.FAIL) {

            // A failure switches to the error view only when the network is unavailable; a failure
            // while online leaves the screen as it is.
            if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                rlLoading.setVisibility(View.GONE);
                rlResult.setVisibility(View.GONE);
                rlError.setVisibility(View.VISIBLE);
                ToastUtil.showMessageLong("Network Error");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomSuccessEvent(CustomSuccessEvent event) {
        // A repeated position is not stored twice, so ids.size() counts distinct positions that
        // succeeded.
        if (!ids.contains(event.pos)) {
            ids.add(event.pos);
        }

        Log.e(TAG, "onCustomSuccessEvent: "+ids.size() );
        if (!hideLoading) {
            GaManager.sendEventWithVersion("用户行为统计", "定制logo_功能完成率_进入结果页", "2.4.1");
            hideLoading = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (customLogoAdapter == null) {
            return;
        }
        customLogoAdapter.notifyDataSetChanged();
    }

}

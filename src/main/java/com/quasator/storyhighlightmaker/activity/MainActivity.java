/*
 * Hosts the home screen: a templates tab held by HomeTemplatesFragment3 and a My works tab backed
 * by SandboxUserWorkManager, switched by two tab buttons. The fragment calls back into showFilter,
 * hideFilter, setTvCount, onTemplateClick and toHomeLogoActivity, and the update dialog calls
 * toUse and toPurchase. onResume reloads the works, refreshes the feedback badge and consumes a
 * pending GlobalVal op once. On first creation it may show the update dialog and migrate
 * old-storage works on a background thread with a progress dialog.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.debug.Debugger;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.VersionType;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.MyStoryAdapter;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.NewUpdateGroup;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.dialog.NoneSelectFilterDialog;
import com.quasator.storyhighlightmaker.dialog.SaveSdWorkProgressDialog;
import com.quasator.storyhighlightmaker.dialog.UpdateDialog;
import com.quasator.storyhighlightmaker.fragment.HomeTemplatesFragment3;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;
import com.quasator.storyhighlightmaker.manager.UpdateManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: the templates (HomeTemplatesFragment3) and My works, with the filter bar the
 * fragment drives, the licence page and feedback. It opens the editor or the purchase screen for
 * a template, shows what's new once per page, moves the works of the old storage once, and carries
 * out the operation (GlobalVal.op, a resource type, on GlobalVal.params, a resource name) that
 * other screens hand back to it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ItemClickListener,
        MyStoryAdapter.DeleteItemClickListener, UpdateDialog.UpdateCallback {

    /**
     * Created only on a fresh start and recovered from the fragment manager after recreation.
     */
    private HomeTemplatesFragment3 templatesFragment;
    private View rlFilterBar;
    private View llTab;
    private View rlMyWork;
    private TextView tvCount;
    private TextView btnTemplates;
    private TextView btnMyWork;
    private TextView btSelect;
    private TextView btDelete;
    private View tvWorkEmpty;
    private TextView tvFeedbackUnread;
    private MyStoryAdapter myStoryAdapter;
    /**
     * The adapter's list; it is refilled in place so the adapter keeps the same reference.
     */
    private final List<UserWorkUnit> works = new ArrayList<>();
    /**
     * Whether My works is in multi-select delete mode.
     */
    private boolean isDelete;
    /**
     * Kept so toUse can close it before navigating.
     */
    private UpdateDialog updateDialog;
    private SaveSdWorkProgressDialog saveSdWorkProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The screen size is measured before any content is laid out.
        DensityUtil.calculateScreenSize(this);
        FeedbackManager.getInstance().init("storyhighlightmaker", VersionType.VERSION_GP);

        rlFilterBar = findViewById(R.id.rl_filter_bar);
        llTab = findViewById(R.id.ll_tab);
        rlMyWork = findViewById(R.id.rl_my_work);
        tvCount = findViewById(R.id.tv_count);
        btnTemplates = findViewById(R.id.btn_templates);
        btnMyWork = findViewById(R.id.btn_my_work);
        btSelect = findViewById(R.id.bt_select);
        btDelete = findViewById(R.id.bt_delete);
        tvWorkEmpty = findViewById(R.id.tv_work_empty);
        tvFeedbackUnread = findViewById(R.id.tv_feedback_unread);
        findViewById(R.id.bt_done).setOnClickListener(this);
        findViewById(R.id.btn_license).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        btnTemplates.setOnClickListener(this);
        btnMyWork.setOnClickListener(this);
        btSelect.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        btnTemplates.setSelected(true);

        // A restored activity reuses the restored fragment instead of adding a second one.
        if (savedInstanceState == null) {
            templatesFragment = new HomeTemplatesFragment3();
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, templatesFragment).commit();
        } else {
            templatesFragment = (HomeTemplatesFragment3) getSupportFragmentManager().findFragmentById(R.id.home_content);
        }

        RecyclerView recyclerViewWork = findViewById(R.id.recycler_view_work);
        recyclerViewWork.setLayoutManager(new GridLayoutManager(this, 3));
        myStoryAdapter = new MyStoryAdapter(works, this);
        myStoryAdapter.setClickListener(this);
        myStoryAdapter.setDeleteItemClickListener(this);
        // Clicks open a work, and delete-mode taps update the delete button count.
        recyclerViewWork.setAdapter(myStoryAdapter);

        // Paired with stopListen in onDestroy.
        Debugger.startListen(findViewById(R.id.tv_title));

        // The update dialog appears only when there are update configs.
        if (UpdateManager.getInstance().getUpdateConfigs().size() > 0) {
            updateDialog = new UpdateDialog(this, this);
            updateDialog.show();
        }
        checkSaveSdWork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so works saved in the editor show up on return.
        loadWorks();
        // the staff replies not read yet, on the feedback entry
        FeedbackManager.getInstance().loadUnreadCount((hasError, unreadCount) -> runOnUiThread(() -> {
            // The count is set even when it is zero; the badge is then simply hidden.
            tvFeedbackUnread.setText(String.valueOf(unreadCount));
            tvFeedbackUnread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }));
        // The operation is read and cleared before toUse runs, so it happens once. params goes in
        // as the name and op as the resource type, with no group.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            String op = GlobalVal.op;
            String params = GlobalVal.params;
            GlobalVal.op = null;
            GlobalVal.params = null;
            toUse(params, null, op);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debugger.stopListen();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the filter, then leaves delete mode, and only then exits.
        if (rlFilterBar.getVisibility() == View.VISIBLE) {
            templatesFragment.hideFilter();
            hideFilter();
        } else if (isDelete) {
            setDelete(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_done) {
            // Applying with no tag selected shows a dialog instead and keeps the panel open.
            if (templatesFragment.getSelectTagCount() == 0) {
                new NoneSelectFilterDialog(this).show();
            } else {
                templatesFragment.onClickDone();
                templatesFragment.hideFilter();
                hideFilter();
            }
        } else if (id == R.id.btn_templates) {
            showMyWorks(false);
        } else if (id == R.id.btn_my_work) {
            showMyWorks(true);
        } else if (id == R.id.bt_select) {
            setDelete(!isDelete);
        } else if (id == R.id.bt_delete) {
            deleteWorks();
        } else if (id == R.id.btn_license) {
            startActivity(new Intent(this, LicenseActivity.class));
        } else if (id == R.id.btn_feedback) {
            FeedbackManager.getInstance().showFeedbackActivity(this);
        }
    }

    // ===== the filter bar that HomeTemplatesFragment3 drives =====

    public void showFilter() {
        rlFilterBar.setVisibility(View.VISIBLE);
        llTab.setVisibility(View.GONE);
    }

    /**
     * The panel closed: chips toggled but not applied go back to the applied ones.
     */
    public void hideFilter() {
        rlFilterBar.setVisibility(View.GONE);
        llTab.setVisibility(View.VISIBLE);
        // Depends on templatesFragment already being set, which onCreate guarantees.
        templatesFragment.cancelFilter();
    }

    public void setTvCount(int count) {
        // The count is formatted into the filter bar label.
        tvCount.setText(getString(R.string.home_filter_count, count));
    }

    // ===== entries to other screens =====

    /**
     * A template the user may not use opens the purchase screen; any other opens the editor.
     * groupType is the cover's index in ConfigManager.getHomeTemplateList().
     */
    public void onTemplateClick(HomeStoryCover cover, int groupType, int type, boolean inTag, boolean isFilterResult) {
        // A locked template opens the paywall with enterType 2 and the cover's category as
        // currentTag.
        if (VipManager.getInstance().isVipTemplate(cover)) {
            Intent intent = new Intent(this, HasItemPurchaseActivity.class);
            intent.putExtra("enterType", 2);
            intent.putExtra("currentTag", cover.category);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("groupType", groupType);
        // selectPos is the cover's index within its group, or -1 if the group does not contain it.
        intent.putExtra("selectPos", ConfigManager.getInstance().getHomeTemplateList().get(groupType).templates.indexOf(cover));
        intent.putExtra("inTag", inTag);
        intent.putExtra("isTabLogo", false);
        intent.putExtra("isFilterResult", isFilterResult);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void toHomeLogoActivity() {
        startActivity(new Intent(this, HomeLogoActivity.class));
    }

    /**
     * Uses a resource of a "what's new" page (or of a handed-back operation): a template or logo
     * opens like a tapped cover, a background an editor on that background, any other resource a
     * blank editor for its group.
     */
    @Override
    public void toUse(String name, String group, String resourceType) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // Logos match on templateId as text. Templates match on name ignoring case and ".webp", so
        // "Rose" matches a cover named "rose.webp". The first match is opened with the cover's own
        // type as groupType, and no match does nothing.
        boolean logo = "logo".equalsIgnoreCase(resourceType);
        if (logo || "template".equalsIgnoreCase(resourceType)) {
            for (HomeTemplateList templateList : ConfigManager.getInstance().getHomeTemplateList()) {
                for (HomeStoryCover cover : templateList.templates) {
                    if (logo ? name.equals(String.valueOf(cover.templateId))
                            : cover.name.replace(".webp", "").equalsIgnoreCase(name.replace(".webp", ""))) {
                        onTemplateClick(cover, cover.type, 0, false, false);
                        return;
                    }
                }
            }
            return;
        }
        Intent intent = new Intent(this, EditActivity.class);
        // Type 2 opens a blank editor for the group.
        intent.putExtra("type", 2);
        intent.putExtra("goodName", group);
        if ("background".equalsIgnoreCase(resourceType)) {
            // Background names get ".webp" appended when missing, so "sky" becomes "sky.webp".
            intent.putExtra("background", name.endsWith(".webp") ? name : name + ".webp");
        }
        startActivity(intent);
    }

    /**
     * A locked page of icons, frames, materials or backgrounds offers its pack; a page of
     * templates or logos the pro purchase.
     */
    @Override
    public void toPurchase(String resourceType, int pageId) {
        String good = null;
        // Backgrounds map to the "Background" pack and templates or logos to no pack. Other
        // resources take the group of the update page with this pageId, where the last match wins.
        if ("background".equalsIgnoreCase(resourceType)) {
            good = "Background";
        } else if (!"logo".equalsIgnoreCase(resourceType) && !"template".equalsIgnoreCase(resourceType)) {
            for (NewUpdateGroup group : ConfigManager.getInstance().getUpdateConfigs()) {
                if (group.pageId == pageId) {
                    good = group.group;
                }
            }
        }
        Intent intent;
        // With no pack found, the paywall opens with enterType 3 and the resource type as
        // currentTag.
        if (good != null) {
            intent = new Intent(this, purchaseDetailActivity.class);
            intent.putExtra("good", good);
        } else {
            intent = new Intent(this, HasItemPurchaseActivity.class);
            intent.putExtra("enterType", 3);
            intent.putExtra("currentTag", resourceType);
        }
        startActivity(intent);
    }

    // ===== My works =====

    private void showMyWorks(boolean show) {
        rlMyWork.setVisibility(show ? View.VISIBLE : View.GONE);
        btnMyWork.setSelected(show);
        btnTemplates.setSelected(!show);
        // Leaving My works also leaves delete mode.
        if (!show) {
            setDelete(false);
        }
    }

    /**
     * The saved works as the editor keeps them, newest first.
     */
    private void loadWorks() {
        works.clear();
        works.addAll(SandboxUserWorkManager.getInstance().getUserWorks());
        myStoryAdapter.notifyDataSetChanged();
        tvWorkEmpty.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the adapter and the buttons together, then refreshes the delete label.
     */
    private void setDelete(boolean delete) {
        isDelete = delete;
        myStoryAdapter.setDelete(delete);
        myStoryAdapter.notifyDataSetChanged();
        btSelect.setText(delete ? R.string.label_cancel : R.string.home_select);
        btDelete.setVisibility(delete ? View.VISIBLE : View.GONE);
        onItemDeleteClick();
    }

    @Override
    public void onItemDeleteClick() {
        int count = myStoryAdapter.getDeleteList().size();
        // The label shows the selection size, for example "Delete (3)" with three selected, and no
        // number with none.
        btDelete.setText(count > 0 ? getString(R.string.label_delete) + " (" + count + ")" : getString(R.string.label_delete));
    }

    private void deleteWorks() {
        // Each selected work is deleted, then the list is saved once, then delete mode ends and
        // the list reloads.
        for (UserWorkUnit work : myStoryAdapter.getDeleteList()) {
            SandboxUserWorkManager.getInstance().deleteWork(work.id);
        }
        SandboxUserWorkManager.getInstance().saveUserWorks();
        setDelete(false);
        loadWorks();
    }

    @Override
    public void itemClick(int index, ItemType itemType) {
        // Only My works items are handled; other item types are ignored.
        if (itemType == ItemType.MYWORK) {
            UserWorkUnit work = works.get(index);
            Intent intent = new Intent(this, EditActivity.class);
            // Type 1 reopens a saved project from its JSON path and id.
            intent.putExtra("type", 1);
            intent.putExtra("templatePath", work.projectJson);
            intent.putExtra("workId", work.id);
            startActivity(intent);
        }
    }

    // ===== the works of the old storage =====

    /**
     * Moves them once into the app's storage, off the main thread, with its progress; cancel
     * stops after the work being moved.
     */
    private void checkSaveSdWork() {
        // Nothing happens when there are no old works to move.
        if (!SandboxUserWorkManager.getInstance().needSaveSdWork()) {
            return;
        }
        saveSdWorkProgressDialog = new SaveSdWorkProgressDialog(this, () -> SandboxUserWorkManager.getInstance().setStopSaveSdWork(true));
        saveSdWorkProgressDialog.show();
        // The move runs on a background thread, and every callback hops to the UI thread before
        // touching the dialog.
        ThreadHelper.runBackground(() -> SandboxUserWorkManager.getInstance().checkSaveSdWorkToScopeStorage(new SandboxUserWorkManager.Callback() {
            @Override
            public void onStart(int count) {
                ThreadHelper.runOnUIThread(() -> saveSdWorkProgressDialog.setProgressText("0/" + count));
            }

            @Override
            public void onProgress(int progress, int projectCount) {
                ThreadHelper.runOnUIThread(() -> {
                    // Progress is a fraction, so 3 of 12 gives 0.25 and the text "3/12".
                    saveSdWorkProgressDialog.setProgress(progress / (float) projectCount);
                    saveSdWorkProgressDialog.setProgressText(progress + "/" + projectCount);
                });
            }

            @Override
            public void onFinish() {
                ThreadHelper.runOnUIThread(() -> {
                    saveSdWorkProgressDialog.dismiss();
                    // The moved works appear in the list once the move finishes.
                    loadWorks();
                });
            }
        }));
    }
}

/*
 * Displays one update announcement: a title, body text and a 4-column grid of resource names drawn
 * by UpdateAdapter. The adapter's type code comes from the group's resourceType. Adapter clicks
 * are passed on to a ClickListener, and toUse first looks up a background resource's group in
 * ConfigManager's background list. While attached to a window, the view listens on EventBus: a VIP
 * state change redraws every item, and a finished cover download redraws the matching item. The
 * first scroll-state change sends a single analytics event.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.UpdateAdapter;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.BackgroundGroup;
import com.quasator.storyhighlightmaker.bean.NewUpdateGroup;
import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewUpdateView extends FrameLayout {
    private static final String TAG = "Preview";

    private TextView tvTitle;
    private TextView tvContent;
    private RecyclerView recyclerView;
    private ClickListener listener;
    private boolean isLock;
    /**
     * Shared by every scroll listener added to this view, so the analytics event is sent at most
     * once per view instance.
     */
    private boolean isScrolled;
    private NewUpdateGroup updateGroup;
    private Context context;
    private UpdateAdapter adapter;
    private ImageView imageView;

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }




    public NewUpdateView(@NonNull Context context) {
        this(context, null);
    }

    public NewUpdateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUpdateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered while attached to a window. Both @Subscribe handlers run on the main thread.
        this.context = context;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    private void init() {
        initView();
    }

    private void initView() {
        // The layout is inflated with the application context and fills this frame in both
        // directions.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_update_layout, null, false);
        addView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tvTitle = relativeLayout.findViewById(R.id.title);
        tvContent = relativeLayout.findViewById(R.id.content);
        recyclerView = relativeLayout.findViewById(R.id.recycler_view);

    }

    /**
     * A null group clears the stored group and returns before any view is touched.
     */
    public void setUpdateGroup(NewUpdateGroup group) {

        this.updateGroup = group;
        if (updateGroup == null) {
            return;
        }
        tvTitle.setText(updateGroup.title);
        tvContent.setText(updateGroup.contentText);
        // Matching ignores case: logo 1, icon 2, frame 3, background 4, material 5, font 6,
        // anything else 0. Only icon, frame, background and material also pass the group's group
        // field. With null resources the adapter from an earlier call, if any, is kept.
        if (updateGroup.resources != null) {
            if ("logo".equalsIgnoreCase(updateGroup.resourceType)) {
                adapter = new UpdateAdapter(updateGroup.resources, 1, context);
            }else if ("icon".equalsIgnoreCase(updateGroup.resourceType)) {
                adapter = new UpdateAdapter(updateGroup.resources, 2, updateGroup.group, context);
            }else if ("frame".equalsIgnoreCase(updateGroup.resourceType)) {
                adapter = new UpdateAdapter(updateGroup.resources, 3, updateGroup.group, context);
            }else if ("background".equalsIgnoreCase(updateGroup.resourceType)) {
                adapter = new UpdateAdapter(updateGroup.resources, 4, updateGroup.group, context);
            }else if ("material".equalsIgnoreCase(updateGroup.resourceType)) {
                adapter = new UpdateAdapter(updateGroup.resources, 5, updateGroup.group, context);
            }else if ("font".equalsIgnoreCase(updateGroup.resourceType)) {
                adapter = new UpdateAdapter(updateGroup.resources, 6, context);
            }else {
                adapter = new UpdateAdapter(updateGroup.resources, 0, context);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            recyclerView.setAdapter(adapter);
        }

        // A new listener is added on every call. They all share isScrolled, so only one event is
        // ever sent.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!isScrolled){
                    isScrolled = true;
                    GaManager.sendEventWithVersion("用户行为统计","更新弹窗_下滑","2.3.6");
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // When no adapter exists yet the purchase and use callbacks are not wired.
        if (adapter == null) {
            return;
        }
        adapter.setListener(new UpdateAdapter.ClickListener() {
            @Override
            public void toPurchase() {
                if (listener != null) {
                    listener.toPurchase(updateGroup.resourceType, updateGroup.pageId);
                }
            }

            @Override
            public void toUse(int pos) {
                // Positions outside the resource list are ignored and the listener is not called.
                if (updateGroup.resources != null && pos >= 0 && pos < updateGroup.resources.size()) {
                    String resource = updateGroup.resources.get(pos);
                    String group = getGroup(resource);
                    // A found group overwrites updateGroup.group, so later toUse calls that find
                    // nothing reuse it.
                    if (!TextUtils.isEmpty(group)){
                        updateGroup.group = group;
                    }
                    if (listener != null) {
                        listener.toUse(resource, updateGroup.resourceType, updateGroup.group);
                    }
                }
            }
        });
    }

    /**
     * Only background resources are looked up. The first bean across all groups whose name, minus
     * ".webp", equals resource ignoring case supplies the group. Any exception, an empty config or
     * no match yields null.
     */
    private String getGroup(String resource) {
        if ("background".equalsIgnoreCase(updateGroup.resourceType)) {
            try {
                List<BackgroundGroup> backgroundGroup = ConfigManager.getInstance().getBackgroundGroup();
                if (backgroundGroup != null && backgroundGroup.size() > 0) {
                    for (BackgroundGroup group : backgroundGroup) {
                        List<BackgroundBean> backgrounds = group.backgrounds;
                        if (backgrounds != null) {
                            for (BackgroundBean bean : backgrounds) {
                                if (!TextUtils.isEmpty(bean.name)){
                                    // For example, "Sea.webp" becomes "Sea", which matches the
                                    // resource "sea".
                                    String name = bean.name.replace(".webp", "");
                                    if (name.equalsIgnoreCase(resource)){
                                        Log.e("TAG", "isBackgroundBeanFree: "+bean.name);
                                        return bean.group;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Rebinds every visible item when VIP state changes. Nothing happens before an adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event){
        if (adapter == null){
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(ListcoverDownloadEvent event){
        // Only adapter types 0 and 1 list items by cover file name. Every "listcover_",
        // "homelogo_" and ".webp" is removed, so "listcover_sky.webp" becomes "sky". That name
        // must equal an entry, with or without .webp, case included. If it is not found, nothing
        // is redrawn.
        if (event.target instanceof ListcoverDownloadConfig){
            ListcoverDownloadConfig config = (ListcoverDownloadConfig) event.target;
            if (adapter != null && (adapter.getType() == 0 || adapter.getType() == 1)){
                String name = config.filename.replace("listcover_","").replace("homelogo_","").replace(".webp","");
                int index = adapter.getDatas().indexOf(name);
                if (index == -1) {
                    index = adapter.getDatas().indexOf(name + ".webp");
                }
                Log.e("===============1", "setData: " + index + " "+((ListcoverDownloadConfig) event.target).filename);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
            }

        }
    }

    /**
     * toPurchase receives the group's resourceType and pageId. toUse receives the resource name,
     * its type, and the group from the background lookup or the update group.
     */
    public interface ClickListener {
        void toPurchase(String type, int pageId);

        void toUse(String name, String type, String group);
    }


}

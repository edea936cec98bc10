/*
 * Shows a pack as if it were an Instagram profile: a horizontal row of the user's saved works as
 * highlights, and a three-column grid of the pack's items as posts. The extras goodName (group)
 * and goodType (icon, frame or background) choose the items and the adapter type code. An unknown
 * type leaves the grid without an adapter.
 */
package com.quasator.storyhighlightmaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.share.ShareBuilder;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.PreviewAdapter;
import com.quasator.storyhighlightmaker.adapter.PurchaseDetailAdapter;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.BackgroundGroup;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Instagram preview of a pack (extras goodName = its group, goodType = icon, frame or
 * background): a profile with the user's saved covers as its highlights row and the pack's items
 * as its posts. The account name opens Instagram.
 */
public class InsShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ins_show);
        // Either extra may be missing; a null goodName keeps the layout's title.
        String goodName = getIntent().getStringExtra("goodName");
        String goodType = getIntent().getStringExtra("goodType");
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_name).setOnClickListener(v -> new ShareBuilder(this).jumpToIns());
        // The title is the group name, except that "WC1" is shown as "Watercolor".
        if (goodName != null) {
            ((TextView) findViewById(R.id.title)).setText("WC1".equals(goodName) ? "Watercolor" : goodName);
        }

        // Each highlight is identified by the file name of its work's project JSON, which
        // PreviewAdapter receives.
        List<String> works = new ArrayList<>();
        for (UserWorkUnit unit : SandboxUserWorkManager.getInstance().getUserWorks()) {
            works.add(new File(unit.projectJson).getName());
        }
        RecyclerView highlights = findViewById(R.id.rv_highlight);
        highlights.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        highlights.setAdapter(new PreviewAdapter(works, this));

        List<String> imgs = new ArrayList<>();
        // A value of -1 means an unrecognised goodType, and the posts grid is then left empty.
        int type = -1;
        if ("icon".equals(goodType)) {
            // 0, 1 and 2 are the item type codes PurchaseDetailAdapter is given for icons, frames
            // and backgrounds.
            type = 0;
            List<Sticker> stickers = ConfigManager.getInstance().getElementByGroup(goodName);
            // A group with no stickers leaves the list empty rather than failing.
            if (stickers != null) for (Sticker sticker : stickers) imgs.add(sticker.name);
        } else if ("frame".equals(goodType)) {
            type = 1;
            List<Materail> materails = ConfigManager.getInstance().getMaterailByGroup2(goodName);
            if (materails != null) for (Materail materail : materails) imgs.add(materail.name);
        } else if ("background".equals(goodType)) {
            type = 2;
            // Backgrounds ignore goodName and collect every group's backgrounds in config order.
            for (BackgroundGroup group : ConfigManager.getInstance().getBackgroundGroup()) {
                if (group.backgrounds != null) for (BackgroundBean background : group.backgrounds) {
                    // as the pack's detail lists them: the colour tile is no background
                    if (!"bg_icon_color_l.webp".equals(background.name)) imgs.add(background.name);
                }
            }
        }
        if (type != -1) {
            RecyclerView posts = findViewById(R.id.recycler_view);
            // Three columns, as in a profile's post grid.
            posts.setLayoutManager(new GridLayoutManager(this, 3));
            posts.setAdapter(new PurchaseDetailAdapter(imgs, type, this));
        }
    }
}

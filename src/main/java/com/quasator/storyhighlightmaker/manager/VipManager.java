package com.quasator.storyhighlightmaker.manager;

import android.text.TextUtils;

import com.quasator.storyhighlightmaker.bean.Content;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;

/**
 * What the user has unlocked, from the goods the store reports as bought (Goods.hasBought, kept by
 * BillingUtil). The personal unlock-all or the subscription make a personal VIP, the commercial
 * licence or the upgrade to it a commercial one; a single pack unlocks its resource group. A
 * template is a VIP template for this user when it uses a paid sticker, material or background
 * that is not unlocked.
 */
public class VipManager {
    private static final String UNLOCK_ALL = "com.quasator.storyhighlightmaker.unlockallfeatures";
    private static final String SUBSCRIPTION = "com.quasator.storyhighlightmaker.threemonthsubscription";
    private static final String COMMERCIAL = "com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse";
    private static final String UPGRADE = "com.quasator.storyhighlightmaker.upgradetocommerciallicense";
    private static VipManager instance;

    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    private boolean hasBought(String sku) {
        Goods goods = GoodsConfig.get(sku);
        return goods != null && goods.hasBought;
    }

    public boolean isVip() {
        return isPersonal() || isCommercial();
    }

    public boolean isPersonal() {
        return hasBought(UNLOCK_ALL) || hasBought(SUBSCRIPTION);
    }

    public boolean isCommercial() {
        return hasBought(COMMERCIAL) || hasBought(UPGRADE);
    }

    /** good is a goods abbreviation, i.e. the resource group a single pack unlocks ("Background", a sticker or material group). */
    public boolean isUnlock(String good) {
        return isVip() || hasBought(good);
    }

    /**
     * A rate trial would be given for rating the app; nothing in the app starts one, so no user is
     * a rate-trial user or in a trial.
     */
    public boolean beRateTrialUser() {
        return false;
    }

    public boolean beInRateTrial() {
        return false;
    }

    public boolean isVipTemplate(Template template) {
        if (template == null) {
            return false;
        }
        if (template.backgroundType == 107 && lockedBackground(template.background)) {
            return true;
        }
        if (template.stickerElements != null) {
            for (StickerElement element : template.stickerElements) {
                if (lockedSticker(element.stickerGroup, element.stickerName)
                        || (element.type == 201 && lockedMaterial(element.materialGroup, element.materialName))) {
                    return true;
                }
            }
        }
        if (template.textElements != null) {
            for (TextElement element : template.textElements) {
                if (element.textType == 1 && lockedMaterial(element.materialGroup, element.fontFx)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A brand-kit work is paid when the brand-kit template it was made from is. */
    public boolean isVipTemplate(com.quasator.storyhighlightmaker.bean.brandkit.Template template) {
        return template != null && !template.isFree && !isVip();
    }

    public boolean isVipTemplate(HomeStoryCover cover) {
        if (cover == null) {
            return false;
        }
        if (cover.templateId != 0) {
            return isVipTemplateLogo(String.valueOf(cover.templateId));
        }
        if (cover.backgroundLock && !isUnlock("Background")) {
            return true;
        }
        Content content = cover.content;
        return content != null && (lockedSticker(content.stickerGroup, content.sticker)
                || lockedSticker(content.circleStickerGroup, content.circleSticker)
                || lockedMaterial(content.materailGroup, content.stickerMaterail)
                || lockedMaterial(content.circleMaterailGroup, content.circleMaterail)
                || lockedMaterial(content.textMaterailGroup, content.textMaterail));
    }

    /** coverName is a HomeStoryCover.name, as ConfigManager.getHomeStoryCover gives it. */
    public boolean isVipTemplate(String coverName) {
        for (HomeTemplateList templateList : ConfigManager.getInstance().getHomeTemplateList()) {
            for (HomeStoryCover cover : templateList.templates) {
                if (cover.name.equals(coverName)) {
                    return isVipTemplate(cover);
                }
            }
        }
        return false;
    }

    /** Reads the logo template "logo&lt;id&gt;.json" as the logo editor does. */
    public boolean isVipTemplateLogo(String logoId) {
        return isVipTemplate(ConfigManager.getInstance().getTemplateJson("logo" + logoId + ".json"));
    }

    private boolean lockedSticker(String group, String name) {
        return !TextUtils.isEmpty(group) && !TextUtils.isEmpty(name)
                && ConfigManager.getInstance().isVipElement(group, name) && !isUnlock(group);
    }

    private boolean lockedMaterial(String group, String name) {
        return !TextUtils.isEmpty(group) && !TextUtils.isEmpty(name)
                && ConfigManager.getInstance().isVipMaterial(group, name) && !isUnlock(group);
    }

    private boolean lockedBackground(String name) {
        return !TextUtils.isEmpty(name) && !ConfigManager.getInstance().isBackgroundBeanFree(name) && !isUnlock("Background");
    }
}

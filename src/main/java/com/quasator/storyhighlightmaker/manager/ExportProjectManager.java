/*
 * Exports every saved work as an entry of a home-screen template list, written as JSON plus one
 * small PNG thumbnail per work into the hidden Export folder. exportProject checks the edit view
 * size, then on a background thread calls initData, which lists the work folders, sorts them by
 * their number with the largest first, and keeps only those that parse. Each template's
 * background, stickers and text are then mapped into a HomeStoryCover, with positions stored as
 * fractions of the edit view size. Ids start at beginId and rise by one per work, naming both the
 * entry and its thumbnail; a separate getTemplateForJson parses a work file and renames image
 * references to .webp.
 */
package com.quasator.storyhighlightmaker.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.bean.Content;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.T;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.view.OKStickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ExportProjectManager {
    private static ExportProjectManager instance;
    private static final String TAG = "ExportProjectManager";

    public static ExportProjectManager getInstance() {
        if (instance == null) {
            synchronized (ExportProjectManager.class) {
                if (instance == null) {
                    instance = new ExportProjectManager();
                }
            }
        }
        return instance;
    }

    public static final String exportPath = FileUtil.mStoryPath + "/.Export/";
    public static final String jsonPath = FileUtil.mStoryPath + "/.Export/export.json";

    /**
     * First id of every export run, since each run copies it into a local counter; for example the
     * third work gets 3427, giving 3427.webp and listcover_3427.png.
     */
    private static int beginId = 3425;

    public void exportProject() {
        // Positions below are divided by these sizes, so a zero would produce infinite or NaN
        // fractions; the export stops before any work is done.
        if (EditActivity.editViewW == 0 || EditActivity.editViewH == 0) {
            T.show("editViewW or editViewH is 0");
            return;
        }
        // Runs off the calling thread; initData fills results, which the loop then reads.
        ThreadHelper.runBackground(() -> {
            initData();
            int id = beginId;

            HomeTemplateList homeTemplateList = new HomeTemplateList();
            homeTemplateList.name = "new";
            homeTemplateList.showLine = 3;
            homeTemplateList.templates = new ArrayList<>();

            FileUtil.delete(exportPath);

            for (String workName : results) {
                HomeStoryCover homeStoryCover = new HomeStoryCover();
                // The template is read again for each work; if it is null now, requireNonNull
                // throws and ends the background task before any JSON is written.
                Template template = ConfigManager.getInstance().getTemplateForJson(FileUtil.mStoryPath + ".work/" + workName);
                Objects.requireNonNull(template, "template is null");

                // Locked unless the background is free; colour backgrounds are unlocked below.
                homeStoryCover.backgroundLock = !ConfigManager.getInstance().isBackgroundBeanFree(template.background);

                // The cover name comes from the work name; for example work_123 becomes
                // cover_123.jpg, read from the .cover folder.
                String thumbPath = workName.replace("work", "cover") + ".jpg";
                homeStoryCover.name = id + ".webp";
                // Type 106 exports backgroundColor as hex with alpha masked off, e.g. 0xFF336699
                // becomes #336699. Type 107 with a name exports that image, plus its group when
                // one is found. Other types set no background.
                homeStoryCover.content = new Content();
                //backgroundType
                if (template.backgroundType == 106) {
                    homeStoryCover.backgroundLock = false;
                    homeStoryCover.content.bgColor = String.format("#%06X", template.backgroundColor & 0x00FFFFFF);
                } else if (template.backgroundType == 107 && !TextUtils.isEmpty(template.background)) {
                    homeStoryCover.content.background = template.background;
                    String group = ConfigManager.getInstance().findBackgroundGroup(template.background);
                    if (!TextUtils.isEmpty(group))
                        homeStoryCover.content.bgGroup = group;
                }
                // Every sticker writes to the same fields, so when several frame stickers or
                // several non-frame stickers exist, the last one in the list wins.
                if (template.stickerElements != null && template.stickerElements.size() > 0) {
                    for (StickerElement stickerElement : template.stickerElements) {
                        boolean isFrame = ConfigManager.getInstance().isFrame(stickerElement.stickerGroup);
                        if (stickerElement.constraints != null) {
                            if (isFrame) {
                                // Center as a fraction of the view: x 100 and w 200 in a 1000-wide
                                // view give (100 + 100) / 1000 = 0.2.
                                float x = (stickerElement.constraints.x + stickerElement.constraints.w / 2f) / EditActivity.editViewW;
                                float y = (stickerElement.constraints.y + stickerElement.constraints.h / 2f) / EditActivity.editViewH;
                                homeStoryCover.content.circleCenter = "{" +
                                        x + ", " + y + "}";
                                // The size fraction subtracts OKStickerView.ICON_WIDTH from the
                                // box width before dividing by the view width.
                                homeStoryCover.content.circlePercentage = (stickerElement.constraints.w - OKStickerView.ICON_WIDTH) * 1f / EditActivity.editViewW;
                                homeStoryCover.content.circleSticker = stickerElement.stickerName;
                                homeStoryCover.content.circleStickerGroup = stickerElement.stickerGroup;
                                homeStoryCover.content.circleRotateAngle = stickerElement.roration;

                                // Type 201 with a material name exports the material, and type 200
                                // exports stickerColor as hex. Any other type that is neither 202
                                // nor in stickerNMGroup is set to white.
                                if (stickerElement.type == 201 && !TextUtils.isEmpty(stickerElement.materialName)) {
                                    homeStoryCover.content.circleMaterail = stickerElement.materialName;
                                    homeStoryCover.content.circleMaterailGroup = stickerElement.materialGroup;
                                } else if (stickerElement.type == 200) {
                                    homeStoryCover.content.circleColor = String.format("#%06X", stickerElement.stickerColor & 0x00FFFFFF);
                                } else if (!(stickerElement.type == 202 || ConfigManager.getInstance().stickerNMGroup.contains(stickerElement.stickerGroup))) {
                                    homeStoryCover.content.circleColor = "#FFFFFF";
                                }
                            } else {
                                // Non-frame stickers use the same math but fill the plain sticker
                                // fields.
                                float x = (stickerElement.constraints.x + stickerElement.constraints.w / 2f) / EditActivity.editViewW;
                                float y = (stickerElement.constraints.y + stickerElement.constraints.h / 2f) / EditActivity.editViewH;
                                homeStoryCover.content.stickerCenter = "{" +
                                        x + ", " + y + "}";
                                homeStoryCover.content.stickerPercentage = (stickerElement.constraints.w - OKStickerView.ICON_WIDTH) * 1f / EditActivity.editViewW;
                                homeStoryCover.content.sticker = stickerElement.stickerName;
                                homeStoryCover.content.stickerGroup = stickerElement.stickerGroup;
                                homeStoryCover.content.stickerRotateAngle = stickerElement.roration;

                                if (stickerElement.type == 201 && !TextUtils.isEmpty(stickerElement.materialName)) {
                                    homeStoryCover.content.stickerMaterail = stickerElement.materialName;
                                    homeStoryCover.content.materailGroup = stickerElement.materialGroup;
                                } else if (stickerElement.type == 200) {
                                    homeStoryCover.content.stickerColor = String.format("#%06X", stickerElement.stickerColor & 0x00FFFFFF);
                                } else if (!(stickerElement.type == 202 ||ConfigManager.getInstance().stickerNMGroup.contains(stickerElement.stickerGroup))) {
                                    homeStoryCover.content.stickerColor = "#FFFFFF";
                                }
                            }
                        }
                    }
                }
                // As with stickers, only the last text element that has constraints survives.
                if (template.textElements != null && template.textElements.size() > 0) {
                    Log.e(TAG, "createTemplateByWork: " + template.textElements.size());
                    for (TextElement textElement : template.textElements) {
                        if (textElement.constraints != null) {
                            float x = (textElement.constraints.x + textElement.constraints.w / 2f) / EditActivity.editViewW;
                            float y = (textElement.constraints.y + textElement.constraints.h / 2f) / EditActivity.editViewH;
                            homeStoryCover.content.textCenter = "{" +
                                    x + ", " +
                                    y + "}";
                            // Converts the font size from sp to pixels, scales it by editScale,
                            // then truncates it to an int.
                            homeStoryCover.content.textSize = (int) (DensityUtil.sp2px(textElement.fontSize) * EditActivity.editScale);
                            homeStoryCover.content.text = textElement.text;
                            homeStoryCover.content.fontName = textElement.fontName;
                            homeStoryCover.content.textRotateAngle = textElement.roration;

                            // textType 1 with a fontFx exports the material, and 0 exports
                            // textColor as hex. Any other type becomes white, and so does type 1
                            // without a fontFx.
                            if(textElement.textType ==1 && !TextUtils.isEmpty(textElement.fontFx)){
                                homeStoryCover.content.textMaterail = textElement.fontFx;
                                homeStoryCover.content.textMaterailGroup = textElement.materialGroup;
                            }else if(textElement.textType ==0){

                                homeStoryCover.content.textColor = String.format("#%06X", textElement.textColor & 0x00FFFFFF);
                            }else{
                                homeStoryCover.content.textColor = "#FFFFFF";
                            }
                        }
                    }
                }

                // A frame sticker whose name is null still sets its group, so the group is cleared
                // whenever no frame sticker name was exported.
                if(homeStoryCover.content.circleSticker == null){
                    homeStoryCover.content.circleStickerGroup = null;
                }
                homeTemplateList.templates.add(homeStoryCover);

                // The thumbnail index matches the entry id, pairing listcover_<id>.png with
                // <id>.webp.
                saveThumbnail(FileUtil.mStoryPath + ".cover/" + thumbPath, id);

                id++;
            }
            int size = homeTemplateList.templates.size();
            FileUtil.checkDir(exportPath);
            saveModelsToFile(homeTemplateList, jsonPath);
            File jsonFile = new File(jsonPath);
            // saveModelsToFile swallows its own errors, so success is judged by a non-empty JSON
            // file on disk.
            if (!jsonFile.exists() || jsonFile.length() == 0) {
                T.show("export failed");
                Log.e(TAG, "exportProject: json not written");
                return;
            }
            T.show("exported");
            Log.e(TAG, "exportProject: " + size);
        });
    }

    /**
     * Compresses the cover, scales it to 150 by 150 and saves it as a PNG in the export folder.
     */
    private void saveThumbnail(String coverPath, int index) {
        Bitmap bitmap = BitmapUtil.compressBitmap(coverPath);
        Bitmap thumbnail = BitmapUtil.createZoomImg(bitmap, 150, 150);
        FileUtil.checkDir(exportPath);
        ImageUtil.saveBitmapPNG(thumbnail, exportPath + "listcover_" + index + ".png");
    }

    /**
     * Errors are swallowed and nothing is returned, which is why exportProject checks the file
     * afterwards. It creates exportPath whatever path is given, and synchronized serializes calls
     * on the shared instance.
     */
    public synchronized void saveModelsToFile(Object obj, String path) {
        try {
            FileUtil.checkDir(exportPath);
            File file = new File(path);

            Gson gson = new Gson();
            String json = gson.toJson(obj);
            if (!TextUtils.isEmpty(json)) {
                FileUtil.writeStringToFile(json, file.getPath());
            }

        } catch (Exception ignore) {

        }
    }


    /**
     * Names of the work folders that parsed, largest number first; rebuilt by each initData call
     * and read by the export loop.
     */
    private List<String> results = new ArrayList<>();
    /**
     * Parsed templates kept in the same order as results.
     */
    private List<Template> templates = new ArrayList<>();

    private void initData() {
        try {
            List<String> works = new ArrayList<>();
            //读取work文件夹下所有文件夹
            File[] files = new File(FileUtil.mStoryPath + ".work").listFiles();
            // listFiles returns null when the .work folder is missing or unreadable, which leaves
            // works empty.
            if (files != null) {
                //获取work列表
                for (File file : files) {
                    //获取文件名
                    String name = file.getName();
                    works.add(name);
                }
            }
            //按照从大到小的顺序排列
            try {
                // Sorts descending by the number after work_, so work_20, work_9 and work_100
                // become work_100, work_20, work_9. A name without a number throws, the error is
                // caught below, and the export continues with whatever order is left.
                Collections.sort(works, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Comparing long values and returning only the sign avoids the overflow
                        // that casting the difference to int could cause.
                        long diff = Long.parseLong(o2.replace("work_", "")) - Long.parseLong(o1.replace("work_", ""));
                        if (diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
            } catch (Throwable e) {
                Log.e(TAG, "initData: " + e);
            }
            //获取模版，无法解析的work从列表中移除
            templates.clear();
            // Iterates over a copy because works shrinks inside the loop.
            for (String name : new ArrayList<>(works)) {
                //通过json的文件路径生成一个json文件的template模版
                int index = works.indexOf(name);
                Template template = ConfigManager.getInstance().getTemplateForJson(FileUtil.mStoryPath + ".work/" + name);
                if (template != null) {
                    templates.add(index, template);
                } else {
                    works.remove(name);
                }
            }
            //把文件存到results
            results.clear();
            results.addAll(works);
        } catch (Exception ignore) {
            //ignore
        }
    }

    /**
     * 读取本地文件的json信息生成一个template
     *
     * @param filePath
     * @return
     */
    public Template getTemplateForJson(String filePath) {
        // A read or parse exception returns null, and so does content that Gson maps to null.
        try {
            //工程本地文件转内存json文件
            String json = FileUtil.getStringFromFile(filePath);
            //json转template文件
            Gson gson = new Gson();
            Template template = gson.fromJson(json, Template.class);
            if (template == null) {
                return null;
            }
            //替换新类型的文件
            //json文件 -> template类 将jpg/png文件名更换为webp文件名
            if (template.backgroundType == 107 && template.background != null) {
                template.background = template.background.replace(".jpg", ".webp");
            }
            if (template.stickerElements != null) {
                for (StickerElement stickerElement : template.stickerElements) {
                    if (stickerElement.stickerName != null) {
                        // Sticker names convert only from .png, while materials and font effects
                        // convert from both .jpg and .png.
                        stickerElement.stickerName = stickerElement.stickerName.replace(".png", ".webp");
                    }
                    if (stickerElement.materialName != null) {
                        stickerElement.materialName = stickerElement.materialName.replace(".jpg", ".webp");
                        stickerElement.materialName = stickerElement.materialName.replace(".png", ".webp");
                    }
                }
            }
            if (template.textElements != null) {
                for (TextElement textElement : template.textElements) {
                    if (textElement.fontFx != null) {
                        textElement.fontFx = textElement.fontFx.replace(".png", ".webp");
                        textElement.fontFx = textElement.fontFx.replace(".jpg", ".webp");
                    }
                }
            }
            return template;
        } catch (Exception e) {
            return null;
        }
    }

}

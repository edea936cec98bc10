/*
 * Builds and launches Android share intents for one activity. The build* setters fill the fields
 * that share() turns into an ACTION_SEND chooser. The image and video helpers convert a file path
 * to a Uri, store it in shareUri and launch their own chooser, so a later share() also carries
 * that stream. Other helpers target one package directly, falling back to a store or web page when
 * it is missing, or list the apps that accept a type.
 */
package com.prilaren.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prilaren.utils.SharedContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareBuilder {
    /**
     * Argument 1 is the app label and argument 2 is the package id placed at the end of a store
     * listing link. So label Notes and id com.a.notes give "Notes", a space, a newline, then the
     * link ending in "id=com.a.notes. ".
     */
    public static final String ShareFormat = "%1$s \nhttps://play.google.com/store/apps/details?id=%2$s. ";

    public static final String IMAGE_TYPE = "image/*";
    public static final String VIDEO_TYPE = "video/*";
    public static final String TEXT_TYPE = "text/plain";
    String mimeType = TEXT_TYPE;
    String shareText;
    Uri shareUri;
    String chooseTitle = "share";

    final Activity activity;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
        // If the lookup of the app's own package throws, the trace is printed and shareText stays
        // null, so share() adds no EXTRA_TEXT.
        try {
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            String name = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
            String appId = packageInfo.packageName;
            shareText = String.format(ShareFormat, name, appId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ShareBuilder buildMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ShareBuilder buildShareText(String shareText) {
        this.shareText = shareText;
        return this;
    }

    public ShareBuilder buildShareText(int textId) {
        this.shareText = activity.getString(textId);
        return this;
    }

    public ShareBuilder buildShareUri(Uri shareUri) {
        this.shareUri = shareUri;
        return this;
    }

    public ShareBuilder buildChooseTitle(String chooseTitle) {
        this.chooseTitle = chooseTitle;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        if (shareUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        // Empty text is skipped the same way as null, so a Uri-only share carries just the stream.
        if (shareText != null && !"".equals(shareText)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    public void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(IMAGE_TYPE);
        // From API 24, passing a file Uri to another app throws FileUriExposedException, so a
        // FileProvider Uri is built instead. Its authority, the package name plus ".fileprovider",
        // must match a provider declared for the app, and SharedContext.context must already be
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(SharedContext.context, SharedContext.context.getPackageName() + ".fileprovider", new File(path));
        } else {
            shareUri = Uri.fromFile(new File(path));
        }
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    /**
     * All Uris go out as one EXTRA_STREAM list; the shareUri and mimeType fields are neither read
     * nor changed.
     */
    public void shareMultipleImage(ArrayList<Uri> uris) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType(IMAGE_TYPE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    public void shareToApp(String packageName, Uri shareUri) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);

        // A null launch intent means the package has no launchable activity, so the user is told
        // and sent to its store page through a market: Uri instead of sharing.
        if (launchIntent == null) {
            Toast.makeText(activity, "You haven't installed yet.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } else {
            // The intent goes straight to the package without a chooser, using the builder's
            // mimeType (text/plain unless changed). The shareUri parameter shadows the field,
            // which stays untouched.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.setType(mimeType);
            activity.startActivity(intent);
        }
    }

    public void shareImageToIns(String path) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(IMAGE_TYPE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(SharedContext.context, SharedContext.context.getPackageName() + ".fileprovider", new File(path));
        } else {
            shareUri = Uri.fromFile(new File(path));
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setPackage("com.instagram.android");

        // Installed packages are scanned ignoring case; only a match starts the chooser, otherwise
        // a toast is shown.
        boolean installed = false;
        List<PackageInfo> packInfo = activity.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packInfo.size(); i++) {
            PackageInfo p = packInfo.get(i);
            if (p.packageName.equalsIgnoreCase("com.instagram.android")) {
                Intent chooser = Intent.createChooser(sharingIntent, chooseTitle);
                activity.startActivity(chooser);
                installed = true;
                break;
            }
        }

        if (!installed)
            Toast.makeText(SharedContext.context, "Unable to find application to perform this action", Toast.LENGTH_SHORT).show();
    }

    public void jumpToIns() {
        // The profile opens first through a VIEW intent bound to one package. If that package is
        // not installed, or anything in the try throws (such as ActivityNotFoundException from
        // startActivity), the same profile opens as a plain web URL with no target package.
        String instagramId = "sample_profile";
        Uri uri = Uri.parse("http://instagram.com/_u/" + instagramId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        try {
            boolean installed = false;
            PackageManager packageManager = activity.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            PackageInfo packInfo = null;
            for (int i = 0; i < packageInfoList.size(); i++) {
                packInfo = packageInfoList.get(i);
                if (packInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                    activity.startActivity(intent);
                    installed = true;
                    break;
                }
            }
            if (!installed) {
                String url = "https://www.instagram.com/" + instagramId + "/";
                uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            String url = "https://www.instagram.com/" + instagramId + "/";
            uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    public void shareVideo(String path) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(VIDEO_TYPE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(SharedContext.context, SharedContext.context.getPackageName() + ".fileprovider", new File(path));
        } else {
            shareUri = Uri.fromFile(new File(path));
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(sharingIntent, chooseTitle));
    }

    /**
     * Static and independent of any builder, this returns the activities that answer a
     * default-category ACTION_SEND for the type, or an empty list when none match.
     */
    static public List<ResolveInfo> getShareApps(Context context, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(type);
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }


}

package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ShareSDK's one-key share sheet, which can't be had here. show() opens a plain sheet of
 * the platforms (less the hidden ones); choosing one records what would have been shared to it in
 * {@link #SHARED}. Nothing leaves the device.
 */
public class OnekeyShare {
    /** What was shared, in order: the fields set, plus "platform". */
    public static final List<Map<String, String>> SHARED = new ArrayList<Map<String, String>>();
    private static final List<String> PLATFORMS = Arrays.asList("Wechat", "WechatMoments", "QQ", "QZone",
            "SinaWeibo", "ShortMessage");
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final List<String> hidden = new ArrayList<String>();

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setTitleUrl(String url) {
        fields.put("titleUrl", url);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setImageUrl(String url) {
        fields.put("imageUrl", url);
    }

    public void setUrl(String url) {
        fields.put("url", url);
    }

    public void setComment(String comment) {
        fields.put("comment", comment);
    }

    public void setSite(String site) {
        fields.put("site", site);
    }

    public void setSiteUrl(String url) {
        fields.put("siteUrl", url);
    }

    public void show(Context context) {
        final List<String> platforms = new ArrayList<String>(PLATFORMS);
        platforms.removeAll(hidden);
        new AlertDialog.Builder(context).setTitle(fields.get("title"))
                .setItems(platforms.toArray(new String[0]), (dialog, which) -> {
                    Map<String, String> shared = new LinkedHashMap<String, String>(fields);
                    shared.put("platform", platforms.get(which));
                    SHARED.add(shared);
                }).show();
    }
}

// Stand-in for the ShareSDK social share and sign-in service (an outside service, not rebuilt):
// authorising makes an account from the platform's name; sharing reports completion.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    /**
     * The argument is ignored here; only the stored account is replaced by an empty one.
     */
    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb();
    }

    /**
     * Empty in this stub; in ShareSDK, passing true turns off sign-in through the platform's
     * installed app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in at once: the account id and name come from the platform, the token is new. */
    public void authorize() {
        String id = name.toLowerCase() + "-account";
        db.put("userID", id);
        db.put("unionid", id);
        db.put("nickname", name + " user");
        db.put("token", UUID.randomUUID().toString());
        complete(ACTION_AUTHORIZING);
    }

    /**
     * The parameters are ignored and nothing is sent; ShareSDK posts the content to the platform
     * and may report onError or onCancel, which this stub never calls.
     */
    public void share(ShareParams params) {
        complete(ACTION_SHARE);
    }

    private void complete(final int action) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, action, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitleUrl(String url) {
            values.put("titleUrl", url);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setShareType(int type) {
            values.put("shareType", type);
        }

        public void setImageData(Bitmap bitmap) {
            values.put("imageData", bitmap);
        }

        public void setImageUrl(String url) {
            values.put("imageUrl", url);
        }

        public void setImagePath(String path) {
            values.put("imagePath", path);
        }
    }
}

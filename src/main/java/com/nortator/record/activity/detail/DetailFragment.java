/*
 * Shows one note in a bridged web view and connects the page's JavaScript requests to native
 * actions. onCreate finds the note in the local database by its global ID, and falls back to the
 * JSON passed in the arguments. onViewCreated sets a startup call built by generateShowScript and
 * registers handlers for voice translation, content saving, saving long-pressed images and image
 * maximize/minimize. The shared `note` field is replaced when content is saved, when a newer copy
 * arrives from the network, and when the editor or tag screen returns OK; every one of these
 * except saving re-renders the page through generateShowScript. Delete and visibility menu actions
 * are sent out as NoteEvent or SearchEvent, depending on whether the position is negative.
 */
package com.nortator.record.activity.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.iflytek.cloud.SpeechError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nortator.foundation.listener.PerformListener;
import com.nortator.foundation.record.RecognizerCallback;
import com.nortator.foundation.record.SimpleRecognizerListener;
import com.nortator.record.R;
import com.nortator.record.activity.WebViewFragment;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.launch.LaunchCompat;
import com.nortator.record.activity.tags.CreateTagsActivity;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.common.CommonMenuHelper;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.helper.TagsRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.dialog.ImageSaveDialog;
import com.nortator.record.dialog.NoteDetailDialog;
import com.nortator.record.dialog.NoteShareDialog;
import com.nortator.record.event.NoteEvent;
import com.nortator.record.event.SearchEvent;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.CharUtils;
import com.nortator.utils.ConfigUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.FileUtils;
import com.nortator.utils.LoggerUtils;
import com.nortator.utils.NetworkUtils;
import com.nortator.widget.FunpinImageView;

import java.io.File;
import java.util.List;

/**
 * Description:
 * -----------
 * 笔记详情界面的
 * <p/>
 */
public class DetailFragment extends WebViewFragment implements View.OnClickListener, CommonMenuHelper.MenuActionListener {


    //position : funpin.argument.Detail.POSITION
    public static final String ARG_POSITION = "funpin.argument.Detail.POSITION";

    //data : funpin.argument.Detail.DATA
    public static final String ARG_DATA = "funpin.argument.Detail.DATA";

    // id : funpin.argument.Detail.ID
    public static final String ARG_ID = "funpin.argument.Detail.ID";
    // Member
    private static final String JSON_CONTENT = "content";
    /**
     * Name of the JavaScript function that generateShowScript hands to getScriptUrl; every render
     * and re-render of the page calls it.
     */
    private static final String DETAIL_SHOW = "show"; // Javascript　显示的方法

    // Mask
    private static final int REQ_MODIFY = 0x0200;
    /**
     * Both request codes are checked in onActivityResult, where an OK result re-reads the note by
     * targetID instead of reading anything from the returned Intent.
     */
    private static final int REQ_TAGLIST = 0x0300;

    // Input
    private Note note;
    /**
     * Kept apart from `note` so that onActivityResult can query the stored note again after the
     * editor or tag screen has changed it.
     */
    private String targetID;
    /**
     * Read from ARG_POSITION with a default of 0; a negative value makes delete go out as a
     * SearchEvent instead of a NoteEvent that carries a list index.
     */
    private int position;

    // 菜单构建
    private FunpinImageView mIvMenu;
    private ImageView mIvCancel;

    /**
     * Created in onCreate, before any bridge handler or menu callback that reads or writes through
     * it can run.
     */
    private NoteRealmHelper mNoteHelper;

    // 生命周期方法

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mNoteHelper = new NoteRealmHelper(getActivity().getApplicationContext());

        Bundle arguments = getArguments();
        this.targetID = arguments.getString(ARG_ID);
        this.position = arguments.getInt(ARG_POSITION, 0);

        // The stored copy wins; the serialized ARG_DATA is parsed only when the lookup by gnid
        // returns null.
        this.note = mNoteHelper.onQueryByGnid(targetID);
        if (this.note == null) {
            String data = arguments.getString(ARG_DATA);
            note = JSON.parseObject(data, Note.class);
        }

        if (LoggerUtils.isDebug()) {
            LoggerUtils.debug(note.getContent());
        }
    }

    @Override
    protected void onCreateFrame(LayoutInflater inflater, FrameLayout frame) {
        // 首先去掉外边距
        ViewGroup.LayoutParams baml = frame.getLayoutParams();
        // Margins are cleared only when the frame's layout params support margins; other layout
        // param types are left as they are.
        if (baml instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mbaml = (ViewGroup.MarginLayoutParams) baml;
            mbaml.setMargins(0, 0, 0, 0);
            frame.setLayoutParams(mbaml);
        }

        // 再加载菜单布局视图
        View menuView = inflater.inflate(R.layout.fragment_detail_menu, frame, false);
        // base_right finishes the activity and base_left opens the note menu; both clicks go to
        // onClick.
        this.mIvCancel = (ImageView) menuView.findViewById(R.id.base_right);
        this.mIvCancel.setOnClickListener(this);
        this.mIvMenu = (FunpinImageView) menuView.findViewById(R.id.base_left);
        this.mIvMenu.setOnClickListener(this);

        // 最后把菜单添加到父节点当中
        frame.addView(menuView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BridgeWebView webView = getWebView();
        // The startup call carries the whole note JSON built by generateShowScript, so the page
        // can render as soon as it loads.
        webView.setStartupCall(generateShowScript(DETAIL_SHOW, note));

        // 语音转化文本
        webView.registerHandler("translateVoice", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // 非网络情况显示去网络
                if (!NetworkUtils.isNetworkAvalid(getActivity())) {
                    // Offline, recognition is not started; the request JSON is sent back through
                    // voiceTranslated with result "n" and success false added.
                    onToastShort(R.string.app_tip_network);

                    JSONObject info = JSON.parseObject(data);
                    info.put("result", "n");
                    info.put("success", false);

                    getWebView().callHandler("voiceTranslated", info.toJSONString(), null);
                } else {
                    onTranslatingAudio(data);
                }
            }
        });

        // 保存内容
        webView.registerHandler("saveContent", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (LoggerUtils.isDebug()) {
                    LoggerUtils.debug("Javascript saveContent : " + data);
                }

                JSONObject info = JSON.parseObject(data);
                // Only the "content" field is taken from the page; onModifyContent returns the
                // updated note, which replaces the field. The page is not reloaded here because
                // the edit came from the page itself.
                note = mNoteHelper.onModifyContent(note, info.getString(JSON_CONTENT));

                // 通知列表界面更新
                EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_SYNC));
            }
        });

        // 长按图像
        webView.registerHandler("longPress", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject info = JSON.parseObject(data);
                String type = info.getString("type");
                // Only long presses whose type is "img" and that carry an "info" object reach the
                // save dialog, using info.url as the image address.
                if (type != null && type.equals("img")) {
                    JSONObject body = info.getJSONObject("info");
                    if (body != null) {
                        onDownloadingImage(body.getString("url"));
                    }
                }
            }
        });

        // 显示引导
        webView.registerHandler("showGuide", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });

        // 显示全屏图像
        webView.registerHandler("imgMaximized", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Both overlay buttons are hidden while an image fills the screen, and
                // imgMinimized below shows them again.
                mIvCancel.setVisibility(View.GONE);
                mIvMenu.setVisibility(View.GONE);
            }
        });

        webView.registerHandler("imgMinimized", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mIvCancel.setVisibility(View.VISIBLE);
                mIvMenu.setVisibility(View.VISIBLE);
            }
        });

        // Sets the menu icon from the note's visibility once the view exists; onPerformPublyc and
        // an OK editor result update it later.
        onUpdatePublyc(note.getPublyc());
    }

    /**
     * 界面销毁的时候，通知 Javascript 离开详情
     */
    @Override
    public void onDestroyView() {
        // Tells the page it is leaving before super.onDestroyView destroys the web view.
        if (getWebView() != null) {
            getWebView().callHandler("leaveDetail", "", null);
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_left:
                // The fragment itself is the MenuActionListener, so the dialog's choices come back
                // through the onPerform methods below with this note and position.
                CommonMenuHelper listener = new CommonMenuHelper(this, note, position);
                NoteDetailDialog dialog = new NoteDetailDialog();
                dialog.setNoteActionListener(listener);
                onDialogShow(dialog);
                break;
            case R.id.base_right:
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void onActivityCreatedAndVisible() {
        super.onActivityCreatedAndVisible();

        // 网络更新数据
        if (MemberManager.isMemberAvalid()) {
            // Runs only for a valid member: it requests the latest copy of this note by gnid with
            // the member token, and a success status hands the parsed "data" to onUpdateNote.
            RequestParams requestParams = new RequestParams(this);
            requestParams.addFormDataPart("token", MemberManager.getToken());
            requestParams.addFormDataPart("did", "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
            requestParams.addFormDataPart("gnid", note.getGnid());
            HttpRequest.get(ConstantNet.NOTE_DETAIL, requestParams, new FunpinRequestCallback("detail visible") {
                @Override
                protected void onSuccess(JSONObject response) {
                    super.onSuccess(response);

                    JSONObject info = response;
                    int status = info.getIntValue("status");
                    // Any other status leaves the local note and the page unchanged.
                    if (ConstantParam.STATUS_SUCCESS == status) {
                        Note news = JSON.parseObject(info.getString("data"), Note.class);
                        onUpdateNote(news);
                    }
                }
            });
        }

    }

    private void onUpdatePublyc(final int publyc) {
        // Private shows the private icon, and any other value shows the public one.
        if (publyc == FunpinColumn.PUBLYC_PRIVACY) {
            this.mIvMenu.onSetImageResource(R.drawable.ic_detail_menu_private);
        } else {
            this.mIvMenu.onSetImageResource(R.drawable.ic_detail_menu_public);
        }
    }

    /**
     * This method is only called when there is a network.
     */
    private void onUpdateNote(Note net) {
        // A null result leaves the page as it is. The merged note is set as the startup call so
        // that later page loads show it, and loadUrl runs it right away.
        if (net != null) {
            // 更新一下笔记
            this.note = mNoteHelper.onModifyNote(this.note, net);

            // 重新加载一次
            String url = generateShowScript(DETAIL_SHOW, note);
            getWebView().setStartupCall(url);
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void onPerformShare(Note note) {
        // When the LaunchCompat check fails nothing happens; a null dialog from DetailShareHelper
        // shows the share_error_sync toast instead.
        if (LaunchCompat.isLaunchAvalid(getActivity())) {
            DetailShareHelper helper = new DetailShareHelper(this, note);
            NoteShareDialog dialog = helper.build();
            if (dialog == null) {
                onToastShort(R.string.share_error_sync);
            } else {
                onDialogShow(dialog);
            }
        }
    }

    @Override
    public void onPerformTags(int which) {
        if (LaunchCompat.isLaunchAvalid(getActivity())) {
            Intent callstack = new Intent(getActivity(), CreateTagsActivity.class);
            // The tag screen gets the note both as JSON and by gnid, and an OK result is handled
            // under REQ_TAGLIST.
            callstack.putExtra("com.nortator.Funpin.NOTE", JSON.toJSONString(note));
            callstack.putExtra("com.nortator.Funpin.GNID", note.getGnid());
            startActivityForResult(callstack, REQ_TAGLIST);
        }
    }

    @Override
    public void onPerformDelete(int which) {
        // With a negative position the whole note is sent in a SearchEvent(48); otherwise a delete
        // NoteEvent carries the list index. The activity finishes in both cases.
        if (this.position < 0) {
            SearchEvent e = new SearchEvent(48);
            e.setNote(note);
            EventUtils.instance().delivery(e);
        } else {
            NoteEvent e = new NoteEvent(NoteEvent.CODE_DELETE);
            e.setPosition(position);
            EventUtils.instance().delivery(e);
        }

        getActivity().finish();
    }

    @Override
    public void onPerformEditor(int which) {
        // The editor gets the same position, gnid and note JSON; on RESULT_OK the note is re-read
        // by targetID rather than taken from the result.
        Intent callstack = EditorActivity.build(getActivity(), position, note.getGnid(), JSON.toJSONString(note));
        startActivityForResult(callstack, REQ_MODIFY);
    }


    @Override
    public void onPerformPublyc(int position, int publyc) {
        // This position parameter hides the field, so the branch follows the value passed in by
        // the menu helper, not this.position. The menu icon is updated after either branch.
        if (position < 0) {
            SearchEvent e = new SearchEvent(32);
            e.setNote(note);
            e.setPublyc(publyc);
            EventUtils.instance().delivery(e);
        } else {
            NoteEvent e = new NoteEvent(NoteEvent.CODE_PRIVATE);
            e.setPosition(position);
            e.setPublyc(publyc);
            EventUtils.instance().delivery(e);
        }

        onUpdatePublyc(publyc);
    }

    private void onTranslatingAudio(String data) {
        // OSS audio is fetched as url + ".pcm" into the cache directory under md5(url) + ".pcm",
        // and the file is downloaded only if it is not there yet. Other URLs are used directly
        // with ".mp3" replaced, so "a/b.mp3" becomes "a/b.pcm".
        JSONObject info = JSON.parseObject(data);
        final String url = info.getString("url");
        if (CharUtils.isOssAudio(url)) {
            final String pcm = new File(getActivity().getCacheDir(), CharUtils.md5(url) + ".pcm").getPath();
            File dest = new File(pcm);
            if (!dest.exists()) {
                // Recognition starts only in onDone, so nothing is sent to the page until the
                // download has finished.
                HttpRequest.download(url + ".pcm", dest, new FileDownloadCallback() {
                    @Override
                    public void onDone() {
                        onSpeechTranslation(url, pcm);
                    }
                });
            } else {
                onSpeechTranslation(url, pcm);
            }
        } else {
            onSpeechTranslation(url, url.replace(".mp3", ".pcm"));
        }
    }

    /**
     * This method pops up a dialog box to ask whether the user wants to save the picture. If the
     * user confirms, the picture is downloaded and saved.
     *
     * @param uri
     *         the uri
     */
    private void onDownloadingImage(final String uri) {
        ImageSaveDialog dialog = new ImageSaveDialog();
        dialog.setPerformListener(new PerformListener() {
            @Override
            public void onPerform(int which) {
                // Only the -20000 choice starts the download; any other value does nothing here.
                if (-20000 == which) {
                    onStartDownloadingImage(uri);
                }
            }
        });
        onDialogShow(dialog);
    }

    /**
     * This method is called when the user clicks Download, which stores the picture and shows
     * the result in the form of Toast.
     *
     * @param uri
     *         the uri
     */
    private void onStartDownloadingImage(String uri) {
        // ImageLoader loads the image, and only completion is handled; failed and cancelled loads
        // show no message.
        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {

            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                // An empty path counts as a failed save; on success the toast shows the
                // save-success text followed by the path.
                final String path = FileUtils.onDownloadingImage(loadedImage);
                if (!TextUtils.isEmpty(path)) {
                    String message = getString(R.string.detail_save_success) + path;
                    onToastShort(message);
                } else {
                    onToastShort(R.string.detail_save_failed);
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        });
    }

    /**
     * This method is used to translate the audio into text and hand the result to the JavaScript.
     *
     * @param source
     *         the source
     *         This parameter is the source address of the audio.
     * @param cache
     *         the cache
     *         This parameter is the cache address of the audio.
     */
    private void onSpeechTranslation(final String source, final String cache) {
        // 返回的监听器
        RecognizerCallback callback = new RecognizerCallback() {
            @Override
            public void onVolumeChanged(int volume) {
            }

            @Override
            public void onError(SpeechError speechError) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onRecognizeComplete(String path, String result, float time) {
                // The reply carries the recognized text and the original source URL rather than
                // the PCM cache path, with success set to true.
                JSONObject info = new JSONObject();
                info.put("result", result);
                info.put("url", source);
                info.put("success", true);

                getWebView().callHandler("voiceTranslated", info.toJSONString(), null);
            }
        };

        // The cache path is the PCM file given to the recognizer; results come back through the
        // callback above.
        FileUtils.onParsingAudio(getActivity(), cache, new SimpleRecognizerListener(callback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches re-query by targetID, but only the editor branch refreshes the menu icon.
        if (REQ_MODIFY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                NoteRealmHelper helper = new NoteRealmHelper(getActivity().getApplicationContext());

                note = helper.onQueryByGnid(targetID);
                onUpdatePublyc(note.getPublyc());

                getWebView().loadUrl(generateShowScript(DETAIL_SHOW, note));
            }
        } else if (REQ_TAGLIST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                NoteRealmHelper helper = new NoteRealmHelper(getActivity().getApplicationContext());

                note = helper.onQueryByGnid(targetID);
                getWebView().loadUrl(generateShowScript(DETAIL_SHOW, note));
            }
        }
    }


    /**
     * This method is generating a startup call to Javascript.
     *
     * @param js
     *         Javascript needs to execute the method name
     * @param note
     *         The note to show.
     * @return The str generated
     */
    private String generateShowScript(String js, Note note) {
        // Round-tripping through JSON gives a separate JSONObject, so the author, taglist, _config
        // and local_cache entries added below go only into the page data and not into the Note.
        JSONObject info = JSON.parseObject(JSON.toJSONString(note));
        // Without a valid member, the author is replaced by the detail_author_me string.
        if (!MemberManager.isMemberAvalid()) {
            info.put("author", getString(R.string.detail_author_me));
        }

        TagsRealmHelper helper = new TagsRealmHelper(getActivity());
        // The stored taglist is a JSON array of ValueTag; it is resolved through TagsRealmHelper
        // and placed back as a JSON string. An empty taglist skips this step.
        if (!TextUtils.isEmpty(note.getTaglist())) {
            List<ValueTag> taglist = JSON.parseArray(note.getTaglist(), ValueTag.class);
            info.put("taglist", JSON.toJSONString(helper.onQueryTags(taglist)));
        }

        // 附加配置信息
        ConfigUtils.DataConfig config = ConfigUtils.onRequire(getActivity());
        // Config is attached only when ConfigUtils returns one.
        if (config != null) {
            info.put("_config", config);
        }

        // onRemotingCache scans the note's HTML for images and audio, adds a local_cache map when
        // the content is not empty, and returns the full JSON string that getScriptUrl wraps with
        // the function name.
        String content = DetailCompat.onRemotingCache(info, note.getContent());
        if (LoggerUtils.isDebug()) {
            LoggerUtils.debug(content);
        }

        return getScriptUrl(js, content);
    }

}

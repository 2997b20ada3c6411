package com.nortator.foundation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

/**
 * program Fragment's base type , this class contain
 * various useful module include Dialog and Toast
 */
public class BaseFragment extends Fragment implements HttpCycleContext {

    private static final String HTTP_CYCLE = "fragment_http_cycle";
    /**
     * 标识 Fragment 绑定的 Dialog TAG
     */
    private String TAG_DIALOG;
    /**
     * 标识当前的 Fragment 是否已经进行过 onCreateAndVisible 过滤
     */
    private boolean mIsActivityCreatedAndVisible = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is per instance (class name plus hash code), so each fragment finds only its own
        // dialog.
        TAG_DIALOG = getClass().getSimpleName() + hashCode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callWhenActivityCreatedAndVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        callWhenActivityCreatedAndVisible();
    }

    /**
     * Fragment 既需要在 onActivityCreated() 调用，又需要在 setUserVisibleHint() 触发，以保证
     * 是加载和显示都通知
     * 这里进行过滤，起到只针对有效的显示页面加载数据请求
     */
    private void callWhenActivityCreatedAndVisible() {
        // The getView() check covers setUserVisibleHint arriving before the view exists, which
        // happens with pagers. The flag is never reset, so the hook runs once per instance.
        if (getView() != null && getUserVisibleHint() && !mIsActivityCreatedAndVisible) {
            onActivityCreatedAndVisible();
            mIsActivityCreatedAndVisible = true;
        }
    }

    /**
     * on Fragment created and visibel
     * 数据请求，Dialog弹出等一些必须在 OnCreateView 实例化才可以使用的方法，都需要放到可见后调用
     */
    protected void onActivityCreatedAndVisible() {
    }

    /**
     * 如果当前Fragment有关联请求，则自动取消所有网络请求
     */
    @Override
    public void onDestroy() {
        // Cancels requests registered under getHttpTaskKey(). Requests must use that same key to
        // be removed.
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_CYCLE + this.hashCode();
    }

    /**
     * show a message on short duration
     *
     * @param messageId message resource id
     */
    public void onToastShort(int messageId) {
        // The isAdded check keeps getActivity() from being used after detach.
        if (isAdded())
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * show a message on short duration
     *
     * @param content message string content
     */
    public void onToastShort(String content) {
        if (isAdded())
            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * show Dialog
     *
     * @param dialog
     */
    public void onDialogShow(DialogFragment dialog) {
        // An earlier dialog under this fragment's tag is dismissed first, so each fragment shows
        // at most one dialog.
        onDialogDismiss();
        dialog.show(getFragmentManager(), TAG_DIALOG);
    }

    /**
     * dismiss dialog
     */
    public void onDialogDismiss() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(TAG_DIALOG);
            if (fragment != null) {
                // Allowing state loss lets the dismiss work even after the state has been saved.
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 处理外部返回键事件的回调方法
     *
     * @return false: 拦截此返回键事件，由外部进行处理
     * true: 不拦截此返回键事件，由Fragment内自行处理
     */
    public boolean onPerformBackPressed() {
        return true;
    }
}

/*
 * Home screen fragment that wraps the note list in a sliding drawer of tags and keeps local notes
 * in step with the server. Lifecycle callbacks register it for network and bus events, build
 * HomeNoteHelper, and pick network or local loading from MemberManager.isMemberAvalid() and
 * NetworkUtils.isNetworkAvalid(). Item actions, bus note events and login events change the
 * adapter through the helper and then mostly call onHandlePushing(). Slide-tip progress lives both
 * on the drawer layout and in PreferenceUtils. The "remove" tag id marks the recycle-bin view,
 * where clicks open a restore/expunge dialog instead of the normal handlers.
 */
package com.nortator.record.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.component.NetworkStatusReceiver;
import com.nortator.foundation.listener.PerformItemListener;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.search.SearchActivity;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.common.CommonNoteAdapter;
import com.nortator.record.common.OperationFragment;
import com.nortator.record.common.SlideDrawerLayout;
import com.nortator.record.database.helper.BaseTransactionListener;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.dialog.NoteRecoveryDialog;
import com.nortator.record.event.LoginEvent;
import com.nortator.record.event.NoteEvent;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.EventUtils;
import com.nortator.utils.NetworkUtils;
import com.nortator.utils.PreferenceUtils;
import com.squareup.otto.Subscribe;

/**
 * Description ： 首页
 */
public class HomeNoteFragment extends OperationFragment
    implements NetworkStatusReceiver.NetworkListener {

  /**
   * Built in onCreate; the methods below use it without a null check, so they rely on onCreate
   * having run.
   */
  private HomeNoteHelper mHomeNoteHelper; // 笔记帮助

  /**
   * Previous slide state, starting at 3 so that a first change to state 1 is treated as an opening
   * in onDisplaySlideTips.
   */
  private int mLastState = 3; // 最后状态

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 注册事件
    NetworkStatusReceiver.regist(this);
    // Bus registration is what delivers onGetNote and onLogin; onDestroy undoes it.
    EventUtils.instance().regist(this);

    mHomeNoteHelper = new HomeNoteHelper(getActivity());
    // Built in onCreate so the helper exists before any view or event callback reaches it.
    onSetupNoteHelper(mHomeNoteHelper);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // 滑动布局，使用滑动控件包裹
    SlideDrawerLayout drawerLayout = onCreateSlide(inflater, container);
    // Sliding stays disabled until a first note insert has been recorded; tip flag and slide stage
    // are restored from preferences so tutorial progress survives restarts.
    drawerLayout.setSlidingEnable(PreferenceUtils.isFirstInserted(getActivity()));
    drawerLayout.setFirstNeeded(PreferenceUtils.isFirstSlideNeeded(getActivity()));
    drawerLayout.setSlideTimes(PreferenceUtils.getSlideTimes(getActivity()));

    // 初始化内容页面
    View pageView = super.onCreateView(inflater, drawerLayout, savedInstanceState);
    // The page was inflated with drawerLayout as its container, then installed as the drawer's
    // content.
    drawerLayout.setContentView(pageView);

    // 设置抽屉和内容页面大小
    View drawerView = getDrawerMenu(inflater);
    drawerLayout.setSlideMenu(drawerView, 0.3f);
    drawerLayout.setDragMargin(
        getResources().getDimensionPixelOffset(R.dimen.padding_home_distance));

    return drawerLayout;
  }

  @Override
  public void onDestroy() {
    EventUtils.instance().unregist(this);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes on every resume for as long as the preference reports shared text.
    if (PreferenceUtils.haveTextShared(getActivity())) {
      // 如果存在分享文本，则进行刷新
      onAdapterRefreshing();
    }
  }

  @Override
  protected void onActivityCreatedAndVisible() {
    // Pushing runs before loading. An empty adapter triggers a full refresh; with more than 6
    // notes, e.g. 7, the list opens at position 1 so the first row starts off-screen.
    super.onActivityCreatedAndVisible();
    // 如果处于登录状态，且连接网络，则进行推送
    if (MemberManager.isMemberAvalid() && NetworkUtils.isNetworkAvalid(getActivity())) {
      onHandlePushing();
    }
    // 加载数据，有网络加载网络数据，否则加载本地数据
    if (mHomeNoteHelper.getAdapter().isAdapterEmpty()) {
      // 如果没有数据，则进行刷新
      onRefreshStart();
    } else if (mHomeNoteHelper.getAdapter().getAdapterData().size() > 6) {
      // 如果加载数据大于某一数量，则滚动到第二项
      getRecycler().scrollToPosition(1);
    }
  }

  @Override
  public void onItemAction(int action, int position, View view) {
    // ACTION_NOTE_COUNT is handled whatever the drawer state; every other action needs
    // isDrawerValid(action).
    if (CommonNoteAdapter.ACTION_NOTE_COUNT == action) {
      // 如果点击为空白操作，则刷新
      onEmptyRefreshing();
    } else if (isDrawerValid(action)) {
      // In the "remove" selection, ACTION_NOTE_SEARCH does nothing at all, and every other
      // drawer-valid action opens the recovery dialog for the item at position.
      if ("remove".equals(getSelectGtid())) {
        // 如果是回收站状态，非搜索事件则显示弹出框
        if (HomeNoteAdapter.ACTION_NOTE_SEARCH != action) {
          // 弹出回收站对话框
          onDisplayRecovery(mHomeNoteHelper.getAdapter().getItem(position), view);
        }
      } else if (HomeNoteAdapter.ACTION_NOTE_SEARCH == action) {
        // 如果点击为搜索事件
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
      } else {
        // Outside the recycle bin, actions other than search fall through to OperationFragment.
        super.onItemAction(action, position, view);
      }
    }
  }

  @Override
  public void onCommonItemClick(Note note, View view) {
    // Note clicks are dropped when isDrawerValid(0) is false or the recycle bin is selected.
    if (isDrawerValid(0)
        && !"remove".equals(getSelectGtid())) {
      // 如果点击的笔记页面，且不处于回收站状态，则使用父类点击事件
      super.onCommonItemClick(note, view);
    }
  }

  /**
   * Summary : 展示回收提示框
   *
   * @param note 笔记数据
   * @param view 展示位置
   */
  private void onDisplayRecovery(Note note, View view) {
    // 监听器
    final PerformItemListener<Note> listener = new PerformItemListener<Note>() {
      @Override
      public void onPerform(int flag, Note target) {
        // Both branches first remove the item from the adapter, then update the realm, recheck the
        // empty view and push; any other flag does nothing.
        if (-20000 == flag) {
          // 恢复
          mHomeNoteHelper.getAdapter().removeItem(target);
          mHomeNoteHelper.getNoteRealm().onRecovery(target);
          onEmptyRefreshing();
          onHandlePushing();
        } else if (-30000 == flag) {
          // 清除
          mHomeNoteHelper.getAdapter().removeItem(target);
          mHomeNoteHelper.getNoteRealm().onExpunged(target);
          onEmptyRefreshing();
          onHandlePushing();
        }
      }
    };
    // Binds the note that onPerform later receives as target.
    listener.set(note);
    NoteRecoveryDialog dialog = new NoteRecoveryDialog();
    dialog.setPerformListener(listener);

    // 设置展示位置，位于视图宽度三分之二处
    int[] position = new int[2];
    view.getLocationOnScreen(position);
    // Integer maths multiplies before dividing: a view at x=90 with width 301 gives 90 + 602/3 =
    // 290; y is the view's top edge.
    dialog.onSetLocation(position[0] + view.getWidth() * 2 / 3, position[1]);

    // 展示
    onDialogShow(dialog);
  }

  @Override
  public void onPerformPublyc(int position, int inPublyc) {
    super.onPerformPublyc(position, inPublyc);
    // Pushes only after the superclass has applied the visibility change.
    onHandlePushing(); // 推送
  }

  @Override
  public void onPerformEditor(int position) {
    // 编辑
    Note note = mHomeNoteHelper.getAdapter().getItem(position);
    // The note travels as a fastjson string alongside its list position and gnid.
    Intent intent = EditorActivity.build(getActivity(), position, note.getGnid(), JSON.toJSONString(note));
    startActivity(intent);
  }

  @Override
  public void onPerformDelete(int position) {
    super.onPerformDelete(position);
    // 如果为空，则展示为空提示
    onEmptyRefreshing();
    // Deletion, empty-state check, then push, in that order.
    onHandlePushing();
  }

  @Override
  public void onSlideStateChange(int state) {
    // The tip check must read mLastState before it is overwritten; swapping these lines would
    // break the 3-to-1 detection.
    onDisplaySlideTips(state); // 显示滑动手势提示
    mLastState = state;
    super.onSlideStateChange(state);
  }

  @Override
  public void onDragStart() {
    // Each stage is retired once: the first clears its flag and records it, the second sets stage
    // 3, the value onDisplaySlideTips treats as done. The superclass runs afterwards.
    if (getDrawerLayout().getFirstNeeded()) {
      // 如果需要第一阶段滑动，则移除首次可能存在的提示页面
      getDrawerLayout().onRemovingTipsView();
      getDrawerLayout().setFirstNeeded(false);
      PreferenceUtils.haveFirstSlide(getActivity());
    } else if (getDrawerLayout().getSecondNeeded()) {
      // 如果需要第二阶段滑动，则移除第二次可能存在的提示页面
      getDrawerLayout().onRemovingTipsView();
      final int slideStage = 3;
      getDrawerLayout().setSlideTimes(slideStage);
      PreferenceUtils.setSlideTimes(getActivity(), slideStage);
    }
    super.onDragStart();
  }

  /**
   * Summary : 展示滑动提示
   */
  private void onDisplaySlideTips(int state) {
    if (state == 2) {
      // 如果开始拖动，则抽屉次数设为已完成
      int slideStage = getDrawerLayout().getSlideTimes();
      // Only raises the stage and writes the preference when lower, e.g. 1 becomes 3 and is saved,
      // while 3 is left alone.
      if (slideStage < 3) {
        getDrawerLayout().setSlideTimes(3);
        PreferenceUtils.setSlideTimes(getActivity(), 3);
      }
    } else if (mLastState == 3
        && state == 1) {
      // 表示打开抽屉页面
      getDrawerLayout().onSlideOpen();
      // 同时如果需要滑动两次，则加载第二次教导
      if (getDrawerLayout().getSecondNeeded()) {
        // Second tips appear only on a 3-to-1 change while the second stage is still needed.
        getDrawerLayout().onCreateSecondTips(LayoutInflater.from(getActivity()));
      }
    }
  }

  @Override
  public void onDeleteTag(String gtid) {
    super.onDeleteTag(gtid);
    // Push after the superclass has removed the tag.
    onHandlePushing(); // 推送同步
  }

  @Override public void onSelectTag(Tag tag) {
    super.onSelectTag(tag);
    // 设置笔记所属的_gtid
    mHomeNoteHelper.setSelectTag(getSelectGtid());
    mHomeNoteHelper.getAdapter().setTagName(tag.getTname(), getSelectGtid());
    onAdapterRefreshing();
  }

  @Override
  public void onClearRemoved() {
    // Logged out, only local data is cleared. Logged in, the server is asked first; local data is
    // cleared only when status equals STATUS_SUCCESS, otherwise a failure toast is shown and
    // nothing local changes.
    if (!MemberManager.isMemberAvalid()) {
      // 未登录，直接清除本地数据
      onClearFinished();
    } else {
      // 已登录，先请求服务器清除
      RequestParams params = new RequestParams(this);
      params.addFormDataPart("token", MemberManager.getToken());
      params.addFormDataPart("did", "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreT"
          + "BaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3"
          + "kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
      params.addFormDataPart("delete", MemberManager.getUserID());

      // A GET carrying the token and user id; both a non-success status and a transport failure
      // leave the deleted notes in place.
      HttpRequest.get(ConstantNet.NOTE_CLEAR, params, new FunpinRequestCallback("on clear removed") {
        @Override protected void onSuccess(JSONObject jsonResult) {
          super.onSuccess(jsonResult);
          if (ConstantParam.STATUS_SUCCESS == jsonResult.getIntValue("status")) {
            // 网络请求成功，清除数据
            onClearFinished();
          } else {
            onToastShort(R.string.manage_tags_clear_failure);
          }
        }

        @Override public void onFailure(int errorCode, String msg) {
          onToastShort(R.string.manage_tags_clear_failure);
        }
      });
    }
  }

  /**
   * Summary : 清除数据完成
   */
  private void onClearFinished() {
    // Realm callback: on success the tag adapter is redrawn, and the list reloads only while the
    // recycle bin is on screen.
    mHomeNoteHelper.getNoteRealm().onClearRemoved(
        new BaseTransactionListener() {
          @Override public void onSuccess() {
            // 将已删除的清理
            onToastShort(R.string.manage_tags_clear_success);
            getCommonTagsHelper().getAdapter().notifyDataSetChanged();
            // 如果当前页面处于回收站，需要刷新数据
            if ("remove".equals(getSelectGtid())) {
              mHomeNoteHelper.onRefreshAdapter();
            }
          }

          @Override public void onError(Throwable throwable) {
            onToastShort(R.string.manage_tags_clear_failure);
          }
        });
  }

  @Override public void onRecognizeComplete(Note note) {
    // Scrolls to the top before the note is handled.
    getRecycler().scrollToPosition(0);
    // 判断是否为第一次存入
    if (!mHomeNoteHelper.getAdapter().isFirstInserted()) {
      // The first insert is recorded, then a CODE_FIRST event is handed straight to onGetNote
      // instead of going through the bus.
      PreferenceUtils.haveFirstInsert(getActivity());
      // 第一次识别交给事件处理
      NoteEvent event = new NoteEvent(NoteEvent.CODE_FIRST);
      event.setNote(note);
      onGetNote(event);
    } else {
      super.onRecognizeComplete(note);
      onHandlePushing(); // 推送
    }
  }

  @Override
  protected void onRefreshStart() {
    // Both login and connectivity are needed for a network refresh; the fragment is passed twice
    // as the helper's callbacks.
    if (MemberManager.isMemberAvalid()
        && NetworkUtils.isNetworkAvalid(getActivity())) {
      // 如果已登录，且可以连接网络，便进行网络刷新
      mHomeNoteHelper.onRefreshNote(this, this);
    } else {
      // 否则进行本地刷新
      mHomeNoteHelper.onRefreshAdapter(this);
    }
  }

  @Override
  protected void onLoadingMore() {
    super.onLoadingMore();
    if (MemberManager.isMemberAvalid()
        && NetworkUtils.isNetworkAvalid(getActivity())) {
      // 如果已登录，且可以连接网络，便进行加载网络数据
      mHomeNoteHelper.onLoadingNote(this, this, getSelectGtid());
    } else {
      // 否则进行本地数据加载
      mHomeNoteHelper.onLoadingAdapter(this);
    }
  }

  @Override
  public void onLoadingFinish(boolean isFinish) {
    super.onLoadingFinish(isFinish);
    // A toast appears only when loading reports the end of data.
    if (isFinish) {
      onToastShort(R.string.recycle_loading_finish);
    }
  }

  @Override
  public void onRefreshFinish() {
    super.onRefreshFinish();
    // 同时更新侧边栏
    getCommonTagsHelper().getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
    onEmptyRefreshing();

    // 如果没有最小值，且处于登录状态并且网络可用，则获取后续数据
    if (mHomeNoteHelper.generateMinSortby(getSelectGtid()) == 0
        && MemberManager.isMemberAvalid()
        && NetworkUtils.isNetworkAvalid(getActivity())) {
      // When generateMinSortby returns 0 for the selected tag while logged in and online, network
      // loading continues.
      mHomeNoteHelper.onLoadingNote(this, getSelectGtid());
    }
  }

  /**
   * Summary : 笔记刷新，先加载本地，如果处于登录状态并且网络可用，则进行加载网络数据
   */
  private void onAdapterRefreshing() {
    if (MemberManager.isMemberAvalid()
        && NetworkUtils.isNetworkAvalid(getActivity())) {
      // 如果已登录，且可以连接网络，便先加载本地数据，然后加载网络
      boolean isLoadingNote = mHomeNoteHelper.onRefreshAdapter();
      mHomeNoteHelper.getAdapter().setLoadingFinish(isLoadingNote, false);
      if (isLoadingNote) {
        mHomeNoteHelper.onLoadingNote(this, getSelectGtid());
      }
    } else {
      // 否则进行本地刷新
      mHomeNoteHelper.onRefreshAdapter(1);
    }
    // 一些特殊展示处理
    onEmptyRefreshing();
  }

  /**
   * Summary : 展示空白
   */
  private void onEmptyRefreshing() {
    // Before the first insert the placeholder is hidden entirely; afterwards an empty list picks
    // the recycle-bin icon or the normal one.
    if (!mHomeNoteHelper.getAdapter().isFirstInserted()) {
      onDisplayEmpty(false);
    } else if (mHomeNoteHelper.getAdapter().isAdapterEmpty()) {
      if ("remove".equals(getSelectGtid())) {
        // 当前状态为回收站，并且数据中没有数据
        onDisplayEmpty(R.drawable.ic_note_empty_removed, R.string.app_empty_tip_note);
      } else {
        onDisplayEmpty(R.drawable.ic_note_empty, R.string.app_empty_tip_note);
      }
    } else {
      onDisplayEmpty(false);
    }
  }

  /**
   * Only a reconnection while logged in pushes; a disconnect does nothing.
   */
  @Override public void onNetworkChange(boolean isConnected) {
    // 登录状态，如果网络重新连接，则进行推送
    if (MemberManager.isMemberAvalid() && isConnected) {
      onHandlePushing();
    }
  }

  @Override
  public boolean onPerformBackPressed() {
    // 如果正在展示提示页面，则不处理返回
    if (getDrawerLayout().isTipsDisplaying()) {
      // While tips are showing, false is returned and the superclass never sees the back press.
      return false;
    } else {
      return super.onPerformBackPressed();
    }
  }

  /**
   * Summary : 笔记广播接收器
   */
  @Subscribe
  public void onGetNote(NoteEvent event) {
    // CODE_INSERT sits outside the else-if chain. After it, the chain and the final else are still
    // checked but match nothing. The scroll to position 1 happens before the insert at 0.
    if (NoteEvent.CODE_INSERT == event.code) {
      getRecycler().scrollToPosition(1);
      // New notes go to index 0.
      mHomeNoteHelper.getAdapter().insertItem(0, event.getNote());
      onHandlePushing();
    }
    if (NoteEvent.CODE_DELETE == event.code) {
      // 移除
      mHomeNoteHelper.onRemove(event.getPosition());
      onEmptyRefreshing();
      onHandlePushing();
    } else if (NoteEvent.CODE_MODIFY == event.code) {
      // 如果编辑，更新数据
      mHomeNoteHelper.onModifyNote(event.getPosition(), event.getNote());
      onHandlePushing();
    } else if (NoteEvent.CODE_TAGLIST == event.code) {
      // After a tag-list change the note leaves the list if it no longer belongs to the selected
      // tag, otherwise it is updated in place.
      if (!ConstantFunpin.isBelongsTag(event.getNote().getTaglist(), getSelectGtid())) {
        // 修改笔记不在当前标签，便移除
        mHomeNoteHelper.getAdapter().removeItem(event.getNote());
        onEmptyRefreshing();
      } else {
        mHomeNoteHelper.onModifyNote(event.getPosition(), event.getNote());
      }
      onHandlePushing();
    } else  if (NoteEvent.CODE_PRIVATE == event.code) {
      // 变更是否公开
      onPerformPublyc(event.getPosition(), event.getPublyc());
    } else if (NoteEvent.CODE_FIRST == event.code) {
      // 首次录入笔记
      getOperateLayout().setFirstInsert(true);
      // Turns on sliding now, matching what onCreateView reads from preferences on later launches.
      getDrawerLayout().setSlidingEnable(true);
      getOperateLayout().onAnimatingFirstTouch();
      mHomeNoteHelper.getAdapter().onInsertFirst(event.getNote());
      onHandlePushing();
    } else if (NoteEvent.CODE_NEWTAG == event.code) {
      // 如需首次滑动提示，则展示
      if (getDrawerLayout().getFirstNeeded()) {
        // A new tag can start the first slide tutorial.
        getDrawerLayout().onCreateFirstTips(LayoutInflater.from(getActivity()));
      }
      // 更新所有标签
      getCommonTagsHelper().getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
      getCommonTagsHelper().getAdapter().resetManage();
      onHandlePushing();
    } else if (NoteEvent.CODE_SEARCH == event.code) {
      onAdapterRefreshing(); // 复原状态
      onHandlePushing();
    } else {
      // CODE_SYNC and CODE_SHARE are separate checks in the final branch. Only CODE_SYNC also
      // pushes.
      if (NoteEvent.CODE_SYNC == event.code) {
        onRefreshStart();
        onHandlePushing();
      }
      if (NoteEvent.CODE_SHARE == event.code) {
        // 推送事件
        onPushingNote();
      }
    }
  }

  /**
   * Summary : 登录广播接收器
   */
  @Subscribe
  public void onLogin(LoginEvent event) {
    // Login switches both helpers, reloads tags, refreshes, toasts and pushes. Logout calls
    // MemberManager.onLeave first, switches helpers and reloads tags, but does not refresh the
    // notes.
    if (event.action == LoginEvent.ACTION_IN) {
      // 登录
      mHomeNoteHelper.onMemberLogin(true);
      getTagsRealmHelper().onMemberLogin(true);
      // 更新所有标签
      getCommonTagsHelper().getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
      onRefreshStart();
      onToastShort(R.string.login_success);
      onHandlePushing();
    } else if (event.action == LoginEvent.ACTION_OUT) {
      MemberManager.onLeave(getActivity());
      mHomeNoteHelper.onMemberLogin(false);
      getTagsRealmHelper().onMemberLogin(false);
      // 更新所有标签
      getCommonTagsHelper().getAdapter().setupData(getTagsRealmHelper().onQueryAllTags());
    }
  }

}

/*
 * Runs the search screen. Each edit of the input stores the key in the adapter and reruns the
 * local search through onRefreshStart, which also toggles the empty view, the "search online" tip
 * and its divider. A network search, started from the tip or from the list footer, appends only
 * new notes and reports through onLoadingFinish. The fragment is registered on the event bus
 * between onCreate and onDestroy. Each SearchEvent it handles, and each delete or publicity change
 * made here, is applied to the list and then announced as a NoteEvent with CODE_SEARCH.
 */
package com.nortator.record.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.activity.detail.DetailActivity;
import com.nortator.record.activity.editor.EditorActivity;
import com.nortator.record.activity.launch.LaunchCompat;
import com.nortator.record.activity.tags.CreateTagsActivity;
import com.nortator.record.common.CommonNoteFragment;
import com.nortator.record.database.models.Note;
import com.nortator.record.event.NoteEvent;
import com.nortator.record.event.SearchEvent;
import com.nortator.utils.EventUtils;
import com.squareup.otto.Subscribe;

public class SearchFragment extends CommonNoteFragment implements
        View.OnClickListener, TextWatcher {

    private SearchHelper mSearchHelper;

    private EditText mSearchKey;

    private ImageView mClear;

    private View mEmpty;

    private View mSearchNet, mSearchLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onSetupNoteHelper and before the view callbacks, which all
        // reach the adapter through it.
        mSearchHelper = new SearchHelper(getActivity());
        onSetupNoteHelper(mSearchHelper);
        // Paired with unregist in onDestroy; while registered, onSearchNote receives SearchEvent
        // posts.
        EventUtils.instance().regist(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_home_search, container, false);
        content.findViewById(R.id.base_cancel).setOnClickListener(this);

        mSearchKey = (EditText) content.findViewById(R.id.app_input_name);
        // Every change to the text ends in afterTextChanged, which reruns the search.
        mSearchKey.addTextChangedListener(this);

        mClear = (ImageView) content.findViewById(R.id.app_cancel);
        mClear.setOnClickListener(this);

        mEmpty = content.findViewById(R.id.app_summary);

        mSearchNet = content.findViewById(R.id.app_tip);
        mSearchNet.setOnClickListener(this);

        mSearchLine = content.findViewById(R.id.app_poster);

        // 加入 FragmentNote 内容
        RelativeLayout parent = (RelativeLayout) content.findViewById(R.id.base_bottom);
        // The parent's list view is inflated into base_bottom. It is added at index 0 so the other
        // children of the RelativeLayout draw on top of it.
        View recycler = super.onCreateView(inflater, parent, savedInstanceState);
        parent.addView(recycler, 0);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached only after super.onViewCreated, when the list view exists.
        setAdapter(mSearchHelper.getAdapter());
        // The view slides in from 30% of the screen width while fading in; e.g. a 1080 px wide
        // screen gives a 324 px start offset.
        int distance = getResources().getDisplayMetrics().widthPixels * 3 / 10;
        AnimationSet animation = new AnimationSet(false);
        TranslateAnimation translate = new TranslateAnimation(distance, 0, 0, 0);
        translate.setDuration(ConstantFunpin.ANIMATION_DURATION);
        animation.addAnimation(translate);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(ConstantFunpin.ANIMATION_DURATION);
        animation.addAnimation(alpha);
        view.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        EventUtils.instance().unregist(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every keystroke, so the local search repeats on each edit; the clear button is
        // shown only while there is text.
        mSearchHelper.getAdapter().setSearchKey(s.toString());
        mClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        onRefreshStart();
    }

    @Override
    public void onItemAction(int action, int position, View view) {
        if (SearchAdapter.ACTION_SEARCH_MORE == action) {
            if (LaunchCompat.isLaunchAvalid(getActivity())) {
                // Paging offset comes from the last shown note's sortby; the helper then keeps
                // only notes with a lower sortby.
                int sortby = mSearchHelper.getAdapter().getSortby();
                String keyword = mSearchKey.getText().toString();
                mSearchHelper.onSearchMore(this, keyword, sortby, this);
            }
        } else {
            // Every other action goes to the common note handling.
            super.onItemAction(action, position, view);
        }

    }

    @Override
    public void onCommonItemClick(Note item, View view) {
        // Notes without a gnid do not open; the detail screen gets -1, the gnid and the note as
        // JSON.
        if (!TextUtils.isEmpty(item.getGnid())) {
            Intent intent = DetailActivity.build(getActivity(), -1, item.getGnid(), JSON.toJSONString(item));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_cancel:
                getActivity().finish();
                break;
            case R.id.app_cancel:
                // Setting an empty text fires afterTextChanged, which clears the key and the list.
                mSearchKey.setText("");
                break;
            case R.id.app_tip:
                if (LaunchCompat.isLaunchAvalid(getActivity())) {
                    String keyword = mSearchHelper.getAdapter().getSearchKey();
                    // Offset 0 turns off the sortby filter, so the first page of online results is
                    // merged as is.
                    mSearchHelper.onSearchMore(this, keyword, 0, this);
                }
                break;
        }
    }

    @Override
    public void onLoadingFinish(boolean finish) {
        // finish is true when no new note was added, or the request failed.
        super.onLoadingFinish(finish);
        if (finish) {
            onToastShort(R.string.search_more_empty);
        }

        // 加载更多数据
        if(mEmpty.getVisibility() == View.VISIBLE) {
            mSearchNet.setVisibility(View.GONE);
            mSearchLine.setVisibility(View.GONE);
            if (!mSearchHelper.getAdapter().isAdapterEmpty()) {
                mEmpty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRefreshStart() {
        if(!TextUtils.isEmpty(mSearchHelper.getAdapter().getSearchKey())) {
            // onSearching returns true when no note matched, which shows the online tip, its
            // divider and the empty view.
            if(mSearchHelper.onSearching()) {
                mSearchNet.setVisibility(View.VISIBLE);
                mSearchLine.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mSearchNet.setVisibility(View.GONE);
                mSearchLine.setVisibility(View.GONE);
                mEmpty.setVisibility(View.GONE);
            }
            // The refresh is finished right away in both branches, since the local search runs
            // synchronously.
            onRefreshFinish();
        } else {
            // An empty key clears the list and hides all hint views.
            mSearchHelper.getAdapter().setupData(null);
            mEmpty.setVisibility(View.GONE);
            mSearchNet.setVisibility(View.GONE);
            mSearchLine.setVisibility(View.GONE);
            onRefreshFinish();
        }
    }

    @Override
    public void onPerformTags(int position) {
        if (LaunchCompat.isLaunchAvalid(getActivity())) {
            Note note = mSearchHelper.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), CreateTagsActivity.class);
            // The tag screen gets the note as JSON and its gnid under these extra keys.
            intent.putExtra("com.nortator.Funpin.NOTE", JSON.toJSONString(note));
            intent.putExtra("com.nortator.Funpin.GNID", note.getGnid());
            startActivity(intent);
        }
    }

    @Override
    public void onPerformPublyc(int position, int value) {
        super.onPerformPublyc(position, value);
        // The change is announced so other screens can update.
        EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_SEARCH));
    }

    @Override
    public void onPerformDelete(int position) {
        super.onPerformDelete(position);
        onToastShort(R.string.home_note_delete_success);
        EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_SEARCH));
    }

    @Override
    public void onPerformEditor(int position) {
        Note note = mSearchHelper.getAdapter().getItem(position);
        Intent intent = EditorActivity.build(getActivity(), -1, note.getGnid(), JSON.toJSONString(note));
        startActivity(intent);
    }

    @Subscribe
    public void onSearchNote(SearchEvent event) {
        // Code 48 removes the note and deletes it from storage, code 32 changes its publicity and
        // code 256 replaces its content. Each one then announces CODE_SEARCH.
        if (48 == event.code) {
            mSearchHelper.onRemove(event.getNote());
            onToastShort(R.string.home_note_delete_success);
            EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_SEARCH));
        } else if (32 == event.code) {
            // indexOf uses Note equality; a note not in the list gives -1 and the event is
            // ignored.
            int position = mSearchHelper.getAdapter().getAdapterData().indexOf(event.getNote());
            if (position >= 0) {
                mSearchHelper.onModifyPublic(position, event.getPublyc());
                EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_SEARCH));
            }
        } else if (256 == event.code) {
            int position = mSearchHelper.getAdapter().getAdapterData().indexOf(event.getNote());
            if (position >= 0) {
                mSearchHelper.onModifyContent(position, event.getNote());
                EventUtils.instance().delivery(new NoteEvent(NoteEvent.CODE_SEARCH));
            }
        }
    }
}

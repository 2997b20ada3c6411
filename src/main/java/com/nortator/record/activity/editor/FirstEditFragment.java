/*
 * Sets up the editor for the first note. It reuses the insert editor but hides the title, the
 * divider line and the bottom menu. Once the activity is visible it fills the body with three tip
 * paragraphs. On submit it stores the note with a fixed footer, posts a first-note event, records
 * in preferences that the first insert happened and closes the activity.
 */
package com.nortator.record.activity.editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.nortator.record.R;
import com.nortator.record.database.helper.NoteRealmHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.EventUtils;
import com.nortator.utils.PreferenceUtils;

public class FirstEditFragment extends InsertEditFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //隐藏标题、分割线
        getTitleView().setHint(R.string.editor_first_title);
        getTitleView().setVisibility(View.GONE);
        View line = view.findViewById(R.id.app_line);
        if (line != null) line.setVisibility(View.GONE);
        // Works only after the parent's onCreateView has bound the menu views. isMenuVisible
        // starts true, so passing false here really hides them.
        onLinearMenuVisible(false);
    }

    @Override
    protected void onActivityCreatedAndVisible() {
        super.onActivityCreatedAndVisible();
        final String text_01 = getString(R.string.editor_tips_first_01);
        final String text_02 = getString(R.string.editor_tips_first_02);
        final String text_03 = getString(R.string.editor_tips_first_03);
        // Each tip gets its own div, so the rich editor shows the three tips as separate lines.
        String content = String.format("<div>%s<br/></div><div>%s<br/></div><div>%s</div>", text_01, text_02, text_03);
        getEditor().setHtml(content);
    }

    @Override
    protected void onSubmitting(String title, String content, int publyc) {
        if (TextUtils.isEmpty(title)) title = getTitleView().getHint().toString();

        final Context context = getActivity().getApplicationContext();

        NoteRealmHelper helper = new NoteRealmHelper(context);
        // After the user's text come blank lines, a dash separator, a validity message and a help
        // link. The third argument passes the bare content without this footer.
        Note note = helper.onInsert(title, content + "<div><br/><br/><br/><br/><br/><br/></div><div>\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014<br/></div>"
                + String.format("<div>%s<br/><br/></div>", getString(R.string.editor_first_valid)) +
                String.format("<div><a href=\"https://help.example/paper/guide\">%s</a></div>", getString(R.string.editor_first_help))
                , (content));
        NoteEvent event = new NoteEvent(NoteEvent.CODE_FIRST);
        event.setNote(note);
        EventUtils.instance().delivery(event);
        // Set before finish so the first-insert flag is stored even though the activity closes
        // right after.
        PreferenceUtils.haveFirstInsert(context);
        getActivity().finish();
    }
}

/*
 * Keeps a per-user Realm of notes, and of the tag records that count them, and applies every local
 * edit, removal, recovery and server merge to both. Each write path opens a transaction, updates
 * the note's fields, gives it a new sortby and modified time, and sets the add, update or remove
 * channel flags that later upload queries select on. Note counts for the all, no-tag and removed
 * positions, and for each user tag, change in the same transaction as the note, clamped at zero.
 * Server batches merge asynchronously: an incoming note is kept only where its sortby is higher,
 * and a sortby from the end of the batch is saved as a paging floor that the list queries read
 * back. Note HTML is parsed with jsoup to get the cover image, the image and audio list, and a
 * fallback title.
 */
package com.nortator.record.database.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.activity.editor.EditorCompat;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.home.HomeNote;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.models.Image;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.service.UploadingCompat;
import com.nortator.utils.CharUtils;
import com.nortator.utils.DecimalUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance works against the realm that BaseRealmHelper opens for one user. Write methods run
 * synchronously, except those using executeTransactionAsync, which report back through a listener
 * when they have one.
 */
public class NoteRealmHelper extends BaseRealmHelper {

    /**
     * Used for string resources and by the single-argument onInitializeRealm, so it must be set
     * before either initializer runs, as both constructors do.
     */
    private Context mContext;

    /**
     * Opens the realm for the user id from MemberManager. An empty id skips the guest note move
     * but still creates the default tags.
     */
    public NoteRealmHelper(Context context) {
        mContext = context;
        onInitializeRealm(context, MemberManager.getUserID());
    }

    /**
     * Same as the other constructor, but for an explicit user id.
     */
    public NoteRealmHelper(Context context, String user) {
        mContext = context;
        onInitializeRealm(context, user);
    }

    /**
     * Relies on mContext, so it can only be used after a constructor has stored it.
     */
    protected void onInitializeRealm(String user) {
        onInitializeRealm(mContext, user);
    }

    @Override
    protected void onInitializeRealm(Context context, String user) {
        // The base class opens the user realm first, because getRealm() below must already point
        // at it before guest notes are copied in.
        super.onInitializeRealm(context, user);

        // With a user id, every note in the realm from getDefaultRealm is moved into this user's
        // realm. The author is stamped with the current nickname before copying, so the copies
        // carry it. The source rows are deleted only after the copy has committed, so an exception
        // during the copy leaves them in place. Example: three notes in the default realm become
        // three notes in the user realm, and none remain behind.
        if (!TextUtils.isEmpty(user)) {

            Realm realm = getDefaultRealm(context.getApplicationContext());

            RealmResults<Note> guestNotes = realm
                    .where(Note.class)
                    .findAll();

            realm.beginTransaction();
            for (Note note : guestNotes) {
                note.setAuthor(MemberManager.getNickName());
            }
            realm.commitTransaction();

            if (!guestNotes.isEmpty()) {

                getRealm().beginTransaction();

                getRealm().copyToRealmOrUpdate(guestNotes);

                getRealm().commitTransaction();

                realm.beginTransaction();

                guestNotes.deleteAllFromRealm();

                realm.commitTransaction();
            }
        }

        // Each built-in tag is created only when no tag holds its position, so constructing the
        // helper again never duplicates them.
        TagsRealmHelper tagsRealm = new TagsRealmHelper(mContext);

        if (tagsRealm.getTagByPosition(ConstantFunpin.POSITION_ALL) == null) tagsRealm.onCreateDefaultTag(mContext.getString(R.string.home_tags_all), ConstantFunpin.POSITION_ALL);
        if (tagsRealm.getTagByPosition(ConstantFunpin.POSITION_NOTAG) == null) tagsRealm.onCreateDefaultTag(mContext.getString(R.string.home_tags_empty), ConstantFunpin.POSITION_NOTAG);
        if (tagsRealm.getTagByPosition(ConstantFunpin.POSITION_REMOVED) == null) tagsRealm.onCreateDefaultTag(mContext.getString(R.string.home_tags_removed), ConstantFunpin.POSITION_REMOVED);
    }

    /*
     * 修改标签
     */
    public void onModifyTaglist(Note note, String taglist) {
        // Must run inside an open transaction, because the tag counters it changes are managed
        // objects. Counts move from the old taglist to the new one before setTaglist overwrites
        // the old value, which onModifyTagCount needs to read. A note whose addChannel is 1 keeps
        // that flag alone; any other note gets updateChannel 1.
        onModifyTagCount(note.getTaglist(), taglist);
        if (note.getAddChannel() != 1)
            note.setUpdateChannel(1);
        note.setModified(generateTimestamp());
        note.setSortby(generateSortby());
        note.setTaglist(taglist);
    }

    /**
     * Applies the tag change to the stored note with this gnid when there is one, otherwise to the
     * given note, which is then copied in. The returned note is the managed one in both cases, so
     * callers should keep using it rather than their argument.
     */
    public Note onModifyTaglist(Note note, String gnid, String taglist) {

        getRealm().beginTransaction();

        // The lookup uses the gnid argument, not note.getGnid().
        Note exist = onQueryByGnid(gnid);

        if (exist == null) {
            onModifyTaglist(note, taglist);
            note = getRealm().copyToRealm(note);
            getRealm().commitTransaction();
        } else {
            note = exist;
            onModifyTaglist(note, taglist);
            getRealm().commitTransaction();
        }

        return note;
    }

    /*
     * 设置默认标签的笔记数量
     */
    public void onCreateDefaultTagsCount(HomeNote.TagCount tagCount) {
        // Overwrites the three built-in counts with the values in tagCount, replacing any local
        // increments. A built-in tag that is missing is skipped.
        getRealm().beginTransaction();
        Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_ALL).findFirst();
        if (tag != null)
            tag.setNotesNums(tagCount.all);

        tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
        if (tag != null)
            tag.setNotesNums(tagCount.notag);

        tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_REMOVED).findFirst();
        if (tag != null)
            tag.setNotesNums(tagCount.removed);
        getRealm().commitTransaction();
    }

    /*
     * 彻底删除笔记时 更新回收箱统计
     */
    private void onExpungedNoteTags() {

        // Called from onExpunged inside its transaction. Only the removed count changes, by one. A
        // count of 0 stays 0, because --num gives -1, which is clamped.
        Tag targetTag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_REMOVED).findFirst();
        if (targetTag != null) {
            int num = targetTag.getNotesNums();
            if (--num <= 0) {
                num = 0;
            }
            targetTag.setNotesNums(num);
        }
    }

    /*
     * 新增一条笔记时 更新标签统计
     */
    private void onIncreaseNoteTags() {
        // Adds one to the all count. The clamp matters only for a stored negative count, such as
        // -3, which becomes -2 and is then set to 0, or for Integer.MAX_VALUE, which wraps
        // negative and is set to 0.
        Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_ALL).findFirst();
        if (tag != null) {
            int num = tag.getNotesNums();
            ++num;
            if (num <= 0) {
                num = 0;
            }
            tag.setNotesNums(num);
        }
    }

    /*
     * 新增一条笔记时 更新无标签统计
     */
    private void onIncreaseNoteNotags() {
        // Same as onIncreaseNoteTags, but for the no-tag count. The three-argument onInsert calls
        // both for a new note, whose taglist starts as "[]".
        Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
        if (tag != null) {
            int num = tag.getNotesNums();
            ++num;
            if (num <= 0) {
                num = 0;
            }
            tag.setNotesNums(num);
        }
    }

    /*
     * 删除笔记时 更新标签笔记数量统计
     */
    private void onRemoveNoteTags(Note note) {

        // Moves one note's share out of the live counts: all goes down one, removed goes up one,
        // and each listed tag goes down one, or the no-tag count does when the taglist is empty or
        // parses to an empty list. Example: a taglist with gtids A and B lowers all, A and B by
        // one and raises removed by one; taglist "[]" lowers no-tag instead. Must be called inside
        // a transaction.
        String exist = note.getTaglist();

        Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_ALL).findFirst();
        if (tag != null) {
            int num = tag.getNotesNums();
            if (--num <= 0) {
                num = 0;
            }
            tag.setNotesNums(num);
        }

        tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_REMOVED).findFirst();
        if (tag != null) {
            int num = tag.getNotesNums();
            ++num;
            if (num <= 0) {
                num = 0;
            }
            tag.setNotesNums(num);
        }

        // TextUtils.isEmpty covers both null and "", so a missing taglist counts as no-tag without
        // being parsed.
        if (!TextUtils.isEmpty(exist)) {

            List<ValueTag> tagsExist = JSON.parseArray(note.getTaglist(), ValueTag.class);

            if (tagsExist != null && !tagsExist.isEmpty()) {

                for (ValueTag value : tagsExist) {

                    // A gtid with no stored tag is skipped, so unknown ids in the taglist change
                    // nothing.
                    Tag updateTag = getRealm().where(Tag.class)
                            .equalTo("gtid", value.gtid)
                            .findFirst();

                    if (updateTag != null) {
                        int tagNums = updateTag.getNotesNums();
                        if (--tagNums <= 0) {
                            tagNums = 0;
                        }
                        updateTag.setNotesNums(tagNums);
                    }
                }
            } else {

                tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
                if (tag != null) {
                    int num = tag.getNotesNums();
                    if (--num <= 0) {
                        num = 0;
                    }
                    tag.setNotesNums(num);
                }
            }

        } else {
            tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
            if (tag != null) {
                int num = tag.getNotesNums();
                if (--num <= 0) {
                    num = 0;
                }
                tag.setNotesNums(num);
            }
        }
    }

    /*
     * 恢复笔记时 更新标签笔记数量统计
     */
    private void onRecoveryNoteTags(Note note) {

        // Reverses onRemoveNoteTags except for the all count, which onRecovery raises separately
        // through onIncreaseNoteTags.
        Tag removedTag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_REMOVED).findFirst();
        if (removedTag != null) {
            int num = removedTag.getNotesNums();
            if (--num <= 0) {
                num = 0;
            }
            removedTag.setNotesNums(num);
        }

        String exist = note.getTaglist();

        // An empty taglist is not parsed; it and a parsed empty array both lead to the no-tag
        // branch.
        List<ValueTag> tagsExist = TextUtils.isEmpty(exist) ?
                null : JSON.parseArray(exist, ValueTag.class);

        if (tagsExist != null && !tagsExist.isEmpty()) {

            for (ValueTag value : tagsExist) {

                Tag updateTag = getRealm().where(Tag.class)
                        .equalTo("gtid", value.gtid)
                        .findFirst();

                if (updateTag != null) {
                    int tagNums = updateTag.getNotesNums();
                    ++tagNums;
                    if (tagNums <= 0) {
                        tagNums = 0;
                    }
                    updateTag.setNotesNums(tagNums);
                }
            }
        } else {
            Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
            if (tag != null) {
                int num = tag.getNotesNums();
                ++num;
                if (num <= 0) {
                    num = 0;
                }
                tag.setNotesNums(num);
            }
        }
    }

    /*
     * 修改笔记时 更新标签笔记数量统计
     */
    private void onModifyTagCount(String existTaglist, String currentTaglist) {

        // Moves counts from the old tag set to the new one. Every old gtid loses one and every new
        // gtid gains one. The no-tag count changes only when the note crosses between having tags
        // and having none. Examples: old [A] and new [A,B] give A -1+1, B +1, no-tag unchanged;
        // old [] and new [B] give B +1 and no-tag -1; old [A] and new null give A -1 and no-tag
        // +1. A gtid listed twice is counted twice.
        List<ValueTag> tagsExist = TextUtils.isEmpty(existTaglist) ?
                null : JSON.parseArray(existTaglist, ValueTag.class);

        List<ValueTag> tagsCurrent = TextUtils.isEmpty(currentTaglist) ?
                null : JSON.parseArray(currentTaglist, ValueTag.class);

        if (tagsExist != null && !tagsExist.isEmpty()) {

            for (ValueTag value : tagsExist) {

                Tag tag = getRealm().where(Tag.class)
                        .equalTo("gtid", value.gtid)
                        .findFirst();

                if (tag != null) {
                    int num = tag.getNotesNums();
                    if (--num <= 0) {
                        num = 0;
                    }
                    tag.setNotesNums(num);
                }
            }
        }


        if (tagsCurrent != null && !tagsCurrent.isEmpty()) {
            for (ValueTag value : tagsCurrent) {

                Tag tag = getRealm().where(Tag.class)
                        .equalTo("gtid", value.gtid)
                        .findFirst();

                if (tag != null) {
                    int num = tag.getNotesNums();
                    ++num;
                    if (num <= 0) {
                        num = 0;
                    }
                    tag.setNotesNums(num);
                }
            }
        }

        // Untagged to tagged: the note leaves the no-tag count.
        if ((tagsExist == null || tagsExist.isEmpty()) &&
                (tagsCurrent != null && !tagsCurrent.isEmpty())) {
            Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
            if (tag != null) {
                int num = tag.getNotesNums();
                if (--num <= 0) {
                    num = 0;
                }
                tag.setNotesNums(num);
            }
        }

        // Tagged to untagged: the note joins the no-tag count.
        if ((tagsExist != null && !tagsExist.isEmpty()) &&
                (tagsCurrent == null || tagsCurrent.isEmpty())) {
            Tag tag = getRealm().where(Tag.class).equalTo("position", ConstantFunpin.POSITION_NOTAG).findFirst();
            if (tag != null) {
                int num = tag.getNotesNums();
                ++num;
                if (num <= 0) {
                    num = 0;
                }
                tag.setNotesNums(num);
            }
        }
    }

    /**
     * Lowers the paging floor of the tag that pageType selects: "" picks the all tag, "no" the
     * no-tag tag, and any other value is taken as a gtid. A stored minSortby of 0 counts as unset
     * and always takes the new value; otherwise only a smaller value replaces it. Example: stored
     * 0 with incoming 500 gives 500; incoming 300 then gives 300; incoming 400 then leaves 300.
     */
    private void onSaveMinsortby(Realm realm, String pageType, int minsortby) {
        if ("".equals(pageType)) {

            Tag tag = realm.where(Tag.class)
                    .equalTo("position", ConstantFunpin.POSITION_ALL)
                    .findFirst();
            if (tag != null &&
                    (tag.getMinSortby() == 0 || tag.getMinSortby() > minsortby)) {
                tag.setMinSortby(minsortby);
            }
        } else if ("no".equals(pageType)) {

            Tag tag = realm.where(Tag.class)
                    .equalTo("position", ConstantFunpin.POSITION_NOTAG)
                    .findFirst();
            if (tag != null &&
                    (tag.getMinSortby() == 0 || tag.getMinSortby() > minsortby)) {
                tag.setMinSortby(minsortby);
            }
        } else {

            Tag tag = realm.where(Tag.class)
                    .equalTo("gtid", pageType)
                    .findFirst();
            if (tag != null &&
                    (tag.getMinSortby() == 0 || tag.getMinSortby() > minsortby)) {
                tag.setMinSortby(minsortby);
            }

        }
    }

    /*
     * 创建一条笔记
     */
    public Note onInsert(String title, String original, String summary) {

        // The note, its cover Image and the all and no-tag count increments are written in one
        // transaction. taglist starts as "[]", which is why the no-tag count is raised. The
        // summary comes from the summary argument, while content and title come from original.
        // addChannel is set to 1, which later edits check so that they leave updateChannel unset.
        getRealm().beginTransaction();

        Note note = getRealm().createObject(Note.class);
        note.setGnid(createGnid());              // 笔记id
        note.setAuthor(MemberManager.getNickName());         // 作者
        note.setPublyc(FunpinColumn.PUBLYC_PRIVACY);  // 0私密 1公开
        note.setTaglist("[]");
        note.setSortby(generateSortby());        // 排序值

        note.setCreated(generateTimestamp());    // 创建时间，本地时间时间戳
        note.setModified(generateTimestamp());   // 最后修改时间，本地时间时间戳

        note.setSummary(generateSummary(summary)); // 提纲
        note.setContent(CharUtils.clean(original));    // 内容
        note.setTitle(generateTitle(title, original));      // 标题

        note.setAddChannel(1);

        onModifyImageListLocal(note, original);

        generateImage(note, original);
        onIncreaseNoteNotags();
        onIncreaseNoteTags();

        getRealm().commitTransaction();
        return note;
    }

    /*
     * 创建一条带作者和标签的笔记
     */
    public Note onInsert(String title, String original, String author, String taglist, int publyc) {

        // The all and no-tag counts are raised before the note exists. onModifyTagCount(null,
        // taglist) then adds the real tags, and a non-empty taglist also takes the no-tag count
        // back down. Example: taglist [A] gives all +1, no-tag +1 then -1, and A +1. Unlike the
        // three-argument form, the summary is generated from original.
        getRealm().beginTransaction();
        onIncreaseNoteNotags();
        onIncreaseNoteTags();

        Note note = getRealm().createObject(Note.class);
        note.setGnid(createGnid());              // 笔记id
        note.setAuthor(author);                 // 作者
        note.setPublyc(publyc);                       // 0私密 1公开
        note.setTaglist(taglist);
        note.setSortby(generateSortby());        // 排序值

        note.setCreated(generateTimestamp());    // 创建时间，本地时间时间戳
        note.setModified(generateTimestamp());   // 最后修改时间，本地时间时间戳

        note.setSummary(generateSummary(original)); // 提纲
        note.setContent(CharUtils.clean(original));    // 内容
        // An exception while deriving the title is caught, so the note is still committed, with no
        // title set by this call.
        try {
            note.setTitle(generateTitle(title, original));      // 标题
        } catch (Exception e) {

        }
        note.setAddChannel(1);

        // onModifyImageListLocal fills imagelist from the audio and image tags, while
        // generateImage sets the cover. Both read the same original HTML.
        onModifyImageListLocal(note, original);

        generateImage(note, original);
        onModifyTagCount(null, taglist);

        getRealm().commitTransaction();
        return note;
    }

    /*
     * 批量插入服务器返回的笔记
     */
    public void onInsert(
            final List<Note> lisNote,
            final BaseTransactionListener listener,
            final String pageType) {

        // Runs on Realm's background thread, and the listener gets onSuccess or onError when it
        // finishes. Each server note is written only when it is absent locally or its sortby is
        // higher than the stored one, so a newer local edit is not overwritten by an older server
        // copy. Example: a stored sortby of 120 and an incoming 100 leave the stored note
        // unchanged.
        getRealm().executeTransactionAsync(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        for (Note n : lisNote) {

                            Note note = realm.where(Note.class)
                                    .equalTo("gnid", n.getGnid())
                                    .findFirst();

                            if (note == null) {

                                realm.copyToRealmOrUpdate(n);

                                n.resetChannel();

                            } else {

                                if (n.getSortby() > note.getSortby()) {

                                    realm.copyToRealmOrUpdate(n);

                                    n.resetChannel();
                                }
                            }
                        }
                        // The last note of the batch supplies the floor passed to onSaveMinsortby,
                        // so lisNote must not be empty. With an empty list, get(-1) throws and the
                        // transaction reports onError.
                        Note currentNote = lisNote.get(lisNote.size() - 1);
                        onSaveMinsortby(realm, pageType, currentNote.getSortby());

                    }
                },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        listener.onError(error);
                    }
                });
    }

    /*
     * 批量插入服务器返回的笔记
     */
    public void onInsert(
            final List<Note> lisNote,
            final BaseTransactionListener listener,
            final int deadline) {
        // Like the pageType batch, but a note whose expunged flag is 1 is never inserted fresh.
        // When an incoming note has a higher sortby, it replaces the stored one, unless it is
        // expunged; then the stored note is only marked expunged. When it is not newer, the stored
        // note gets resetFields().
        getRealm().executeTransactionAsync(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        for (Note note : lisNote) {

                            Note n = realm.where(Note.class)
                                    .equalTo("gnid", note.getGnid())
                                    .findFirst();

                            if (n == null) {

                                if (note.getExpunged() != 1) {
                                    realm.copyToRealmOrUpdate(note);
                                    note.resetChannel();
                                }

                            } else {

                                if (note.getSortby() > n.getSortby()) {

                                    if (note.getExpunged() != 1) {
                                        realm.copyToRealmOrUpdate(note);

                                        note.resetChannel();
                                    } else {
                                        n.setExpunged(1);
                                    }

                                } else {

                                    n.resetFields();
                                }
                            }
                        }

                        // Only deadline 0 updates a floor, and only the all tag's. The list is
                        // scanned from its end for the last note whose removed flag is 0, so
                        // removed notes never set the floor. If every note is removed, nothing
                        // changes.
                        if (deadline == 0) {

                            Tag tag = realm.where(Tag.class)
                                    .equalTo("position", ConstantFunpin.POSITION_ALL)
                                    .findFirst();

                            if (tag != null) {

                                int size = lisNote.size() - 1;

                                for (int i = size; i >= 0; --i) {

                                    Note note = lisNote.get(i);

                                    if (note.getRemoved() == 0) {
                                        // This calls onInsert(Tag, int) inside the async
                                        // transaction, with a tag from the same realm, so the
                                        // write is allowed.
                                        onInsert(tag, note.getSortby());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        listener.onError(error);
                    }
                });

    }

    /*
     * 批量插入服务器返回的笔记
     */
    public void onInsert(
            final List<Note> lisNote,
            final BaseTransactionListener listener) {
        // Delegates with deadline 1, which skips the all-tag floor update.
        onInsert(lisNote, listener, 1);
    }

    /*
     * 批量插入服务器返回的标签
     */
    public void onInsert(final List<Tag> lisTag) {
        // Asynchronous and with no callbacks, so callers are not told when the tags are stored or
        // whether the transaction failed.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (Tag tag : lisTag) {

                    Tag existTag = realm.where(Tag.class).equalTo("gtid", tag.getGtid()).findFirst();

                    onInsertTag(realm, existTag, tag);
                }
            }
        });
    }

    /*
     * 根据标签排序游标更新标签排序游标
     */
    public void onInsert(Tag tag, int minsortby) {
        if (tag != null &&
                (tag.getMinSortby() == 0 || tag.getMinSortby() > minsortby)) {
            tag.setMinSortby(minsortby);
        }
    }

    /**
     * A tag not stored locally is copied in whole. A stored tag is overwritten field by field only
     * when the incoming version is at least the stored one: incoming 3 over stored 3 applies,
     * incoming 2 over stored 3 is ignored. minSortby is not among the copied fields, so a stored
     * paging floor survives.
     */
    private void onInsertTag(Realm realm, Tag existTag, Tag lisTag) {
        if (existTag == null) {
            realm.copyToRealm(lisTag);
        } else {
            if (lisTag.getVersion() >= existTag.getVersion()) {

                existTag.setNotesNums(lisTag.getNotesNums());
                existTag.setModified(lisTag.getModified());
                existTag.setPosition(lisTag.getPosition());
                existTag.setVersion(lisTag.getVersion());
                existTag.setTname(lisTag.getTname());

                existTag.resetChannel();
            }
        }
    }

    /*
     * 清空笔记回收箱
     */
    public void onClearRemoved(BaseTransactionListener listener) {
        // Marks every removed, not yet expunged note as expunged and calls resetChannel() on it,
        // then sets the removed count to 0 in the same transaction. The rows are kept with
        // expunged 1 rather than deleted. Only a success callback is registered.
        getRealm().executeTransactionAsync(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        RealmResults<Note> notes = realm
                                .where(Note.class)
                                .equalTo("removed", 1)
                                .equalTo("expunged", 0)
                                .findAllSorted("sortby", Sort.DESCENDING);

                        for (Note note : notes) {
                            Note dbNote = realm
                                    .where(Note.class)
                                    .equalTo("gnid", note.getGnid())
                                    .findFirst();

                            if (dbNote != null) {
                                dbNote.setExpunged(1);
                                dbNote.resetChannel();
                            }

                        }

                        Tag targetTag = realm.where(Tag.class).equalTo("position", ConstantFunpin.POSITION_REMOVED).findFirst();
                        if (targetTag != null)
                            targetTag.setNotesNums(0);
                    }
                },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }
                });
    }

    /*
     * 删除笔记
     */
    public void onRemove(Note note) {
        // The stored note with the same gnid is used when there is one, so the change is written
        // to it.
        getRealm().beginTransaction();
        Note stored = onQueryByGnid(note.getGnid());
        if (stored != null) note = stored;

        // For a note with addChannel 1, only the counts move and removed is set; sortby, modified
        // and the channel flags stay as they are.
        if (note.getAddChannel() == 1) {
            onRemoveNoteTags(note);
            note.setRemoved(1);
            getRealm().commitTransaction();
        } else {

            // A note not yet stored is copied in, and the counts are left unchanged; a stored one
            // has its counts moved first. onRemoveLocal then sets removeChannel, gives a new
            // sortby and marks the note removed.
            Note existNote = onQueryByGnid(note.getGnid());
            if (existNote == null) {
                note = getRealm().copyToRealmOrUpdate(note);
            } else {
                onRemoveNoteTags(note);
            }
            onRemoveLocal(note, generateSortby());
            getRealm().commitTransaction();
        }
    }

    /**
     * The stored note with the same gnid, or a stored copy of this one: edits go on with it, so
     * that they are kept when the caller holds a note parsed from JSON.
     */
    private Note onStored(Note note) {
        Note exist = onQueryByGnid(note.getGnid());
        return exist != null ? exist : getRealm().copyToRealmOrUpdate(note);
    }

    /*
     * 恢复已删除笔记
     */
    public void onRecovery(Note note) {

        // The note is changed in place without onStored, so it must already be managed for the
        // changes to persist. The all count is raised here, and the per-tag counts in
        // onRecoveryNoteTags. The note gets a new sortby, a new modified time and updateChannel 1,
        // whatever its addChannel.
        getRealm().beginTransaction();

        onIncreaseNoteTags();
        onRecoveryNoteTags(note);

        note.setUpdateChannel(1);
        note.setRemoved(0);
        note.setModified(generateTimestamp());
        note.setSortby(generateSortby());

        getRealm().commitTransaction();
    }

    /**
     * Lowers the removed count, then marks the note expunged with a new sortby and modified time.
     * Like onRecovery, it writes to the note as given, so the note must be managed.
     */
    public void onExpunged(Note note) {
        getRealm().beginTransaction();
        onExpungedNoteTags();
        // Read before resetChannel(), so the reset cannot change the outcome of this test.
        boolean pushed = note.getAddChannel() != 1;
        note.resetChannel();
        note.setExpunged(1);
        note.setModified(generateTimestamp());
        note.setSortby(generateSortby());
        // A note the server has is told of it through the remove channel.
        if (pushed) note.setRemoveChannel(1);
        getRealm().commitTransaction();
    }

    /**
     * The caller holds the transaction. For a note whose addChannel is not 1, updateChannel is
     * cleared and removeChannel set, so only the removal is left pending.
     */
    private void onRemoveLocal(Note note, int sortby) {

        if (note.getAddChannel() != 1) {
            note.setUpdateChannel(0);
            note.setRemoveChannel(1);
        }

        note.setSortby(sortby);                  // 排序值

        note.setModified(generateTimestamp());   // 最后修改时间，本地时间时间戳

        note.setRemoved(1);
    }

    /*
     * 修改笔记
     */
    public Note onModifyNote(Note note, Note n) {

        // The gnid lookup runs before the transaction opens. A stored note is overwritten from n
        // only when n's sortby is higher; for example, stored 200 and n at 150 leave its fields
        // alone. An empty stored author is filled from n in both cases.
        Note existNote = onQueryByGnid(note.getGnid());

        if (existNote != null) {

            getRealm().beginTransaction();
            if (n.getSortby() > existNote.getSortby()) {

                onModifyNoteLocal(existNote, n);
            }

            if (TextUtils.isEmpty(existNote.getAuthor())) {
                existNote.setAuthor(n.getAuthor());
            }

            getRealm().commitTransaction();
            note = existNote;

        } else {

            // No note is stored under this gnid, so the caller's note is changed outside any
            // transaction and returned. This branch expects an unmanaged note.
            onModifyNoteLocal(note, n);
        }

        return note;
    }

    private void onModifyNoteLocal(Note local, Note net) {
        // Copies title, author, source, content, publyc, sortby and removed. Channel flags,
        // taglist and images are not touched, and a null net does nothing.
        if (net != null) {
            local.setTitle(net.getTitle());
            local.setAuthor(net.getAuthor());
            local.setSource(net.getSource());
            local.setContent(net.getContent());
            local.setPublyc(net.getPublyc());
            local.setSortby(net.getSortby());
            local.setRemoved(net.getRemoved());
        }
    }

    /*
     * 修改笔记内容及图片列表
     */
    public void onModifyImage(Note exist, String content) {

        // A note that is no longer valid, such as one deleted from the realm, is skipped without
        // any change.
        if (exist.isValid()) {

            getRealm().beginTransaction();
            if (onQueryByGnid(exist.getGnid()) == null) {
                getRealm().copyToRealmOrUpdate(exist);
            }
            onModifyImageLocal(exist, content);
            getRealm().commitTransaction();
        }
    }

    /**
     * Needs an open transaction, because it creates a managed Image. Content is stored cleaned,
     * while the image list and cover come from the raw content. imagelist lists audio entries
     * before images. The cover is the first audio entry, otherwise the pick of
     * generateImageElement(List), otherwise null. Each call creates a new cover Image.
     */
    private void onModifyImageLocal(Note exist, String content) {
        exist.setContent(CharUtils.clean(content));
        List<Image> images = new ArrayList<>();

        List<Image> audioList = generateAudioElement(content);
        if (!audioList.isEmpty()) {
            images.addAll(audioList);
        }

        List<Image> imageList = generateImageElement(content);
        if (!imageList.isEmpty()) {
            images.addAll(imageList);
        }

        // Example: content with no audio and images of widths 200 and 640 gets the 640 one as
        // cover; with an audio link, the cover takes that entry's "audio" type instead.
        if (!audioList.isEmpty()) {
            Image image = getRealm().createObject(Image.class);
            generateImageAttr(image, audioList.get(0));
            exist.setImages(image);
        } else if (!imageList.isEmpty()) {
            Image image = getRealm().createObject(Image.class);
            generateImageAttr(image, generateImageElement(imageList));
            exist.setImages(image);
        } else {
            exist.setImages(null);
        }
        exist.setImagelist(JSON.toJSONString(images));
    }

    /*
     * 修改笔记图片列表
     */
    private void onModifyImageListLocal(Note existNote, String content) {

        // Only imagelist is rebuilt here; content and the cover are left to the caller, as
        // onInsert does with generateImage.
        List<Image> images = new ArrayList<>();

        List<Image> audioList = generateAudioElement(content);
        if (!audioList.isEmpty()) {
            images.addAll(audioList);
        }

        List<Image> imageList = generateImageElement(content);

        if (!imageList.isEmpty()) {
            images.addAll(imageList);
        }

        existNote.setImagelist(JSON.toJSONString(images));
    }

    /*
     * 修改笔记隐私属性
     */
    public Note onModifyPublyc(Note note, int publyc) {

        // Goes through onStored, and the returned note is the managed one that callers should
        // keep.
        getRealm().beginTransaction();
        note = onStored(note);
        onModifyPublycLocal(note, publyc);
        getRealm().commitTransaction();
        return note;
    }

    /**
     * A privacy change counts as an edit. The new sortby moves the note to the top of the
     * sortby-descending lists.
     */
    private void onModifyPublycLocal(Note note, int publyc) {
        note.setPublyc(publyc);                // 隐私属性
        note.setSortby(generateSortby());          // 重新生成排序游标
        note.setModified(generateTimestamp());     // 重新生成最后修改时间戳
        if (note.getAddChannel() != 1)
            note.setUpdateChannel(1);
    }

    /*
     * 修改笔记内容
     * + 内容
     */
    public Note onModifyContent(Note note, String content) {

        getRealm().beginTransaction();
        note = onStored(note);
        onModifyContentLocal(note, content);
        getRealm().commitTransaction();
        return note;
    }

    private void onModifyContentLocal(Note note, String content) {
        // The summary comes from the HTML passed in. The content itself is set by
        // onModifyImageLocal, which also rebuilds the cover and image list.
        note.setSortby(generateSortby());        // 重新生成排序游标
        note.setModified(generateTimestamp());   // 重新生成最后修改时间戳
        note.setSummary(generateSummary(content));// 重新生成笔记提纲

        if (note.getAddChannel() != 1)
            note.setUpdateChannel(1);

        onModifyImageLocal(note, content);
    }

    /*
     * 修改笔记内容
     * + 标题
     * + 隐私
     * + 内容
     */
    public Note onModifyContent(Note note,
                                String title,
                                String content,
                                int publyc) {
        // Same as the content-only form, but it also sets publyc and the title.
        getRealm().beginTransaction();
        note = onStored(note);
        onModifyContentLocal(note, title, content, publyc);
        getRealm().commitTransaction();
        return note;
    }

    private void onModifyContentLocal(Note note,
                                      String title,
                                      String content,
                                      int publyc) {
        note.setPublyc(publyc);                 // 重新设置隐私属性
        note.setSortby(generateSortby());          // 重新生成排序游标
        note.setModified(generateTimestamp());     // 重新生成最后修改时间戳
        note.setSummary(generateSummary(content));  // 重新生成笔记提纲
        // An empty title is replaced by the start of the content's text; see generateTitle.
        note.setTitle(generateTitle(title, content));       // 重新生成笔记标题

        if (note.getAddChannel() != 1)
            note.setUpdateChannel(1);

        onModifyImageLocal(note, content);
    }

    /*
     * 笔记上传完成后 更新同步状态
     */
    public void onUpdateToNet(final String field,
                              final List<EditorCompat.PushingCompare> lisPushingCompare) {

        // field names the column whose flag was uploaded, and this runs on the background thread.
        // A note found with field at 1 whose sortby is now above the uploaded snapshot was given a
        // new sortby after the upload began, so it gets resetFields() instead of resetChannel().
        // Example: uploaded at 100 and now stored at 130 goes to resetFields.
        // UploadingCompat.onNoteFinished runs for every compare, found or not.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (EditorCompat.PushingCompare compare : lisPushingCompare) {

                    Note note = realm.where(Note.class)
                            .equalTo("gnid", compare.gnid)
                            .equalTo(field, 1)
                            .findFirst();

                    if (note != null) {
                        if (note.getSortby() > compare.sortby) {
                            note.resetFields();
                        } else {
                            note.resetChannel();
                        }
                    }
                    UploadingCompat.onNoteFinished(compare.gnid);
                }
            }
        });
    }

    /*
     * 单条笔记上传成功后 更新同步状态
     */
    public void onUpdateToNetById(EditorCompat.PushingCompare compare) {

        // Synchronous form for one note. Unlike onUpdateToNet, it does not filter on a column
        // flag, and onNoteFinished is called even when no note has the gnid.
        Note note = getRealm()
                .where(Note.class)
                .equalTo("gnid", compare.gnid)
                .findFirst();

        if (note != null) {
            getRealm().beginTransaction();
            if (note.getSortby() > compare.sortby) {
                note.resetFields();
            } else {
                note.resetChannel();
            }
            getRealm().commitTransaction();
        }
        UploadingCompat.onNoteFinished(compare.gnid);
    }

    /*
     * ==================== 查询 ====================
     */
    public Note onQueryByGnid(String gnid) {
        // Returns null when no note has the gnid; otherwise it returns the managed row.
        return getRealm().where(Note.class).equalTo("gnid", gnid).findFirst();
    }

    /*
     * 查询排序游标不小于最小排序游标的所有笔记
     */
    public RealmResults<Note> queryNote(int minSortby) {

        // A minSortby of 0 or less falls back to the bound 1000_000_000_000L. Removed notes are
        // excluded, and the rest come back newest first.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("removed", 0)
                .greaterThanOrEqualTo("sortby", minSortby > 0 ? minSortby : 1000_000_000_000L);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }


    /*
     * 分页查询笔记列表
     */
    public RealmResults<Note> queryNote(int sortby, int minSortby) {

        // Page query: notes strictly below the sortby of the last row shown and at or above the
        // floor, newest first. Example: sortby 500 and minSortby 200 return notes with sortby 200
        // to 499.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("removed", 0)
                .lessThan("sortby", sortby)
                .greaterThanOrEqualTo("sortby", minSortby > 0 ? minSortby : 1000_000_000_000L);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }

    /*
     * 查询无标签笔记列表
     */
    public RealmResults<Note> queryNoteNoTag(int minSortby) {

        // Realm's or() splits the predicate, so removed and the sortby floor are repeated on each
        // side. A note matches with taglist "[]" or with an empty taglist string.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("taglist", "[]")
                .equalTo("removed", 0)
                .greaterThanOrEqualTo("sortby", minSortby > 0 ? minSortby : 1000_000_000_000L)
                .or()
                .isEmpty("taglist")
                .equalTo("removed", 0)
                .greaterThanOrEqualTo("sortby", minSortby > 0 ? minSortby : 1000_000_000_000L);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }

    /*
     * 分页查询无标签笔记列表
     */
    public RealmResults<Note> queryNoteNoTag(int sortby, int minSortby) {

        // The paged form matches only taglist "[]", not an empty taglist string.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("removed", 0)
                .equalTo("taglist", "[]")
                .lessThan("sortby", sortby)
                .greaterThanOrEqualTo("sortby", minSortby > 0 ? minSortby : 1000_000_000_000L);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }

    /*
     * 查询用户标签下的笔记列表
     */
    public RealmResults<Note> queryNoteByTag(String gtid, int minSortby) {
        // contains() is a substring test on the taglist JSON text, so any note whose taglist text
        // includes gtid matches.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("removed", 0)
                .contains("taglist", gtid)
                .greaterThanOrEqualTo("sortby", minSortby > 0 ? minSortby : 1000_000_000_000L);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }

    /*
     * 分页查询用户标签下的笔记列表
     */
    public RealmResults<Note> queryNoteByTag(String gtid, int sortby, int minSortby) {

        // Here minSortby is used as given, with no fallback when it is 0 or less.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("removed", 0)
                .contains("taglist", gtid)
                .lessThan("sortby", sortby)
                .greaterThanOrEqualTo("sortby", minSortby);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }

    /*
     * 笔记搜索
     */
    public List<Note> searchNote(String key) {

        // Substring match on title or content. The filter on getNoteRemoved() runs in memory, so
        // the result is a plain list rather than live results.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .contains("title", key)
                .or()
                .contains("content", key);

        RealmResults<Note> query_result = query.findAllSorted("sortby", Sort.DESCENDING);

        List<Note> list_result = new ArrayList<>();

        for (Note note : query_result) {
            if (note.getNoteRemoved() == 0) {
                list_result.add(note);
            }
        }

        return list_result;
    }

    /*
     * 查询需上传的离线笔记
     */
    public RealmResults<Note> queryLocal(String field) {
        // field names an integer column. Every note with 1 in it is returned, unsorted.
        return getRealm().where(Note.class).equalTo(field, 1).findAll();
    }

    /*
     * 查询已删除笔记
     */
    public RealmResults<Note> queryRemoved(int sortby) {
        // Recycle-bin list: notes that are removed but not expunged. A sortby of 0 or less returns
        // the first page; a positive value returns rows strictly below it.
        RealmQuery<Note> query = getRealm()
                .where(Note.class)
                .equalTo("removed", 1)
                .equalTo("expunged", 0);

        if (sortby > 0)
            query.lessThan("sortby", sortby);

        return query.findAllSorted("sortby", Sort.DESCENDING);
    }

    /*
     * jsoup 解析生成列表封面
     */
    private void generateImage(Note note, String content) {

        // The first <a> with a non-empty data-media becomes the cover, even without a duration;
        // otherwise the first <img>, by its src. Needs an open transaction, because it creates a
        // managed Image. Leaves images unset when neither is found.
        Document document = Jsoup.parse(content);

        Elements elements_audio = document.select("a");

        for (Element element : elements_audio) {
            String src = element.attr("data-media");
            if (!TextUtils.isEmpty(src)) {

                Image iv = getRealm().createObject(Image.class);
                iv.setUrl(src);
                iv.setType(EditorCompat.generateType(src));
                iv.setDuration(element.attr("data-duration"));
                note.setImages(iv);
                return;
            }
        }

        Element element_img = document.select("img").first();

        if (element_img != null) {

            Image iv = getRealm().createObject(Image.class);

            String src = element_img.attr("src");
            iv.setUrl(src);
            iv.setType(EditorCompat.generateType(src));
            note.setImages(iv);
        }
    }

    /**
     * Copies every attribute of element onto the managed image; a null element leaves the image
     * unchanged.
     */
    private void generateImageAttr(Image image, Image element) {
        if (element != null) {
            image.setDuration(element.getDuration());
            image.setHeight(element.getHeight());
            image.setWidth(element.getWidth());
            image.setSize(element.getSize());
            image.setType(element.getType());
            image.setUrl(element.getUrl());
        }
    }

    /*
     * 优先选用宽度大于 300 的图片 否则取第一张
     */
    private Image generateImageElement(List<Image> images) {
        // Returns the first entry whose data-width parses above 300, else the first entry, so the
        // list must not be empty; onModifyImageLocal calls it only when it is not. Example: widths
        // "120" then "800" pick the second.
        Image element;
        for (int i = 0; i < images.size(); i++) {
            element = images.get(i);

            float width = DecimalUtils.onParseFloat(element.getWidth(), 0);
            if (width > 300) {
                return element;
            }
        }
        return images.get(0);
    }

    /**
     * Builds one unmanaged Image per <img>, in document order, from src and its data- attributes.
     * These feed imagelist and the cover choice but are not stored themselves.
     */
    private List<Image> generateImageElement(String content) {

        List<Image> datas = new ArrayList<>();

        Elements imageElements = Jsoup.parse(content).select("img");
        for (Element item : imageElements) {
            Image element = new Image();
            element.setUrl(item.attr("src"));
            element.setSize(item.attr("data-size"));
            element.setWidth(item.attr("data-width"));
            element.setHeight(item.attr("data-height"));
            element.setDuration(item.attr("data-duration"));
            element.setType(item.attr("data-type"));
            datas.add(element);
        }

        return datas;
    }

    /**
     * Only <a> elements with a positive data-duration count as audio. Their URL is data-media, and
     * their type is fixed to "audio".
     */
    private List<Image> generateAudioElement(String content) {
        List<Image> datas = new ArrayList<>();

        Elements imageElements = Jsoup.parse(content).select("a");
        for (Element item : imageElements) {

            if (DecimalUtils.onParseFloat(item.attr("data-duration"), 0) > 0) {
                Image element = new Image();
                element.setUrl(item.attr("data-media"));
                element.setSize(item.attr("data-size"));
                element.setWidth(item.attr("data-width"));
                element.setHeight(item.attr("data-height"));
                element.setDuration(item.attr("data-duration"));
                element.setType("audio");
                datas.add(element);
            }
        }

        return datas;
    }

    /*
     * 生成笔记提纲
     */
    private String generateSummary(String original) {

        // Whatever CharUtils.summary returns, an empty or null result becomes "", so the stored
        // summary is never null.
        String str = CharUtils.summary(original);

        return TextUtils.isEmpty(str) ? "" : str;
    }

    /*
     * 生成笔记标题
     */
    private String generateTitle(String title, String original) {

        // An empty title is derived from the text of original: its first 24 characters, all of it
        // if shorter, or "" if it has no text. Example: 30 characters of text give the first 24,
        // and 10 give all 10. A non-empty title is returned unchanged.
        if (TextUtils.isEmpty(title)) {
            String content = Jsoup.parse(original).text();

            if (TextUtils.isEmpty(content)) {
                title = "";
            } else {
                int end = Math.min(content.length(), 24);

                title = content.substring(0, end);
            }
        }

        return title;
    }

}

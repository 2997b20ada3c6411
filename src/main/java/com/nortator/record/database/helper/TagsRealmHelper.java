/*
 * Manages tags in the current member's realm: creating, renaming, reordering and soft-removing
 * them, keeping the JSON tag lists on notes in step, and reconciling local tags with server
 * results. Local edits set addChannel or updateChannel to 1, and getPushingTags and
 * getUpdatingTags read those flags back for upload. Tags with a negative position are system tags
 * and the rest are user tags. Simple edits run as synchronous transactions, while note rewrites
 * and server reconciliation run through executeTransactionAsync.
 */
package com.nortator.record.database.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.record.ConstantFunpin;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;
import com.nortator.record.database.values.ValueTag;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class TagsRealmHelper extends BaseRealmHelper {

    /**
     * Context
     */
    private Context mContext;

    public TagsRealmHelper(Context context) {
        super();
        this.mContext = context;
        // A null or empty user ID opens the default realm; any other ID opens a per-user realm
        // file.
        onInitializeRealm(context, MemberManager.getUserID());
    }

    /**
     * 切换Realm
     */
    public void onMemberLogin(boolean login) {
        if (login) {
            onInitializeRealm(mContext, MemberManager.getUserID());
        }else {
            // On logout a new helper is built for whatever realm the current user ID now selects,
            // and the three system tags are created there, or their counts are reset if they
            // exist.
            TagsRealmHelper realm_tags = new TagsRealmHelper(mContext);
            realm_tags.onCreateDefaultTag(mContext.getString(R.string.home_tags_all), ConstantFunpin.POSITION_ALL);
            realm_tags.onCreateDefaultTag(mContext.getString(R.string.home_tags_empty), ConstantFunpin.POSITION_NOTAG);
            realm_tags.onCreateDefaultTag(mContext.getString(R.string.home_tags_removed), ConstantFunpin.POSITION_REMOVED);
        }
    }

    /**
     * 创建默认标签(全部、空、已删除)
     */
    public void onCreateDefaultTag(String name, int position) {
        // Matches by position alone, so a tag already at that position is reused whatever its
        // name.
        Tag tag = this.getTagByPosition(position);
        if (tag == null) {
            getRealm().beginTransaction();
            tag = getRealm().createObject(Tag.class);
            // Created and modified use the clock in seconds; generateVersion returns the current
            // second minus SORTBY_BASE, or one more than its last value when called again within
            // that second.
            tag.setModified(generateTimestamp());
            tag.setCreated(generateTimestamp());
            tag.setVersion(generateVersion());
            tag.setPosition(position);
            // The gtid is the hour of day padded to two digits, followed by an MD5 of a random
            // UUID and the time; for example, an hour of 7 gives the prefix 07.
            tag.setGtid(createGnid());
            tag.setTname(name);
            getRealm().commitTransaction();
        } else {
            getRealm().beginTransaction();
            // An existing system tag only has its note count set to zero; its name and version
            // stay as they were.
            tag.setNotesNums(0);
            getRealm().commitTransaction();
        }
    }

    /**
     *
     * create a tag
     *
     * @param name a tag
     * @param position the tag's position
     * @return Tag
     */
    public Tag onCreateTag(String name, int position) {
        // Returns null when a live tag with this name already exists; removed tags with the same
        // name do not block creation.
        Tag tag = null;
        Tag query = this.getTagByName(name);
        if (query == null) {
            getRealm().beginTransaction();
            // The gtid is given as the object's primary key, and addChannel=1 queues the tag for
            // the next push.
            tag = getRealm().createObject(Tag.class, createGnid());
            tag.setAddChannel(1);
            tag.setModified(generateTimestamp());
            tag.setCreated(generateTimestamp());
            tag.setVersion(generateVersion());
            tag.setPosition(position);
            tag.setTname(name);
            getRealm().commitTransaction();
        }
        return tag;
    }

    /**
     *
     * remove a Tag
     *
     * @param gtid Exist Tag Id
     */
    public void onRemoveById(final String gtid) {
        // The tag is soft-removed synchronously first; the note cleanup below is queued even when
        // no tag has this gtid.
        Tag remove = getTagByID(gtid);
        if (remove != null) {
            this.onRemoveTag(remove);
        }
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Tag notag = realm.where(Tag.class).equalTo(FunpinColumn.TAG_POSITION, ConstantFunpin.POSITION_NOTAG).findFirst();
                // contains matches the gtid as a substring of the taglist JSON text, and
                // onRemoveNoteTag then finds the exact entry.
                RealmResults<Note> notes = realm.where(Note.class).contains("taglist", gtid).findAll();
                for (Note note : notes) {
                    List<ValueTag> beans = JSON.parseArray(note.getTaglist(), ValueTag.class);
                    boolean remove_op = onRemoveNoteTag(beans, gtid);
                    note.setTaglist(JSON.toJSONString(beans));
                    // A note still waiting to be added keeps only its add flag; any other note is
                    // queued as an update, even when no entry was removed.
                    if (note.getAddChannel() != 1) note.setUpdateChannel(1);
                    // A note left with no tags adds one to the count on the no-tag system tag.
                    if (remove_op) {
                        notag.setNotesNums(notag.getNotesNums() + 1);
                    }
                }
            }
        });
    }

    /**
     * remove a tag from note
     */
    private boolean onRemoveNoteTag(List<ValueTag> beans, String gtid) {
        // Removes at most the first entry with this gtid and returns true when the list is then
        // empty, for example [a] gives true and [a, b] gives false.
        for (int i = 0; i < beans.size(); i++) {
            ValueTag bean = beans.get(i);
            if (bean.gtid.equals(gtid)) {
                beans.remove(bean);
                break;
            }
        }
        return beans.isEmpty();
    }

    /**
     * remove a tag by id
     */
    private void onRemoveTag(Tag remove) {
        getRealm().beginTransaction();
        remove.setRemoved(1);
        if (remove.getAddChannel() != 1) {
            remove.setUpdateChannel(1);
        }
        remove.setModified(generateTimestamp());
        remove.setVersion(generateVersion());
        getRealm().commitTransaction();
    }

    /**
     * 修改标签名称
     * @param modify 需要修改的标签
     * @param tname 修改之后的标签名称
     */
    public void onModifyTag(Tag modify, String tname) {
        getRealm().beginTransaction();
        // The stored tag is looked up inside the open transaction; a modify object with no stored
        // match is renamed, flagged for update and copied in without a new version.
        Tag tag = getTagByID(modify.getGtid());
        if (tag == null) {
            modify.setTname(tname);
            modify.setUpdateChannel(1);
            getRealm().copyToRealm(modify);
        }else {
            tag.setTname(tname);
            tag.setVersion(generateVersion());
            tag.setModified(generateTimestamp());
            if (tag.getAddChannel() != 1) {
                tag.setUpdateChannel(1);
            }
        }
        getRealm().commitTransaction();
    }

    /**
     *
     * @param tags The Tag Lists
     */
    public void onPositionTag(final List<String> tags) {
        // All tags in one call share a single version, each tag's position is its index in the
        // list, and gtids that are not found are skipped.
        onExecuteTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int version = generateVersion();
                for (int i = 0; i < tags.size(); i++) {
                    Tag tag = realm.where(Tag.class).equalTo(FunpinColumn.TAG_GTID, tags.get(i)).findFirst();
                    if (tag != null) {
                        tag.setPosition(i);
                        tag.setVersion(version);
                        tag.setModified(generateTimestamp());
                        if (tag.getAddChannel() != 1) {
                            tag.setUpdateChannel(1);
                        }
                    }
                }
            }
        }, new BaseTransactionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Reset the Tag Lists
     *
     * @param updates The Updated Tag Lists
     */
    public void onResetTags(List<ValueTag> updates) {
        onResetTags(updates, null, new BaseTransactionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Reset the Tag Lists
     */
    public void onResetTags(final List<ValueTag> updates, final List<Tag> creates, final BaseTransactionListener listener) {
        onExecuteTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ValueTag value : updates) {
                    Tag tag = realm.where(Tag.class).equalTo(FunpinColumn.TAG_GTID, value.gtid).findFirst();
                    if (tag != null) {
                        // resetChannel is called when there is no server version or the local
                        // version is not above it (5 against 5); a higher local version (6 against
                        // 5) calls resetFields instead.
                        if (value.version == null || tag.getVersion() <= value.version) {
                            tag.resetChannel();
                        }else {
                            tag.resetFields();
                        }
                    }
                }
                if (creates != null && !creates.isEmpty()) {
                    for (Tag tag : creates) {
                        // A different stored tag with the same name is merged into the incoming
                        // one: its notes are pointed at the new gtid and the old tag is marked
                        // removed.
                        Tag replaced = realm.where(Tag.class).notEqualTo(FunpinColumn.TAG_GTID, tag.getGtid()).equalTo(FunpinColumn.TAG_TNAME, tag.getTname()).findFirst();
                        if (replaced != null) {
                            onResetNoteTag(realm, replaced.getGtid(), tag.getGtid());
                            replaced.setRemoved(1);
                        }
                        // Inserts the incoming tag, or overwrites the stored one that has the same
                        // primary key.
                        realm.copyToRealmOrUpdate(tag);
                    }
                }
            }
        }, listener);
    }

    /**
     * replace the old tag
     *
     * @param exist_id the exist tag to be replaced
     * @param current the exist actual tag id
     */
    public void onResetNoteTag(Realm realm, String exist_id, String current) {
        if (!TextUtils.isEmpty(exist_id)) {
            // Only live notes are rewritten; the replace is plain text over the JSON taglist, so
            // every occurrence of exist_id changes.
            RealmResults<Note> notes = realm.where(Note.class).equalTo(FunpinColumn.NOTE_REMOVED, FunpinColumn.STATUS_NORMAL).contains(FunpinColumn.NOTE_TAGLIST, exist_id).findAll();
            for (Note note : notes) {
                note.setTaglist(note.getTaglist().replace(exist_id, current));
            }
        }
    }

    /**
     * 通过Tag Id查询指定的Tag
     */
    public Tag getTagByID(String gtid) {
        return getRealm().where(Tag.class).equalTo(FunpinColumn.TAG_GTID, gtid).findFirst();
    }

    /**
     * 通过Tag Position查询指定的Tag
     */
    public Tag getTagByPosition(int position) {
        return getRealm().where(Tag.class).equalTo(FunpinColumn.TAG_POSITION, position).findFirst();
    }

    /**
     * 获取指定的Tag
     */
    public Tag getTagByName(String name) {
        return getRealm().where(Tag.class).equalTo(FunpinColumn.TAG_TNAME, name).equalTo(FunpinColumn.TAG_REMOVED, FunpinColumn.STATUS_NORMAL).findFirst();
    }

    /**
     * 获取所有的Tag标签(不包含system)
     */
    public RealmResults<Tag> onQueryTags() {
        // User tags only: not removed and position 0 or above, sorted by position in ascending
        // order.
        return getRealm().where(Tag.class).equalTo(FunpinColumn.TAG_REMOVED, FunpinColumn.STATUS_NORMAL).greaterThan(FunpinColumn.TAG_POSITION, -1).findAllSorted(FunpinColumn.TAG_POSITION, Sort.ASCENDING);
    }

    /**
     *
     * @param beans The Tags to look up
     * */
    public List<Tag> onQueryTags(List<ValueTag> beans) {
        // Keeps the order of beans and drops any id that has no stored tag or whose tag is
        // removed.
        List<Tag> inner = new ArrayList<>();
        for (ValueTag bean : beans) {
            Tag tag = this.getTagByID(bean.gtid);
            if (tag != null && tag.getRemoved() != 1) {
                inner.add(tag);
            }
        }
        return inner;
    }

    /**
     * 获取所有的Tag标签 包含系统标签
     */
    public List<Tag> onQueryAllTags() {
        List<Tag> tags = new ArrayList<>();
        // System tags are those with negative positions, sorted in descending order, and they are
        // not filtered by removed.
        RealmResults<Tag> sys_tags = getRealm().where(Tag.class).lessThan(FunpinColumn.TAG_POSITION, 0).findAllSorted(FunpinColumn.TAG_POSITION, Sort.DESCENDING);
        if (!sys_tags.isEmpty()) {
            tags.addAll(sys_tags);
        }
        RealmResults<Tag> exist_tags = onQueryTags();
        // User tags are inserted at index 2 only when exactly three system tags exist; for
        // example, positions -1, -2, -3 give -1, -2, the user tags, then -3.
        if (tags.size() == 3) {
            tags.addAll(2, exist_tags);
        }
        return tags;
    }

    /**
     * get the pushing tags
     */
    public List<ValueTag> getPushingTags() {
        List<ValueTag> pushing_tags = new ArrayList<>();
        // Not filtered by removed, so a tag still waiting to be added is included even if it has
        // been soft-removed.
        RealmResults<Tag> pushings = getRealm().where(Tag.class).greaterThan(FunpinColumn.TAG_POSITION, -1).equalTo(FunpinColumn.ADD_CHANNEL, 1).findAll();
        if (!pushings.isEmpty()) {
            for (Tag pushing : pushings) {
                pushing_tags.add(pushing.getPushValue());
            }
        }
        return pushing_tags;
    }

    /**
     * get the updating tags
     */
    public List<ValueTag> getUpdatingTags() {
        List<ValueTag> pushing_tags = new ArrayList<>();
        RealmResults<Tag> pushings = getRealm().where(Tag.class).greaterThan(FunpinColumn.TAG_POSITION, -1).equalTo(FunpinColumn.UPDATE_CHANNEL, 1).findAll();
        if (!pushings.isEmpty()) {
            for (Tag pushing : pushings) {
                pushing_tags.add(pushing.getSyncValue());
            }
        }
        return pushing_tags;
    }

    /**
     * execute async task
     */
    private void onExecuteTransaction(Realm.Transaction transaction, final BaseTransactionListener listener) {
        // Both callbacks dereference listener, so callers must pass a listener that is not null.
        getRealm().executeTransactionAsync(transaction, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                listener.onError(error);
            }
        });
    }

}

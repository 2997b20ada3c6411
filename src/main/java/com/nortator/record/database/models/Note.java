/*
 * Realm-stored note that records which of its fields changed, so a sync step can upload only
 * those. Each tracked setter compares the new value with the old one and, on a change, appends the
 * field name to a JSON string array. The name goes to syncFields normally, or to bufferFields
 * while UploadingCompat reports this gnid as syncing. getSyncValue turns syncFields into a
 * ValueNote holding only the listed values plus gnid, and resetChannel or resetFields later move
 * bufferFields into syncFields and empty the buffer. Equality rests on gnid alone.
 */
package com.nortator.record.database.models;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nortator.record.database.values.ValueImage;
import com.nortator.record.database.values.ValueNote;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.service.UploadingCompat;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记
 */
public class Note extends RealmObject {

    /**
     * Primary key, and also the key passed to UploadingCompat.isNoteSyncing and the only identity
     * used by equals; setGnid does not record a sync field.
     */
    @PrimaryKey
    private String gnid;                        //笔记ID

    private String title;
    private String source;
    private String author;
    private String summary;
    private String content;

    private String taglist;                     //标签列表
    private String imagelist;                   //图片列表

    private int synced;                         //是否已同步服务器
    private int removed;
    private int expunged;

    private int publyc;                         //是否发布
    private int sortby;                         //排序

    private Image images;                       //笔记图片
    private int created;                        //创建时间
    private int modified;                       //修改时间

    /**
     * These three flags are set without any sync tracking, and resetChannel sets all of them back
     * to 0.
     */
    private int addChannel;                     //是否通过添加同步的
    private int removeChannel;                  //是否通过删除同步的
    private int updateChannel;                  //是否通过更新同步的

    /**
     * JSON array of field names, such as ["title","content"]; a field changed twice is listed
     * twice, since putSyncFields appends without checking.
     */
    private String syncFields;                  //待同步字段

    private String bufferFields;                //缓存字段，不参与同步，遇到同步通道锁定的时候把更改的字段记录在当前字段

    public void setGnid(String guid) {
        this.gnid = guid;
    }

    public void setTitle(String title) {
        // The old value is compared before it is assigned, because once this.title holds the new
        // value the change could no longer be seen; TextUtils.equals treats null and null as
        // equal, so null to null records nothing, while null to "" counts as a change.
        if (!TextUtils.equals(this.title, title)) {
            putSyncFields("title");
        }
        this.title = title;
    }

    public void setAuthor(String author) {
        if (!TextUtils.equals(this.author, author)) {
            putSyncFields("author");
        }
        this.author = author;
    }

    public void setSource(String source) {
        if (!TextUtils.equals(this.source, source)) {
            putSyncFields("source");
        }
        this.source = source;
    }

    public void setSummary(String summary) {
        if (!TextUtils.equals(this.summary, summary)) {
            putSyncFields("summary");
        }
        this.summary = summary;
    }

    public void setContent(String content) {
        if (!TextUtils.equals(this.content, content)) {
            putSyncFields("content");
        }
        this.content = content;
    }

    /**
     * @param taglist 标签列表
     */
    public void setTaglist(String taglist) {
        if (!TextUtils.equals(this.taglist, taglist)) {
            putSyncFields("taglist");
        }
        this.taglist = taglist;
    }

    /**
     * @param imagelist 图片列表
     */
    public void setImagelist(String imagelist) {
        if (!TextUtils.equals(this.imagelist, imagelist)) {
            putSyncFields("imagelist");
        }
        this.imagelist = imagelist;
    }

    public void setPublyc(int publyc) {
        // Primitive ints are compared with !=, so setting the current value again, including 0 on
        // a fresh note, records nothing.
        if (this.publyc != publyc) {
            putSyncFields("publyc");
        }
        this.publyc = publyc;
    }

    public void setSynced(int synced) {
        // synced is stored without recording a sync field.
        this.synced = synced;
    }

    public void setSortby(int sortby) {
        if (this.sortby != sortby) {
            putSyncFields("sortby");
        }
        this.sortby = sortby;
    }

    public void setRemoved(int removed) {
        if (this.removed != removed) {
            putSyncFields("removed");
        }
        this.removed = removed;
    }

    public void setCreated(int created) {
        if (this.created != created) {
            putSyncFields("created");
        }
        this.created = created;
    }

    public void setExpunged(int expunged) {
        if (this.expunged != expunged) {
            putSyncFields("expunged");
        }
        this.expunged = expunged;
    }

    public void setModified(int modified) {
        if (this.modified != modified) {
            putSyncFields("modified");
        }
        this.modified = modified;
    }


    public void setAddChannel(int addChannel) {
        this.addChannel = addChannel;
    }

    public void setRemoveChannel(int removeChannel) {
        this.removeChannel = removeChannel;
    }

    public void setUpdateChannel(int updateChannel) {
        this.updateChannel = updateChannel;
    }

    public void setImages(Image images) {

        // Records images when going from null to an image, or from an image to anything
        // Image.equals rejects, which includes null and any image with another url; null to null
        // and same-url replacements record nothing.
        if ((this.images == null && images != null) || (this.images != null && !this.images.equals(images))) {
            putSyncFields("images");
        }

        this.images = images;
    }

    public String getGnid() {
        return gnid;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getTaglist() {
        return taglist;
    }

    public String getImagelist() {
        return imagelist;
    }

    public int getPublyc() {
        return publyc;
    }

    public int getSortby() {
        return sortby;
    }

    public int getSynced() {
        return synced;
    }

    public int getRemoved() {
        return removed;
    }

    public int getCreated() {
        return created;
    }

    public int getModified() {
        return modified;
    }

    public int getExpunged() {
        return expunged;
    }

    public Image getImages() {
        return images;
    }

    /**
     * Returns the same field as getRemoved, and getNoteExpunged likewise mirrors getExpunged.
     */
    public int getNoteRemoved() {
        return removed;
    }

    public int getNoteExpunged() {
        return expunged;
    }


    public int getAddChannel() {
        return addChannel;
    }

    public int getRemoveChannel() {
        return removeChannel;
    }

    public int getUpdateChannel() {
        return updateChannel;
    }

    /**
     * 重置同步通道
     */
    public void resetChannel() {
        // Clears all three channel flags, then moves the fields buffered during a sync into
        // syncFields; whatever syncFields held is replaced, not merged.
        setUpdateChannel(0);
        setRemoveChannel(0);
        setAddChannel(0);
        setSyncFields(bufferFields);
        setBufferFields("");
    }

    /**
     * 重置同步字段
     * <p>
     * 用缓存字段替换同步字段，并清空缓存字段
     */
    public void resetFields() {
        // Example: syncFields ["title"] with bufferFields ["summary"] gives syncFields ["summary"]
        // and bufferFields ""; the channel flags are left as they are.
        setSyncFields(bufferFields);
        setBufferFields("");
    }

    /**
     * 从当前的同步字段中生成 ValueNote 对象
     *
     * @return ValueNote
     */
    public ValueNote getSyncValue() {

        ValueNote syncNote = new ValueNote();
        // Only the listed fields are copied, and unlisted ones stay at ValueNote's defaults; with
        // syncFields ["title","sortby"] the result carries title, sortby and gnid.
        List<String> fieldList = JSON.parseArray(syncFields, String.class);
        if (fieldList != null && !fieldList.isEmpty()) {
            for (String field : fieldList) {
                onSetValue(syncNote, field);
            }
        }

        // gnid is set after the loop and outside the field list, so every result identifies its
        // note even when no fields are listed.
        syncNote.gnid = this.gnid;

        return syncNote;

    }

    /**
     * 根据当前同步的字段来设置同步的值
     *
     * @param syncNote sync object
     * @param field    sync field
     */
    private void onSetValue(ValueNote syncNote, String field) {
        // The cases match the strings the setters pass to putSyncFields; any other name falls to
        // default and is ignored.
        switch (field) {
            case "title":
                syncNote.title = this.title;
                break;
            case "author":
                syncNote.author = this.author;
                break;
            case "source":
                syncNote.source = this.source;
                break;
            case "summary":
                syncNote.summary = this.summary;
                break;
            case "content":
                syncNote.content = this.content;
                break;
            case "publyc":
                syncNote.publyc = this.publyc;
                break;

            case "sortby":
                syncNote.sortby = this.sortby;
                break;

            case "removed":
                syncNote.removed = this.removed;
                break;

            case "expunged":
                syncNote.expunged = this.expunged;
                break;

            case "created":
                syncNote.created = this.created;
                break;

            case "modified":
                syncNote.modified = this.modified;
                break;

            case "images":
                // Builds a ValueImage from the Realm Image by writing it to JSON and parsing that
                // back.
                syncNote.images = JSON.parseObject(JSON.toJSONString(this.images), ValueImage.class);
                break;

            case "taglist":
                // taglist is stored as JSON text and is parsed here into a list of ValueTag.
                syncNote.taglist = JSON.parseArray(this.taglist, ValueTag.class);
                break;

            case "imagelist":
                // imagelist is sent as the stored string, unparsed.
                syncNote.imagelist = this.imagelist;
                break;

            default:
                break;

        }
    }

    /**
     * 设置同步字段的内容
     *
     * @param fields json string
     */
    public void setSyncFields(String fields) {
        this.syncFields = fields;
    }

    /**
     * 添加需要同步的字段
     *
     * @param syncField the sync field
     */
    public void putSyncFields(String syncField) {

        //判断当前字段是否被锁定，如果被锁定，就先保存到 bufferFields
        //否则直接保存到 syncFields
        if (UploadingCompat.isNoteSyncing(gnid)) {//当前的字段被锁定了
            //把当前的同步字段送到缓存字段中
            putBufferFields(syncField);
        } else {

            // Empty or null syncFields starts a new one-element array; otherwise the stored array
            // is parsed, the name appended and the whole list written back, so null, then title,
            // then content gives ["title","content"].
            if (TextUtils.isEmpty(syncFields)) {
                List<String> fields = new ArrayList<>();
                fields.add(syncField);
                setSyncFields(JSON.toJSONString(fields));
            } else {
                List<String> fields = JSON.parseArray(syncFields, String.class);
                fields.add(syncField);
                setSyncFields(JSON.toJSONString(fields));
            }

        }
    }

    /**
     * 设置缓存字段的内容
     *
     * @param fields json string
     */
    public void setBufferFields(String fields) {
        this.bufferFields = fields;
    }

    public void putBufferFields(String field) {

        // Same append as putSyncFields but into bufferFields; buffered names reach syncFields only
        // through resetChannel or resetFields.
        if (TextUtils.isEmpty(bufferFields)) {
            List<String> fields = new ArrayList<>();
            fields.add(field);
            setBufferFields(JSON.toJSONString(fields));
        } else {
            List<String> fields = JSON.parseArray(bufferFields, String.class);
            fields.add(field);
            setBufferFields(JSON.toJSONString(fields));
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A note whose gnid is null equals only itself; otherwise two notes match when their gnid
        // strings are equal, whatever their other fields hold.
        if (gnid == null || o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;
        return gnid.equals(note.getGnid());
    }

}

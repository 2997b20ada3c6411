/*
 * Realm-stored tag that tracks changes the same way a note does: tracked setters append the
 * changed field name to a JSON array in syncFields, or to bufferFields while
 * UploadingCompat.isNoteSyncing reports the gtid as busy. getSyncValue builds a ValueTag from the
 * listed fields plus gtid, whereas getPushValue copies the synced properties regardless of the
 * list. resetChannel and resetFields move buffered names into syncFields. Equality and hash code
 * both rest on gtid.
 */
package com.nortator.record.database.models;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.service.UploadingCompat;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Tag extends RealmObject {

    /**
     * Primary key, the value handed to UploadingCompat.isNoteSyncing, and the sole basis of equals
     * and hashCode.
     */
    @PrimaryKey
    private String gtid;

    private String tname; //标签名
    private int position; //标签位置
    private int removed; //是否已删
    private int created; //创建时间
    private int modified; //修改时间
    private int version; //版本号
    /**
     * Serialized by fastjson under the name notes_num; setNotesNums stores it without recording a
     * sync field, and it is never part of a sync or push value.
     */
    @JSONField(name = "notes_num")
    private int notesNums; //标签下笔记数
    /**
     * Stored without tracking and left out of both getSyncValue and getPushValue.
     */
    private int minSortby;                      //最小的排序值

    private String syncFields;                  //待同步字段

    private String bufferFields;                //缓存字段，不参与同步，遇到同步通道锁定的时候把更改的字段记录在当前字段

    /**
     * Set without tracking and cleared by resetChannel; unlike Note there is no remove channel.
     */
    private int addChannel;
    private int updateChannel;

    public void setGtid(String tid) {
        this.gtid = tid;
    }

    public void setTname(String tname) {
        // The old value is compared before assignment so the change can be seen, and
        // TextUtils.equals counts two nulls as equal.
        if (!TextUtils.equals(this.tname, tname)) {
            putSyncFields("tname");
        }
        this.tname = tname;
    }

    public void setVersion(int version) {
        // Ints compare by value, so setting the same version again, or 0 on a new tag, records
        // nothing.
        if (this.version != version) {
            putSyncFields("version");
        }
        this.version = version;

    }

    public void setCreated(int created) {
        if (this.created != created) {
            putSyncFields("created");
        }
        this.created = created;
    }

    public void setModified(int modified) {
        if (this.modified != modified) {
            putSyncFields("modified");
        }
        this.modified = modified;
    }

    public void setPosition(int position) {
        if (this.position != position) {
            putSyncFields("position");
        }
        this.position = position;
    }

    public void setNotesNums(int nums) {
        this.notesNums = nums;
    }

    public void setRemoved(int removed) {
        if (this.removed != removed) {
            putSyncFields("removed");
        }
        this.removed = removed;
    }

    public void setMinSortby(int minSortby) {
        this.minSortby = minSortby;
    }

    public String getGtid() {
        return gtid;
    }

    public String getTname() {
        return tname;
    }

    public int getVersion() {
        return version;
    }

    public int getCreated() {
        return created;
    }

    public int getModified() {
        return modified;
    }

    public int getPosition() {
        return position;
    }

    public int getNotesNums() {
        return notesNums;
    }

    public int getRemoved() {
        return removed;
    }

    public int getMinSortby() {
        return minSortby;
    }

    public int getAddChannel() {
        return addChannel;
    }

    public void setAddChannel(int addChannel) {
        this.addChannel = addChannel;
    }

    public int getUpdateChannel() {
        return updateChannel;
    }

    public void setUpdateChannel(int updateChannel) {
        this.updateChannel = updateChannel;
    }

    /**
     * 重置同步通道
     */
    public void resetChannel() {
        // Clears both channel flags and replaces syncFields with the buffered names, dropping what
        // syncFields held, then sets bufferFields to "".
        setAddChannel(0);
        setUpdateChannel(0);
        setSyncFields(bufferFields);
        setBufferFields("");
    }

    /**
     * 重置同步字段
     * <p>
     * 用缓存字段替换同步字段，并清空缓存字段
     */
    public void resetFields() {
        setSyncFields(bufferFields);
        setBufferFields("");
    }

    /**
     * 从当前的同步字段中生成 ValueTag 对象
     *
     * @return ValueTag
     */
    public ValueTag getSyncValue() {

        ValueTag syncTag = new ValueTag();
        // Only listed fields are copied; with syncFields ["tname","position"] the ValueTag carries
        // tname, position and gtid, and the rest stay at their defaults.
        List<String> fieldList = JSON.parseArray(syncFields, String.class);
        if (fieldList != null && !fieldList.isEmpty()) {
            for (String field : fieldList) {
                onSetValue(syncTag, field);
            }
        }

        syncTag.gtid = this.gtid;

        return syncTag;

    }

    public ValueTag getPushValue() {
        // Copies tname, position, removed, created, modified, version and gtid whatever syncFields
        // lists; notesNums and minSortby are not included.
        ValueTag pushTag = new ValueTag();
        pushTag.tname = this.tname;
        pushTag.position = this.position;
        pushTag.removed = this.removed;
        pushTag.created = this.created;
        pushTag.modified = this.modified;
        pushTag.version = this.version;
        pushTag.gtid = this.gtid;
        return pushTag;
    }

    /**
     * 根据当前同步的字段来设置同步的值
     *
     * @param syncTag sync object
     * @param field    sync field
     */
    private void onSetValue(ValueTag syncTag, String field) {
        // The cases match the names passed by the setters; unknown names fall to default and are
        // skipped.
        switch (field) {
            case "tname":
                syncTag.tname = this.tname;
                break;
            case "version":
                syncTag.version = this.version;
                break;

            case "created":
                syncTag.created = this.created;
                break;

            case "modified":
                syncTag.modified = this.modified;
                break;

            case "position":
                syncTag.position = this.position;
                break;

            case "removed":
                syncTag.removed = this.removed;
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
        if (UploadingCompat.isNoteSyncing(gtid)) {//当前的字段被锁定了
            //把当前的同步字段送到缓存字段中
            putBufferFields(syncField);
        } else {

            // Empty syncFields starts a new array; otherwise the stored array is parsed, appended
            // to and rewritten, so a repeated change appears twice, as in ["tname","tname"].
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

    /**
     * 添加字段到缓存字段
     *
     * @param field sync fields
     */
    public void putBufferFields(String field) {
        // Same append rule as putSyncFields, applied to bufferFields.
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
        // A null gtid makes the tag equal only to itself; instanceof also accepts subclasses of
        // Tag, comparing them by gtid.
        if (gtid == null || !(o instanceof Tag)) return false;

        Tag note = (Tag) o;
        return gtid.equals(note.getGtid());
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when gtid is null, matching equals, which then accepts
        // only the same instance.
        return gtid == null ? System.identityHashCode(this) : gtid.hashCode();
    }

}

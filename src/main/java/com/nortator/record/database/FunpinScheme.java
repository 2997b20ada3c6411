/*
 * Declares a Realm library module holding the Tag, Note, Image and Caches models, which
 * BaseRealmHelper adds to every configuration it builds.
 */
package com.nortator.record.database;

import com.nortator.record.database.models.Caches;
import com.nortator.record.database.models.Image;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.models.Tag;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        Tag.class,
        Note.class,
        Image.class,
        Caches.class
}, library = true)
public class FunpinScheme {}

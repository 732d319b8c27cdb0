/*
 * Room entity that also travels through the screenshot pipeline as a work item. The File
 * constructor fills the name, path and date from the file. process then adds the fingerprint and
 * stores the row, and the search later fills ltkId. Room uses the empty constructor when it reads
 * rows, which leaves file null, so readers rebuild it from path.
 */
package com.cyrorio.liketoknowit.screenshots;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;

/**
 * A screenshot found on the device, kept in the "screenshots" table: its file, the fingerprint
 * computed from its image and, once matched, the LTK it shows.
 */
@Entity(tableName = "screenshots")
public class Screenshot {

    /**
     * The file name is the key, so two files with the same name in different folders share one
     * row. The scanners likewise recognise known screenshots by name alone.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "name")
    public String name = "";

    @ColumnInfo(name = "path")
    public String path;

    /**
     * 48 lowercase hex digits from ImageProcessingController. Screenshots with equal fingerprints
     * count as one pool in the search.
     */
    @ColumnInfo(name = "fingerprint")
    public String fingerprint;

    @ColumnInfo(name = "watermark")
    public String watermark;

    /** Last-modified time of the file, in epoch milliseconds. */
    @ColumnInfo(name = "creation_date")
    public long creationDate;

    /** Id of the matched LTK; null before a search, "UNDEFINED" when the search found none. */
    @ColumnInfo(name = "ltk_id")
    public String ltkId;

    /** The image file while it is being processed; not stored. */
    @Ignore
    public File file;

    public Screenshot() {
    }

    public Screenshot(@NonNull File file) {
        this.file = file;
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        // lastModified returns 0 when the file doesn't exist or an I/O error occurs.
        this.creationDate = file.lastModified();
    }
}

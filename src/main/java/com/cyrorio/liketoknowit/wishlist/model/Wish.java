/*
 * Room entity and Gson model for one wish, stored in the wishes table with the ltk product id as
 * primary key, so each product has at most one row, while the wish's own id is an ordinary column.
 * Two wishes are equal when their product ids match. They are ordered by creation time, which is
 * parsed from the stored API date string only when compared.
 */
package com.cyrorio.liketoknowit.wishlist.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.cyrorio.liketoknowit.utilities.DateConverter;
import com.cyrorio.liketoknowit.utilities.DateFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

/*
A wish has a date created and maps to a product.
 */
@Entity(tableName = "wishes")
public class Wish implements Serializable, Comparable<Wish>{

    @ColumnInfo(name = "wish_id")
    @NonNull
    @SerializedName("id")
    public String id;

    /**
     * Because this is the key, a second wish for the same product collides with the existing row.
     */
    @ColumnInfo(name = "ltk_product_id")
    @PrimaryKey
    @NonNull
    @SerializedName("ltk_product_id")
    public String productId;

    /**
     * The JSON product_id maps here and is distinct from ltk_product_id.
     */
    @ColumnInfo(name = "prod_dtls_id")
    @SerializedName("product_id")
    public String productDetailsId;

    @ColumnInfo(name = "ltk_id")
    @SerializedName("ltk_id")
    public String ltkId;

    /**
     * Dates stay as raw API strings here.
     */
    @ColumnInfo(name = "created_at")
    @TypeConverters(DateConverter.class)
    @SerializedName("created_at")
    public String dateWishedFor;

    @ColumnInfo(name = "updated_at")
    @TypeConverters(DateConverter.class)
    @SerializedName("updated_at")
    public String dateWishUpdated;

    @ColumnInfo(name = "removed")
    @SerializedName("removed")
    public boolean removed;


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Wish) {
            String wishId = ((Wish) obj).productId;
            // Case is ignored, so product ids "AB1" and "ab1" make two wishes equal.
            return wishId.equalsIgnoreCase(productId);
        }
        return false;
    }

    /*
    This allows for wishes to be compared and sorted by date
     */
    @Override
    public int compareTo(Wish wish) {
        try {
            // Parsing both dates gives ascending order, so the wish created first sorts first.
            Date wishDate = DateFormat.API_DATE_FORMAT.parse(dateWishedFor);
            Date compareDate = DateFormat.API_DATE_FORMAT.parse(wish.dateWishedFor);
            return wishDate.compareTo(compareDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date makes the two wishes compare as equal, so sorting continues.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception also yields 0 after its trace is printed.
            return 0;
        }
    }
}

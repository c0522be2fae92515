/*
 * Describes the book_application table for ORMLite in its V8 column layout, holding one
 * application per row with four string columns. Only the package column is required, and it serves
 * as the primary key; name, description and logo may be null.
 */
package com.torbetia.alexandrov.stalk.model.migrate.V8;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "book_application")
public class BookApplicationV8
{
    //=============================================================================================
    // Constants
    //=============================================================================================
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    /**
     * Field names differ from column names: description is read into desc, package into url and
     * logo into cover.
     */
    public static final String COLUMN_NAME_PACKAGE = "package";
    public static final String COLUMN_NAME_LOGO = "logo";

    //=============================================================================================
    // Fields: application fields
    //=============================================================================================
    // Application: application name
    @DatabaseField(columnName = COLUMN_NAME_NAME, canBeNull = true)
    public String name;

    // Application: display description
    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = true)
    public String desc;

    // Application: package (used as id)
    @DatabaseField(columnName = COLUMN_NAME_PACKAGE, id = true, canBeNull = false)
    public String url;

    // Application: logo file name
    @DatabaseField(columnName = COLUMN_NAME_LOGO, canBeNull = true)
    public String cover;
}

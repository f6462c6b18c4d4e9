/*
 * Holds one language's name, author and description of a project, read from and written to XML by
 * Simple XML. A Description keeps a list of these and chooses one by the locale's language. All
 * four fields are optional in the file, so any of them may be null.
 */
package com.zenvozo.carrymap.base.core.manager.project.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.Locale;

/**
 * The name, author and description of a project in one language.
 */
@Root(name = "localized", strict = false)
public class Localized implements Serializable {

    private static final long serialVersionUID = 4442094880096106133L;

    @Attribute(name = "locale", required = false)
    private Locale locale;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "author", required = false)
    private String author;

    /**
     * Because data is true, the description is written as a CDATA section, so its markup
     * characters pass through unescaped.
     */
    @Element(name = "description", required = false, data = true)
    private String description;

    public Localized() {
    }

    /**
     * Any argument may be null; Description builds one with only the locale when it holds no
     * texts.
     */
    public Localized(Locale locale, String name, String author, String description) {
        this.locale = locale;
        this.name = name;
        this.author = author;
        this.description = description;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }
}

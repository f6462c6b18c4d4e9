package com.zenvozo.carrymap.base.core.manager.project.model;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.transform.Transform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What a project says about itself, in each language it was written in.
 */
@Root(name = "description", strict = false)
public class Description implements Serializable {

    private static final long serialVersionUID = -7203409633294014245L;

    /**
     * Writes a locale as its language tag, such as "en-US".
     */
    public static class LocaleTransformer implements Transform<Locale> {

        @Override
        public Locale read(String value) {
            // Locale.forLanguageTag does not throw on an ill-formed tag, so a bad attribute reads
            // as a locale with no language. A missing value leaves the field unset.
            return Locale.forLanguageTag(value);
        }

        @Override
        public String write(Locale value) {
            return value.toLanguageTag();
        }
    }

    @ElementList(inline = true, entry = "localized", required = false)
    private List<Localized> localized = new ArrayList<>();

    public Description() {
    }

    /**
     * The text in the locale's language; the first one when that language is missing, and an
     * empty one when there is none.
     */
    public Localized getLocalized(Locale locale) {
        if (localized == null || localized.isEmpty()) {
            // The empty text carries the asked locale, with no name, author or description.
            return new Localized(locale, null, null, null);
        }
        for (Localized item : localized) {
            Locale itemLocale = item.getLocale();
            // Only the language is compared, so "en-GB" picks a text kept as "en-US"; the first
            // such entry wins. Entries without a locale are skipped here and can only come back as
            // the fallback.
            if (itemLocale != null && itemLocale.getLanguage().equals(locale.getLanguage())) {
                return item;
            }
        }
        return localized.get(0);
    }
}

/*
 * Immutable value built through the nested Builder and read by SuggestionsProvider directly
 * through its package-private fields.
 */
package com.bralaria.persistence.suggestions;

/**
 * One search suggestion: its id (also the intent data id), text and description.
 */
public class SuggestionInfo {
    final long mId;
    final String mText;
    final String mDescription;

    private SuggestionInfo(Builder builder) {
        mId = builder.mId;
        mText = builder.mText;
        mDescription = builder.mDescription;
    }

    /**
     * A setter left uncalled keeps its default: id 0, text and description null. build copies the
     * builder's current values, so one builder can produce several objects.
     */
    public static class Builder {
        private long mId;
        private String mText;
        private String mDescription;

        public Builder setId(long id) {
            mId = id;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SuggestionInfo build() {
            return new SuggestionInfo(this);
        }
    }
}

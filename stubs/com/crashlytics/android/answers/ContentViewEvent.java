/* Stand-in for the Answers page-view event (not served): holds the page's name and type. */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    String contentName;
    String contentType;

    public ContentViewEvent putContentName(String name) {
        contentName = name;
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        contentType = type;
        return this;
    }
}

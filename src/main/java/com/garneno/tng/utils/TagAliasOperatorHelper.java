/*
 * Lazy singleton that forwards tag-set requests to JPushInterface.setTags with the caller's
 * sequence number. Any other request kind, including an alias action, is only logged.
 */
package com.garneno.tng.utils;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands tag requests to the push SDK.
 **/
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    public static int sequence;
    private static TagAliasOperatorHelper mInstance;

    /**
     * A request does something only when action is ACTION_SET and isAliasAction is false; tags are
     * passed on as given.
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public boolean isAliasAction;
    }

    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (!tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET) {
            JPushInterface.setTags(context, sequence, tagAliasBean.tags);
        } else {
            Logger.w("TagAliasOperatorHelper", "unsupported action " + tagAliasBean.action);
        }
    }
}
